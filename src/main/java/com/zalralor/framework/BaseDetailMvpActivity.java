/*
 * Base for detail-screen activities: it themes a collapsing app bar over a header image, builds an
 * action panel of share, favorite, like and comment buttons, and routes activity results.
 * initAppBar finds the header views and themes them, then installs the collapsing effects and the
 * action panel. The three click listeners are created lazily by initListeners, which is reached
 * from init or onStart, and initGeneralButtons reads whichever listener fields are set at that
 * moment. An offset listener turns app bar scrolling into toolbar colors, background and title
 * visibility, sharing isToolbarTextAppearing across callbacks. getController feeds tracking, the
 * favorite preference key and listener construction.
 */
package com.zalralor.framework;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;
import com.zalralor.app_57379.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.useractions.OnFavoriteClickListener;
import com.zalralor.useractions.OnLikeClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.useractions.OnUserActionFavorite;
import com.zalralor.useractions.OnUserActionLiked;
import com.zalralor.views.ActionButton;
import com.zalralor.views.ActionPanel;
import com.zalralor.views.ToolbarView;

import java.util.ArrayList;

/**
 * Base class to hold common methods for detail item activities.
 */
public abstract class BaseDetailMvpActivity<V extends BaseMvpView, P extends BaseMvpPresenter<V>> extends BaseMvpActivity<V, P>
        implements OnUserActionLiked, OnUserActionCommentPost {
    /**
     * Alpha out of 255 applied to the blurred header drawable; 80 leaves it about 31% opaque.
     */
    public static final int ALPHA = 80;
    /**
     * Alpha out of 255 for the collapsing toolbar's background tint; 153 is 60% opaque.
     */
    public static final int BG_ALPHA = 153;
    /**
     * Radius passed to GraphicsHelper.blur for the header image.
     */
    public static final int BLUR_RADIUS = 5;

    /**
     * Bound by the generated ViewBinder; initCollapsingEffects uses it without a null check, so
     * binding must happen before initAppBar.
     */
    @BindView(R.id.toolbar_view)
    protected ToolbarView toolbar;

    protected PreferenceManager prefMan;
    protected ConfigManager confMan;

    /**
     * Returned by getGuid, which keys the favorite preference and all three click listeners.
     */
    protected String itemId;
    protected String commentType;
    protected String imageUrl;
    protected String title;
    protected String guid;

    protected CollapsingToolbarLayout collapsingToolBar;
    /**
     * Shared with the offset listener: it is true once the title fade-in has started at full
     * collapse, so repeated callbacks there don't restart the animation.
     */
    private boolean isToolbarTextAppearing = false;

    protected ViewPager viewPager;
    protected AppBarLayout appBarLayout;
    protected ImageView thumbnailIV;

    protected TabLayout tabLayout;


    protected TextView titleTV;
    protected TextView descriptionTV;
    protected TextView additionalInfoTV;

    protected LinearLayout frameLayout;

    protected RelativeLayout itemDataLayout;

    protected View buyButton;

    protected ActionPanel actionPanel;
    protected ActionButton actionShare;
    protected ActionButton actionFavorite;
    protected ActionButton actionLike;
    protected ActionButton actionComment;

    protected OnShareClickListener shareClickListener;
    protected OnFavoriteClickListener favoriteClickListener;
    protected OnLikeClickListener likeClickListener;


    protected void getDetail() {
    }

    /**
     * setUpActionPanel calls this first because it reads confMan's feature flags.
     */
    protected void initConfigManager() {
        prefMan = PreferenceManager.get();
        confMan = ConfigManager.get();
        if (confMan == null) {
            confMan = ConfigManager.get();
        }
    }

    /**
     * collapsingToolBar, appBarLayout, the fading backdrop and the toolbar title are used without
     * null checks, so the layout must contain them; the thumbnail and text views are optional.
     */
    protected void initAppBar(boolean permanentTitle) {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        collapsingToolBar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        int color = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR);
        // The navigation bar color keeps its RGB but gets alpha BG_ALPHA, e.g. 0xFF2196F3 becomes
        // 0x992196F3.
        collapsingToolBar.setBackgroundColor(Color.argb(BG_ALPHA, Color.red(color), Color.green(color), Color.blue(color)));

        itemDataLayout = (RelativeLayout) findViewById(R.id.item_data_layout);
        thumbnailIV = (ImageView) findViewById(R.id.thumbnail_iv);
        if (thumbnailIV != null) {
            thumbnailIV.setOnClickListener(showPhotoClickListener);
        }
        titleTV = (TextView) findViewById(R.id.news_title);
        descriptionTV = (TextView) findViewById(R.id.news_date);
        additionalInfoTV = (TextView) findViewById(R.id.add_info);

        if (titleTV != null) {
            titleTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_TITLE_COLOR));
            titleTV.setLinkTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
        }

        if (descriptionTV != null) {
            descriptionTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
        }

        if (additionalInfoTV != null) {
            additionalInfoTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
        }

        frameLayout = (LinearLayout) findViewById(R.id.linear_layout);

        // Both steps need the views found above, so they come last.
        initCollapsingEffects(permanentTitle);
        initActionPanel();
    }

    @Override
    public void onCommentPostedSuccessfully(String commentBody) {
        ViewPager viewPager = getViewPager();
        if (viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter() instanceof TabPagerAdapter) {
            Fragment commentsFragment = ((TabPagerAdapter) viewPager.getAdapter())
                    .getFragmentByTitle(getString(R.string.comments).toUpperCase());

            if (commentsFragment != null && commentsFragment instanceof CommentsListFragment) {
                ((CommentsListFragment) commentsFragment).getComments(true, false);
            }
        }
    }

    /**
     * The panel is optional: without R.id.action_panel no buttons are created and the action
     * fields stay null, which the checks in onStart, onLikedSuccess and updateCommentsCount allow
     * for.
     */
    protected void initActionPanel() {
        actionPanel = (ActionPanel) findViewById(R.id.action_panel);

        if (actionPanel != null) {
            initGeneralButtons();
            setUpActionPanel();
        }
    }

    /**
     * Button order is share, favorite, like, comment; share and comment are included only when
     * their config flags are on, so the panel holds two to four buttons.
     */
    protected void setUpActionPanel() {
        initConfigManager();

        ArrayList<ActionButton> buttons = new ArrayList<>();
        if (confMan.isSharingFeatureEnabled()) {
            buttons.add(actionShare);
        }
        buttons.add(actionFavorite);
        buttons.add(actionLike);
        if (confMan.isCommentFeatureEnabled()) {
            buttons.add(actionComment);
        }
        actionPanel.setUpActionButtons(buttons.toArray(new ActionButton[0]));
    }

    protected void initGeneralButtons() {
        // The listener fields are read here, so init() must have run before initAppBar for these
        // buttons to get non-null listeners.
        actionShare = actionPanel.createDefaultActionButton(ActionButton.Type.SHARE, shareClickListener);
        actionFavorite = actionPanel.createDefaultActionButton(ActionButton.Type.FAVORITE, favoriteClickListener);
        actionLike = actionPanel.createDefaultActionButton(ActionButton.Type.LIKE, likeClickListener);

        actionComment = actionPanel.createDefaultActionButton(ActionButton.Type.COMMENT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is tracked even when there is no comments tab.
                GATrackingHelper.trackComment(GATrackingHelper.getDetailScreenByController(getController()));

                ViewPager viewPager = getViewPager();
                if (viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter() instanceof TabPagerAdapter) {
                    int position = ((TabPagerAdapter) viewPager.getAdapter())
                            .getPositionByTitle(getString(R.string.comments).toUpperCase());

                    // -1 means the adapter has no comments tab; the click then does nothing
                    // further.
                    if (position != -1) {
                        // Every tab must have a custom view; only the comments tab's view is
                        // marked selected, then the tab and page switch to it.
                        for (int i = 0; i < tabLayout.getTabCount(); i++) {
                            tabLayout.getTabAt(i).getCustomView().setSelected(i == position);
                        }
                        tabLayout.getTabAt(position).select();
                        viewPager.setCurrentItem(position);

                        Fragment commentsFragment = ((TabPagerAdapter) viewPager.getAdapter())
                                .getFragmentByTitle(getString(R.string.comments).toUpperCase());

                        if (commentsFragment != null && commentsFragment instanceof CommentsListFragment) {
                            ((CommentsListFragment) commentsFragment).showKeyboard();
                        }
                    }
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void initCollapsingEffects(final boolean permanentTitle) {

        // With the scrims cleared, the toolbar's look is driven only by the offset listener below.
        collapsingToolBar.setContentScrim(null);
        collapsingToolBar.setStatusBarScrim(null);

        final View fadingBackdrop = collapsingToolBar.findViewById(R.id.fading_backdrop);

        fadingBackdrop.setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));

        final TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        // With permanentTitle the title stays visible and only changes color; otherwise it starts
        // invisible and fades in at full collapse.
        if (permanentTitle) {
            toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        } else {
            toolbarTitle.setAlpha(0f);
        }

        // Expanded-state look: transparent toolbar background and action-panel icon color.
        toolbar.setBg(new ColorDrawable(Color.TRANSPARENT));
        toolbar.setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // True once the collapsed look is applied, so the expanded look is restored only on
            // the first callback after leaving full collapse.
            boolean isShow = false;

            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int toolBarHeight = toolbar.getMeasuredHeight();
                int appBarHeight = appBarLayout.getMeasuredHeight();

                // Fraction of the collapsible height still showing, scaled to 0..255; e.g. app bar
                // 300, toolbar 56, offset -122 gives 122/244*255 = 127.5, rounded to 128, so the
                // backdrop gets alpha 255 - 128 = 127.
                Float alpha = (((float) appBarHeight - toolBarHeight + verticalOffset) / ((float) appBarHeight - toolBarHeight)) * 0xFF;
                fadingBackdrop.getBackground().setAlpha(0xFF - Math.round(alpha));

                fadingBackdrop.setVisibility(View.GONE);

                scrollRange = appBarLayout.getTotalScrollRange();

                // The bar is fully collapsed when the offset equals minus the total scroll range,
                // e.g. range 244 and offset -244.
                if (scrollRange + verticalOffset == 0) {
                    if (permanentTitle) {
                        isToolbarTextAppearing = false;
                        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
                    } else {
                        // The 500 ms fade-in starts only once per collapse.
                        if (!isToolbarTextAppearing) {
                            toolbarTitle.animate().alpha(1f).setDuration(500);
                        }

                        isToolbarTextAppearing = true;
                    }

                    toolbar.setIconsColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
                    toolbar.setBg(ThemeManager.FACTORY.newActionBarBackground(false));

                    isShow = true;
                } else if (isShow) {
                    isToolbarTextAppearing = false;

                    if (permanentTitle) {
                        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    } else {
                        toolbarTitle.animate().alpha(0f).setDuration(250);
                    }
                    toolbar.setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    toolbar.setBg(new ColorDrawable(Color.TRANSPARENT));

                    isShow = false;
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Listeners are created here as well, so the like listener used below exists even if init
        // was never called.
        initListeners();

        // The boolean stored under this key, built from fixed pieces, the controller and the guid,
        // restores the favorite button's selected state.
        String favKey = Strings.build(new String[]{"favortie", "_", getController(), "_", getGuid()});

        if (actionFavorite != null) {
            actionFavorite.setSelected(prefMan.getBoolean(favKey));
        }

        // This activity was passed to the like listener as its OnUserActionLiked callback, so
        // onLikedSuccess is where like results land.
        likeClickListener.getLikesCount();
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 140 goes to TwitterHelper; 216 runs sharing again only when the stored
        // age_gate value is "passed" and the result code is 7; any other result is queued on
        // ActivityResultBus for its subscribers.
        if (requestCode == 140) {
            TwitterHelper.proceedTwitterOperation(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case 216:
                    if ("passed".equals(prefMan.getString("age_gate"))
                            && resultCode == 7) {
                        shareClickListener.execute();
                    }
                    break;
                default:
                    ActivityResultBus.getInstance().postQueue(
                            new ActivityResultEvent(requestCode, resultCode, data));
                    break;
            }
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    protected void hideTabLayout() {
        // Shrinks the app bar by the tab strip's layout height, e.g. 400 - 48 = 352, then hides
        // the tabs; both layout params heights are subtracted as plain sizes.
        int tabLayoutHeight = tabLayout.getLayoutParams().height;
        int appBarInitialHeight = appBarLayout.getLayoutParams().height;

        appBarLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT,

                appBarInitialHeight - tabLayoutHeight));

        tabLayout.setVisibility(View.GONE);
    }

    protected void showGradient() {
        // R.id.gradient_layout must exist in the layout, since there is no null check.
        findViewById(R.id.gradient_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Sets blurred Drawable as Appbar background
     */
    protected void setBlurredHeaderImage(final String url) {
        // Work waits for the next layout pass so the app bar is laid out; the listener removes
        // itself, so the image loads once.
        ViewTreeObserver viewTreeObserver = appBarLayout.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // Uses the layout params height, not the measured height.
                    int appBarHeight = appBarLayout.getLayoutParams().height;

                    // One tab or none counts as no tab strip, so the blur covers the whole app
                    // bar; e.g. 400 high with 2 tabs of 48 gives 352.
                    final int tabsHeight = tabLayout.getTabCount() <= 1 ? 0
                            : tabLayout.getLayoutParams().height;
                    final int drawableHeight = appBarHeight - tabsHeight;

                    // The memory cache is skipped, while the transformed result is cached on disk,
                    // keyed with getId below.
                    Glide.with(App.get())
                            .load(url)
                            .centerCrop()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .bitmapTransform(new BitmapTransformation(App.get()) {
                                @Override
                                protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                                    // Output size comes from the device width and drawableHeight,
                                    // with tabsHeight also passed; Glide's outWidth and outHeight
                                    // are not used.
                                    return GraphicsHelper.blur(App.get(), toTransform, BLUR_RADIUS, Utils.getDeviceWidth(), drawableHeight, 0, tabsHeight);
                                }

                                @Override
                                public String getId() {
                                    // Glide puts this id into its cache keys for the transformed
                                    // result, so each url caches its own blurred image.
                                    return url;
                                }
                            }).into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            // The drawable is faded to ALPHA before it becomes the app bar
                            // background.
                            resource.setAlpha(ALPHA);
                            appBarLayout.setBackground(resource);
                        }
                    });
                }
            });
        }
    }

    public void expandAppbarLayout(boolean expand) {
        appBarLayout.setExpanded(expand, true);
    }


    protected void init() {
        initListeners();
    }

    /**
     * imageUrl and title are read at click time, so the photo view gets their latest values; the
     * id extra is always empty.
     */
    private View.OnClickListener showPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent preview = new Intent(App.get(), PhotoViewActivity.class);
            preview.putExtra("thumbnail", imageUrl);
            preview.putExtra("id", "");
            preview.putExtra("title", title);
            startActivity(preview);
        }
    };


    @Override
    public void onLikedSuccess(int likesCount, boolean isLiked) {
        // The counter text is always set but shown only for a positive count; e.g. 0 hides it and
        // 3 shows "3".
        if (actionLike != null) {
            actionLike.setCounterValue(likesCount + "");
            actionLike.setSelected(isLiked);
            actionLike.setCounterVisible(likesCount > 0);
        }
    }

    private void initListeners() {
        // Each listener is built at most once, so repeated onStart calls keep the instances
        // already handed to the action buttons.
        if (shareClickListener == null) {
            GAScreen gaScreen = GATrackingHelper.getDetailScreenByController(getController());
            shareClickListener = new OnShareClickListener(this, getGuid(), getShareType(), gaScreen);
        }
        if (favoriteClickListener == null) {
            favoriteClickListener = new OnFavoriteClickListener(this, getGuid(), getController(), new OnUserActionFavorite() {
                @Override
                public void onFavoriteSuccess(boolean isFavorite) {
                    // This callback uses actionFavorite without a null check, so it relies on the
                    // layout having an action panel.
                    actionFavorite.setSelected(isFavorite);
                }
            });
        }
        if (likeClickListener == null) {
            likeClickListener = new OnLikeClickListener(this, getGuid(), getController(), this);
        }
    }

    public void updateCommentsCount(int commentsCount) {
        if (actionComment != null) {
            actionComment.setCounterValue("" + commentsCount);
            actionComment.setCounterVisible(commentsCount > 0);
        }
    }

    /**
     * Default share type passed to OnShareClickListener; subclasses may override it.
     */
    protected String getShareType() {
        return "app";
    }

    /**
     * Used for the tracking screen, the favorite preference key and listener construction.
     */
    public abstract String getController();

    public String getCommentType() {
        return commentType;
    }

    public int getItemType() {
        return 0;
    }

    public String getGuid() {
        return itemId;
    }
}

/*
 * Serves as the base screen for item detail pages. It builds a collapsing app bar whose backdrop,
 * toolbar background, title and icon colors follow the scroll position, plus an action panel of
 * share, favorite, like and comment buttons and an optional header image loaded with Glide. init()
 * creates the click listeners, and initAppBar, which must run once the layout is inflated, looks
 * up the views and hands those listener fields to the buttons. onStart restores the favorite state
 * and asks for the like count, which returns through onLikedSuccess. Activity results go to the
 * Twitter helper, the age-gated share or a result bus.
 */
package com.zalralor.framework;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.ga.GAAction;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.OnFavoriteClickListener;
import com.zalralor.useractions.OnLikeClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.useractions.OnUserActionFavorite;
import com.zalralor.useractions.OnUserActionLiked;
import com.zalralor.views.ActionButton;
import com.zalralor.views.ActionPanel;

import java.util.ArrayList;

public abstract class BaseDetailActivity extends BaseActivity
        implements OnUserActionLiked, OnUserActionCommentPost {

    /**
     * Applied with setAlpha on a 0–255 scale to the loaded header drawable, so 80 leaves it about
     * 31% opaque over the app bar.
     */
    public static final int ALPHA = 80;
    /**
     * Radius handed to GraphicsHelper.blur when the header image is loaded in blurred mode.
     */
    public static final int BLUR_RADIUS = 5;

    protected String guid;

    protected ImageView thumbnailIV;
    protected TextView titleTV;
    protected TextView descriptionTV;
    protected TextView additionalInfoTV;

    protected OnShareClickListener shareClickListener;
    protected OnFavoriteClickListener favoriteClickListener;
    protected OnLikeClickListener likeClickListener;

    protected ActionButton actionShare;
    protected ActionButton actionFavorite;
    protected ActionButton actionLike;
    protected ActionButton actionComment;

    protected ViewPager viewPager;
    protected ActionPanel actionPanel;
    protected View buyButton;
    protected TabLayout tabLayout;
    protected AppBarLayout appBarLayout;
    protected CollapsingToolbarLayout collapsingToolBar;
    protected LinearLayout frameLayout;
    protected RelativeLayout itemDataLayout;
    /**
     * Records that the title fade-in has started, so the repeated offset callbacks while the bar
     * stays collapsed don't restart the animation.
     */
    private boolean isToolbarTextAppearing;

    /**
     * Identifies the item kind; it feeds the analytics screen lookup, the favorite preference key
     * and the favorite and like listeners.
     */
    public abstract String getController();

    protected String getShareType() {
        return "app";
    }

    public String getCommentType() {
        return commentType;
    }

    public String getGuid() {
        return itemId;
    }

    public int getItemType() {
        return 0;
    }

    /**
     * Hook with no base behavior; subclasses load their item data here.
     */
    protected void getDetail() {
        // Override in children classes
    }

    /**
     * permanentTitle keeps the toolbar title visible in both states and only recolors it;
     * otherwise the title is hidden and fades in when the bar fully collapses. The title,
     * thumbnail and info views are optional here, but the collapsing toolbar and app bar are used
     * without null checks in initCollapsingEffects. initActionPanel passes whatever the listener
     * fields hold at this point, so init() must have created them first.
     */
    protected void initAppBar(final boolean permanentTitle) {
        initToolBar();

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        collapsingToolBar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        itemDataLayout = (RelativeLayout) findViewById(R.id.item_data_layout);
        thumbnailIV = (ImageView) findViewById(R.id.thumbnail_iv);
        // Tapping the header thumbnail opens the full-screen photo viewer with the current image
        // URL and title.
        if (thumbnailIV != null)
            thumbnailIV.setOnClickListener(showPhotoClickListener);
        titleTV = (TextView) findViewById(R.id.news_title);
        descriptionTV = (TextView) findViewById(R.id.news_date);
        additionalInfoTV = (TextView) findViewById(R.id.add_info);

        // Theme Manager
        if (titleTV != null) {
            titleTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_TITLE_COLOR));
            titleTV.setLinkTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
        }
        if (descriptionTV != null)
            descriptionTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
        if (additionalInfoTV != null)
            additionalInfoTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));

        frameLayout = (LinearLayout) findViewById(R.id.linear_layout);
        initCollapsingEffects(permanentTitle);
        initActionPanel();
    }


    /**
     * Registering the icon in toolbarButtons lets setIconsColor recolor it on collapse and expand;
     * collapsingDetailsScreen presets the expanded-state color so it matches the other icons
     * before any scroll.
     */
    protected View addFontIconToToolBar(int stringXmlResource, boolean collapsingDetailsScreen) {
        View buttonLayout = ViewBuilder.addFontIconToToolBar(toolbar, stringXmlResource);
        if (collapsingDetailsScreen) {
            ((TextView) buttonLayout.findViewById(R.id.icon_toolbar_button))
                    .setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        }
        toolbarButtons.add(buttonLayout);
        return buttonLayout;
    }

    /**
     * When the layout has no action_panel, the action button fields stay null, which is why
     * onStart, onLikedSuccess and updateCommentsCount check them.
     */
    protected void initActionPanel() {
        actionPanel = (ActionPanel) findViewById(R.id.action_panel);
        if (actionPanel != null) {
            initGeneralButtons();
            setUpActionPanel();
        }
    }

    /**
     * Buttons appear in the order share, favorite, like, comment; favorite and like are always
     * added, while share and comment depend on configuration. With sharing off and comments on,
     * the panel shows three buttons.
     */
    protected void setUpActionPanel() {
        ArrayList<ActionButton> actionButtons = new ArrayList<>();

        if (confMan.isSharingFeatureEnabled())
            actionButtons.add(actionShare);
        actionButtons.add(actionFavorite);
        actionButtons.add(actionLike);
        if (confMan.isCommentFeatureEnabled())
            actionButtons.add(actionComment);

        actionPanel.setUpActionButtons(actionButtons.toArray(new ActionButton[0]));
    }

    protected void initGeneralButtons() {
        actionShare = actionPanel.createDefaultActionButton(ActionButton.Type.SHARE, shareClickListener);
        actionFavorite = actionPanel.createDefaultActionButton(ActionButton.Type.FAVORITE, favoriteClickListener);
        actionLike = actionPanel.createDefaultActionButton(ActionButton.Type.LIKE, likeClickListener);
        // Moves the user to the comments tab and opens the keyboard there; if there is no such
        // tab, only the analytics event is sent.
        actionComment = actionPanel.createDefaultActionButton(ActionButton.Type.COMMENT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GATrackingHelper.trackComment(GATrackingHelper.getDetailScreenByController(getController()));
                ViewPager viewPager = getViewPager();
                if (viewPager != null
                        && viewPager.getAdapter() != null
                        && viewPager.getAdapter() instanceof TabPagerAdapter) {
                    // Tabs are looked up by the uppercased comments string, so the adapter titles
                    // must use that exact form; -1 means no comments tab.
                    int commentTabPosition = ((TabPagerAdapter) viewPager.getAdapter()).getPositionByTitle(getString(R.string.comments).toUpperCase());
                    if (commentTabPosition != -1) {
                        // Selection state of the custom tab views is set by hand so only the
                        // comments tab looks selected; this expects every tab to have a custom
                        // view.
                        for (int i = 0; i < tabLayout.getTabCount(); i++)
                            tabLayout.getTabAt(i).getCustomView().setSelected(i == commentTabPosition);
                        tabLayout.getTabAt(commentTabPosition).select();
                        viewPager.setCurrentItem(commentTabPosition);
                        Fragment commentsFragment = ((TabPagerAdapter) viewPager.getAdapter()).getFragmentByTitle(getString(R.string.comments).toUpperCase());
                        if (commentsFragment != null && commentsFragment instanceof CommentsListFragment) {
                            ((CommentsListFragment) commentsFragment).showKeyboard();
                        }
                    }
                }
            }
        });
    }

    /**
     * Clearing both scrims lets the faded backdrop and the app bar background show instead of the
     * toolbar's default collapse tint; the toolbar starts transparent with the expanded-state icon
     * color.
     */
    private void initCollapsingEffects(final boolean permanentTitle) {
        collapsingToolBar.setContentScrim(null);
        collapsingToolBar.setStatusBarScrim(null);
        final View fadingBackdrop = collapsingToolBar.findViewById(R.id.fading_backdrop);
        fadingBackdrop.setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));
        final TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        if (permanentTitle) {
            toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        } else {
            toolbarTitle.setAlpha(0);
        }
        toolbar.setBackground(new ColorDrawable(Color.TRANSPARENT));
        // The up button joins the list so it is recolored together with the other toolbar icons.
        toolbarButtons.add(toolbar.findViewById(R.id.up_button_layout));
        setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // isShow is true while collapsed styling is applied, so the restore branch runs once
            // when leaving the collapsed state rather than on every offset.
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                final int toolBarHeight = toolbar.getMeasuredHeight();
                final int appBarHeight = appBarLayout.getMeasuredHeight();
                // verticalOffset runs from 0 (expanded) down to negative values as the bar
                // collapses. With app bar 600, toolbar 150 and offset -225: (600 - 150 - 225) /
                // 450 * 255 = 127.5, rounded to 128, so the backdrop alpha is 127; it is 0 at
                // offset 0 and 255 at offset -450.
                final Float alpha = (appBarHeight - toolBarHeight + verticalOffset) / (float) (appBarHeight - toolBarHeight) * 255;
                fadingBackdrop.getBackground().setAlpha(255 - Math.round(alpha));
                scrollRange = appBarLayout.getTotalScrollRange();
                // The bar is fully collapsed exactly when the offset equals minus the total scroll
                // range.
                if (scrollRange + verticalOffset == 0) {
                    if (permanentTitle) {
                        isToolbarTextAppearing = false;
                        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
                    } else {
                        // The fade-in starts only on the first collapsed callback; later callbacks
                        // at the same offset skip it.
                        if (!isToolbarTextAppearing) {
                            toolbarTitle.animate().alpha(1).setDuration(500);
                        }
                        isToolbarTextAppearing = true;
                    }
                    setIconsColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
                    toolbar.setBackground(ThemeManager.FACTORY.newActionBarBackground(false));
                    isShow = true;
                } else if (isShow) {
                    isToolbarTextAppearing = false;
                    if (permanentTitle) {
                        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    } else {
                        toolbarTitle.animate().alpha(0).setDuration(250);
                    }
                    setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    toolbar.setBackground(new ColorDrawable(Color.TRANSPARENT));
                    isShow = false;
                }
            }
        });
    }

    /**
     * Only LinearLayout entries whose first child is a TextView (the font icon) get recolored;
     * other registered views are left as they are.
     */
    private void setIconsColor(int iconsColor) {
        for (View v : toolbarButtons) {
            if (v instanceof LinearLayout) {
                View child = ((LinearLayout) v).getChildAt(0);
                if (child != null && child instanceof TextView) {
                    ((TextView) child).setTextColor(iconsColor);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //Check if favored
        String key = Strings.build(new String[]{"favortie", "_", getController(), "_", getGuid()});
        if (actionFavorite != null) {
            actionFavorite.setSelected(prefMan.getBoolean(key));
        }

        // The result arrives in onLikedSuccess because this activity was given as the callback in
        // initListeners; that listener must already exist here.
        likeClickListener.getLikesCount();
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request 140 goes to the Twitter helper. Request 216 re-runs the share only when the
        // stored age_gate value is "passed" and the result code is 7. Every other request is
        // queued on ActivityResultBus for the fragments.
        if (requestCode == 140) {
            TwitterHelper.proceedTwitterOperation(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case 216: {
                    if ("passed".equals(prefMan.getString("age_gate"))) {
                        if (resultCode == 7) {
                            this.shareClickListener.execute();
                        }
                    }
                    break;
                }
                default:
                    ActivityResultBus.getInstance().postQueue(new ActivityResultEvent(requestCode, resultCode, data));
            }
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Returns null when buyUrl is empty, so callers must handle a missing button.
     */
    public View setupBuyButton(final String buyUrl, final int nameResourceId, final View.OnClickListener onClickListener) {
        View button = null;
        if (!Utils.isEmpty(buyUrl)) {
            button = addTextButtonToToolBar(nameResourceId, true);
            button.setOnClickListener(onClickListener);
        }
        return button;
    }

    /**
     * The button tracks the buy event, shows a toast when offline and otherwise opens the URL in
     * an external viewer. FLAG_ACTIVITY_NO_HISTORY keeps the launched activity out of the history
     * stack.
     */
    public View setupBuyButton(final String buyUrl, final int nameResourceId, final GAAction gaAction) {
        return setupBuyButton(buyUrl, nameResourceId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GATrackingHelper.trackBuyEvent(gaAction);
                if (!Utils.isNetworkUp()) {
                    MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(buyUrl));
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(i);
                }
            }
        });
    }

    /**
     * The new app bar height comes from the explicit layout heights, for example 600 - 96 = 504.
     * That arithmetic only holds when both are fixed pixel sizes rather than wrap or match
     * constants.
     */
    protected void hideTabLayout() {
        final int tabLayoutHeight = tabLayout.getLayoutParams().height;
        final int appBarInitialHeight = appBarLayout.getLayoutParams().height;
        appBarLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, appBarInitialHeight - tabLayoutHeight));
        tabLayout.setVisibility(View.GONE);
    }

    protected void showGradient() {
        findViewById(R.id.gradient_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Passes the inherited image URL and title with an empty id to the photo viewer.
     */
    private View.OnClickListener showPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Intent photoViewIntent = new Intent(context, PhotoViewActivity.class);
            photoViewIntent.putExtra("thumbnail", imageUrl);
            photoViewIntent.putExtra("id", "");
            photoViewIntent.putExtra("title", title);
            startActivity(photoViewIntent);
        }
    };

    protected void setHeaderImage(String imageUrl) {
        setStyledHeaderImage(imageUrl, false);
    }

    protected void setBlurredHeaderImage(String imageUrl) {
        setStyledHeaderImage(imageUrl, true);
    }

    /**
     * Loading waits for a layout pass so the heights are set, and the listener removes itself so
     * it runs once. With an app bar of 600 and tabs of 96, three tabs give a drawable height of
     * 504, while one tab or none gives 600. The memory cache is skipped and only the transformed
     * result is cached on disk.
     */
    private void setStyledHeaderImage(final String imageUrl, final boolean blur) {
        ViewTreeObserver viewTreeObserver = appBarLayout.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    final int appBarHeight = appBarLayout.getLayoutParams().height;
                    final int tabsHeight =
                            (tabLayout.getTabCount() <= 1) ? 0 : tabLayout.getLayoutParams().height;
                    final int drawableHeight = appBarHeight - tabsHeight;
                    Glide.with(context)
                            .load(imageUrl)
                            .centerCrop()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .bitmapTransform(new BitmapTransformation(context) {
                                @Override
                                protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                                    if (blur) {
                                        // The blur is computed for the device width and the
                                        // drawable height, with tabsHeight passed as an offset so
                                        // the tab strip area is accounted for.
                                        return GraphicsHelper.blur(context, toTransform, BLUR_RADIUS, Utils.getDeviceWidth(), drawableHeight, 0, tabsHeight);
                                    } else {
                                        return toTransform;
                                    }
                                }

                                @Override
                                public String getId() {
                                    // Blurred and plain loads of the same URL keep apart in the
                                    // cache.
                                    return blur ? imageUrl : "plain:" + imageUrl;
                                }
                            })
                            .into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    // The image is dimmed before it becomes the app bar
                                    // background, so the backdrop fading above it still reads.
                                    resource.setAlpha(ALPHA);
                                    appBarLayout.setBackground(resource);
                                }
                            });
                }
            });
        }
    }

    /**
     * Animates the app bar open or closed, which also drives the offset listener's color changes.
     */
    public void expandAppbarLayout(boolean expand) {
        appBarLayout.setExpanded(expand, true);
    }

    /**
     * Listeners are created after the base init, and only where still null, so a subclass can
     * assign its own beforehand.
     */
    @Override
    protected void init() {
        super.init();
        initListeners();
    }

    @Override
    public void onLikedSuccess(int likesCount, boolean isLiked) {
        if (actionLike != null) {
            actionLike.setCounterValue("" + likesCount);
            actionLike.setSelected(isLiked);
            actionLike.setCounterVisible(likesCount > 0);
        }
    }

    /**
     * Each listener is built only when the field is null, which keeps any listener a subclass set
     * earlier. The favorite callback writes straight to actionFavorite.
     */
    private void initListeners() {
        if (shareClickListener == null) {
            GAScreen screen = GATrackingHelper.getDetailScreenByController(getController());
            shareClickListener = new OnShareClickListener(this, getGuid(), getShareType(), screen);
        }

        if (favoriteClickListener == null) {
            favoriteClickListener = new OnFavoriteClickListener(this, getGuid(), getController(),
                    new OnUserActionFavorite() {
                        @Override
                        public void onFavoriteSuccess(boolean isFavorite) {
                            actionFavorite.setSelected(isFavorite);
                        }
                    });
        }

        if (likeClickListener == null) {
            likeClickListener = new OnLikeClickListener(this, getGuid(), getController(), this);
        }
    }

    /**
     * After a comment is posted, the comments fragment found under the uppercased comments title
     * reloads its list; other adapters or a missing tab leave nothing to refresh.
     */
    @Override
    public void onCommentPostedSuccessfully(String commentBody) {
        ViewPager commentsPager = getViewPager();
        if (commentsPager != null
                && commentsPager.getAdapter() != null
                && commentsPager.getAdapter() instanceof TabPagerAdapter) {
            Fragment commentsFragment = ((TabPagerAdapter) commentsPager.getAdapter()).
                    getFragmentByTitle(getString(R.string.comments).toUpperCase());
            if (commentsFragment != null && commentsFragment instanceof CommentsListFragment) {
                ((CommentsListFragment) commentsFragment).getComments(true, false);
            }
        }
    }

    /**
     * Shows the comment count on the comment button and hides the counter when it is zero.
     */
    public void updateCommentsCount(int commentsCount) {
        if (actionComment != null) {
            actionComment.setCounterValue("" + commentsCount);
            actionComment.setCounterVisible(commentsCount > 0);
        }
    }

}

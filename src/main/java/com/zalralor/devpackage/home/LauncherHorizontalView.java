/*
 * Builds one row of tiles per page from the config's sections and serves those prebuilt page views
 * through a PagerAdapter. init must run first: it fills pages, which the adapter, setPageControl
 * and onMeasure all read. Taps go to LaunchActionHelper with the activity found by getActivity.
 * The pager's height is taken from the first page, not from what its parent offers.
 */
package com.zalralor.devpackage.home;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.PageControl;

import java.util.ArrayList;
import java.util.List;

/**
 * The home launcher: the config's sections as tiles (icon and title), a few to a page, paged
 * horizontally. A tap opens the section through its moro:// URL; the page control follows the
 * page shown.
 */
public class LauncherHorizontalView extends ViewPager {

	/**
	 * Ten sections, for example, give pages of 4, 4 and 2 tiles, so three pages.
	 */
	private static final int TILES_PER_PAGE = 4;

	/**
	 * Built once by init and reused. The adapter attaches and detaches these views rather than
	 * creating new ones.
	 */
	private List<View> pages = new ArrayList<>();
	/**
	 * Null until setPageControl, and page changes before then are not shown anywhere.
	 */
	private PageControl pageControl;

	public LauncherHorizontalView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void init() {
		ConfigManager confMan = ConfigManager.get();
		List<DataRow> sections = confMan.getSections();

		// Clearing first lets a second init rebuild the pages instead of appending to the old
		// ones.
		pages.clear();
		LinearLayout page = null;
		for (int i = 0; i < sections.size(); i++) {
			// A page starts at indexes 0, 4, 8 and so on. Index 0 always starts one, so page is
			// never null when a tile is added.
			if (i % TILES_PER_PAGE == 0) {
				page = new LinearLayout(getContext());
				// Every page, even a short last one, has a weight sum of 4, so its tiles keep the
				// quarter width of a full page's tiles.
				page.setWeightSum(TILES_PER_PAGE);
				pages.add(page);
			}
			page.addView(makeTile(sections.get(i), confMan),
					new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}

		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The page views themselves serve as the adapter's keys.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removing the view lets instantiateItem add the same view again later without it
				// already having a parent.
				container.removeView((View) object);
			}
		});

		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (pageControl != null)
					pageControl.setCurrentPage(position);
			}
		});
	}

	void setPageControl(PageControl pageControl) {
		this.pageControl = pageControl;
		// Syncs count and position at once, so the control is right even if the user has already
		// paged.
		pageControl.setPageCount(pages.size());
		pageControl.setCurrentPage(getCurrentItem());
	}

	private View makeTile(DataRow section, ConfigManager confMan) {
		// Built once per tile and captured by the click listener.
		final String url = UrlUtils.buildMoroUrl(section.getValue("controller"), section.getValue("id"), null, null);

		LinearLayout tile = new LinearLayout(getContext());
		tile.setOrientation(LinearLayout.VERTICAL);
		tile.setGravity(Gravity.CENTER_HORIZONTAL);
		tile.setPadding(0, Utils.pix(8), 0, Utils.pix(8));

		ImageView icon = new ImageView(getContext());
		tile.addView(icon, new LinearLayout.LayoutParams(Utils.pix(48), Utils.pix(48)));
		Glide.with(getContext())
				.load(confMan.getContentUrl(section.getValue("icon")))
				.error(R.drawable.default_image)
				.fitCenter()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(icon);

		TextView title = new TextView(getContext());
		ViewBuilder.titleText(title, section.getValue("title"));
		// Light, like the home screen's icons, over the launcher's grid image.
		title.setTextColor(Color.WHITE);
		title.setGravity(Gravity.CENTER);
		title.setSingleLine(true);
		tile.addView(title);

		tile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new LaunchActionHelper(getActivity(), url, null).run();
			}
		});
		return tile;
	}

	private Activity getActivity() {
		Context context = getContext();
		// A view's context can be a wrapper, such as a themed one, around the activity. If the
		// chain holds no activity at all, the cast throws ClassCastException.
		while (!(context instanceof Activity) && context instanceof ContextWrapper)
			context = ((ContextWrapper) context).getBaseContext();
		return (Activity) context;
	}

	/**
	 * As high as the first page of tiles: a pager would otherwise take all the height it is
	 * offered.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		if (!pages.isEmpty()) {
			// Measured with an unspecified height to get the first page's natural height.
			pages.get(0).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = pages.get(0).getMeasuredHeight();
		}
		// With no sections, pages is empty and the pager is measured at zero height.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}

package com.zalralor.framework;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the photo gallery adapters: one cell per row of items; subclasses build the cells.
 */
public abstract class AbstractGalleryAdapter extends BaseAdapter {

	protected Activity activity;
	protected List<DataRow> items = new ArrayList<>();
	protected View currentView;

	public AbstractGalleryAdapter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Replaces the rows and redraws the gallery.
	 */
	public void setItems(List<DataRow> items) {
		// The list is stored as given, not copied.
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position.
		return position;
	}

	public View getCurrentView() {
		return currentView;
	}
}

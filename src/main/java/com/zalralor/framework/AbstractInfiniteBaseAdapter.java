package com.zalralor.framework;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalralor.app_57379.R;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the endless galleries: the rows repeat without end, so any position maps to row
 * position % items.size(). urlKey is the row key of each image URL.
 */
public abstract class AbstractInfiniteBaseAdapter extends BaseAdapter {

	protected Activity mActivity;
	protected List<DataRow> items = new ArrayList<>();
	protected int urlKey = R.string.K_IMG;

	public AbstractInfiniteBaseAdapter(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Builds the view of row pos, which is always a valid index into items.
	 */
	protected abstract View makeImageView(int pos);

	/**
	 * Replaces the rows and redraws the gallery.
	 */
	public void setItems(List<DataRow> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE stands for an endless gallery. An empty list gives 0, so the % below
		// never runs with a zero divisor.
		return items.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// With 3 rows, position 7 maps to row 1.
		return items.get(position % items.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused; makeImageView builds every view.
		return makeImageView(position % items.size());
	}
}

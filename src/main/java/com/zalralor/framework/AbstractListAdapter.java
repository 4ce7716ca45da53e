package com.zalralor.framework;

import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * Base of the list adapters; the adapter itself handles the list's item clicks.
 */
public abstract class AbstractListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
}

package com.zalralor.coverflow;

import android.widget.BaseAdapter;

/**
 * Base of the adapters that fill a CoverFlow.
 */
public abstract class AbstractCoverFlowAdapter extends BaseAdapter {
}

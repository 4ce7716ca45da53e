package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Play services' SupportMapFragment: a support-library Fragment whose view is
 * an empty map area and whose getMap() gives its one GoogleMap stand-in.
 */
public class SupportMapFragment extends Fragment {
	private final GoogleMap m_map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		m_map.setView(view);
		return view;
	}

	public final GoogleMap getMap() {return m_map;}
}

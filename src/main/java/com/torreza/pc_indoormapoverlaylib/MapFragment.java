/*
 * Fragment whose view is a new IndoorMap built in each onCreateView; getMap returns that map, or
 * null before the view is first created.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class MapFragment extends Fragment {
	private IndoorMap m_map;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	m_map = new IndoorMap(getActivity());
    	return m_map;
    }

	public final IndoorMap getMap() {return m_map;}	
}

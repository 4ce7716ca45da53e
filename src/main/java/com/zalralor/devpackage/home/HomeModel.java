/*
 * Fetches a binary property list from a URL and turns its "homephotos" entries into data rows,
 * leaving out the "guid" and "pubDate" keys. The constructor does the whole download and parse,
 * and it throws on any failure, so a built model always holds parsed data.
 */
package com.zalralor.devpackage.home;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class HomeModel extends AbstractDataRowModel{
	
	private static final long serialVersionUID = 1L;
	
	public final static String TAG = HomeModel.class.getName();
	
	private List<String> omittedKeys = Arrays.asList("guid", "pubDate");

	/**
	 * These are string resource ids, used as the keys for reading row fields.
	 */
	public final static int ID = R.string.K_ID;
	public final static int TITLE = R.string.K_TITLE;
	public final static int IMG = R.string.K_IMG;
	public final static int URL = R.string.K_URL;
	public final static int URL_CONTROLLER = R.string.K_MUSIC_URL;
	
	public enum TransitionType {
		DefaultFade
		, ShiftLeft
		, ShiftRight
		, RevealFromRight
		, RevealFromLeft
		, RevealFromTop
		, RevealFromBottom
		, MoveInFromLeft
		, MoveInFromRight
		, MoveInFromTop
		, MoveInFromBottom
		, LaunchClose
		, LaunchOpen
	 };
	
	public HomeModel(String url) throws Exception {
		byte[] binaryData = HttpClient.get().getBinary(url);
			
		// The plist root must be a dictionary. Any other root type raises a ClassCastException,
		// which leaves the constructor.
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
		parseSimpleList(rootDict, "homephotos", omittedKeys);
	}

	@Override
	public boolean equals(Object object) {
	    // Equality is the superclass comparison, limited to other HomeModel instances.
	    return object != null && object instanceof HomeModel && super.equals(object);
	}
}

/*
 * Turns a text or HTML body into a full WebView page by loading an HTML template from the assets
 * and filling in its placeholders. The body, text color, link color and device width are
 * substituted in turn, and inline rgb text colors are forced to the theme color. Right-to-left
 * bodies get an rtl class on the container. When the network is down, links are hidden through
 * $linkdisplay$ and every href is replaced with a no-op.
 */
package com.zalralor.helpers;

import android.content.res.AssetManager;

import com.zalralor.app_57379.R;
import com.zalralor.config.ThemeManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.Bidi;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebHelper {
	
	private static final String HTML_TAG_PATTERN = "<(\"[^\"]*\"|'[^']*'|[^'\">])*>";
    public static final String TAG = WebHelper.class.getName();
    
	/**
	 * Reads the asset line by line and drops the line breaks. Returns null if the asset cannot be
	 * opened or read.
	 */
	private static String constructWebTemplate(final String htmlFilename) {
		AssetManager am = App.get().getResources().getAssets();
		StringBuilder sb = new StringBuilder(); 
		try (BufferedReader r = new BufferedReader(new InputStreamReader(am.open(htmlFilename)))) {
		    String line = "";
		    while((line = r.readLine()) != null) {
		    	sb.append(line);
		    }
		} catch (IOException e) {
			L.e(TAG, "", e);
			return null;
		}
		
		return sb.toString();
	}
	
	public static String constructWebDetail(final String body) {
		return constructWebDetail(body, "htmltemplates/web_detail.html");
	}

	public static String constructWebDetail(final String body, final String htmlFilename) {
		
		String template = constructWebTemplate(htmlFilename);
		String result = "";
		
		// With no template, the result stays the empty string.
		if (!Utils.isEmpty(template)) {
			final ThemeManager themes = ThemeManager.get();
			result = body;

			if (!isHtml(result)) {
				// Plain-text line breaks become <br /> so the WebView keeps them.
				result = result.replaceAll("\n", "<br />");
			}
			
			result = Strings.replaceValues(template, "$body$", result);
			// Every inline "color: rgb(r, g, b)" in the page takes the theme's main text color.
			result = result.replaceAll("color: rgb\\(\\d+, \\d+, \\d+\\)", "color: "+GraphicsHelper.removeAlpha(themes.getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR)));
			result = Strings.replaceValues(result, "$textcolor$", GraphicsHelper.removeAlpha(themes.getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR)));
			// Masking with 0xFFFFFF drops the alpha byte, so 0xFF336699 is formatted as #336699.
			String color = String.format("#%06X", (0xFFFFFF & ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR))); 
			result = Strings.replaceValues(result, "$linkcolor$", color);
			result = Strings.replaceValues(result, "$width$", String.valueOf(Utils.getDeviceWidth()));
			if(Utils.isNetworkUp()){
				result = result.replace("$linkdisplay$", "");
			}else{
				result = result.replace("$linkdisplay$", "display: none;");
			}
			// Bidi checks the original body with a left-to-right default, and any right-to-left
			// run makes isLeftToRight false.
			Bidi b = new Bidi(body, Bidi.DIRECTION_LEFT_TO_RIGHT);
			
			if ( !b.isLeftToRight() ) {
				result = Strings.replaceValues(result, "class=\"container\"", "class=\"container rtl\"");
			}
			if(!Utils.isNetworkUp()){
				result = disableLinks(result);
			}
		}
		return result;
	}
	
	public static String disableLinks(String body){
		String result = body;
		try {
			String pattern = "href=(\"|')(.*?)(\"|')";
			// Each href attribute points nowhere; the tag around it stays.
			result = result.replaceAll(pattern, "href=\"javascript:void();\"");
		} catch (Exception e) {
			L.e(TAG, "", e);
		} 
		
		return result;
	}
	
	/**
	 * The whole string must match the tag pattern for it to count as HTML.
	 */
	public static boolean isHtml(String tag) {
		Pattern p = Pattern.compile(HTML_TAG_PATTERN);
		Matcher m = p.matcher(tag);

		return m.matches();
	}
}

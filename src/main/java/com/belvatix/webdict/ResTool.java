package com.belvatix.webdict;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import java.util.Locale;

/**
 * Static access to the app's resources; init runs once the app starts, before any other call.
 */
public class ResTool {
	private static Resources res;

	public static void init(Context context) {
		res = context.getApplicationContext().getResources();
	}

	public static String okString() {
		return convert(R.string.ok);
	}

	public static String cancelString() {
		return convert(R.string.cancel);
	}

	public static String convert(int id) {
		return res.getString(id);
	}

	public static String[] convert(int[] ids) {
		String[] texts = new String[ids.length];
		for (int i = 0; i < ids.length; i++)
			texts[i] = convert(ids[i]);
		return texts;
	}

	public static String convertPostion(int arrayId, int index) {
		return res.getStringArray(arrayId)[index];
	}

	public static int getResourcesLength(int arrayId) {
		return res.getStringArray(arrayId).length;
	}

	/**
	 * The device's language code, such as "en" or "ko", as website_type and lang_type_value write it.
	 */
	public static String getLangage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * The site's url with the keyword appended, as website_url ends where the keyword goes.
	 */
	public static String getWebDictUrl(WebDict dict, String keyword) {
		return convertPostion(R.array.website_url, dict.getCode()) + keyword;
	}

	public static String getDomain(WebDict dict, String keyword) {
		return Uri.parse(getWebDictUrl(dict, keyword)).getHost();
	}
}

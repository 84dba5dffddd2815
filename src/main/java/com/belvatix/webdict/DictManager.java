package com.belvatix.webdict;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * The web dictionaries (codes 10 to 20) in the user's order with their active flags, kept in the
 * preferences as "id:active" pairs such as "12:1,10:0". At first all are switched off.
 */
public class DictManager {
	private static final String KEY = "webDictionaryOrders";
	private final SharedPreferences prefs;
	private ArrayList<WebDictionary> orders = new ArrayList<WebDictionary>();

	public DictManager(Context context) {
		prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		String saved = prefs.getString(KEY, "");
		for (String item : saved.split(",")) {
			if (item.length() == 0) continue;
			String[] pair = item.split(":");
			orders.add(new WebDictionary(Integer.parseInt(pair[0]), pair[1].equals("1")));
		}
		if (orders.isEmpty()) {
			for (int id = 10; id <= 20; id++)
				orders.add(new WebDictionary(id, false));
		}
	}

	public ArrayList<WebDictionary> getOrders() {
		return orders;
	}

	public void setOrders(ArrayList<WebDictionary> orders) {
		this.orders = orders;
		StringBuilder saved = new StringBuilder();
		for (WebDictionary dict : orders) {
			if (saved.length() > 0) saved.append(',');
			saved.append(dict.id).append(':').append(dict.active ? 1 : 0);
		}
		prefs.edit().putString(KEY, saved.toString()).apply();
	}
}

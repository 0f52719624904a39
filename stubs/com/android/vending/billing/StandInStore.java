// Stand-in for the store's billing service (Google Play billing v3): the store can't be had here.
// It sells the products in its price list and answers unpaid: a buy is refused
// (BILLING_UNAVAILABLE, no BUY_INTENT), so nothing is owned and every consume fails
// (ITEM_NOT_OWNED). Only a test's own call to setPaid(true) lets a buy through: it then records
// the purchase, hands back a BUY_INTENT, lists it in getPurchases and consumes it once.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInStore extends IInAppBillingService.Stub {
	public static final int RESULT_OK = 0;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ITEM_UNAVAILABLE = 4;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	private static final Map<String, String> PRICES = new LinkedHashMap<String, String>();
	static {
		PRICES.put("pntoken2500", "$0.99");
		PRICES.put("pntoken10k", "$2.99");
		PRICES.put("pntoken50k", "$9.99");
		PRICES.put("pntoken200k", "$24.99");
	}

	private final Context context;
	private final Map<String, String> owned = new LinkedHashMap<String, String>();
	private boolean paid = false;
	private int purchases = 0;

	public StandInStore(Context context) {
		this.context = context;
	}

	public synchronized void setPaid(boolean paid) {
		this.paid = paid;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (PRICES.containsKey(sku)) {
				// Only productId and price are given, unlike Play, whose details also carry type,
				// title and description.
				details.add(json(sku, "price", PRICES.get(sku)));
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		if (!PRICES.containsKey(sku)) {
			answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
		} else if (!paid) {
			answer.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
		} else {
			String token = "token" + (++purchases);
			owned.put(token, sku);
			Intent done = new Intent().putExtra("INAPP_PURCHASE_DATA", json(sku, "purchaseToken", token));
			answer.putInt("RESPONSE_CODE", RESULT_OK);
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, purchases, done, PendingIntent.FLAG_IMMUTABLE));
		}
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		for (Map.Entry<String, String> purchase : owned.entrySet()) {
			skus.add(purchase.getValue());
			data.add(json(purchase.getValue(), "purchaseToken", purchase.getKey()));
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}

	private static String json(String sku, String key, String value) {
		try {
			return new JSONObject().put("productId", sku).put(key, value).toString();
		} catch (JSONException e) {
			return null;
		}
	}
}

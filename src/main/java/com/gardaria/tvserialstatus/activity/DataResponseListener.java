/*
 * Volley success callback for the store-list request HomeActivity sends. It turns each reply item
 * into a map of name, store link and icon, and appends it to the list AppConfig holds, which
 * ExitActivity shows.
 */
package com.gardaria.tvserialstatus.activity;

import com.android.volley.Response;
import com.gardaria.tvserialstatus.utils.AppConfig;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Adds each entry of the response's "data" array to the shared store list
final class DataResponseListener implements Response.Listener<JSONObject>
{
    public static final DataResponseListener INSTANCE;
    
    @Override
    public final void onResponse(final JSONObject jsonObject) {
        try {
            // A missing "data" key or item field throws JSONException, which the catch below
            // drops; items appended before the bad one stay in the list.
            final JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int length = jsonArray.length(), i = 0; i < length; ++i) {
                final JSONObject item = jsonArray.getJSONObject(i);
                final HashMap<String, String> store = new HashMap<String, String>();
                store.put("name", item.getString("name"));
                store.put("store_link", item.getString("store_link"));
                store.put("icon", item.getString("icon"));
                // Appends without checking existing entries, so a repeated fetch adds the same
                // stores again.
                AppConfig.INSTANCE.getStoreList().add(store);
            }
        }
        catch (JSONException ex) {}
    }
    
    static {
        INSTANCE = new DataResponseListener();
    }
}

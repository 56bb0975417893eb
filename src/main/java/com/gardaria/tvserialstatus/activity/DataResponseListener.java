package com.gardaria.tvserialstatus.activity;

import com.android.volley.Response;
import com.gardaria.tvserialstatus.utils.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Adds each entry of the response's "data" array to the shared store list
final class DataResponseListener<T> implements Response.Listener<JSONObject>
{
    public static final DataResponseListener INSTANCE;
    
    @Override
    public final void onResponse(final JSONObject jsonObject) {
        // A missing "data" array or field stops the loop. Entries added before it stay in the
        // list, and later ones are dropped.
        try {
            final JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int length = jsonArray.length(), i = 0; i < length; ++i) {
                final JSONObject item = jsonArray.getJSONObject(i);
                final HashMap<String, String> store = new HashMap<String, String>();
                final Map<String, String> nameEntry = (Map<String, String>)store;
                final String nameKey = "name";
                // "name", "store_link" and "icon" are all required, because getString throws when
                // a key is absent.
                final String name = item.getString("name");
                nameEntry.put(nameKey, name);
                final Map<String, String> storeLinkEntry = (Map<String, String>)store;
                final String storeLinkKey = "store_link";
                final String storeLink = item.getString("store_link");
                storeLinkEntry.put(storeLinkKey, storeLink);

                final Map<String, String> iconEntry = (Map<String, String>)store;
                final String iconKey = "icon";
                final String icon = item.getString("icon");
                iconEntry.put(iconKey, icon);
                // Appended without any duplicate check, straight into the shared list.
                AppConfig.INSTANCE.getStoreList().add(store);
            }
        }
        catch (JSONException ex) {}
    }
    
    static {
        INSTANCE = new DataResponseListener();
    }
}

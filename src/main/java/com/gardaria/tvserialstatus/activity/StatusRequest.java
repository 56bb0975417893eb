/*
 * Volley request for the store list: it hands method, URL, params and listeners to ApiRequest and
 * also keeps the first URL and params in package-visible fields.
 */
package com.gardaria.tvserialstatus.activity;

import com.android.volley.Response;
import com.gardaria.tvserialstatus.utils.ApiRequest;

import java.util.HashMap;
import java.util.Map;

public final class StatusRequest extends ApiRequest
{
    final String url;
    final HashMap params;
    
    StatusRequest(final String url, final HashMap params, final int method, final String requestUrl, final Map requestParams, final Response.Listener listener, final Response.ErrorListener errorListener) {
        super(method, requestUrl, requestParams, listener, errorListener);
        this.url = url;
        this.params = params;
    }
}

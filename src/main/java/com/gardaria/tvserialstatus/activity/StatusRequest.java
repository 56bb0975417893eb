package com.gardaria.tvserialstatus.activity;

import com.a.a.p;
import com.gardaria.tvserialstatus.utils.ApiRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps url and params as fields, while the superclass separately receives the request URL and
 * parameters.
 */
public final class StatusRequest extends ApiRequest
{
    final String url;
    final HashMap params;
    
    StatusRequest(final String url, final HashMap params, final int method, final String requestUrl, final Map requestParams, final p.b_2 listener, final p.a_2 errorListener) {
        super(method, requestUrl, requestParams, listener, errorListener);
        this.url = url;
        this.params = params;
    }
}

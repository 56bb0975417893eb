/*
 * Shared Volley error callback for the store-list request; it ignores every failure, so the store
 * list stays as it was.
 */
package com.gardaria.tvserialstatus.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ErrorResponseListener implements Response.ErrorListener
{
    public static final ErrorResponseListener INSTANCE;
    
    @Override
    public final void onErrorResponse(final VolleyError error) {
    }
    
    static {
        INSTANCE = new ErrorResponseListener();
    }
}

package com.gardaria.tvserialstatus.activity;

import com.a.a.p;
import com.a.a.u;

/**
 * Request errors are ignored; the store list stays unchanged.
 */
final class ErrorResponseListener implements p.a_2
{
    public static final ErrorResponseListener INSTANCE;
    
    @Override
    public final void a(final u error) {
    }
    
    static {
        INSTANCE = new ErrorResponseListener();
    }
}

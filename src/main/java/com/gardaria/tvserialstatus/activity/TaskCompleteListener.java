package com.gardaria.tvserialstatus.activity;

import com.google.android.gms.e.h;

/**
 * Shared stateless instance that HomeActivity passes for the topic task.
 */
final class TaskCompleteListener<TResult> implements com.google.android.gms.e.c<Void>
{
    public static final TaskCompleteListener INSTANCE = new TaskCompleteListener();
    
    @Override
    public final void a(final h<Void> task) {
        task.b();
    }
}

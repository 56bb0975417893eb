/*
 * Completion callback for the Firebase topic subscription; it reads the task's success flag and
 * discards it, so a failure changes nothing.
 */
package com.gardaria.tvserialstatus.activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class TaskCompleteListener implements OnCompleteListener<Void>
{
    public static final TaskCompleteListener INSTANCE = new TaskCompleteListener();
    
    @Override
    public final void onComplete(final Task<Void> task) {
        task.isSuccessful();
    }
}

/*
 * Shared dialog button listener that does nothing; HomeActivity uses it for the rating dialog's
 * Later button, which then just closes.
 */
package com.gardaria.tvserialstatus.activity;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener
{
    public static final NoOpClickListener INSTANCE;
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
    }
    
    static {
        INSTANCE = new NoOpClickListener();
    }
}

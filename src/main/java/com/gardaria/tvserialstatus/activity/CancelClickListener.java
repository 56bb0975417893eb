/*
 * Shared do-nothing dialog button handler; an AlertDialog dismisses itself on button click, so no
 * action is needed.
 */
package com.gardaria.tvserialstatus.activity;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    public static final CancelClickListener INSTANCE = new CancelClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}

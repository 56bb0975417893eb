// Stand-in for ExoMedia's OnPreparedListener (4.x is not served here).
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}

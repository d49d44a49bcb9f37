/*
 * Turns the system's screen-on and screen-off broadcasts into a boolean callback on the listener
 * given at construction.
 */
package com.valvobex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the screen on/off broadcasts and forwards them to a listener.
 */
public class ValvobexScreenBroadcastReceiver extends BroadcastReceiver {

    private final ValvobexScreenListener listener;

    public ValvobexScreenBroadcastReceiver(ValvobexScreenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Screen-on passes true and screen-off passes false; any other action is ignored and never
        // reaches the listener.
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            listener.onScreenChanged(true);
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            listener.onScreenChanged(false);
        }
    }
}

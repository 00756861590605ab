/*
 * Hands a bare message code to a Handler. The boolean from sendEmptyMessage, false when the looper
 * is exiting, is dropped.
 */
package com.taltalia.bell.utils;

import android.os.Handler;

public class MessageSender {
    /**
     * Posts an empty message, so it is handled on the handler's own thread.
     */
    public static void send(Handler handler, int what) {
        handler.sendEmptyMessage(what);
    }
}

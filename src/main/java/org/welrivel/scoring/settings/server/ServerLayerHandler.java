/*
 * Turns each RETRY message that ServerLayer posts into a startScanning call on the thread whose
 * Looper it was created with, since its implicit super() binds to the current thread; other codes
 * are ignored.
 */
package org.welrivel.scoring.settings.server;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

@SuppressLint("HandlerLeak")
class ServerLayerHandler extends Handler {
    final ServerLayer serverLayer;

    ServerLayerHandler(ServerLayer serverLayer) {
        this.serverLayer = serverLayer;
    }
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case ServerLayer.RETRY:
            serverLayer.startScanning();
            break;
        }
    }
}

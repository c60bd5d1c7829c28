/*
 * Receives the scanner's callbacks, registered through RefereeServerManager.setListener in
 * ServerLayer.init, and routes them into ServerLayer. Scan start and stop go to the notify
 * methods, and each found server rebuilds all states. Received settings mark the network available
 * before they are forwarded to the outer listener, and error codes are not passed on.
 */
package org.welrivel.scoring.settings.server;

import android.net.wifi.WifiManager;

import org.welrivel.scoring.client.discovery.ScanResult;
import org.welrivel.scoring.client.discovery.ServerFinderListener;

class ServerLayerListener implements ServerFinderListener {

    final ServerLayer serverLayer;

    ServerLayerListener(ServerLayer serverLayer) {
        this.serverLayer = serverLayer;
    }

    @Override
    public void onScanStateChanged(boolean scanning) {
        if (scanning) {
            serverLayer.notifyStarted();
        } else {
            serverLayer.notifyStopped();
        }
    }

    @Override
    public void onServerFound(ScanResult scanResult) {
        this.serverLayer.onUpdateEvent(scanResult);
    }

    @Override
    public void onSettingsReceived(ServerState settings, boolean exists) {
        // Available triggers a new scan before the outer listener sees the settings.
        this.serverLayer.handleAvailability(true);
        serverLayer.listener.onSettingsReceived(settings,exists);
    }

    @Override
    public void onErrorCode(int code) {

    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // The argument is ignored; enabled is always reported.
        serverLayer.handleWifiState(WifiManager.WIFI_STATE_ENABLED);
    }

}

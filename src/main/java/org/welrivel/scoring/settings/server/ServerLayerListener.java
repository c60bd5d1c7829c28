package org.welrivel.scoring.settings.server;

import android.net.wifi.WifiManager;

import org.welrivel.scoring.client.discovery.ScanResult;
import org.welrivel.scoring.client.discovery.ServerFinderListener;

/**
 * Adapts scanner callbacks to ServerLayer and forwards settings to its outer listener.
 */
class ServerLayerListener implements ServerFinderListener {

    final ServerLayer serverLayer;

    ServerLayerListener(ServerLayer serverLayer) {
        this.serverLayer = serverLayer;
    }

    @Override
    public void onScanStateChanged(boolean accessPointsChanged) {
        // true means a scan began.
        if (accessPointsChanged) {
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
    public void onSettingsReceived(ServerState sResult, boolean b) {
        // Marks the server available, which triggers a rescan, before forwarding.
        this.serverLayer.handleAvailability(true);
        serverLayer.listener.onSettingsReceived(sResult,b);
    }

    @Override
    public void onErrorCode(int message) {

    }

    @Override
    public void onConnectionChanged(boolean state) {
        // The state argument is ignored; enabled is always reported.
        serverLayer.handleWifiState(WifiManager.WIFI_STATE_ENABLED);
    }

}

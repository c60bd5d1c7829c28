package org.welrivel.scoring.client.discovery;

import org.welrivel.scoring.settings.server.ServerState;

/**
 * ServerFinder event callbacks.
 *
 */
public interface ServerFinderListener
{

    /**
     * ServerFinder delivers onServerFound and onScanStateChanged through its Handler, on that
     * handler's thread.
     */
    void onErrorCode(int code);

    /**
     * When a new server is found on the wireless network.
     *
     * @param result scan result.
     */
    void onServerFound(ScanResult result);

    /**
     * When scanning for a server starts or stops
     *
     * @param scanning true while scanning, false when scanning is complete
     */
    void onScanStateChanged(boolean scanning);

    void onConnectionChanged(boolean connected);

    void onSettingsReceived(ServerState settings, boolean exists);
}

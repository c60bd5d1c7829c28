package org.welrivel.scoring.client.discovery;

/**
 * ServerFinder.run starts a search only from READY, so a run issued while SCANNING does nothing.
 */
public enum DiscoveryState
{
    SCANNING, // active scanning in progress
    READY // search finished, server list complete
}

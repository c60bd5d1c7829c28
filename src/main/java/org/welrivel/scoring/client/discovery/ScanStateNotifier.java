/*
 * Runnable that passes a scanning flag to the owner's listener; ServerFinder posts one with true
 * before a search and one with false after it.
 */
package org.welrivel.scoring.client.discovery;

/**
 * Pass the scanning state to the listener.
 *
 */
class ScanStateNotifier implements Runnable
{
    final ServerFinder owner;
    private final boolean scanning;

    ScanStateNotifier(ServerFinder owner, boolean scanning)
    {
        this.owner = owner;
        this.scanning = scanning;
    }

    public void run()
    {
        owner.listener.onScanStateChanged(scanning);
    }
}

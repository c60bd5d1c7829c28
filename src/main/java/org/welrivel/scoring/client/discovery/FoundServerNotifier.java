/*
 * Runnable that hands one scan result to the owner's listener; ServerFinder posts it to its
 * Handler, so the callback runs on that handler's thread.
 */
package org.welrivel.scoring.client.discovery;

/**
 * Pass a found server to the listener.
 *
 */
class FoundServerNotifier implements Runnable
{
    final ServerFinder owner;
    private final ScanResult message;

    FoundServerNotifier(ServerFinder owner, ScanResult message)
    {
        this.owner = owner;
        this.message = message;
    }

    @Override
	public void run()
    {
        owner.listener.onServerFound(message);
    }
}

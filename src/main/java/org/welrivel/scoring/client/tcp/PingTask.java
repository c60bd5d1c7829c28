package org.welrivel.scoring.client.tcp;

import android.util.Log;

/**
 * Handles keep-alive.
 *
 */
class PingTask implements Runnable
{
    final TcpConnection owner;
    /**
     * Milliseconds between each ping.
     */
    private long pingIntervalMs;

    public PingTask(TcpConnection owner, long pingIntervalMs)
    {
        this.owner = owner;
        this.pingIntervalMs = pingIntervalMs;
    }

    public void run()
    {
        // Set before the loop, because the loop only runs while the state is ACTIVE.
        owner.state = ConnectionState.ACTIVE;
        // Stops when reconnection is off, the state leaves ACTIVE, or the channel disconnects.
        // Exceptions inside are logged, and the loop continues after the interval.
        while (owner.reconnectionMode == ReconnectionMode.RECONNECTION_ON
                && owner.state == ConnectionState.ACTIVE
                && owner.getChannel().isConnected())
        {
            try
            {
                if (owner.isIdle() && owner.hasPendingResponse())
                {
                    // pending data
                    owner.pause(4000);
                }
                // otherwise ping, pausing for the interval when sendPing returns false
                else if (!owner.sendPing())
                {
                    owner.pause(pingIntervalMs);
                }
            }
            catch (Exception e)
            {
                Log.e("TCPClient", "Ping fatal error.", e);
                owner.pause(pingIntervalMs);
            }
        }
        // Reached on every exit, because no exception leaves the loop.
        owner.state = ConnectionState.NOT_ACTIVE;
    }
}

package org.welrivel.scoring.client.tcp;

/**
 * State of the connection to the scoring server.
 *
 */
public enum ConnectionState
{
    /**
     * PingTask sets ACTIVE when it starts and NOT_ACTIVE when its loop ends.
     */
    NOT_ACTIVE,
    ACTIVE,
    STOPPING;
}

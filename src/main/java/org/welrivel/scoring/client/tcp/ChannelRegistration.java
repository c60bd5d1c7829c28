package org.welrivel.scoring.client.tcp;

import java.nio.channels.SocketChannel;

/**
 * Pending change for a channel: operation 1 registers it, 2 changes its interest ops.
 */
public class ChannelRegistration
{
    public SocketChannel channel;
    /**
     * interestOps are SelectionKey OP_* bits. NioClient.run ignores any operation other than 1 or
     * 2.
     */
    public int operation, interestOps;

    public ChannelRegistration(SocketChannel channel, int operation, int interestOps)
    {
        this.channel = channel;
        this.operation = operation;
        this.interestOps = interestOps;
    }
}

/*
 * Runs on its own thread, started by NioClient.sendBytesAndWait, to queue one message and its
 * ResponseHolder with the client.
 */
package org.welrivel.scoring.client.tcp;

/**
 * Send a single message.
 */
class SendTask implements Runnable
{
    final NioClient owner;
    private final byte[] message;
    private final ResponseHolder holder;

    SendTask(NioClient owner, byte[] message, ResponseHolder holder)
    {
        this.owner = owner;
        this.message = message;
        this.holder = holder;
    }

    @Override
    public void run()
    {
        try
        {
            owner.queueMessage(this.message, this.holder);
        }
        catch (Exception e)
        {
            // The holder then never gets a reply, so the waiting caller ends with
            // ConnectionTimeoutException.
            e.printStackTrace();
        }
    }
}

/*
 * One-shot meeting point between NioClient's selector thread, which calls setResponse, and the
 * sending thread blocked in awaitResponse. Both sides lock the holder, so notifyAll wakes the
 * waiter.
 */
package org.welrivel.scoring.client.tcp;

public class ResponseHolder
{

	private byte[] response = null;

	public synchronized boolean setResponse(byte[] newResponse)
	{
		this.response = newResponse;
		this.notifyAll();
		return true;
	}

	public synchronized byte[] awaitResponse() throws ConnectionTimeoutException
	{
		long start = System.currentTimeMillis();
		while (this.response == null)
		{
			// Timeout fires on the first check after more than 3000 ms; it also stops the shared
			// client.
			if (System.currentTimeMillis() - start > 3000)
			{
				NioClient.instance.stop();
				throw new ConnectionTimeoutException();
			}
			// An interrupt is ignored; the loop keeps waiting.
			try
			{
				this.wait(3000);
			}
			catch (InterruptedException e)
			{
			}
		}
		return this.response;
	}

	public synchronized String awaitResponseText() throws ConnectionTimeoutException
	{
		String text = new String(awaitResponse());
		// Stopping after a reply makes the next getInstance build a fresh client.
		NioClient.instance.stop();
		return text;
	}

}

/*
 * Checked exception wrapping any failure NioClient.openSelector meets; run logs it and returns
 * without serving requests.
 */
package org.welrivel.scoring.client.tcp;

public class NioClientException extends Exception
{

	public NioClientException(Throwable t)
	{
		super(t);
	}

}

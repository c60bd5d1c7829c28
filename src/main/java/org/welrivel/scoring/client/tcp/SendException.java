/*
 * Checked exception for send failures, carrying either nothing or a message together with its
 * cause.
 */
package org.welrivel.scoring.client.tcp;

public class SendException extends Exception
{
    public SendException()
    {
        super();
    }

    public SendException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

/*
 * Checked exception for scoring failures, offering the four usual Exception constructors, each
 * passing its arguments straight to the superclass.
 */
package org.welrivel.scoring.client.tcp;

public class ScoringException extends Exception
{
    public ScoringException()
    {
        super();
    }

    public ScoringException(String message)
    {
        super(message);
    }

    public ScoringException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ScoringException(Throwable cause)
    {
        super(cause);
    }

}

/*
 * Checked exception type with no fields or constructors of its own.
 */
package org.welrivel.scoring.net.error;

public class ConnectionException extends Exception {

}

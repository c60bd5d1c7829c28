/*
 * Checked exception type that adds no fields or constructors of its own.
 */
package org.welrivel.scoring.settings.server;

public class ServerAuthException extends Exception {

}

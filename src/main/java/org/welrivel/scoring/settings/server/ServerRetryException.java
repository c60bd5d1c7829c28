/*
 * Checked exception with no fields or message of its own, so the type alone carries the meaning.
 */
package org.welrivel.scoring.settings.server;

public class ServerRetryException extends Exception {
}

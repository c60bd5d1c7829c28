/*
 * Checked exception validateReferee throws for a LICENSED_CLIENTS_REGISTRED reply; carries no
 * data.
 */
package org.welrivel.scoring.settings.server;

public class ServerLayerException extends Exception {

}

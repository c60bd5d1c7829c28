/*
 * Checked exception that keeps the ServerResponse given to its constructor in a final field.
 */
package org.welrivel.scoring.settings.server;

import org.welrivel.scoring.client.codes.ServerResponse;

public class ServerErrorException extends Exception {
  private final ServerResponse reason;
  public ServerErrorException(ServerResponse resp) {
    reason =  resp;    
  }
}

/*
 * Change listener that ServerState calls once per refresh request, or once per batch.
 */
package org.welrivel.scoring.settings.server;

public interface StateCallback {
  void onStateChanged();
}

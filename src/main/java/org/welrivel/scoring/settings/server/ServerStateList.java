/*
 * Keeps the displayed ServerState list as a raw ArrayList, plus two side lists used across scan
 * cycles. moveToPending copies the current entries into previousStates and empties the list. Each
 * addScanResult then reuses a matching previous state or creates one. refresh reports the pending
 * and leftover previous states to the ServerFinderListener. Entries are matched by a configuration
 * match score of at least 2, and the listener is told of each addition or removal through
 * onSettingsReceived with a true or false flag.
 */
package org.welrivel.scoring.settings.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.welrivel.scoring.ServerConnectionManager;
import org.welrivel.scoring.client.discovery.ScanResult;
import org.welrivel.scoring.client.discovery.ServerFinderListener;
import org.welrivel.scoring.client.tcp.Ipv4Converter;
import org.welrivel.scoring.settings.server.security.SecurityType;

public class ServerStateList extends ArrayList {
  private Context context;
  private ServerFinderListener listener;
  /**
   * States from before the last moveToPending that a scan has not yet claimed.
   */
  private List previousStates = new ArrayList();
  /**
   * States added through addPending; moveToPending leaves them in place.
   */
  private List pendingStates = new ArrayList();

  public ServerStateList(Context context, ServerFinderListener listener) {
    init(context, listener);
  }

  private ServerState newState(Context context) {
    return new ServerState(context);
  }

  public void init(Context context, ServerFinderListener listener) {
    this.context = context;
    this.listener = listener;
  }

  /**
   * Returns the first state in list order whose configuration scores at least 2, or null.
   */
  private ServerState findIn(List states, int serverId, String ssid, SecurityType security,
      String host, int address) {

    for (Iterator iter = states.iterator(); iter.hasNext();) {
      ServerState item = (ServerState) iter.next();
      if (item.config.match(serverId, ssid, security, host, address) >= 2) {
        return item;
      }
    }
    return null;
  }

  public ServerState find(int serverId, String ssid, SecurityType security, String host, int address) {
    return findIn(this, serverId, ssid, security, host, address);
  }

  /**
   * Adds a state for the scan result, reusing a previous one when it matches.
   * @param scanResult
   */
  public ServerState addScanResult(ScanResult scanResult) {
    ServerState state = findByScanResult(scanResult);

    // findExisting also searches pendingStates, so a match found only there fails the remove and a
    // fresh state is created.
    if (state == null || !previousStates.remove(state)) {
      state = newState(context);

    }
    state.setSeen(true);
    state.updateFrom(scanResult);

    // Selected states are marked CONNECTED, others DISCONNECTED; a newly created state is
    // unselected.
    if (isAutoJoin(state)) {
      state.setConnectionState(ServerStatus.CONNECTED);
    } else {
      state.setConnectionState(ServerStatus.DISCONNECTED);
    }

    // Calls the superclass directly, bypassing addState, so no added notification is sent here.
    boolean added = super.add(state);
    if(!added){
      state = null;
    } 

    return state;
  }

  /**
   * Uses server id -1; if the address cannot be converted, the result stays null and the caller
   * creates a new state.
   */
  private ServerState findByScanResult(ScanResult scanResult) {
    SecurityType security = ServerState.securityOf(scanResult);
    ServerState state = null;
    try {
      int address = Ipv4Converter.hostToInt(scanResult.address);
      state = findExisting(-1, scanResult.ssid, security, scanResult.uuid, address);
    } catch (Exception e) {
      // no action on error
    }
    return state;
  }

  /**
   * Routes every plain add through addState so the listener is notified.
   */
  public boolean add(Object object) {
    return addState((ServerState) object);
  }

  /**
   * Finds a listed server matching the given configuration.
   * @param configured
   */
  protected ServerState findByConfig(ServerConfiguration configured) {
    return find(configured.getServerId(), configured.getSsid(), configured.getSecurity(),
        configured.getHost(), configured.getAddress());
  }

  /**
   * previousStates is searched before pendingStates, so on a match in both the previous entry
   * wins.
   */
  protected ServerState findExisting(int serverId, String ssid, SecurityType security,
      String host, int address) {
    // look in previous and pending state for the network
    ServerState result = findIn(previousStates, serverId, ssid, security, host, address);
    if (result == null) {
      result = findIn(pendingStates, serverId, ssid, security, host, address);
    }
    return result;
  }

  /**
   * Listed and pending states are reported as removed; previousStates is cleared without
   * notification.
   */
  public void clearAll() {
    synchronized (this) {
      // clear all saved servers

      for (ServerState state : (List<ServerState>) this) {
        notifyRemoved(state);
      }
      for (ServerState state : (List<ServerState>) pendingStates) {
        notifyRemoved(state);
      }
      previousStates.clear();
      pendingStates.clear();
      clear();
    }
  }

  private void notifyAdded(ServerState state) {
    if (listener != null) {
      listener.onSettingsReceived(state, true);
    }
  }

  private void notifyRemoved(ServerState state) {
    if (listener != null) {
      listener.onSettingsReceived(state, false);
    }
  }

  /**
   * A state still seen in a scan is not reported as removed. It is unmarked as remembered either
   * way, which fires its own callback, and the result tells whether it was pending.
   */
  public boolean removeState(ServerState state) {
    if (!state.isSeen()) {
      notifyRemoved(state);
    }
    state.setRemembered(false);
    return pendingStates.remove(state);
  }

  public final void disableAutoJoin() {
    for (ServerState server : (List<ServerState>) this) {
      server.setAutoJoin(false);
    }
  }

  private boolean isAutoJoin(ServerState state) {
    return state.config.isSelected();
  }

  /**
   * Adds the state, notifying the listener when it is not listed yet.
   * @param state
   */
  public boolean addState(ServerState state) {
    // contains goes through ServerState.equals, so a matching entry suppresses the notification
    // but the state is still added.
    if (listener != null && !this.contains(state)) {
      listener.onSettingsReceived(state, true);
    }
    return super.add(state);
  }

  /**
   * Puts the state in the visible list, with notification, and also in pendingStates.
   */
  public boolean addPending(ServerState state) {
    addState(state);
    return pendingStates.add(state);
  }

  public void refresh() {

    // A pending state counts as seen only when the visible list contains a match. Selected ones
    // take their status from ServerConnectionManager, and every pending state is announced again.
    for (ServerState state : (List<ServerState>) pendingStates) {
      if (contains(state)) {
        state.setSeen(true);
      } else {
        state.setSeen(false);
      }

      if (state.config.isSelected()) {
        state
            .setConnectionState(ServerConnectionManager.getInstance().isConnected() ? ServerStatus.CONNECTED : ServerStatus.DISCONNECTED);
      } else {
        state.setConnectionState(ServerStatus.DISCONNECTED);
      }
      notifyAdded(state);
    }

    // Leftover previous states that are configured stay announced as unseen; the rest are reported
    // removed but stay in previousStates.
    for (int i = previousStates.size() - 1; i >= 0; --i) {
      ServerState state = (ServerState) previousStates.get(i);
      if (state.config.isConfigured()) {
        state.setSeen(false);
        notifyAdded(state);
      } else {
        notifyRemoved(state);
      }
    }
  }

  protected ServerState findSimilar(ServerState networkState) {
    return find(networkState.config.getServerId(), networkState.config.getSsid(),
        networkState.config.getSecurity(), networkState.config.getHost(),
        networkState.config.getAddress());
  }

  /**
   * Replaces previousStates with the current entries and empties the list, leaving pendingStates
   * untouched.
   */
  public void moveToPending() {
    previousStates.clear();
    previousStates.addAll(this);
    super.clear();
  }

  /**
   * Checks reference identity in the list and pendingStates, unlike contains, which uses the
   * match-based equals.
   */
  public boolean containsState(ServerState state) {
    for (ServerState my : (List<ServerState>) this) {
      if (my == state) {
        return true;
      }
    }
    for (ServerState my : (List<ServerState>) pendingStates) {
      if (my == state) {
        return true;
      }
    }
    return false;
  }
}

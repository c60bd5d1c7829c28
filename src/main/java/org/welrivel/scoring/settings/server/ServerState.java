/*
 * Holds one scoring server's view model: a ServerConfiguration, whether the server was seen in the
 * latest scan, an Android Context for strings, and a StateCallback. Setters write through to the
 * configuration and call requestRefresh. That fires the callback at once, or between beginBatch
 * and endBatch defers it to a single call when the outermost batch closes. Scan data enters
 * through updateFrom, and credentials leave through applyTo into another configuration. compare
 * sets the list order and getSummary builds the entry's status line. equals treats two states as
 * one server when their configurations score at least 2 in match.
 */
package org.welrivel.scoring.settings.server;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.welrivel.scoring.client.discovery.ScanResult;
import org.welrivel.scoring.client.tcp.Ipv4Converter;
import org.welrivel.scoring.settings.server.security.SecurityType;
import org.welrivel.tkd.scoring.referee.R;

public final class ServerState implements Comparable {

  /**
   * Set by setSeen; it ranks above the configured flag in compare and chooses the branch in
   * getSummary.
   */
  private boolean seen;
  private Context context;
  private StateCallback callback;
  /**
   * Reused by every getSummary call and emptied at the start of each, so a returned summary is a
   * fresh String.
   */
  private StringBuilder summaryBuilder = new StringBuilder();
  public final ServerConfiguration config;

  /**
   * Nesting depth of beginBatch calls; while it is above zero, requestRefresh only records
   * needsRefresh instead of notifying.
   */
  private int blockRefresh;
  private boolean needsRefresh;

  public ServerState(Context context){
    this(context, new ServerConfiguration(ServerStatus.DISCONNECTED));
  }
  
  public ServerState(Context context, ServerConfiguration config) { 
    setContext(context);
    this.config = config;
  }

  public static SecurityType securityOf(ScanResult result) {
    return result.security;
  }
  
  /**
   * Only the first part is capitalised, and only when delimiter is set, it has at least two chars,
   * starts lowercase and its second char is not uppercase: "remembered" becomes "Remembered" but
   * "eAP" stays as is. Later parts are prefixed with ", ".
   */
  private void appendPart(StringBuilder summary, String part, boolean delimiter) {
    if (summary.length() == 0) {
      // initial capital
      if (delimiter && (part.length() > 1) && Character.isLowerCase(part.charAt(0))
          && !Character.isUpperCase(part.charAt(1))) {
        summary.append(Character.toUpperCase(part.charAt(0))).append(part, 1, part.length());
      } else {
        summary.append(part);
      }
    } else {
      summary.append(", ");
      summary.append(part);
    }
  }

  /**
   * Outside a batch this notifies immediately and clears the pending flag; inside one, endBatch
   * later replays the request once.
   */
  private void requestRefresh() {
    if (blockRefresh > 0) {
      needsRefresh = true;
    } else {
      notifyCallback();     
      needsRefresh = false;
    }
  }
  
  /**
   * Any security other than PSK, including null, yields the open text.
   */
  private String getSecurityText() {
    return SecurityType.PSK.equals(config.getSecurity()) ? context.getString(R.string.pref_security_verbose_pass) : 
        context.getString(R.string.pref_security_verbose_open);
  }

  /**
   * A negative result sorts this first. If this is CONNECTED and o is not, 0 - 1 = -1. Ties fall
   * through to seen, then configured, then SSID ignoring case.
   */
  public int compare(ServerState o) {

    // Connected takes priority over seen which takes priority over
    // is configured, which takes priority over everything else
    int result = (o.config.getStatus() == ServerStatus.CONNECTED ? 1 : 0) -
                 (config.getStatus() == ServerStatus.CONNECTED ? 1 : 0);
    if (result != 0) {
      return result;
    }
    result = (o.isSeen() ? 1 : 0) - (isSeen() ? 1 : 0);
    if (result != 0) {
      return result;
    }
    result = (o.config.isConfigured() ? 1 : 0) - (config.isConfigured() ? 1 : 0);
    if (result != 0) {
      return result;
    }
    // Reached only when both are unconfigured, since the previous step returned otherwise. Here an
    // open server (0) sorts before a secured one (1).
    if (!config.isConfigured()) {
      result = (isSecured() ? 1 : 0) - (o.isSecured() ? 1 : 0);
      if (result != 0) {
        return result;
      }
    }
    return config.getSsid().compareToIgnoreCase(o.config.getSsid());
  }

  public void setServerId(int serverId) {
    config.setServerId(serverId);
  }

  public void setContext(Context context) {
    this.context = context;
  }

  /**
   * Unlike most setters, this refreshes even when the SSID is unchanged.
   */
  public void setSsid(String ssid) {
    config.setSsid(ssid);
    requestRefresh();
  }

  public void setSecurity(SecurityType security) {
    // A null security is ignored, so a scan without security info keeps the stored type.
    if (security != null && security != config.getSecurity()) {
      config.setSecurity(security);
      requestRefresh();
    }
  }

  public void setCallback(StateCallback callback) {
    this.callback = callback;
  }

  public void setSeen(boolean seen) {
    if (this.seen != seen) {
      this.seen = seen;
      requestRefresh();
    }
  }

  public boolean isSeen() {
    return seen;
  }

  
  /**
   * Strips one pair of surrounding double quotes, so "\"Ring1\"" shows as Ring1; an empty or null
   * SSID gives "".
   */
  public String getDisplaySsid() {
    String displaySsid = "";
    if (!TextUtils.isEmpty(config.getSsid())) {
      int lastPos = config.getSsid().length() - 1;
      if (config.getSsid().charAt(0) == '"' && config.getSsid().charAt(lastPos) == '"') {
        displaySsid = config.getSsid().substring(1, lastPos);
      } else {
        displaySsid = config.getSsid();
      }
    } 
    return displaySsid;
  }

  public void setAddress(int address) {
    if (config.getAddress() != address) {
      config.setAddress(address);
      requestRefresh();
    }
  }

  public void setHost(String host) {
    config.setHost(host);
    requestRefresh();
  }

  /**
   * Clears the target's allowed key management before copying credentials. A null security on this
   * state is replaced with OPEN, so the equals calls below have a value.
   */
  public void applyTo(ServerConfiguration config) {
    config.getAllowedKeyManagement().clear();

    if (this.config.getSecurity() == null) {
      this.config.setSecurity(SecurityType.OPEN); // Carry on
      Log.w("ScoreServerState", "Empty security, assuming open");
    }
    // PSK copies the password only when it is non-empty; OPEN sets bit 0 of the allowed key
    // management; any other type leaves the set cleared.
    if (this.config.getSecurity().equals(SecurityType.PSK)) {
      if (!TextUtils.isEmpty(this.config.getPassword())) {
        config.setPreSharedKey(this.config.getPassword());
      }
    } else if (this.config.getSecurity().equals(SecurityType.OPEN)) {
      config.getAllowedKeyManagement().set(0);
    }
  }

  public void setAutoJoin(boolean autoJoin) {
    if (config.isSelected() != autoJoin) {
      config.setSelected(autoJoin);
      requestRefresh();
    }
  }

  /**
   * The batch makes these setters produce at most one callback, fired from endBatch. Any failure,
   * such as an address conversion error, is rethrown unchecked, and finally still lowers the batch
   * counter.
   */
  public void updateFrom(ScanResult scanResult) {
    try {
      beginBatch();
      setAddress(Ipv4Converter.hostToInt(scanResult.address));
      setSeen(true);
      setHost(scanResult.uuid);

      setSsid(scanResult.ssid);
      setSecurity(securityOf(scanResult));
    } catch (Exception e) {
      throw new RuntimeException(e);
    } finally {
      endBatch();
    }
  }

  public void setRemembered(boolean remember) {

    if (config.isConfigured() != remember) {
      config.setConfigured(remember);
      requestRefresh();
    }
  }

  public void setPassword(String password) {
    config.setPassword(password);
  }

  /**
   * A null security counts as not secured.
   */
  public boolean isSecured() {
    return config.getSecurity() != null && SecurityType.OPEN != config.getSecurity();
  }
  
  /**
   * The raw Comparable cast throws ClassCastException for anything that is not a ServerState.
   */
  @Override
  public int compareTo(Object o) {
      return compare((ServerState)o);
  }

  public String getTokenLabel() {
    return context.getString(R.string.server_security_token);
  }

  public boolean isHidden() {
      return config.hasPassword();
  }

  /**
   * A different runtime class is never equal; the match receives the other state's id, SSID,
   * security, host and address.
   */
  @Override
  public boolean equals(Object other) {
    // Equal when the configuration match score reaches 2
    if (!other.getClass().equals(getClass())) {
      return false;
    }
    return this.config.match(((ServerState) other).config.getServerId(), ((ServerState) other).config.getSsid(),
        ((ServerState) other).config.getSecurity(), ((ServerState) other).config.getHost(),
        ((ServerState) other).config.getAddress()) >= 2;
  }

  public boolean isRemembered() {
    return config.isConfigured();
  }

  /**
   * Batched so the four refreshing setters notify at most once. setRegistered goes straight to the
   * configuration and triggers no refresh itself.
   */
  public void reset() {
    beginBatch();
    config.setRegistered(false);
    setRemembered(false);
    setServerId(-1);
    setConnectionState(null);
    setAutoJoin(false);
    endBatch();
  }

  void beginBatch() {
    ++blockRefresh;
  }

  /**
   * Hashes only the SSID, with a null SSID giving 0.
   */
  @Override
  public int hashCode() {
    return config.getSsid() != null ? config.getSsid().hashCode() : 0;
  }

  /**
   * Only the outermost endBatch flushes: after two beginBatch calls, the first endBatch leaves the
   * counter at 1 and nothing fires.
   */
  void endBatch() {
    if (--blockRefresh == 0 && needsRefresh) {
      requestRefresh();
    }
  }

  public void notifyCallback() {
    if (callback != null) {
      callback.onStateChanged();
    }
  }

  /**
   * Three cases: connected shows only the status text, seen lists remembered and security parts,
   * and unseen shows a checking or not-in-range part.
   */
  public String getSummary() {

    summaryBuilder.delete(0, summaryBuilder.length());
    
    if (config.getStatus() == ServerStatus.CONNECTED) {
      appendPart(summaryBuilder, ServerStatusText.getStatusText(context, config.getStatus()), true);
    } else if (isSeen()) {
      // A seen server that is configured and selected but not connected gets the failure text
      // alone, with no further parts.
      if (config.isConfigured() && config.isSelected()) {
        return context.getString(R.string.summary_connection_failed);
      }

      if (config.isConfigured() && config.isSelected()) {
        appendPart(summaryBuilder, context.getString(R.string.summary_not_connected), true);
      } 

      if (config.getStatus() != ServerStatus.CONNECTED && config.isConfigured()) {
        appendPart(summaryBuilder, context.getString(R.string.summary_remembered), true);
      } 

      String security = getSecurityText();
      if (security != null){
        appendPart(summaryBuilder, security, true);
      }
    } else {
        // Not seen: SCANNING and UNKNOWN read as still checking, and every other status reads as
        // out of range.
        if (config.getStatus() == ServerStatus.SCANNING || config.getStatus() == ServerStatus.UNKNOWN) {
          appendPart(summaryBuilder, context.getString(R.string.summary_pennding_checking_status), true);
        } else {
          appendPart(summaryBuilder, context.getString(R.string.summary_not_in_range), true);
        }
        if (config.isConfigured()) {
          appendPart(summaryBuilder, context.getString(R.string.summary_remembered), true);
        } 
    }

    return summaryBuilder.toString();
  }

  /**
   * Compares enum identity; null is accepted and stored, which reset relies on.
   */
  public void setConnectionState(ServerStatus state) {
    if (config.getStatus() != state) {
      config.setStatus(state);
      requestRefresh();
    }
  }

  @Override
  public String toString() {
    return "ServerState [seen=" + seen + ", context=" + context + ", callback=" + callback + ", summaryBuilder="
        + summaryBuilder + ", config=" + config + ", blockRefresh=" + blockRefresh + ", needsRefresh=" + needsRefresh
        + "]";
  }
}

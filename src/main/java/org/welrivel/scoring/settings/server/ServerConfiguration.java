/*
 * Holds what is known about one scoring server: its id, network name, IPv4 address as an int,
 * port, security type, credentials and a connection status. Callers fill instances through
 * setters, then compare them with match or matchConfiguration, which return a score from 0 to 3 so
 * the strongest candidate can be picked. Identity for equals and hashCode rests on serverId alone.
 * A shared BLOCKED_CONFIG instance serves as a fixed blocked value.
 */
package org.welrivel.scoring.settings.server;

import android.text.TextUtils;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.BitSet;

import org.welrivel.scoring.client.tcp.Ipv4Converter;
import org.welrivel.scoring.settings.server.security.SecurityType;

public class ServerConfiguration implements Serializable {
	/**
	 * One shared instance, so every caller that reads it sees the same mutable object.
	 */
	public static final ServerConfiguration BLOCKED_CONFIG = new BlockedServerConfiguration();
	
	/**
	 * The default of -1 counts as unassigned, because match only awards its top score when the id
	 * is positive.
	 */
	private int serverId = -1;
	
	/**
	 * A non-null default, so the ssid comparison inside match has a receiver unless setSsid(null)
	 * is called.
	 */
	private String ssid = "NOT_A_VALID_SID";

	/**
	 * IPv4 address packed into an int; getInetAddress converts it through Ipv4Converter.
	 */
	private int address;

	private int serverPort = 12345;
	
	private boolean configured;
	
	private boolean selected;
	
	private boolean registered;

	private SecurityType security;
	
	private ServerStatus status = ServerStatus.UNKNOWN;

	private CharSequence preSharedKey;
	private CharSequence clientSharedSecret;
	private String password;
	private String host;
	private boolean hadPassword;
	private BitSet allowedKeyManagement = new BitSet();

	public ServerConfiguration(ServerStatus status){
		this.status = status;
	}

	/**
	 * Scores how well the given fields fit this configuration. A null ssid, or two non-null
	 * security types that differ, gives 0. Equal positive ids give 3. Otherwise equal host, ssid
	 * and address give 2, and equal host alone gives 1. For example, two configurations that both
	 * keep the default id of -1 and the same host but different addresses score 1, not 3.
	 */
	public int match(int serverId, String ssid, SecurityType security, String host, int address){
		if(ssid == null || (this.security != null && security != null && !this.security.equals(security))){
			return 0;
		}
		// The id is compared before the host so that a known server keeps its top score even if
		// its host or address has changed.
		boolean match = getServerId() == serverId;
		if(match && serverId > 0){
			return 3;
		}else{
			if(this.host != null && host != null && this.host.equals(host) && this.ssid.equals(ssid) && this.address == address){
				return 2;
			} else if (this.host != null && host != null && this.host.equals(host) ) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Passes the other configuration's fields to match, so the same scoring rules apply. The other
	 * configuration must not be null.
	 */
	public int matchConfiguration(ServerConfiguration configuration) {
		return match(configuration.getServerId(), configuration.getSsid(), configuration.getSecurity(),
				configuration.getHost(), configuration.address);
	}

	public String getHost() {
		return host;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}
	
	public void setPreSharedKey(CharSequence preSharedKey) {
		this.preSharedKey = preSharedKey;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setStatus(ServerStatus status) {
		// Writes the ssid to standard output only on the change to CONNECTED; the status is stored
		// in every case.
		if(status == ServerStatus.CONNECTED)
		System.out.println(getSsid());
		this.status = status;
	}

	public void setSecurity(SecurityType security) {
		this.security = security;
	}

	public void setConfigured(boolean configured) {
		this.configured = configured;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setAddress(int address) {
		this.address = address;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}

	public boolean isConfigured() {
		return configured;
	}

	public ServerStatus getStatus() {
		return status;
	}
	
	public int getAddress() {
		return address;
	}

	/**
	 * Compares serverId only, so two configurations with the same id are equal even if their hosts
	 * or keys differ. This matches hashCode.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ServerConfiguration other = (ServerConfiguration) obj;
		if (serverId != other.serverId)
			return false;
		return true;
	}

	public SecurityType getSecurity() {
		return security;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * TextUtils.isEmpty treats both null and "" as no password.
	 */
	public boolean hasPassword() {
		return !TextUtils.isEmpty(password);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + serverId;
		return result;
	}

	public String getSsid() {
		return ssid;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isRegistered() {
		return registered;
	}

	public InetAddress getInetAddress(){
		return Ipv4Converter.intToAddress(address);
	}

	/**
	 * Returns the live BitSet, so changes made by the caller alter this configuration.
	 */
	public BitSet getAllowedKeyManagement() {
		return allowedKeyManagement;
	}

	@Override
	public String toString() {
		return "ServerConfiguration [serverId=" + serverId + ", ssid=" + ssid + ", address=" + address
				+ ", serverPort=" + serverPort + ", configured=" + configured + ", selected=" + selected
				+ ", registred=" + registered + ", security=" + security + ", status=" + status
				+ ", preSharedKey=" + preSharedKey + ", clientSharedSecret=" + clientSharedSecret + ", password="
				+ password + ", hadPassword=" + hadPassword + ", allowedKeyManagement=" + allowedKeyManagement
				+ "]";
	}

	
}

/*
 * Coordinates server discovery and referee registration over RefereeServerManager (stored servers
 * and the scanner), ServerStateList (per-server states reported to the listener) and
 * ServerConnectionManager (the live connection). start loads the stored servers as pending states
 * and, when Wi-Fi is available, posts a RETRY message that the handler turns into startScanning
 * six seconds later. While started, each finished scan schedules the next. Scanner callbacks
 * arrive through ServerLayerListener and rebuild the states from the found servers. connect
 * selects one server, registers the referee and writes the stored list whether that succeeds or
 * fails.
 */
package org.welrivel.scoring.settings.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import java.net.UnknownHostException;
import java.util.List;

import org.welrivel.scoring.ServerConnectionManager;
import org.welrivel.scoring.ServerResponse;
import org.welrivel.scoring.client.discovery.ScanResult;
import org.welrivel.scoring.client.discovery.ServerFinderListener;
import org.welrivel.scoring.client.tcp.ConnectionTimeoutException;
import org.welrivel.scoring.settings.server.wifi.WifiStatus;
import org.welrivel.tkd.scoring.referee.R;

/*
 * Keeps track of the known scoring servers, drives the periodic server
 * discovery scans and connects/registers the referee on a selected server.
 */
public class ServerLayer  {
	
    private static ServerLayer instance;
    private RefereeServerManager serverManager;
    /**
     * Outward listener; the scanner reports to wifiListener instead.
     */
    ServerFinderListener listener;
    public ServerResponse referee;
    private ServerStateList serverStates; 
    private Context context;
    private Handler retryHandler = new ServerLayerHandler(this);
    /**
     * The server last connected; handleWifiState marks it.
     */
    private ServerState entry;
    /**
     * Consecutive failed scan starts; a successful start resets it.
     */
    private int scanAttempts = 0;
    
	/**
	 * Only while this is set does the end of a scan schedule another.
	 */
	private boolean started = false;
    private ServerFinderListener wifiListener = new ServerLayerListener(this);		
	private ServerConnectionManager serverHelper = ServerConnectionManager.getInstance();
    
    /**
     * Later calls ignore their arguments and return the existing layer; init rebinds it.
     */
    public static final ServerLayer getInstance(Context context,
                                            ServerFinderListener listener, RefereeServerManager serverManager) {
        if (instance == null) {
            instance = new ServerLayer(context, listener, serverManager);
        }
        return instance;
    }
    
    private ServerLayer(Context context, ServerFinderListener listener,RefereeServerManager serverManager) {
    	// Created before init because init calls serverStates.init.
    	serverStates = new ServerStateList(context,listener);
        init(context, listener, serverManager);

    }   
    /**
     * Scanner events are routed to wifiListener so that this layer handles them before the
     * caller's listener sees them.
     */
    public void init(Context context, ServerFinderListener listener, RefereeServerManager serverManager) {
        this.context = context;
        serverManager.setListener(wifiListener);
        this.listener = listener;
        this.serverManager = serverManager;
        this.serverStates.init(context, listener);
	}
    
    public void start() {
    	started = true;
        loadServers();
        // Without Wi-Fi no scan is queued; handleAvailability(true) starts one later.
        if ( WifiStatus.isWifiAvailable(context)) {
            scheduleRetry();
        }
    }
    
    public void stop() {
    	this.started = false;
        cancelRetry();
        serverStates.clearAll();
    }

    /**
     * The listener is told only after connect returns, so any exception skips it. A server that
     * connect selects has already been reported there, so it is reported twice.
     */
    public void connectFromEvent(ScanResult scanResult) throws ServerConfigException, ServerAuthException, ServerLayerException, ServerFailureException, ServerRetryException, ServerErrorException, ConnectionTimeoutException, UnknownHostException {

    	ServerState state = serverStates.addScanResult(scanResult);
    	connect(state);
    	listener.onSettingsReceived(state,true);
    }
    
	public boolean connect(ServerState entry) throws ServerConfigException, ServerAuthException, ServerLayerException, ServerFailureException, ServerRetryException, ServerErrorException, ConnectionTimeoutException {
        // getCurrentEntry builds a new ServerState when the active server is untracked, and
        // returns null otherwise.
        ServerState current = getCurrentEntry();
        if (current != null) {
            current.setAutoJoin(false);
            current.notifyCallback();
        }
        // Every stored server is deselected up front, so at most the target ends up selected.
        for (ServerConfiguration e : getServers()) {
            e.setSelected(false);
        }
		ServerConfiguration config = entry.config;
		// disconnectEntry turns off auto-join on all states and clears selection again, then
		// re-enables auto-join on this entry alone; applyTo then copies the entry's settings into
		// config before connecting.
		disconnectEntry(entry);
		entry.applyTo(config);
		config.setStatus(ServerStatus.CONNECTING);
		serverHelper.connectTo(config);
		
			try {
				// Registration has to succeed before the helper is pointed at this server; any
				// failure throws past the selection below.
				validateReferee(entry);
				serverHelper.setServer(config);
				// Selected only when the helper reports a connection; otherwise the entry goes
				// through markDisconnected.
				config.setSelected(isConnected());
				config.setStatus(ServerStatus.CONNECTED);
		        if ( config.isSelected() ) {
		        	this.entry = entry;
		            // The first successful connection to a server adds it to the stored list,
		            // flags it configured and tracks its state.
		            if (!config.isConfigured()) {
		            	entry.notifyCallback();
		            	serverManager.addServer(config);
		            	prepareConfig(entry, 2);
		            	ensureSaved(entry);
		            }       
		            entry.notifyCallback();
		            if (listener != null) {
		                listener.onSettingsReceived(entry,true);
		            }
		            entry.notifyCallback();
		        } else {
			 		markDisconnected(entry);
		        }
			} catch (ServerFailureException e) {
				markDisconnected(entry);
				throw e;
			} catch(ServerConfigException  e) {
				markDisconnected(entry);
				throw e;
			}  catch(ServerErrorException  e) {
				markDisconnected(entry);
				throw e;
			} catch (ServerLayerException e) {
				markDisconnected(entry);
				throw e;
			}  catch (ServerAuthException e) {
				markDisconnected(entry);
				throw e;
			} catch (ServerRetryException e) {
				Log.v("ServerLayer", " Registre referee error."+entry.config.getServerId(),e);
				markDisconnected(entry);
				throw e;
			} finally {
		            persistServers();
			}
        return config.isSelected();
	}
	/**
	 * state is not read; the entry's own config is marked configured and returned, or null when
	 * the entry has none.
	 */
	private ServerConfiguration prepareConfig(ServerState entry, int state) {
        ServerConfiguration config = entry.config;
        if (config != null) {
            config.setConfigured(true);
        }
		return config;
	}

	/**
	 * Removing by id means the next persist forgets this server; the helper is then pointed at
	 * BLOCKED_CONFIG.
	 */
	public void markDisconnected(ServerState entry) {
        entry.setConnectionState(ServerStatus.DISCONNECTED);
        serverManager.removeById(entry.config.getServerId());
        entry.config.setRegistered(false);
        entry.setAutoJoin(false);
        entry.setRemembered(false);
        serverHelper.setServer(ServerConfiguration.BLOCKED_CONFIG);
	}

	public void rescanIf(boolean wifiEnabled) {
		if (wifiEnabled) {
            startScanning();
        }
	}

    /**
     * Only WIFI_STATE_ENABLED reports true; enabling, disabling and unknown states report false
     * without clearing anything. Enabled marks the server last connected, if there is one.
     */
    void handleWifiState(int state) {
        if (state == WifiManager.WIFI_STATE_ENABLED && entry != null) {
            entry.config.setConfigured(true);
            entry.config.setStatus(ServerStatus.CONNECTED);
        } else if (state == WifiManager.WIFI_STATE_DISABLED) {
            cancelRetry();
            serverStates.clearAll();
        } 
        if (listener != null) {
            listener.onConnectionChanged(state == WifiManager.WIFI_STATE_ENABLED);
        }
    }
	
    void handleAvailability(boolean available) {
        if (listener != null) {
            listener.onConnectionChanged(available);
        }
        if (available) {
            rescanIf(true);
        }
    }
    
	/**
	 * Only called from reloadServers, which already holds the lock.
	 */
	private void handleServerEvent(ScanResult scanResult) {
        ServerState state = serverStates.addScanResult(scanResult);
        listener.onSettingsReceived(state,true);
	}
    
	private void loadServers() {
        List<ServerConfiguration> servers = serverManager.getServerList();
        
        for (ServerConfiguration wifiServer : servers) {
                synchronized (this) {
                // A state is made for each stored server not yet tracked, or for every one when
                // there is no listener.
                if (serverStates.findByConfig(wifiServer) == null || listener == null) {
                    ServerState entry = new ServerState(context, wifiServer);
                    ServerConfiguration current = serverManager.getActiveServer();
                    // The stored server that matches the active one by address and SSID takes the
                    // helper's live connection state; the others start as UNKNOWN.
                    if ( current.getAddress() == wifiServer.getAddress()
                    		&& current.getSsid().equals(wifiServer.getSsid())) {
	                    boolean connected = serverHelper.isConnected();
	                    entry.setConnectionState(connected ? ServerStatus.CONNECTED : ServerStatus.DISCONNECTED);
                    } else {
                    	entry.setConnectionState(ServerStatus.UNKNOWN);
                    }
                    serverStates.addPending(entry);
                }
            }
        }
	}

	 void onUpdateEvent(ScanResult result) {
		reloadServers();
	}

    /**
     * Under the lock, existing states are moved to pending, every server the scanner currently
     * lists is added again, and the list is refreshed.
     */
    public final void reloadServers() {
    		 synchronized (this) {
    	 		serverStates.moveToPending();
    	 		List<ScanResult> servers = serverManager.getFoundServers();
                for (ScanResult scanResult : servers) {
                    handleServerEvent(scanResult);
                }
                serverStates.refresh();
            }
    	}

	private boolean persistServers() {
		return this.serverManager.persist();
    }

    public void startScanning() {
    	// Every RETRY is posted only after the pending one is removed, so at most one is ever
    	// queued.
    	cancelRetry();
    	boolean result = serverManager.startScan();
    	if ( !result ) {
    		retryOrFail();
    	} else {
    	    this.scanAttempts = 0;
    	}
    }
    
	/**
	 * The name comes from the REFEREE_NAME preference and defaults to FAILURE, and the reply is
	 * kept in referee. Timeouts and a license already in use pass through unchanged. Any other
	 * failure of the call marks the entry disconnected and unregistered and becomes a
	 * ServerRetryException.
	 */
	public void validateReferee(ServerState entry) throws ServerFailureException,ServerConfigException, ServerRetryException,ServerErrorException,ServerLayerException,ServerAuthException, ConnectionTimeoutException {
		
		try {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
			String refereeName = sharedPrefs.getString("REFEREE_NAME", "FAILURE");
			referee = serverHelper.register(refereeName);
			if ( referee.getReturnCode() == org.welrivel.scoring.client.codes.ServerResponse.MOBILE_CLIENT_LICENSE_ALREADY_IN_USE) {				
				throw new  ServerAuthException();
			}
		} catch (ConnectionTimeoutException  e) {
			throw e;
		} catch (ServerAuthException e) {
			throw e;
		} catch(Throwable e) {
			entry.setConnectionState(ServerStatus.DISCONNECTED);
			entry.config.setRegistered(false);
			throw new ServerRetryException();
		}
			
		// Only NEW_USER_CREATED registers the entry and returns normally. Every other code marks
		// it disconnected and unregistered and throws the exception named in its case; the default
		// case puts the code into ServerErrorException.
		switch (referee.getReturnCode()) {
			case NEW_USER_CREATED:
				entry.setConnectionState(ServerStatus.CONNECTED);
				entry.config.setRegistered(true);
				break;
			case EXISTING_DISABLED_USER:
				entry.setConnectionState(ServerStatus.DISCONNECTED);
				entry.config.setRegistered(false);
				throw new ServerConfigException();
			case SERVER_NOT_IN_REGISTRATION_MODE:
				entry.setConnectionState(ServerStatus.DISCONNECTED);
				entry.config.setRegistered(false);
				throw new ServerFailureException();
			case MOBILE_CLIENT_LICENSE_ALREADY_IN_USE:
				entry.setConnectionState(ServerStatus.DISCONNECTED);
				entry.config.setRegistered(false);
				throw new ServerAuthException();
			case LICENSED_CLIENTS_REGISTRED:
				entry.setConnectionState(ServerStatus.DISCONNECTED);
				entry.config.setRegistered(false);
				throw new ServerLayerException();
			default:
				entry.setConnectionState(ServerStatus.DISCONNECTED);
				entry.config.setRegistered(false);
				throw new ServerErrorException(referee.getReturnCode());
			}
	}
	
	public List<ServerConfiguration> getServers() {
		return serverManager.getServerList();
	}

    /**
     * With no config, the result of prepareConfig decides: null gives error_saving and false.
     * Otherwise the state is copied into the config and the network id is checked. The entry is
     * tracked only after servers.db has been written.
     */
    public boolean saveConfig(ServerState entry) {
        ServerConfiguration config = entry.config;
        boolean success = false;

        if (config == null) {
            ServerConfiguration pref = prepareConfig(entry, 1);
            if (pref == null) {
                Log.e("ServerLayer", "Could not save configuration, call to addConfiguration failed.");
                showError(R.string.error_saving);
                return false;
            }

        } else {
            entry.applyTo(config);
            int networkId = serverManager.getNetworkId(config);
            if (networkId == -1) {
                Log.e("ServerLayer", "Could not update configuration, call to WifiManager failed.");
                showError(R.string.error_saving);
                return false;
            }
        }
        success = persistServers();
        if (!success) {
            Log.e("ServerLayer", "Could not save configuration, call to WifiManager failed.");
            showError(R.string.error_saving);
        } else {
            ensureSaved(entry);
        }
        return success;
    }

    /**
     * Adding only untracked entries keeps repeated saves from duplicating a state.
     */
    private void ensureSaved(ServerState entry) {
        synchronized (this) {
            if (!serverStates.containsState(entry)) {
                    serverStates.addPending(entry);
            }
        }
    }
	/**
	 * An unconfigured entry is only logged and still reports success. Otherwise the helper is
	 * blocked if this server is selected, the state is reset and untracked, and the stored entry
	 * with the same SSID is removed and the list saved. False means no stored SSID matched or the
	 * save failed.
	 */
	public boolean forgetServer(ServerState entry) {
        boolean success = true;
		if (!entry.config.isConfigured()) {
            Log.w("ServerLayer", "Inconsistent state:  Forgetting a network that is not configured.");
        } else {
	        int address = entry.config.getAddress();
	        String ssid = entry.config.getSsid();
	        int id =entry.config.getServerId();
	        if ( entry.config.isSelected() ) {
	            serverHelper.setServer(ServerConfiguration.BLOCKED_CONFIG);
	        }
	        entry.reset();
            synchronized (this) {
                serverStates.removeState(entry);
            }
	        
	        if (!serverManager.removeServer(address,ssid )) {
	            Log.e("ServerLayer", "Removing network " + entry.config.getSsid() + " (network ID " + id + ") failed.");
            	success = false;
	        } else { 
	            success = persistServers();
	            if (!success) {
	                showError(R.string.error_saving);
	            } 
	        };
        }
        return success;
	}

    // Returns a new state for the active server only when it is not tracked yet.
    private ServerState getCurrentEntry() {

        ServerConfiguration config = serverManager.getActiveServer();
        ServerState entry = null;
        if ( config.getSsid() != null ) {
            synchronized (this) {
                if ( serverStates.findByConfig(config) == null ) {
                    entry = new ServerState(context, config);
                }
            }
        }
        return entry;
    }
	/**
	 * Returns the given entry if it is tracked, otherwise whatever similar state serverStates
	 * holds.
	 */
	public ServerState ensureEntry(ServerState entry) {
        synchronized (this) {
            if (!serverStates.containsState(entry)) {
               entry = serverStates.findSimilar(entry);
            } 

            return entry;
        }
    }

	public final boolean isConnected() {
		return serverHelper.isConnected();
	}
    
    /**
     * Message code shared with ServerLayerHandler, which maps it to startScanning.
     */
    static final int RETRY = 1;
    
	private  void clearPending() {
	}
	
	/**
	 * Replaces any pending retry with one six seconds out; while the helper is reconnecting,
	 * nothing is left queued.
	 */
	private void scheduleRetry() {
		retryHandler.removeMessages(RETRY);
        if (!serverHelper.isReconnecting()) {
        	retryHandler.sendEmptyMessageDelayed(RETRY, 6000);
        }
	}
	
	private void disconnectEntry(ServerState entry) {
        serverStates.disableAutoJoin();
        serverManager.disableAll(entry.config);
        entry.setConnectionState(ServerStatus.DISCONNECTED);
        entry.setAutoJoin(true);
	}
	
	private void cancelRetry() {
		retryHandler.removeMessages(RETRY);
	}

    /**
     * Starting from 0, failures 1 to 4 each queue a retry one second later, and the fifth reports
     * error_scanning and queues nothing. Scanning then resumes only when something else calls
     * startScanning, and a successful start resets the count.
     */
    private void retryOrFail() {
        this.scanAttempts++;
        if (this.scanAttempts < 5) {
            cancelRetry();
            retryHandler.sendEmptyMessageDelayed(RETRY, 1000);
        } else {
            showError(R.string.error_scanning);
        }
    }

	final void notifyStarted() {
        if (this.listener != null) {
            this.listener.onScanStateChanged(true);
        }
	}	
	
	/**
	 * While started, the end of each scan queues the next, which keeps periodic scanning going
	 * until stop.
	 */
	final void notifyStopped() {	
        clearPending();
        if (this.started) {
        	scheduleRetry();
        }
        if (this.listener != null) {
            this.listener.onScanStateChanged(false);
        }
	}
	/**
	 * The listener gets the resource id, not the resolved text.
	 */
	public void showError(int message) {
        Log.e("ServerLayer", context.getResources().getString(message));
        if (listener != null) {
            listener.onErrorCode(message);
        }
	}
    
}

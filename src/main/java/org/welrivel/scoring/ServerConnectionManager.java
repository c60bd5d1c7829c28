package org.welrivel.scoring;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import org.welrivel.scoring.client.tcp.ConnectionTimeoutException;
import org.welrivel.scoring.client.tcp.NioClient;
import org.welrivel.scoring.client.tcp.ReconnectionMode;
import org.welrivel.scoring.client.tcp.SendException;
import org.welrivel.scoring.client.tcp.TcpConnection;
import org.welrivel.scoring.settings.server.BlockedServerConfiguration;
import org.welrivel.scoring.settings.server.RefereeServerManager;
import org.welrivel.scoring.settings.server.ServerAuthException;
import org.welrivel.scoring.settings.server.ServerConfiguration;
import org.welrivel.scoring.settings.server.ServerStatus;
import org.welrivel.scoring.ui.AppVersion;
import org.welrivel.scoring.ui.ScoringActivity;
import org.welrivel.scoring.ui.scorebutton.VibrationManager;
import org.welrivel.tkd.scoring.referee.R;

/**
 * Single shared holder of the TCP connection; getInstance returns null until getOrCreate has run.
 */
public class ServerConnectionManager implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private static ServerConnectionManager instance;
	
	private ServerConfiguration selectedServer;
	
	private  final TcpConnection connection;
	
	private Activity activity;

	private AppVersion appVersion;
	
	private final VibrationManager vibrationManager;
	
	private ServerConnectionManager(Activity activity, final AppVersion appVersion, final VibrationManager vibrationManager){
		this.appVersion = appVersion;
		
		RefereeServerManager servers = RefereeServerManager.getInstance(new ConnectionListenerAdapter(this), ScoringActivity.wifiManager, activity);
        
         for(ServerConfiguration c: servers.getServerList()){
        	 if(c.isSelected() && c.getStatus() == ServerStatus.CONNECTED){
        		 selectedServer = c;
        		 break;
        	 }
         }    	
         
        selectedServer = servers.getActiveServer(); 
        
        
        SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(activity);
        
        // Reconnection is on when the preference has never been set.
        ReconnectionMode reconnection = sharedPreferences.getBoolean("reconnection_enabled",true)?ReconnectionMode.RECONNECTION_ON: ReconnectionMode.RECONNECTION_OFF;
        
		// The connection starts with the server reported as active by the server manager.
		this.connection = new TcpConnection(selectedServer,appVersion, reconnection);
		
		this.activity = activity;
		this.vibrationManager = vibrationManager;
		//register listener on preference changes
		sharedPreferences.registerOnSharedPreferenceChangeListener(this.connection);
		// The stored server is connected at start.
		try {
			connectTo(selectedServer);
		} catch (ServerAuthException e) {
			Log.w("TKD Referee - Scoring Client", "The stored server refused the referee.", e);
		}
	}
	

	
	public static ServerConnectionManager getOrCreate(Activity activity, final AppVersion appVersion, final VibrationManager vibrationManager){
		// Later calls return the first instance and ignore their arguments; the activity changes
		// only through updateServerUi.
		instance =  (instance ==null)?new ServerConnectionManager(activity,appVersion, vibrationManager):instance;
		return instance;
	}
	
	private void setButtonText(int buttonId, int resId, boolean startBlinking){
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.no_selected_server_animation);
		
		// Buttons missing from the current layout are skipped.
		Button button = (Button)activity.findViewById(buttonId);
		if(button!=null){
			button.setText(resId);
			
			if(startBlinking){
				button.startAnimation(animation);
			}
		}

	}
	
	public static ServerConnectionManager getInstance(){
		return instance;
	}
	
	/**
	 * Tries license slots 0 to limit-1 and stops at the first reply that is not "license already
	 * in use". If every slot is in use, the counter becomes -1 and the last reply is returned; a
	 * limit of 0 or less returns null.
	 */
	public ServerResponse register(String user) throws ConnectionTimeoutException, SendException {
		try {
			ServerResponse result = null;
			
			for (int i = 0; i < appVersion.getLimit(); i++) {
				appVersion.setCounter(i);
				// Comma-separated fields: type ordinal, 0, version label, Base64 user name, major,
				// minor, edition name, MAC, limit. getBytes() uses the platform default charset.
				String message = TcpConnection.encodeMessage(MessageType.REGISTRATION
						.ordinal()
						+ ","
						+ 0
						+ ","
						+ appVersion.getVersionLabel() + ","
						+ Base64.encode(user.getBytes()) + ","
						+ ClientConfig.majorVersion
						+ ","
						+ ClientConfig.minorVersion
						+ ","
						+ ClientConfig.edition
						+ ","
						+ ScoringActivity.getMacAddress() + ","
						+ appVersion.getLimit());
				// Each slot is a separate request to the fixed port 12345.
				String serializedData = NioClient.getInstance(
						selectedServer.getInetAddress(), 12345).sendMessage(message);
				result = new ServerResponse(serializedData);
				
				//try the next license slot only while the current one is already in use
				if(org.welrivel.scoring.client.codes.ServerResponse.MOBILE_CLIENT_LICENSE_ALREADY_IN_USE != result.getReturnCode()){
					break;
				}
				
				if(i == (appVersion.getLimit()-1)){
					// After the last slot is still in use, the counter is reset to -1.
					appVersion.setCounter(-1);
				}
			}
			
			return result;
		} catch (ConnectionTimeoutException e) {
			// Timeouts pass through unchanged; anything else is logged and wrapped in
			// SendException.
			throw e;
		} catch (Throwable e) {
			Log.e("TKD Referee - Scoring Client",
					"Fails to send message to the server", e);
			throw new SendException("Unexpected Server Exception.", e);
		}
	}

	/**
	 * Sends the event asynchronously to the server. The sendEvent method does
	 * not hang the calling thread until the message is sent to the server. If
	 * there is any error sending to the server the user will receive
	 * Android Toast information.
	 * 
	 * @param eventType event type
	 * @param data data encoded to string and then send to the server as a string.
	 * 
	 * @see SendEventTask
	 */
	public synchronized void sendEvent(int eventType, String data) {
		// A new task is created per event, since an AsyncTask runs only once.
		new SendEventTask(activity, connection, eventType, data, this.vibrationManager, appVersion).execute(data);
	}

	public void updateServerUi(final Activity activity, ServerConfiguration server) {
		// The new activity is also used for later button updates and send tasks.
		this.activity = activity;
		
		String title = activity.getResources()
	            .getString(R.string.app_name);
	    
		String serverNotConfigured = activity.getResources().getString(R.string.server_not_configured);
		
		// Configured means non-null and not a blocked configuration, the same rule as
		// isServerConfigured.
		boolean configured = (server != null && (!(server instanceof BlockedServerConfiguration)));
		
		activity.setTitle(title+" ("+ ((!configured)?serverNotConfigured: server.getSsid())+ ")");
		
            //update the server not configured message if disconected
            if(!configured){
            	// Unconfigured: the four scoring buttons show a prompt and blink.
            	setButtonText(R.id.bodyKickPlayer1, R.string.server_not_configured_tap_to_configure, true);
            	setButtonText(R.id.bodyKickPlayer2, R.string.server_not_configured_tap_to_configure, true);
            	setButtonText(R.id.headKick_1, R.string.server_not_configured_tap_to_configure, true);
            	setButtonText(R.id.headKick_2, R.string.server_not_configured_tap_to_configure, true);           	
            	
            }else{
            	setButtonText(R.id.bodyKickPlayer1, R.string.body_kick, false);
            	setButtonText(R.id.bodyKickPlayer2, R.string.body_kick, false);
            	setButtonText(R.id.headKick_1, R.string.head_kick, false);
            	setButtonText(R.id.headKick_2, R.string.head_kick, false);
            }
                
            
	}

	public void setServer(final ServerConfiguration server) {
		// The UI shows the requested server before connecting. On an auth failure the connection
		// is already switched to BLOCKED_CONFIG, and the UI shows that; callers see it through
		// isConnected and isServerConfigured.
		updateServerUi(activity, server);
		try {
			connectTo(server);
		} catch (ServerAuthException e) {
			updateServerUi(activity, selectedServer);
		}
	}
	
	public boolean isConnected() {
		return connection.isConnected();
	}

	/**
	 * Sets the server for the referee and may cause the referee to disconnect
	 * from the old server and connect to the new one.
	 * 
	 * @throws ServerAuthException
	 */
	public void connectTo(final ServerConfiguration server) throws ServerAuthException {
		// The old server is disconnected and marked before switching; selectedServer must not be
		// null here.
		connection.disconnect();
		selectedServer.setStatus(ServerStatus.DISCONNECTED);
		selectedServer = server;
		connection.setServer(server);
		try {
			connection.connect();
		} catch (ServerAuthException ex) {
			// On auth failure the connection falls back to BLOCKED_CONFIG before the exception is
			// rethrown.
			connection.disconnect();
			selectedServer.setStatus(ServerStatus.DISCONNECTED);
			
			selectedServer = ServerConfiguration.BLOCKED_CONFIG;
			connection.setServer(selectedServer);
			throw ex;
		}
	}
	
	public boolean isReconnecting(){
		return this.connection.isReconnecting();
	}

	public ServerConfiguration getServer() {
		return connection.getServer();
	}
	
	
	public boolean isServerConfigured(){
		ServerConfiguration config = connection.getServer();
		
		return config!=null && !(config instanceof BlockedServerConfiguration);	
	}
	

	public void release() {
	}  

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Preference changes are passed straight to the connection.
		connection.onSharedPreferenceChanged(sharedPreferences, key);
		
	}



}

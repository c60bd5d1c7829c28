/*
 * Sends one scoring event on a background thread and turns the server's reply into feedback on the
 * UI thread. doInBackground builds a comma-separated SCORE message and sends it over the shared
 * TcpConnection, keeping any Throwable in the error field instead of throwing it. onPostExecute
 * hands the reply to handleServerResponse, which first rethrows that stored error so that
 * onPostExecute's catch blocks can report it with a vibration and a toast. Known reply codes lead
 * to vibrations, toasts, dialogs or a redirect to the server settings screen.
 */
package org.welrivel.scoring;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.welrivel.scoring.client.codes.ServerResponse;
import org.welrivel.scoring.client.tcp.ScoringException;
import org.welrivel.scoring.client.tcp.TcpConnection;
import org.welrivel.scoring.settings.server.BlockedServerConfiguration;
import org.welrivel.scoring.settings.server.RefereeServerManager;
import org.welrivel.scoring.settings.server.ServerConfiguration;
import org.welrivel.scoring.settings.server.ui.ErrorDialog;
import org.welrivel.scoring.settings.server.ui.ServerPreferenceActivity;
import org.welrivel.scoring.ui.AppVersion;
import org.welrivel.scoring.ui.ToastHandler;
import org.welrivel.scoring.ui.scorebutton.VibrationManager;
import org.welrivel.tkd.scoring.referee.R;

/** 
 * Scoring task that sends the event to the server in the background and
 * reports the server response to the user.
 */
public class SendEventTask extends AsyncTask<String, Integer, String> 
{

	private ToastHandler toaster = ToastHandler.getInstance();
	
	protected final  TcpConnection connection;
	
	/**
	 * Set by doInBackground when sending fails, and rethrown by handleServerResponse on the UI
	 * thread.
	 */
	protected Throwable error;
	
	/**
	 * Second field of the SCORE message.
	 */
	private int eventCode;
	
	/**
	 * Fourth field of the SCORE message, after the version label.
	 */
	private String eventData;
	
	protected final Activity activity;
	
	private final VibrationManager vibrationManager;
	
	private final AppVersion appVersion;
	
	/**
	 * The event is fully described by these arguments; doInBackground does not read its params.
	 */
	public SendEventTask(final Activity activity, final TcpConnection connection, int eventCode,  String data, final VibrationManager vibrationManager, final AppVersion appVersion){
		this.connection = connection;
		this.eventCode = eventCode;
		this.eventData = data;
		this.activity = activity;
		this.vibrationManager= vibrationManager;
		this.appVersion = appVersion;
	}
	
	
    /**
     * The error toasts below call this, so it relies on the connection's server having an address.
     */
    public String getServerAddress(){
    	 return this.connection.getServer().getInetAddress().getHostAddress();
    }
	
	@Override
	protected String doInBackground(String... params) 
	{
		String result = null;
		// Cleared so that handleServerResponse only rethrows a failure from this run.
		error = null;
		
		// A blocked configuration means no server is set; the marker string sends onPostExecute to
		// the settings screen instead of sending anything.
		if (this.connection.getServer() instanceof BlockedServerConfiguration) {
			return "NO_SERVER_CONFIGRED";
		}
			
		 	try 
		 	{
		 		// Sends only while connected or registering. A registered but unconnected client
		 		// is answered locally with the license-in-use code, and any other state throws
		 		// ScoringException, which is stored below.
		 		if(this.connection.isConnected() || this.connection.isRegistering()){
		 			// Example: SCORE has ordinal 3, so event code 5, label "v1" and data "x" give
		 			// "3,5,v1,x,".
		 			String eventMessage = ""+MessageType.SCORE.ordinal()+","+eventCode +","+appVersion.getVersionLabel()+","+eventData+",";
		 			result = connection.send(System.currentTimeMillis(), eventMessage);
		 			
		 		}else if(this.connection.isRegistered()){
		 			result = ServerResponse.MOBILE_CLIENT_LICENSE_ALREADY_IN_USE.getCode();
		 		}else{
		 			throw new ScoringException();
		 		}
			}catch(Throwable t){
				error = t;
			}

		return result;
	}

	@SuppressLint("ShowToast") 
	@Override
	protected void  onPostExecute(String response) {
		
		try{
			// Blocked-server marker: vibrate, then open server settings with the auth-error flag
			// set.
			if("NO_SERVER_CONFIGRED".equals(response)){
				vibrationManager.vibrateServerError();
				ServerPreferenceActivity.startWithAuthError(activity, true);
			}else{	
				handleServerResponse(response);
			}
			
		}
		catch (SocketTimeoutException e) {
			Log.e("TKD Scoring Client","Unknown Server Host", e);
			vibrationManager.vibrateServerError();
			toaster.show(activity, "" +
					"No response from server: '"+getServerAddress(), Toast.LENGTH_SHORT);
		}catch (IOException e) {
			Log.e("TKD Scoring Client","Unknown Server Host", e);
			vibrationManager.vibrateServerError();
			toaster.show(activity, "Can't connect to server address: '"+getServerAddress(), Toast.LENGTH_SHORT);
		}
		catch (ScoringException e){
			Log.e("TKD Scoring Client","Server connection lost.", e);
			vibrationManager.vibrateServerError();
			toaster.show(activity,"Server connection lost. (IP: '"+getServerAddress()+")",Toast.LENGTH_SHORT);
		}
		catch (Throwable t){
			Log.e("TKD Scoring Client","Unexpected Server communication error.", t);
			vibrationManager.vibrateServerError();
			toaster.show(activity,"Unexpected Server communication error. (IP: '"+getServerAddress()+")",Toast.LENGTH_SHORT);
		}		
		
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
	}
	
	/**
	 * A stored error is rethrown first. Otherwise the reply is checked against each code in turn
	 * and the first match wins, so the order of the branches decides the outcome.
	 */
	protected void handleServerResponse(String response) throws Throwable {
		if(error!=null){
			//rethrow the error of the background call
			throw error;
		}
		
		// An acknowledged event needs no feedback.
		if(ServerResponse.ACK_MSG.matchesCode(response)){
			
		}else if(ServerResponse.BRAKE_MODE.matchesCode(response)){
			vibrationManager.vibrateServerBreak();
			toaster.show(activity, R.string.pause_info_text, Toast.LENGTH_SHORT);
		}else if(ServerResponse.NOT_AUTHORIZED_USERS.matchesCode(response)){
			vibrationManager.vibrateServerError();
			ErrorDialog.showError(activity, R.string.user_authentication_error_tile, R.string.user_account_disabled);
		}else if(ServerResponse.SYSTEM_ERROR.matchesCode(response)){
			vibrationManager.vibrateServerBreak();
			toaster.show(activity,R.string.server_unexpected_error, Toast.LENGTH_LONG);
		}else if(ServerResponse.NOT_AUTHENTICATED_USER.matchesCode(response)){
			// The user is cleared first, and the dialog appears only if the connection then
			// reports it is not authorized.
			connection.clearUser();
			if(!connection.isAuthorized()){
				ErrorDialog.showError(activity, R.string.user_authentication_error_tile, R.string.server_referee_registration_error);
			}
		}	else if(ServerResponse.MOBILE_CLIENT_LICENSE_ALREADY_IN_USE.matchesCode(response)){
			vibrationManager.vibrateServerBreak();
			// With a license limit above one, the maximum-licenses message is shown instead.
			ErrorDialog.showError(activity, R.string.mobile_client_license_already_in_use_title, ((appVersion.getLimit()>1)?R.string.mobile_client_max_license_already_in_use: R.string.mobile_client_license_already_in_use));
		}else if(ServerResponse.EXISTING_DISABLED_USER.matchesCode(response)){
			vibrationManager.vibrateServerBreak();
			ErrorDialog.showError(activity, R.string.user_authentication_error_tile, R.string.user_account_disabled);
		} else if(ServerResponse.USER_NOT_FOUND.matchesCode(response)){
			vibrationManager.vibrateServerError();
			//User not found on the server remove current configuration and redirect to the settings
			List<ServerConfiguration> servers = RefereeServerManager.loadServers(activity);
			// The loop breaks right after removing the server and saving, so iteration never
			// continues over the changed list.
			for(ServerConfiguration  c:servers){
				if(c.equals(connection.getServer())){
					servers.remove(connection.getServer());
					RefereeServerManager.saveServers(activity, servers);
					break;
				}
			}
			
			// Switches the shared manager to the blocked configuration before the settings screen
			// opens.
			ServerConnectionManager.getInstance().setServer(ServerConfiguration.BLOCKED_CONFIG);
			
			ServerPreferenceActivity.startWithAuthError(activity, true);									
		}else if("NOT_SENT_TO_THE_SERVER".equals(response)){
			toaster.show(activity, "Late Event. Not sent to the server.", Toast.LENGTH_SHORT);
		}
		else{
			vibrationManager.vibrateServerError();
			toaster.show(activity, "No response from server: '"+getServerAddress()+".'"+response+"'", Toast.LENGTH_SHORT);
		}
	}
}

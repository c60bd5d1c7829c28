/*
 * Settings screen that lists discovered scoring servers and drives scanning and connecting.
 * onCreate loads the preference XML, gets the server store and the connection layer, wires the
 * button row, then calls rescanIf. onResume starts the connection layer and onPause stops it and
 * empties the server list. Discovery callbacks add, refresh or remove one ServerStatusPreference
 * per server, kept in a weak map. Tapping a row opens a connect dialog, and showDialog keeps at
 * most one such dialog open.
 */
package org.welrivel.scoring.settings.server.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.WeakHashMap;

import org.welrivel.scoring.client.discovery.ScanResult;
import org.welrivel.scoring.client.discovery.ServerFinderListener;
import org.welrivel.scoring.settings.ProgressCategory;
import org.welrivel.scoring.settings.server.RefereeServerManager;
import org.welrivel.scoring.settings.server.ServerLayer;
import org.welrivel.scoring.settings.server.ServerState;
import org.welrivel.tkd.scoring.referee.R;

public class ServerPreferenceActivity extends PreferenceActivity implements
         DialogInterface.OnDismissListener, ServerFinderListener
{
   /**
    * Null until setServerInfo sets it to this activity.
    */
   Activity activity;
   ScanResult          serverInfo;
   /**
    * The dialog last shown by showDialog; it is dismissed when another dialog replaces it.
    */
   private Dialog                    currentDialog;
   private ProgressCategory          serversCategory;
   private Preference                reconnectionPref;
   private WifiManager               wifiManager;
   RefereeServerManager serverStore;
   ServerLayer          connectionManager;

   /**
    * Receives the empty message that setServerInfo queues.
    */
   private ServerMessageHandler updateHandler     = new ServerMessageHandler(this);
   /**
    * Maps each ServerState to its row. With weak keys, an entry can drop once the state object is
    * no longer referenced elsewhere.
    */
   private WeakHashMap          preferenceMap     = new WeakHashMap();

	/**
	 * Starts this screen. When showAuthError is true, onPostResume shows the authentication error
	 * once.
	 */
	public static final void startWithAuthError(Activity activity, boolean showAuthError) {
		
		final Intent intent;
		intent = new Intent(activity, ServerPreferenceActivity.class);
		intent.putExtra("SHOW_AUTH_ERROR_MESSAGE", showAuthError);
		activity.startActivity(intent);
	}
   
   /**
    * Dismisses any earlier dialog first, so at most one dialog from this method is showing.
    */
   private void showDialog(final Dialog dialog)
   {
      if (this.currentDialog != null)
      {
         this.currentDialog.dismiss();
      }
      this.currentDialog = dialog;
      dialog.setOnDismissListener(this);
      dialog.show();
   }

   /**
    * Needs the preference XML loaded and connectionManager assigned, so onCreate calls it after
    * both.
    */
   private void initPreferences()
   {
      final PreferenceScreen preferenceScreen = getPreferenceScreen();
      // Rows are sorted by each row's order value and then by title, not by the order they were
      // added.
      this.serversCategory = (ProgressCategory) preferenceScreen.findPreference("score_servers");
      this.serversCategory.setOrderingAsAdded(false);
      this.reconnectionPref = preferenceScreen.findPreference("reconnection_enabled");
      // The summary follows the stored boolean, which defaults to true when no value is stored.
      this.reconnectionPref.setSummary(getPreferenceManager().getSharedPreferences().getBoolean(this.reconnectionPref.getKey(), true) ? R.string.pref_reconnection_summary_on : R.string.pref_reconnection_summary_off);
      this.reconnectionPref.setOnPreferenceChangeListener(new ReconnectionSummaryListener(this));
      final ServerButtonsPreference serverButtonsPreference = (ServerButtonsPreference) preferenceScreen.findPreference("server_setup_buttons_row");
      serverButtonsPreference.setActivity(this);
      serverButtonsPreference.setConnectionManager(this.connectionManager);
      // Lets rows open a context menu on long press; onCreateContextMenu adds no items of its own.
      registerForContextMenu(getListView());
      return;
   }


   Activity getActivity(){
      return this.activity;
   }


   @Override
   public void onErrorCode(int status)
   {

   }

   @Override
   public void onServerFound(ScanResult server)
   {

   }

   /**
    * mode is passed unchanged to ServerDialog; a tap on a row uses 0.
    */
   public void connectServer(ServerState server,
                             int mode)
   {
      showDialog(ServerDialog.create(this, this, server, mode, serverStore));
   }

   /**
    * When exists is true, the server's row is added or refreshed. When it is false, the map entry
    * is dropped and any shown row is removed. A new row is made only when the map has none for
    * this server.
    */
   @Override
   public void onSettingsReceived(ServerState server,
                                  boolean exists)
   {
      ServerStatusPreference serverStatusPreference = (ServerStatusPreference) this.preferenceMap.get(server);
      if (exists)
      {
         if (serverStatusPreference == null)
         {
            serverStatusPreference = new ServerStatusPreference(this, server);
            serverStatusPreference.setEnabled(true);
            this.preferenceMap.put(server, serverStatusPreference);
         }
         else 
         {
            serverStatusPreference.setEnabled(true);
            serverStatusPreference.setServerState(server);
         }
         // Runs for new rows and for refreshed ones.
         this.serversCategory.addPreference(serverStatusPreference);
      }
      else
      {
         // Removing the map entry means a later report for this server builds a new row.
         this.preferenceMap.remove(server);
         if (serverStatusPreference != null)
         {
            this.serversCategory.removePreference(serverStatusPreference);
         }
      }
   }

   @Override
   public void onScanStateChanged(boolean scanning)
   {
      // The reconnection setting is locked while a scan runs, and the category shows the scan
      // progress.
      this.reconnectionPref.setEnabled(!scanning);
      this.serversCategory.setScanning(scanning);
   }

   /**
    * Also sets the activity field to this activity. A non-empty address posts message 0 to
    * updateHandler with no delay.
    */
   public void setServerInfo(ScanResult server)
   {
      this.activity = this;

      this.serverInfo = server; 

      // A null or empty address posts nothing.
      if(server.address != null && server.address.length() > 0 ){
         this.updateHandler.sendEmptyMessageDelayed(0, 0L);
      }

   }

   @Override
   public void onConnectionChanged(boolean connected)
   {

   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.servers_preferences);

      this.wifiManager = (WifiManager) getBaseContext().getSystemService(Context.WIFI_SERVICE);

      // getInstance and setup receive the same arguments, and setup runs on every onCreate.
      this.serverStore = RefereeServerManager.getInstance(this, this.wifiManager, this);
      this.serverStore.setup(this, this.wifiManager, this);
      // The connection layer is given the server store, so the store is set up first.
      this.connectionManager = ServerLayer.getInstance(getApplicationContext(), this, this.serverStore);
      this.connectionManager.init(getApplicationContext(), this, this.serverStore);
      // Runs after connectionManager is assigned, because it hands that manager to the button row.
      initPreferences();
      this.connectionManager.rescanIf(true);
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu,
                                   View v,
                                   ContextMenu.ContextMenuInfo menuInfo)
   {

      super.onCreateContextMenu(menu, v, menuInfo);
   }

   /**
    * Scan gets id 1 and an icon, and add-other-server gets id 0 in group 1; onOptionsItemSelected
    * matches these ids.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      final int NO_GROUP = 0;
      final int NO_ORDER = 0;

      final int GROUP_ADD  = 1;

      final int MENU_OTHER_ID = 0;
      final int SCAN_ID= 1;

      super.onCreateOptionsMenu(menu);
      
      menu.add(NO_GROUP, SCAN_ID, NO_ORDER, R.string.scan_wifi)
          .setIcon(R.drawable.ic_menu_scan_network);
      menu.add(GROUP_ADD, MENU_OTHER_ID, NO_ORDER, R.string.add_other_server);
      
      return true;
   }

   @Override
   public void onDismiss(DialogInterface dialog) {}

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
     // These ids must match the ones used in onCreateOptionsMenu.
     final int idManualAddServer = 0;
     final int idScanItems = 1;
      
      super.onOptionsItemSelected(item);

      switch (item.getItemId())
      {
      default:
         return false;
      case idScanItems:
         this.connectionManager.startScanning();
         return true;
      // After showing the dialog, control leaves the switch and reaches the final return false.
      case idManualAddServer:
         ManualSetupDialog.show(this);
      }

      return false;
   }



   /**
    * Stops the connection layer and drops all rows and map entries, so no rows from before the
    * pause remain.
    */
   @Override
   protected void onPause()
   {
      super.onPause();

      this.connectionManager.stop();
      this.serversCategory.removeAll();
      this.preferenceMap.clear();
   }


   @Override
   protected void onPostCreate(Bundle savedInstanceState) {
      super.onPostCreate(savedInstanceState);
   }



   @Override
   protected void onPostResume() {
      super.onPostResume();

      // The extra is removed once shown, so a later resume does not show the error again.
      Bundle extras = getIntent().getExtras();

      if (extras != null) {
         if (extras.containsKey("SHOW_AUTH_ERROR_MESSAGE")) {
            if (extras.getBoolean("SHOW_AUTH_ERROR_MESSAGE") == true) {
               // Uses the overload without arguments, so the message is shown without format
               // arguments.
               ErrorDialog.showError(ServerPreferenceActivity.this, 
                                     R.string.user_authentication_error_tile,
                                     R.string.user_not_registred
                                     );
               getIntent().removeExtra("SHOW_AUTH_ERROR_MESSAGE");
            }
         }
      }
   }

   /**
    * A server row click opens the connect dialog in mode 0. The method always returns false.
    */
   @Override
   public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
                                        Preference preference)
   {
      super.onPreferenceTreeClick(preferenceScreen, preference);
      if ((preference instanceof ServerStatusPreference))
      {
         connectServer(((ServerStatusPreference) preference).getServerState(), 0);
      }
      return false;
   }

   @Override
   protected void onRestart()
   {
      super.onRestart();
   }

   /**
    * Paired with the stop call in onPause.
    */
   @Override
   protected void onResume()
   {
      super.onResume();
      this.connectionManager.start();
   }
}

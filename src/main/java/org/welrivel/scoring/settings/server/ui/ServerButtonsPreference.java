package org.welrivel.scoring.settings.server.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import org.welrivel.scoring.settings.server.ServerLayer;
import org.welrivel.tkd.scoring.referee.R;

/**
 * Preference row with an add-server button and a scan button. Activity and connection manager are
 * supplied through setters after the row is created.
 */
public class ServerButtonsPreference extends Preference
{
   private ServerPreferenceActivity activity;
   private ServerLayer              connectionManager;

   public ServerButtonsPreference(final Context context,
                                  AttributeSet attrs)
   {
      // The XML constructor replaces the whole row layout.
      super(context, attrs);
      final int button_bar = R.layout.server_buttons_row;
      this.setLayoutResource(button_bar);
   }

   public ServerButtonsPreference(final ServerPreferenceActivity  activity,
                                  final ServerLayer               connectionManager)
   {
      // This constructor sets only the widget area, not the whole row.
      super(activity, null);

      final int button_bar = R.layout.server_buttons_row;
      this.setWidgetLayoutResource(button_bar);
      notifyHierarchyChanged();
      notifyChanged();

      return;
   }

   public ServerPreferenceActivity getActivity()
   {
      return this.activity;
   }

   public void setConnectionManager(ServerLayer connectionManager)
   {
      this.connectionManager = connectionManager;
   }

   public void setActivity(ServerPreferenceActivity activity)
   {
      this.activity = activity;
   }

   public ServerLayer getConnectionManager()
   {
      return this.connectionManager;
   }

   /**
    * Listeners are attached on every bind. They read activity and manager when clicked, so the
    * setters must run before any click.
    */
   @Override
   protected void onBindView(View view)
   {
      final int addServerId = R.id.add_server_manualy;
      final int scannId = R.id.start_scann;
      
      // Default binding runs first, then the buttons are looked up in the bound view.
      super.onBindView(view);

      Button addServerButton = (Button) view.findViewById(addServerId);
      addServerButton.setOnClickListener(new AddServerClickListener(this));
      
      
      Button scanButton = (Button) view.findViewById(scannId);
      scanButton.setOnClickListener(new ScanClickListener(this));
   }

}

/*
 * Preference row with two buttons, add server and scan, whose click handlers reach back through
 * this object for the activity and the connection manager. Both values are set only through
 * setActivity and setConnectionManager, so these must run before either button is pressed.
 * onBindView attaches new listeners each time the row view is bound.
 */
package org.welrivel.scoring.settings.server.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import org.welrivel.scoring.settings.server.ServerLayer;
import org.welrivel.tkd.scoring.referee.R;

public class ServerButtonsPreference extends Preference
{
   private ServerPreferenceActivity activity;
   private ServerLayer              connectionManager;

   public ServerButtonsPreference(final Context context,
                                  AttributeSet attrs)
   {
      super(context, attrs);
      // Used when the preference is inflated from XML; the button row replaces the preference's
      // default layout.
      this.setLayoutResource(R.layout.server_buttons_row);
   }

   public ServerButtonsPreference(final ServerPreferenceActivity  activity,
                                  final ServerLayer               connectionManager)
   {
      super(activity, null);

      // Here the button row goes into the widget area beside the default title layout.
      this.setWidgetLayoutResource(R.layout.server_buttons_row);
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

   @Override
   protected void onBindView(View view)
   {
      super.onBindView(view);

      // The bound layout must contain both button ids, otherwise findViewById returns null and the
      // next call throws.
      Button addServerButton = (Button) view.findViewById(R.id.add_server_manualy);
      addServerButton.setOnClickListener(new AddServerClickListener(this));
      
      
      Button scanButton = (Button) view.findViewById(R.id.start_scann);
      scanButton.setOnClickListener(new ScanClickListener(this));
   }

}

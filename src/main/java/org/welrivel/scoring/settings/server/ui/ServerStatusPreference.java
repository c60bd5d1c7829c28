/*
 * Shows one server as a preference row. The title is the state's display SSID, the summary is the
 * state's summary, and a signal icon is bound in onBindView. The constructor and setServerState
 * both register the row as the state's callback, so onStateChanged refreshes the text and notifies
 * the hierarchy. Server rows sort by the state's own comparison, ahead of other preferences.
 */
package org.welrivel.scoring.settings.server.ui;

import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;

import org.welrivel.scoring.settings.server.ServerState;
import org.welrivel.scoring.settings.server.StateCallback;
import org.welrivel.tkd.scoring.referee.R;

public class ServerStatusPreference extends Preference implements StateCallback
{

    /**
     * Drawable state applied to the icon when the server is secured. An unsecured server gets
     * EMPTY_STATE_SET instead.
     */
    private static final int[] CHECKED_STATE_SET =
        { R.attr.state_checked };

    private static final int[] EMPTY_STATE_SET = {};

    private ServerState serverState;

    public ServerStatusPreference(ServerPreferenceActivity context, ServerState serverState)
    {
        super(context, null);

        this.serverState = serverState;
        this.setWidgetLayoutResource(R.layout.preference_widget_server_status);
        // Registers before the first refresh, so any later state change reaches onStateChanged.
        this.serverState.setCallback(this);
        this.refreshTitleAndSummary();
    }

    @Override
    public void onStateChanged()
    {
        this.refreshTitleAndSummary();
        // Besides the notifyChanged inside the refresh, this also notifies the hierarchy the row
        // belongs to.
        this.notifyHierarchyChanged();
    }

    public void setServerState(ServerState serverState)
    {
        this.serverState = serverState;
        this.serverState.setCallback(this);
        this.refreshTitleAndSummary();
    }

    public void refreshTitleAndSummary()
    {
        this.setTitle(this.serverState.getDisplaySsid());
        this.setSummary(this.serverState.getSummary());
        this.notifyChanged();
    }

    public ServerState getServerState()
    {
        return this.serverState;
    }

    @Override
    public int compareTo(Preference preference)
    {
        if (!(preference instanceof ServerStatusPreference))
        {
            // Other preferences sort after the server entries
            return 1;
        }

        ServerStatusPreference another = (ServerStatusPreference) preference;
        // Ordering between two server rows comes entirely from ServerState.compare.
        return this.serverState.compare(another.serverState);
    }

    @Override
    protected void onBindView(View view)
    {
        super.onBindView(view);

        ImageView signal = (ImageView) view.findViewById(R.id.signal);

        // A server that has not been seen shows no icon at all.
        if (this.serverState.isSeen())
        {
            signal.setImageResource(R.drawable.wifi_signal);
            signal.setImageState(this.serverState.isSecured() ? CHECKED_STATE_SET
                : EMPTY_STATE_SET, true);
            // isSeen is already true in this branch, so the selected flag depends only on
            // hasPassword.
            signal.setSelected(this.serverState.config.hasPassword() && this.serverState.isSeen());
            // The level is fixed at 0, so the icon shows no signal strength.
            signal.setImageLevel(0);

        } else
        {
            signal.setImageDrawable(null);
        }
    }

}

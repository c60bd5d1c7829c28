/*
 * Keeps a preference's summary in step with its boolean value, choosing the "on" or "off" text.
 */
package org.welrivel.scoring.settings.server.ui;

import android.preference.Preference;

import org.welrivel.tkd.scoring.referee.R;

class ReconnectionSummaryListener implements Preference.OnPreferenceChangeListener
{
    final ServerPreferenceActivity activity;

    ReconnectionSummaryListener(ServerPreferenceActivity outer)
    {
        activity = outer;
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue)
    {
        // newValue must be a Boolean, or the cast throws ClassCastException. Returning true lets
        // the preference store the new value.
        pref.setSummary(((Boolean) newValue).booleanValue() ? R.string.pref_reconnection_summary_on
            : R.string.pref_reconnection_summary_off);
        return true;
    }
}

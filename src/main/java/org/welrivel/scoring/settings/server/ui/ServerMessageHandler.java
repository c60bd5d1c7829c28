/*
 * Handles messages on the looper of the thread that created it. Only message code 0 does anything:
 * it connects the activity's connection manager using the server info last stored on the activity.
 * If a connection results, the owning activity finishes. Each failure type maps to its own error
 * dialog, and any unmatched exception falls back to the license-in-use dialog. Every other message
 * code is ignored.
 */
package org.welrivel.scoring.settings.server.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.NetworkOnMainThreadException;

import java.net.UnknownHostException;

import org.welrivel.scoring.client.tcp.ConnectionTimeoutException;
import org.welrivel.scoring.settings.server.ServerConfigException;
import org.welrivel.scoring.settings.server.ServerErrorException;
import org.welrivel.scoring.settings.server.ServerFailureException;
import org.welrivel.scoring.settings.server.ServerLayerException;
import org.welrivel.scoring.settings.server.ServerRetryException;
import org.welrivel.tkd.scoring.referee.R;

@SuppressLint("HandlerLeak")
class ServerMessageHandler extends Handler
{
    final ServerPreferenceActivity activity;

    ServerMessageHandler(ServerPreferenceActivity outer)
    {
        activity = outer;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case 0:
            try
            {
                // serverInfo is read when the message is handled, not when it is sent, so the
                // value used is the one setServerInfo stored most recently.
                this.activity.connectionManager.connectFromEvent(this.activity.serverInfo);

                // A connect call that throws nothing is not enough to close the screen. The
                // activity stays open unless isConnected reports a connection.
                if (this.activity.connectionManager.isConnected())
                {
                    // finish is called on the activity field of the ServerPreferenceActivity.
                    this.activity.activity.finish();
                }
            } catch (ServerConfigException e)
            {
                // The specific server exceptions are caught before the general Exception clause
                // below. Moving that clause earlier would send them all to the fallback dialog.
                ErrorDialog.showError(this.activity.getActivity(),
                    R.string.server_referee_registration_error,
                    R.string.user_account_disabled);

            } catch (ServerErrorException e)
            {

                ErrorDialog.showError(this.activity.getActivity(),
                    R.string.server_referee_registration_error,
                    R.string.server_registration_fails);

            } catch (ServerFailureException e)
            {

                ErrorDialog.showError(this.activity.getActivity(),
                    R.string.server_referee_registration_error,
                    R.string.server_not_in_reg_mode);

            } catch (ServerRetryException e)
            {
                ErrorDialog.showError(this.activity.getActivity(),
                    R.string.server_referee_registration_error,
                    R.string.server_registration_fails_unexpected_error);

            } catch (ServerLayerException e)
            {

                UnlicensedDialog.showUnlicensedDialog(this.activity.getActivity(),
                    R.string.server_referee_registration_error,
                    R.string.server_trial_referee_registration_error);

            } catch (ConnectionTimeoutException e)
            {
                // The stored address is passed as an extra argument for the server-down message.
                ErrorDialog.showError(this.activity.getActivity(), R.string.server_error_title,
                    R.string.status_server_down_error_message, this.activity.serverInfo.address);
            } catch (UnknownHostException e)
            {
                // The invalid-IP text is used as both the title and the message.
                ErrorDialog.showError(this.activity.getActivity(),
                    R.string.wifi_ip_settings_invalid_ip, R.string.wifi_ip_settings_invalid_ip);
            } catch (Exception e)
            {
                // Unknown host and network on main thread exceptions may
                // arrive wrapped as the cause of another exception

                if ((e.getCause() instanceof UnknownHostException)
                    || (e.getCause() instanceof NetworkOnMainThreadException))
                {
                    // Only the direct cause is checked. A cause nested two levels deep falls
                    // through to the else branch.
                    ErrorDialog.showError(this.activity.getActivity(),
                        R.string.wifi_ip_settings_invalid_ip,
                        R.string.wifi_ip_settings_invalid_ip);

                } else
                {
                    // Any exception that matched no earlier case ends up here.
                    ErrorDialog.showError(this.activity.getActivity(),
                        R.string.mobile_client_license_already_in_use_title,
                        R.string.mobile_client_license_already_in_use);
                }
            }
            break;
        default:
            break;
        }
    }
}

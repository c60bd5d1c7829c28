package org.welrivel.scoring.settings.server.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.welrivel.scoring.client.discovery.ServerFinderListener;
import org.welrivel.scoring.client.tcp.ConnectionTimeoutException;
import org.welrivel.scoring.settings.server.RefereeServerManager;
import org.welrivel.scoring.settings.server.ServerConfigException;
import org.welrivel.scoring.settings.server.ServerErrorException;
import org.welrivel.scoring.settings.server.ServerFailureException;
import org.welrivel.scoring.settings.server.ServerLayer;
import org.welrivel.scoring.settings.server.ServerLayerException;
import org.welrivel.scoring.settings.server.ServerRetryException;
import org.welrivel.scoring.settings.server.ServerState;
import org.welrivel.scoring.settings.server.ServerStatus;
import org.welrivel.scoring.settings.server.security.SecurityType;
import org.welrivel.tkd.scoring.referee.R;

/**
 * Dialog to view, connect to, forget and save servers.
 * 
 * Mode 0 shows the details of a server, mode 1 edits and saves a server, mode
 * 2 asks again for the password of a server.
 */
public class ServerDialog extends AlertDialog implements DialogInterface.OnClickListener, View.OnClickListener,
    AdapterView.OnItemSelectedListener
{

    /**
     * Replaced by the manager's entry in refreshServerState and, when the bundle holds one, by the
     * bundle in onRestoreInstanceState, so it can change while the dialog is open.
     */
    private ServerState serverState;

    /**
     * 0 views, 1 saves, 2 asks for the password again. It must be set before the dialog is shown,
     * because onCreate reads it.
     */
    private int mode;

    /** This field is non-null if a custom title was set for this dialog */
    private CharSequence customTitle;

    private View contentView;

    /**
     * Integer.MAX_VALUE matches no dialog button constant, so onClick ignores an action whose
     * button was never assigned.
     */
    private int forgetButtonId = Integer.MAX_VALUE;

    private int connectButtonId = Integer.MAX_VALUE;

    private int saveButtonId = Integer.MAX_VALUE;

    private TextView passwordText;

    private EditText passwordEdit;
    private CheckBox showPasswordCheckBox;
    // These maybe null when UI excludes that item
    private ViewGroup serverInfoTable;
    private EditText serverNameEdit;
    private Spinner securitySpinner;
    /**
     * When false, the spinner has no auto entry and getSecurityMode shifts every position up by
     * one.
     */
    private boolean autoSecurityAllowed = true;
    private ServerLayer serverManager;

    /**
     * Creates a connector dialog.
     * 
     * @param activity
     * @param serverManager
     *            the manager of {@link ServerState}
     */
    public ServerDialog(Activity activity, ServerLayer serverManager)
    {
        super(activity);
        // The owner activity is what connectServer finishes after a successful connect.
        this.setOwnerActivity(activity);
        this.serverManager = serverManager;

    }

    /**
     * Creates a connector dialog in the given mode.
     * 
     * @param activity
     *            the current activity
     * @param serverListener
     *            the listener for with this list
     * @param serverState
     *            the network state
     * @param mode
     *            the mode
     * @param serverStore
     *            the stored servers
     * @return a server connection dialog.
     */
    public static ServerDialog create(Activity activity, ServerFinderListener serverListener,
        ServerState serverState, int mode, RefereeServerManager serverStore)
    {

        // The dialog always works through the ServerLayer instance built here, never through the
        // given store directly.
        ServerLayer serverManager = ServerLayer.getInstance(activity, serverListener,
            serverStore);

        ServerDialog serverDialog = new ServerDialog(activity, serverManager);

        // Mode and state must both be in place before show(), since onCreate builds buttons and
        // rows from them.
        serverDialog.setMode(mode);
        serverDialog.setServerState(serverState);

        return serverDialog;
    }

    /**
     * Set up the buttons (Connect, Forget, Cancel) depending on mode. See
     * {@link #setMode(int)} method for more details
     */
    private void setupButtons()
    {
        // Defaults are Connect in the positive slot and Forget in the neutral slot. A 0 leaves
        // that slot without a button.
        int buttonToHide = R.string.forget_server;
        int buttonToShow = R.string.connect;

        final Context context = getContext();
        final String ssid = this.serverState.getDisplaySsid();

        // super.setTitle is used on purpose. The overridden setTitle would record the SSID as a
        // custom title, and a caller's own title would then be lost.
        if (this.customTitle == null)
        {
            super.setTitle(ssid);
        }

        this.setInverseBackgroundForced(true);

        boolean checkPasswordVisibility;

        // In view mode, Connect appears only for a server that is seen, and Forget only for one
        // that is remembered.
        if (this.mode == 0) // View Network
        {
            this.inflateLayout(R.layout.wifi_ap_info);

            final boolean seen = this.serverState.isSeen();

            if (seen)
            {
                if (this.customTitle == null)
                {
                    super.setTitle(context.getString(R.string.connect_to_blank, ssid));
                }
                this.connectButtonId = DialogInterface.BUTTON_POSITIVE;
            } else
            {
                // A server that is not seen offers no Connect, and connectButtonId keeps its
                // unmatched value.
                buttonToShow = 0;
            }

            final boolean wasRemembered = this.serverState.isRemembered();

            if (wasRemembered)
            {
                // Without a Connect button, Forget moves into the positive slot and the neutral
                // slot stays empty.
                if (buttonToShow == 0)
                {
                    // Forget takes the place of Connect
                    this.forgetButtonId = DialogInterface.BUTTON_POSITIVE;
                    checkPasswordVisibility = true;
                    buttonToShow = R.string.forget_server;
                    buttonToHide = 0;
                } else
                {
                    this.forgetButtonId = DialogInterface.BUTTON_NEUTRAL;
                    checkPasswordVisibility = true;
                }
            } else
            {
                // A server that is not remembered gets no Forget button.
                buttonToHide = 0;
                checkPasswordVisibility = true;
            }
        } else if (this.mode == 2) // Retry identity
        {
            // Retry always shows the password field. checkPasswordVisibility is false so the check
            // below cannot hide it again.
            this.inflateLayout(R.layout.wifi_ap_retry_password);
            this.connectButtonId = DialogInterface.BUTTON_POSITIVE;
            this.setPasswordVisible(true);
            buttonToHide = 0;
            buttonToShow = R.string.connect;
            checkPasswordVisibility = false;
        } else if (this.mode == 1) // Save
        {
            this.inflateLayout(R.layout.wifi_ap_configure);
            this.saveButtonId = DialogInterface.BUTTON_POSITIVE;
            checkPasswordVisibility = true;
            buttonToHide = 0;
            buttonToShow = R.string.save_config;
        } else
        {
            // Any other mode gets only Cancel.
            checkPasswordVisibility = true;
            buttonToHide = 0;
            buttonToShow = 0;
        }

        if (checkPasswordVisibility)
        {
            // The password is asked for only when none is saved, the server is seen and it is
            // secured.
            if (!this.serverState.config.hasPassword() && this.serverState.isSeen()
                && serverState.isSecured())
            {
                this.setPasswordVisible(true);
            } else
            {
                this.setPasswordVisible(false);
            }
        }

        // setButton, setButton2 and setButton3 fill the positive, negative and neutral slots. This
        // matches the BUTTON_* ids stored above.
        this.addButtons(buttonToShow, R.string.cancel, buttonToHide);

    }

    /**
     * A resource id of 0 or less skips that slot. Cancel has no id in onClick, so it only
     * dismisses.
     */
    private void addButtons(int buttonIDsToShow, int cancelButtonID, int buttonIDToHide)
    {
        final Context context = getContext();

        if (buttonIDsToShow > 0)
        {
            this.setButton(context.getString(buttonIDsToShow), this);
        }

        if (cancelButtonID > 0)
        {
            this.setButton2(context.getString(cancelButtonID), this);
        }

        if (buttonIDToHide > 0)
        {
            this.setButton3(context.getString(buttonIDToHide), this);
        }
    }

    /**
     * Inflating against the table gives the row its layout params. attachToRoot is false because
     * the row is added explicitly. This needs serverInfoTable, which is bound only in view mode.
     */
    private void addInfoRow(int labelId, String value)
    {
        final View v = this.getLayoutInflater().inflate(R.layout.server_info_row,
            this.serverInfoTable, false);

        ((TextView) v.findViewById(R.id.name)).setText(labelId);
        ((TextView) v.findViewById(R.id.value)).setText(value);
        this.serverInfoTable.addView(v);

    }

    /**
     * Finds various views and attaches data to them.
     * 
     * @param view
     */
    private void bindViews(View view)
    {
        // Each of these may be null when the inflated layout lacks that view.
        this.passwordText = (TextView) view.findViewById(R.id.password_text);
        this.passwordEdit = ((EditText) view.findViewById(R.id.password_edit));
        this.showPasswordCheckBox = (CheckBox) view.findViewById(R.id.show_password_checkbox);

        if (this.showPasswordCheckBox != null)
        {
            this.showPasswordCheckBox.setOnClickListener(this);
        }

        if (this.mode == 1) // Save
        {
            this.serverNameEdit = (EditText) view.findViewById(R.id.ssid_edit);
            this.securitySpinner = (Spinner) view.findViewById(R.id.security_spinner);
            // The listener is attached before the entries are set, so the initial selection also
            // updates the password fields.
            this.securitySpinner.setOnItemSelectedListener(this);

            this.securitySpinner.setPromptId(R.string.security);

            int arrayEntries =
                this.autoSecurityAllowed ? R.array.wifi_security_entries
                    : R.array.wifi_security_without_auto_entries;

            this.setSecurityEntries(this.securitySpinner, arrayEntries);

        } else if (this.mode == 0) // View
        {
            // Only view mode has the info table that addInfoRow fills.
            this.serverInfoTable = (ViewGroup) view.findViewById(R.id.table);
        }
    }

    /**
     * Sets the security spinner entries given an array of security entries.
     * 
     * @param spinner
     * @param arrayId
     */
    private void setSecurityEntries(Spinner spinner, int arrayId)
    {
        final Context context = this.getContext();
        final String[] securityLabels = context.getResources().getStringArray(arrayId);
        this.setSpinnerEntries(spinner, securityLabels);
    }

    /**
     * Sets the spinner entries given an array of security entries.
     * 
     * @param spinner
     * @param itemEntries
     */
    private void setSpinnerEntries(Spinner spinner, String[] itemEntries)
    {
        // A null array leaves the spinner's current adapter in place.
        if (itemEntries != null)
        {
            final Context context = this.getContext();
            final ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
                    itemEntries);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinner.setAdapter(adapter);
        }
    }

    /**
     * Shows the passphrase hint; the same hint is used for every security
     * type.
     * 
     * @param security
     *            the security type of the server
     */
    private void setPassphraseHint(SecurityType security)
    {
        if (this.passwordText != null)
        {
            this.passwordText.setText(R.string.please_type_passphrase);
        }
    }

    /**
     * Sets the visibility of password. If visible, the TextView,
     * EditText&CheckBox are set visible, otherwise all are set gone.
     * 
     * @param visible
     *            flag
     */
    private void setPasswordVisible(boolean visible)
    {
        // Expects all three password views to exist in the inflated layout.
        final int visibility = visible ? View.VISIBLE : View.GONE;
        this.passwordText.setVisibility(visibility);
        this.passwordEdit.setVisibility(visibility);
        this.showPasswordCheckBox.setVisibility(visibility);
    }

    /**
     * Populates UI fields with relevant info about the ServerState.
     */
    private void populateInfo()
    {
        if (this.mode == 0) // View
        {

            // Rows appear in this order and only when they apply: status when connected,
            // availability when seen, security when known, IP when nonzero.
            final ServerStatus status = this.serverState.config.getStatus();

            if (status == ServerStatus.CONNECTED)
            {
                this.addInfoRow(R.string.wifi_status, this.serverState.getSummary());
            }

            if (this.serverState.isSeen())
            {

                final String signal = this.getContext().getString(R.string.server_available);

                this.addInfoRow(R.string.serverSignal, signal);
            }

            if (this.serverState.config.getSecurity() != null)
            {
                this.addInfoRow(R.string.security, this.serverState.getTokenLabel());
            }

            // The address is held as an int and 0 means none. formatIpAddress takes the low byte
            // as the first octet, so 0x0100A8C0 shows as 192.168.0.1.
            final int address = this.serverState.config.getAddress();
            if (address != 0)
            {
                this.addInfoRow(R.string.ip_address, Formatter.formatIpAddress(address));
            }

        } else if (this.mode == 1) // Save
        {
            final String name = this.serverState.getDisplaySsid();
            // An empty name leaves the field blank.
            if (!TextUtils.isEmpty(name))
            {
                this.serverNameEdit.setText(name);
            }

            if (this.serverState.config.hasPassword())
            {
                this.passwordEdit.setHint(R.string.wifi_password_unchanged);
            }

        }

        // The hint is applied in every mode.
        this.setPassphraseHint(this.serverState.config.getSecurity());
    }

    /**
     * Inflates the layout for this dialog into the common place.
     * 
     * @param layoutId
     *            the layout resource to show in this dialog.
     */
    private void inflateLayout(int layoutId)
    {
        // bindViews must run right after inflating, so the fields refer to this layout's views.
        this.setView(this.contentView = getLayoutInflater().inflate(layoutId, null));
        this.bindViews(this.contentView);
    }

    /**
     * Sets the EditText field input mode dependent on visibility.
     * 
     * @param showAsPlainText
     */
    private void setPasswordInputType(boolean showAsPlainText)
    {
        if (this.passwordEdit != null)
        {
            // The visible-password variation shows the text in plain form. The password variation
            // masks it.
            this.passwordEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT
                | (showAsPlainText ? EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    : EditorInfo.TYPE_TEXT_VARIATION_PASSWORD));
        }
    }

    /**
     * Forgets the network.
     */
    private void forgetServer()
    {
        // Nothing is forgotten when the manager has no entry for this server.
        if (this.refreshServerState())
        {
            this.serverManager.forgetServer(this.serverState);
        }
    }

    /**
     * Shows or hides the password fields for the selected security entry.
     * 
     * @param securityIndex
     */
    private void onSecurityChanged(int securityIndex)
    {
        // The index is counted as if auto were offered: 0 auto, 1 open, 3 passphrase. Any other
        // index leaves the fields as they are.
        switch (securityIndex)
        {
            case 0: // auto
                this.setPasswordVisible(this.serverState.isSecured());

                this.setPassphraseHint(SecurityType.PSK);
                break;
            case 1: // open
                this.setPasswordVisible(false);
                break;
            case 3:
                this.setPasswordVisible(true);

                this.setPassphraseHint(SecurityType.PSK);

                break;
            default:
                break;
        }
    }

    /**
     * Connects to a server network.
     */
    private void connectServer()
    {
        // A missing entry does not stop the connect. The dialog's own state is used as a new
        // server.
        if (!this.refreshServerState())
        {
            Log.w("ServerDialog", "Assuming connecting to a new network.");
        }

        // Runs before connecting so a typed password is stored. An empty one only shows a warning,
        // and the connect is still attempted.
        this.checkPassword();

        try
        {
            // Success closes the whole owner activity. A false result shows the registration error
            // and leaves it open.
            if (this.serverManager.connect(this.serverState))
            {
                this.getOwnerActivity().finish();
            } else
            {
                ErrorDialog.showError(this.getContext(),
                    R.string.server_referee_registration_error,
                    R.string.server_registration_fails);
            }

        } catch (ServerConfigException e)
        {

            ErrorDialog.showError(this.getContext(), R.string.server_referee_registration_error,
                R.string.user_account_disabled);

        } catch (ServerErrorException e)
        {

            ErrorDialog.showError(this.getContext(), R.string.server_referee_registration_error,
                R.string.server_registration_fails);

        } catch (ServerFailureException e)
        {

            ErrorDialog.showError(this.getContext(), R.string.server_referee_registration_error,
                R.string.server_not_in_reg_mode);

        } catch (ServerRetryException e)
        {
            ErrorDialog.showError(this.getContext(), R.string.server_referee_registration_error,
                R.string.server_registration_fails_unexpected_error);

        } catch (ServerLayerException e)
        {

            UnlicensedDialog.showUnlicensedDialog(this.getContext(),
                R.string.server_referee_registration_error,
                R.string.server_trial_referee_registration_error);

        } catch (ConnectionTimeoutException e)
        {
            ErrorDialog.showError(getContext(), R.string.server_error_title,
                R.string.status_server_down_error_message,
                serverState.config.getInetAddress().getHostAddress());
        } catch (Exception e)
        {

            ErrorDialog.showError(this.getContext(),
                R.string.mobile_client_license_already_in_use_title,
                R.string.mobile_client_license_already_in_use);
        }
    }

    /**
     * Stores the entered password, or warns when a secured server gets none.
     */
    private void checkPassword()
    {
        final String password = this.getEnteredPassword();
        // True when nothing was typed, and also when there is no password field, since isEmpty
        // treats null as empty.
        final boolean passwordEmpty = TextUtils.isEmpty(password);

        if (passwordEmpty)
        {
            // Hidden servers are warned only in retry mode. Servers with no security or OPEN
            // security are never warned.
            if ((!this.serverState.isHidden() || this.mode == 2)
                && this.serverState.config.getSecurity() != null
                && !SecurityType.OPEN.equals(this.serverState.config.getSecurity()))
            {
                new AlertDialog.Builder(this.getContext())
                    .setTitle(R.string.error_title)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.wifi_password_incorrect_error)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            }
        } else
        {
            this.serverState.setPassword(password);
        }
    }

    /**
     * Saves the server.
     */
    private void saveServer()
    {
        // The result is ignored, and saving continues with the current state when no entry exists.
        this.refreshServerState();

        // Requires the name and password fields of the save layout.
        final String ssid = this.serverNameEdit.getText().toString();

        final String password = this.passwordEdit.getText().toString();

        this.serverState.setSsid(ssid);

        int spinnerIndex = this.getSecurityMode();

        // An empty password keeps the stored identity.
        if (!TextUtils.isEmpty(password))
        {
            this.serverState.setPassword(password);
        }

        // Every index other than 0 and 3, including 1, saves the server as OPEN.
        switch (spinnerIndex)
        {

            case 0: // auto: the security is left as it is
                break;

            case 3:
                this.serverState.setSecurity(SecurityType.PSK);
                break;
            default:
                this.serverState.setSecurity(SecurityType.OPEN);
                break;
        }

        // A connect is tried only after the config was saved. Any failure shows one generic error,
        // and the owner activity stays open.
        if (this.serverManager.saveConfig(this.serverState))
        {

            try
            {

                this.serverManager.connect(this.serverState);

            } catch (Exception ex)
            {

                ErrorDialog.showError(this.getContext(),
                    R.string.server_referee_registration_error,
                    R.string.server_registration_fails);
            }
        }
    }

    /**
     * Refreshes the server state with the information from the underlying
     * server manager.
     * 
     * @return true if the manager returned an entry for the server
     */
    private boolean refreshServerState()
    {
        // A null result means the manager has no entry, and the current state is kept unchanged.
        ServerState networkState = this.serverManager.ensureEntry(this.serverState);

        if (networkState == null)
        {
            return false;
        }
        this.serverState = networkState;
        return true;
    }

    /**
     * 
     * @return the selected security entry index, counted as if auto security
     *         were offered.
     */
    private int getSecurityMode()
    {
        // Without auto security the first entry is missing, so the index is
        // shifted by one.

        int spinnerIndex = this.securitySpinner.getSelectedItemPosition();
        // Without auto, position 0 becomes 1, which onSecurityChanged and saveServer treat as
        // open.
        return !this.autoSecurityAllowed ? spinnerIndex + 1 : spinnerIndex;
    }

    /**
     * 
     * @return the password entered by user.
     */
    private String getEnteredPassword()
    {
        // Null when the layout has no password field.
        if (this.passwordEdit != null)
        {
            return this.passwordEdit.getText().toString();
        } else
        {
            return null;
        }
    }

    /**
     * Set the operation mode
     * 
     * @param mode
     *            0 to view, 1 to save, 2 to retry the password
     */
    public void setMode(int mode)
    {
        this.mode = mode;
    }

    /**
     * Sets the server state to be displayed.
     * 
     * @param serverState
     *            the new server state
     */
    public void setServerState(ServerState serverState)
    {
        this.serverState = serverState;
    }

    /**
     * Sets up OnClickListeners for all the buttons on the dialog box.
     * 
     * @param dialog
     *            the dialog that received the click
     * @param which
     *            the button that was clicked (ex.
     *            {@link DialogInterface#BUTTON_POSITIVE}) or the position of
     *            the item clicked
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Forget is checked first because it can hold the positive slot while connectButtonId is
        // still unassigned. Cancel matches none of the ids.
        if (which == this.forgetButtonId)
        {
            this.forgetServer();
        } else if (which == this.connectButtonId)
        {
            this.connectServer();
        } else if (which == this.saveButtonId)
        {
            this.saveServer();
        }

    }

    /**
     * The layout file for the dialog has a check box to indicate that the
     * password is visible. This sets the transformation method for password
     * edit box accordingly.
     * 
     * @param view
     */
    @Override
    public void onClick(View view)
    {
        // Only the show-password box is handled. Other views are ignored.
        if (view == this.showPasswordCheckBox)
        {
            this.setPasswordInputType(this.showPasswordCheckBox.isChecked());
        }
    }

    @SuppressLint("WrongCall")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Buttons, view and title must be set before super.onCreate, which builds the alert from
        // them. setupButtons inflates and binds the views that populateInfo fills.
        this.setupButtons();
        this.populateInfo();
        super.onCreate(savedInstanceState);
    }

    /**
     * Enables/ disables the Password field based on the security selected in
     * the security field.
     * 
     * @param parent
     * @param view
     * @param pos
     * @param id
     */
    @Override
    public void onItemSelected(AdapterView< ? > parent, android.view.View view, int pos, long id)
    {
        if (parent == this.securitySpinner)
        {
            // Passes the index corrected for a missing auto entry.
            this.onSecurityChanged(this.getSecurityMode());
        }
    }

    /**
     * With nothing selected, the password fields stay as they are.
     */
    @Override
    public void onNothingSelected(AdapterView< ? > parent)
    {
    }

    /**
     * Restores the state of the dialog.
     * 
     * @param savedInstanceState
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Default values used in case if they can't be restored for some
        // reason.
        final ClassLoader loader = this.getClass().getClassLoader();

        // The bundle needs the app's class loader to unmarshal the ServerState parcelable.
        savedInstanceState.setClassLoader(loader);

        ServerState restored = savedInstanceState.getParcelable("org.welrivel.scoring.ServerDialog:serverState");
        if (restored != null)
        {
            this.serverState = restored;
        }

        // The restored state gets this dialog's context.
        this.serverState.setContext(this.getContext());

        // Missing keys keep the current values as defaults.
        this.mode =
            savedInstanceState.getInt("org.welrivel.scoring.ServerDialog:mode", this.mode);

        this.autoSecurityAllowed =
            savedInstanceState.getBoolean("org.welrivel.scoring.ServerDialog:autoSecurityAllowed",
                this.autoSecurityAllowed);

        // A restored custom title is set again, so setupButtons will not replace it with the SSID.
        this.customTitle = savedInstanceState.getCharSequence("org.welrivel.scoring.ServerDialog:customTitle");
        if (this.customTitle != null)
        {
            this.setTitle(this.customTitle);
        }

        // super restores the view state, including the check box. The input type is then set to
        // match the restored check.
        super.onRestoreInstanceState(savedInstanceState);

        if (this.showPasswordCheckBox != null)
        {
            this.setPasswordInputType(this.showPasswordCheckBox.isChecked());
        }
    }

    /**
     * Routes through the CharSequence version so a title given by resource id also counts as
     * custom.
     */
    @Override
    public void setTitle(int titleId)
    {
        this.setTitle(this.getContext().getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title)
    {
        super.setTitle(title);
        // Any title set this way stops setupButtons from choosing its own.
        this.customTitle = title;
    }

}

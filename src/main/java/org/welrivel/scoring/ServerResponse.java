/*
 * Parses a pipe-separated server reply of the form version|CODE|details into public fields. The
 * text is stripped of line breaks and split on '|', and only version 1 is decoded. The code is
 * looked up by enum name, and a switch reads that code's extra fields or sets its message. Parse
 * failures are logged and recorded as error=true rather than thrown.
 */
package org.welrivel.scoring;

import android.util.Log;

/**
 * Parsed response of the scoring server: protocol version, return code and
 * the details that belong to the return code.
 */
public class ServerResponse{

	public String serverId;

	public String refereeId;

	public boolean refereeEnabled;

	public String playerId;

	/**
	 * Fully qualified because the codes enum has the same simple name as this class.
	 */
	public org.welrivel.scoring.client.codes.ServerResponse returnCode;

	public boolean error;

	public String errorMsg;
	
	//Used by new Referee Users
	public String userName;
	
	/**
	 * Example: "1|NEW_USER_CREATED|bob|true" gives userName "bob" and refereeEnabled true.
	 */
	public ServerResponse(final String serializedResponse) {
		if (null == serializedResponse) {
			error = true;
			errorMsg = "Empty response from server!!!";
		} else {
			try {
				String data = ResponseText.cleanResponse(serializedResponse);
				String[] parts = data.split("[|]");
				// A reply without '|' leaves every field at its default: error false and
				// returnCode null.
				if (parts.length > 1) {
					// Supporting only version 1
					int version = Integer.parseInt(parts[0]);
					if (version == 1) {
						// An unknown name makes valueOf throw, as do a non-numeric version and
						// missing detail parts; all of these end in the catch below.
						returnCode = org.welrivel.scoring.client.codes.ServerResponse
								.valueOf(parts[1]);
						error = false;
						switch (returnCode) {
						case NEW_USER_CREATED:
							userName = parts[2];
							refereeEnabled = Boolean
									.parseBoolean(parts[3]);
							break;
						case EXISTING_DISABLED_USER:
							refereeEnabled = Boolean
									.parseBoolean(parts[2]);
							break;
						case SERVER_NOT_IN_REGISTRATION_MODE:
							errorMsg = "The server is not in registration mode.";
							break;
						case LICENSED_CLIENTS_REGISTRED:
							errorMsg = "This client is not licensed. The trial client can not be registred if the server already has licensed clients registred. Please remove all registred clients in order to use the trial user.";
							break;
						case MOBILE_CLIENT_LICENSE_ALREADY_IN_USE:
							errorMsg = "This mobile license is already in use by a difrent mobile device. Please open the server console and remove the old registred mobile client from the registred referees list prior to registre this mobile client.";
							break;
						// Codes without a case here, ACK_MSG among them, are flagged as errors
						// with no message.
						default:
							error = true;
						}
					} else {
						error = true;
						errorMsg = "Unsuported Server version. '" + version
								+ "'";
						Log.e("Referee Scoring",
								"Unsuported Server version. '" + version + "'");
					}
				}
			} catch (Exception e) {
				Log.e("Referee Scoring",
						"Error parsing the server response", e);
				errorMsg = "Error parsing the server response.";
				error = true;
			}
		}

	}

	public org.welrivel.scoring.client.codes.ServerResponse getReturnCode() {
		return returnCode;
	}

	@Override
	public String toString() {
		return "ServerResponse [serverId=" + serverId + ", refereeId="
				+ refereeId + ", refereeEnabled=" + refereeEnabled
				+ ", player=" + playerId + ", returnCode=" + returnCode
				+ ", error=" + error + ", errorMsg=" + errorMsg + "]";
	}

}

/*
 * Enumerates the response codes exchanged with the scoring server, each tied to a fixed integer.
 * Codes are compared as decimal text, so a received "9" matches AUTHENTICATION_FAILURE, while "09"
 * or " 9" match nothing.
 */
package org.welrivel.scoring.client.codes;

/**
 * Response codes exchanged with the scoring server.
 */
public enum ServerResponse
{
    ACK_MSG(0),
    BRAKE_MODE(1),
    AUTHENTICATED_USER(2),
    AUTHORIZED_USERS(3),
    NOT_AUTHENTICATED_USER(4),
    NOT_AUTHORIZED_USERS(5),
    /**
     * Matches only the text "-1", because matchesCode compares with String.valueOf of the integer.
     */
    ERROR_MESSAGE(-1),
    NEW_USER_CREATED(6),
    EXISTING_DISABLED_USER(7),
    SERVER_NOT_IN_REGISTRATION_MODE(8),
    AUTHENTICATION_FAILURE(9),
    NO_RESPONSE(10),
    USER_NOT_FOUND(11),
    SYSTEM_ERROR(12),
    LICENSED_CLIENTS_REGISTRED(13),
    MOBILE_CLIENT_LICENSE_ALREADY_IN_USE(14);

    private final int code;


    private ServerResponse(int code)
    {
        this.code = code;
    }

    public String getCode()
    {
        return String.valueOf(this.code);
    }

    /**
     * Calls equals on the argument, so a null code throws NullPointerException instead of
     * returning false.
     */
    public boolean matchesCode(String code)
    {
        return code.equals(String.valueOf(this.code));
    }

}

/*
 * Holds one discovered scoring server: wireless network name, address, port, uuid set on the
 * server, version and security type. Value equality over all six fields lets ServerFinder skip a
 * server it already recorded during a search. hashCode uses the same fields, so equal results hash
 * alike.
 */
package org.welrivel.scoring.client.discovery;

import org.welrivel.scoring.ServerVersion;
import org.welrivel.scoring.settings.server.security.SecurityType;

public class ScanResult
{
    /**
     * Fields are public and mutable; changing one after the result is stored in a hashed or
     * searched collection makes later lookups miss it.
     */
    public String uuid;
    public String ssid;
    public String address;
    /**
     * The shown constructor always overwrites this default with its port argument.
     */
    public int port = 12345;
    public ServerVersion version;
    public SecurityType security;

    /**
     * Creates a scan result.
     *
     * @param ssid
     *            wireless network ssid.
     * @param version
     *            scoring server version.
     * @param address
     *            network address
     * @param port
     *            network port
     * @param uuid
     *            uuid set on scoring server
     * @param securityType
     *            security level of scoring server in this wireless network
     */
    public ScanResult(String ssid, ServerVersion version, String address,
            int port, String uuid, SecurityType securityType)
    {
        this.ssid = ssid;
        this.version = version;
        this.address = address;
        this.port = port;
        this.uuid = uuid;
        this.security = securityType;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Fields are compared null-safely: two nulls count as equal, and null against a value does
        // not.
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Exact class comparison means an instance of a subclass never equals a plain ScanResult,
        // which keeps equals symmetric.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        ScanResult other = (ScanResult) obj;
        if (address == null)
        {
            if (other.address != null)
            {
                return false;
            }
        }
        else if (!address.equals(other.address))
        {
            return false;
        }
        if (port != other.port)
        {
            return false;
        }
        if (security == null)
        {
            if (other.security != null)
            {
                return false;
            }
        }
        else if (!security.equals(other.security))
        {
            return false;
        }
        if (ssid == null)
        {
            if (other.ssid != null)
            {
                return false;
            }
        }
        else if (!ssid.equals(other.ssid))
        {
            return false;
        }
        if (uuid == null)
        {
            if (other.uuid != null)
            {
                return false;
            }
        }
        else if (!uuid.equals(other.uuid))
        {
            return false;
        }
        if (version == null)
        {
            if (other.version != null)
            {
                return false;
            }
        }
        else if (!version.equals(other.version))
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        // Folds each field in with multiplier 31, counting a null field as 0; with every field
        // null and port 0 the result is 31 to the sixth power, 887503681, and larger values wrap
        // around silently on int overflow.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((address == null) ? 0 : address.hashCode());
        result = prime * result + port;
        result = prime * result
                + ((security == null) ? 0 : security.hashCode());
        result = prime * result + ((ssid == null) ? 0 : ssid.hashCode());
        result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
        result = prime * result + ((version == null) ? 0 : version.hashCode());
        return result;
    }

    @Override
    public String toString()
    {
        // Includes every field, so log lines show exactly what equals compares.
        return "ScanResult [uuid=" + uuid + ", ssid=" + ssid + ", address="
                + address + ", security=" + security + ", port=" + port + ", version="
                + version + "]";
    }

}

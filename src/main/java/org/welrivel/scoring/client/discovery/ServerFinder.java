package org.welrivel.scoring.client.discovery;

import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.MulticastLock;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.welrivel.scoring.Base64;
import org.welrivel.scoring.ServerVersion;
import org.welrivel.scoring.settings.server.security.SecurityType;

/**
 * Listener callbacks are posted to the handler, so they run on that handler's thread, not on the
 * thread running the search.
 */
public class ServerFinder implements Runnable
{
    private final WifiManager wifiManager;
    /** Boolean representing if we should listen for server-boradcast messages. */
    private boolean searching = true;
    /** Collection of servers. */
    private Collection servers = Collections.synchronizedCollection(new ArrayList());
    /** Scanning/Ready state of discovery. */
    public DiscoveryState state = DiscoveryState.READY;
    ServerFinderListener listener;

    public ServerFinder(ServerFinderListener listener, Handler handler, WifiManager wifiManager)
    {
        this.listener = listener;
        this.handler = handler;
        this.wifiManager = wifiManager;
    }

    /**
     * Maps null to "" so callers can trim and split without a null check.
     */
    public static String trimOrEmpty(String value)
    {
        return null != value ? value.trim() : "";
    }

    /**Handler to call observer from main thread.*/
    private final Handler handler;

    /**
     * Notify the listener about a newly found server on the handler's thread.
     *
     * @param message scan result of the discovered server
     */
    private void notifyServerFound(ScanResult message)
    {
    	handler.post(new FoundServerNotifier(this, message));
    }

    /**Return a copy of the updated servers list on demand.
     * @return Current server list copy.
     */
    @SuppressWarnings("unchecked")
    public final List getServers()
    {
        return new ArrayList(servers);
    }

    /**
	 * Wait for one server broadcast on the given socket and record
	 * the server it announces.
	 *
	 * @param s socket
	 * @throws IOException exception
	 */
    public void receiveBroadcast(MulticastSocket s) throws IOException
    {
        // A datagram longer than 256 bytes is truncated to fit this buffer.
        byte[] b = new byte[256];
        DatagramPacket pack = new DatagramPacket(b, b.length);
        Log.d("TKD Referee:", "Server finder : start listening for server broadcast.,"
                + s.getLocalSocketAddress() + s.getLocalAddress());
        // receive throws SocketTimeoutException after 10 s without a datagram. search catches it,
        // which ends the search early.
        s.setSoTimeout(10000);

        // try to receive a datagram
        s.receive(pack);
        s.setLoopbackMode(false);
        // fields: ssid (encoded) | port | uuid | minor | major | security type
        String input = trimOrEmpty(new String(pack.getData()));
        // The pipe is wrapped in a class because a bare "|" regex would split between every
        // character. Example: "<ssid>|5000|<uuid>|3|1|<type>" gives port 5000 and version major 1,
        // minor 3, because minor comes before major. Too few fields, a bad number or an unknown
        // type name throws, and the exception ends the search.
        String[] fields = input.split("[|]");
        String ssidbase = fields[0];
        int port = Integer.parseInt(fields[1]);
        String uuid = fields[2];
        String minor = fields[3];
        String major = fields[4];
        ServerVersion version = new ServerVersion(Integer.parseInt(major),
                Integer.parseInt(minor));
        SecurityType securityType = SecurityType.valueOf(fields[5]);
        String ssid = "N/A";
        // An empty first field keeps "N/A" instead of being decoded.
        if (ssidbase != null && ssidbase.length() > 0)
        {
            ssid = new String(Base64.decode(ssidbase));
        }
        // The address is taken from the datagram's sender, not from the payload.
        String address = pack.getAddress().getHostAddress();
        ScanResult result = new ScanResult(ssid, version, address, port, uuid, securityType);
        // Listeners hear about each distinct server once per search, judged by ScanResult
        // equality.
        if (!servers.contains(result))
        {
            servers.add(result);
            notifyServerFound(result);
        }
        Log.d("TKD Referee:",
                "The client found server name: '" + result);
    }

    /**
     * Send a notification back to client-side listener.
     *
     * @param scanning
     *            true if we are actively looking for servers, false if scanning
     *            is complete.
     */
    public void notifyScanning(boolean scanning)
    {
    	handler.post(new ScanStateNotifier(this, scanning));
    }

    public boolean isReady()
    {
        return state == DiscoveryState.READY;
    }

    /**
     * Search the wireless network for servers by listening to their multicast broadcasts.
     */
    public void search()
    {
        // turn on discovery lock
    	MulticastLock multicastLock = wifiManager.createMulticastLock("multicastLock");
        // The lock lets the wifi stack deliver multicast packets to this app. It is released in
        // the finally block on every exit.
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();
        MulticastSocket socket = null;
        try
        {
            // setup socket
            socket = new MulticastSocket(5316);
            InetAddress group = Inet4Address.getByName(System.getProperty("scoring.discovery.group", "231.15.14.11"));
            InetSocketAddress groupAddress = new InetSocketAddress(group, 5316);

            // join the broadcast group on all interfaces
            NetworkInterface networkInterface = null;
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements())
            {
                networkInterface = interfaces.nextElement();
                try
                {
                    // Interfaces that cannot join the group are skipped so the remaining ones
                    // still join.
                    socket.joinGroup(groupAddress, networkInterface);
                }
                catch (Exception e)
                {
                    /** Ignore anything trying to join on a single interface fails. */
                }
            }
            long searchStartTime = System.currentTimeMillis();
            searching = true;
            while (searching)
            {
                receiveBroadcast(socket);
                // The deadline is checked only after a datagram arrives. Because each receive can
                // wait 10 s, a search can last about 25 s: a packet at 14.9 s passes the check,
                // and the next wait runs until about 24.9 s.
                if (searchStartTime + (15 * 1000) < System
                        .currentTimeMillis())
                {
                    searching = false;
                    Log.d("TKD Referee:",
                            "Server finder : search time expired.");
                }
            }
            socket.leaveGroup(groupAddress, networkInterface);
            Log.d("TKD Referee", "Search Server Stoped succesfull.");
        }
        catch (Throwable t)
        {
            // Every failure, including the receive timeout, is logged and swallowed, so callers
            // never see an exception from search.
            Log.e("TKD Referee:", "Failure", t);
        }
        finally
        {
            if (multicastLock != null)
            {
                multicastLock.release();
            }
            if (socket != null)
            {
                if (!socket.isClosed())
                {
                    socket.close();
                }
            }
        }
    }

    /**
     * Runs a search when discovery is ready and notifies the listener when
     * scanning starts and stops.
     */
    public void run()
    {
        if (this.state == DiscoveryState.READY)
        {
            this.state = DiscoveryState.SCANNING;
            notifyScanning(true);
            // Perform the search
            servers.clear();
            search();
            // Always reached after a search starts, because search never throws.
            notifyScanning(false);
            this.state = DiscoveryState.READY;
        }
    }
}

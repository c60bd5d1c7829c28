/*
 * Keeps one blocking socket to the scoring server and speaks a line protocol: exchange writes one
 * newline-ended message and reads exactly one reply line. All socket use goes through synchronized
 * methods, so requests and replies stay paired. connect runs login on a worker thread and waits
 * for it, then starts a PingTask thread when reconnection is on and the login succeeded. That
 * thread calls sendPing, which after an I/O failure retries login in reconnect every
 * PING_INTERVAL_MS for as long as reconnection stays on and state is ACTIVE. The volatile flags
 * let other threads read the login progress without taking the lock.
 */
package org.welrivel.scoring.client.tcp;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.welrivel.scoring.MessageType;
import org.welrivel.scoring.client.codes.ServerResponse;
import org.welrivel.scoring.settings.server.BlockedServerConfiguration;
import org.welrivel.scoring.settings.server.ServerAuthException;
import org.welrivel.scoring.settings.server.ServerConfiguration;
import org.welrivel.scoring.ui.AppVersion;
import org.welrivel.scoring.ui.ScoringActivity;

/**
 * The kept connection to the scoring server: it logs the referee in, sends the score events and,
 * while reconnection is on, runs a PingTask that keeps it alive and restores it when it drops.
 * Each message is one line and gets one reply line.
 */
public class TcpConnection implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private static final int PORT = 12345;
    /**
     * Used both as the connect timeout and as the read timeout of the socket.
     */
    private static final int TIMEOUT_MS = 3000;
    /**
     * Also the wait between two reconnection attempts.
     */
    private static final long PING_INTERVAL_MS = 2000;
    /** An event that waited longer than this for the connection is not sent any more. */
    private static final long MAX_EVENT_DELAY_MS = 5000;

    /**
     * Starts as NOT_ACTIVE, and in this class only disconnect changes it, to STOPPING. reconnect
     * loops, and startPing keeps a running ping thread, only while it is ACTIVE.
     */
    volatile ConnectionState state = ConnectionState.NOT_ACTIVE;
    /**
     * Replaced by onSharedPreferenceChanged; volatile so the reconnect loop on the ping thread
     * sees it being turned off.
     */
    volatile ReconnectionMode reconnectionMode;

    private final AppVersion appVersion;
    private volatile ServerConfiguration server;
    private volatile SocketChannel channel;
    /**
     * Wraps the current channel's input stream; it is replaced on every login and read only inside
     * exchange, under the lock.
     */
    private BufferedReader reader;
    private Thread pingThread;

    private volatile boolean connected;
    private volatile boolean registering;
    private volatile boolean registered;
    private volatile boolean authorized;
    private volatile boolean reconnecting;
    /**
     * Changed only inside synchronized exchange, but read without the lock by hasPendingResponse.
     */
    private volatile int pendingResponses;

    public TcpConnection(ServerConfiguration server, AppVersion appVersion, ReconnectionMode reconnectionMode)
    {
        this.server = server;
        this.appVersion = appVersion;
        this.reconnectionMode = reconnectionMode;
    }

    /**
     * Frames a message: one line each.
     */
    public static String encodeMessage(String message)
    {
        return message + "\n";
    }

    public ServerConfiguration getServer()
    {
        return server;
    }

    public void setServer(ServerConfiguration server)
    {
        this.server = server;
    }

    /**
     * Logs in on a worker thread, since the callers run on the UI thread. A server that can't be
     * reached leaves the connection closed; a refused referee throws.
     */
    public void connect() throws ServerAuthException
    {
        // With no server, or a blocked one, no socket is opened and no ping thread is started.
        if (server == null || server instanceof BlockedServerConfiguration)
        {
            return;
        }
        // login runs on its own thread, but get() still makes the caller wait for it, at most
        // about one connect and one read timeout plus any wait for the lock.
        FutureTask<Boolean> login = new FutureTask<Boolean>(this::login);
        new Thread(login, "TcpConnection login").start();
        try
        {
            login.get();
        }
        catch (ExecutionException e)
        {
            // Only a refusal reaches the caller; I/O failures are logged and leave the connection
            // closed.
            if (e.getCause() instanceof ServerAuthException)
            {
                throw (ServerAuthException) e.getCause();
            }
            Log.w("TcpConnection", "Login failed.", e.getCause());
        }
        catch (InterruptedException e)
        {
            // The interrupt flag is restored; the login thread is not cancelled and may still
            // finish.
            Thread.currentThread().interrupt();
        }
        // Runs after a failed login too; startPing then does nothing because connected is false.
        startPing();
    }

    /**
     * Opens the socket and sends LOGIN. Replies 2 and 3 connect, 14 leaves the client registered
     * but not connected, 4 and 5 refuse the referee.
     */
    private synchronized boolean login() throws IOException, ServerAuthException
    {
        // Stays true for the whole attempt and is cleared in finally, even when login throws.
        registering = true;
        try
        {
            // Closing any old channel first means a new login never leaves two sockets open.
            close();
            // The flags are cleared before the attempt, so a failure part-way leaves them false.
            registered = false;
            authorized = false;
            channel = SocketChannel.open();
            channel.socket().connect(new InetSocketAddress(server.getInetAddress(), PORT), TIMEOUT_MS);
            channel.socket().setSoTimeout(TIMEOUT_MS);
            reader = new BufferedReader(new InputStreamReader(channel.socket().getInputStream()));
            // Comma-separated: the message type's ordinal, 0, the version label and the MAC
            // address; with a new AppVersion the label part is LITE_1_0.
            String reply = exchange(MessageType.LOGIN.ordinal() + ",0," + appVersion.getVersionLabel() + ","
                + ScoringActivity.getMacAddress());
            // Both flags come from the reply before the branches, so they keep their values on the
            // paths below that close the socket.
            authorized = ServerResponse.AUTHORIZED_USERS.matchesCode(reply);
            registered = ServerResponse.MOBILE_CLIENT_LICENSE_ALREADY_IN_USE.matchesCode(reply);
            if (authorized || ServerResponse.AUTHENTICATED_USER.matchesCode(reply))
            {
                connected = true;
                return true;
            }
            // Every reply other than the two connecting codes ends here, and an unknown reply
            // returns false without an exception.
            close();
            if (ServerResponse.NOT_AUTHENTICATED_USER.matchesCode(reply)
                || ServerResponse.NOT_AUTHORIZED_USERS.matchesCode(reply))
            {
                throw new ServerAuthException();
            }
            return false;
        }
        finally
        {
            registering = false;
        }
    }

    /**
     * Writes one message and reads its reply; any failure closes the connection.
     */
    private synchronized String exchange(String message) throws IOException
    {
        // A closed or never-opened channel fails at once, before any response is counted.
        if (channel == null || !channel.isOpen())
        {
            throw new IOException("Not connected to the scoring server.");
        }
        // Counted before the write, so hasPendingResponse is true while a reply is awaited; the
        // finally block takes it back on every path.
        pendingResponses++;
        try
        {
            channel.socket().getOutputStream().write(encodeMessage(message).getBytes());
            String reply = reader.readLine();
            // null means the stream ended; it is turned into an exception so the catch below
            // closes the channel as for any other failure.
            if (reply == null)
            {
                throw new EOFException("The scoring server closed the connection.");
            }
            // Drops surrounding white space, including the \r of a CRLF line end, before codes are
            // matched.
            return reply.trim();
        }
        catch (IOException e)
        {
            // Closing after any failure means a reply that was half read can't be taken for the
            // answer to the next message.
            close();
            throw e;
        }
        finally
        {
            pendingResponses--;
        }
    }

    /**
     * Sends a score message and returns the server's reply code, or NOT_SENT_TO_THE_SERVER when
     * the event, made at time, waited too long for the connection.
     */
    public synchronized String send(long time, String message) throws IOException
    {
        // time is a System.currentTimeMillis stamp: an event 5001 ms old is dropped, while one
        // exactly 5000 ms old is still sent.
        if (System.currentTimeMillis() - time > MAX_EVENT_DELAY_MS)
        {
            return "NOT_SENT_TO_THE_SERVER";
        }
        return exchange(message);
    }

    /**
     * Pings the server. When the ping fails, reconnects; returns true once reconnected, so that
     * the new connection is pinged at once.
     */
    boolean sendPing()
    {
        try
        {
            // The reply is read but not checked; only an I/O failure counts as a failed ping.
            exchange(MessageType.PING.ordinal() + ",0," + appVersion.getVersionLabel());
            return false;
        }
        catch (IOException e)
        {
            Log.w("TcpConnection", "Ping failed, reconnecting.", e);
            return reconnect();
        }
    }

    private boolean reconnect()
    {
        reconnecting = true;
        try
        {
            // Both conditions are checked again each round, so turning reconnection off or calling
            // disconnect ends the loop after at most one login attempt and one pause.
            while (reconnectionMode == ReconnectionMode.RECONNECTION_ON && state == ConnectionState.ACTIVE)
            {
                try
                {
                    if (login())
                    {
                        return true;
                    }
                }
                catch (IOException e)
                {
                    Log.d("TcpConnection", "Server not reachable yet.", e);
                }
                catch (ServerAuthException e)
                {
                    // A refusal ends the loop at once; it is not retried.
                    return false;
                }
                pause(PING_INTERVAL_MS);
            }
            return false;
        }
        finally
        {
            reconnecting = false;
        }
    }

    private void startPing()
    {
        // There is no ping thread without reconnection, or before a login has succeeded.
        if (reconnectionMode != ReconnectionMode.RECONNECTION_ON || !connected)
        {
            return;
        }
        if (pingThread != null && pingThread.isAlive())
        {
            if (state == ConnectionState.ACTIVE)
            {
                // still pinging, now over the new channel
                return;
            }
            try
            {
                // A stopping task must end first, or it would set the shared state after the new
                // one starts.
                pingThread.join(2 * TIMEOUT_MS);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
        pingThread = new Thread(new PingTask(this, PING_INTERVAL_MS), "PingTask");
        // A daemon thread, so a ping thread left running never keeps the process alive.
        pingThread.setDaemon(true);
        pingThread.start();
    }

    public void disconnect()
    {
        // STOPPING is set before the interrupt, so when the interrupt wakes the ping thread's
        // pause, the reconnect loop sees it and stops.
        state = ConnectionState.STOPPING;
        if (pingThread != null)
        {
            pingThread.interrupt();
        }
        // close takes no lock, so disconnect doesn't wait for an exchange in progress on another
        // thread.
        close();
        registered = false;
        authorized = false;
    }

    private void close()
    {
        // connected is cleared even when no channel has been opened yet.
        connected = false;
        if (channel != null)
        {
            try
            {
                channel.close();
            }
            catch (IOException e)
            {
                Log.w("TcpConnection", "Error closing the connection.", e);
            }
        }
    }

    /**
     * Drops the login and logs in again.
     */
    public void clearUser()
    {
        // Cleared first, so isAuthorized reads false until a new login sets it again.
        authorized = false;
        try
        {
            // Logs in again to the current server; with no server, or a blocked one, this only
            // clears the flag.
            connect();
        }
        catch (ServerAuthException e)
        {
            Log.w("TcpConnection", "The referee was refused.", e);
        }
    }

    public boolean isConnected()
    {
        // Needs both the flag, which close clears, and the channel's own connected state.
        return connected && channel.isConnected();
    }

    public boolean isReconnecting()
    {
        return reconnecting;
    }

    public boolean isRegistering()
    {
        return registering;
    }

    public boolean isRegistered()
    {
        return registered;
    }

    public boolean isAuthorized()
    {
        return authorized;
    }

    SocketChannel getChannel()
    {
        return channel;
    }

    /**
     * No login is under way.
     */
    boolean isIdle()
    {
        return !registering;
    }

    /**
     * A message was sent and its reply has not been read yet.
     */
    boolean hasPendingResponse()
    {
        return pendingResponses > 0;
    }

    /**
     * An interrupt ends the sleep early and is swallowed, so callers go on to check their own loop
     * conditions again.
     */
    void pause(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            Log.d("TcpConnection", "Pause interrupted.");
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        if ("reconnection_enabled".equals(key))
        {
            // A missing value counts as on; startPing then starts a ping thread at once if
            // reconnection is now on and a login has succeeded.
            reconnectionMode = sharedPreferences.getBoolean(key, true) ? ReconnectionMode.RECONNECTION_ON
                : ReconnectionMode.RECONNECTION_OFF;
            startPing();
        }
    }
}

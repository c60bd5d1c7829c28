package org.welrivel.scoring.client.tcp;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Client to connect to a server with NIO, can handle multiple connections and
 * send and receive asynchronously.
 * Uses a Selector
 *
 */
public class NioClient implements Runnable
{

	/**
	 * Shared by every caller. getInstance replaces both fields, and ResponseHolder stops the
	 * client through instance.
	 */
	public static NioClient instance;
	public static Thread thread;

	/** Address to send request. */
	private static InetAddress serverAddress;
	/** Port to send request. */
	private static int serverPort;

	/** Selector to handle data and events; null until run opens it. */
	private volatile Selector selector;

	/** Flag true once this TCP Client should stop. */
	private boolean stopRequested = false;

	/** Read buffer to read from selector. */
	private ByteBuffer readBuffer = ByteBuffer.allocate(8192);

	// A list of ChannelRegistration instances
	private List pendingChanges = new LinkedList();

	// Maps a SocketChannel to a list of ByteBuffer instances
	private Map writeQueues = new HashMap();

	// Maps a SocketChannel to a ResponseHolder
	private Map<SocketChannel, ResponseHolder> responseHolders = Collections
			.synchronizedMap(new HashMap<SocketChannel, ResponseHolder>());

	// Maps a SocketChannel to the part of its reply read so far
	private Map<SocketChannel, ByteArrayOutputStream> partialReplies = new HashMap<SocketChannel, ByteArrayOutputStream>();

	/**
	 * setServerAddress marks the client stopped; a new client is not, so getInstance keeps it
	 * while its run starts.
	 */
	public NioClient(InetAddress address, int port)
	{
		setServerAddress(address, port);
		stopRequested = false;
	}

	/**
	 * Send message synchronously and waits for response (with timeout)
	 *
	 * @param data message to sent (sending and waiting for response will be done asynchronously)
	 * @return response message
	 * @throws ConnectionTimeoutException if no response arrives in time
	 */
	private String sendBytesAndWait(byte[] data) throws ConnectionTimeoutException
	{
		// Queueing runs on its own thread while the caller blocks in awaitResponseText for up to
		// about 3 s.
		final ResponseHolder holder = new ResponseHolder();
		new Thread(new SendTask(this, data, holder)).start();
		return holder.awaitResponseText();
	}

	private void handleRead(SelectionKey key) throws IOException
	{
		SocketChannel socketChannel = (SocketChannel) key.channel();

		// Clear out our read buffer so it's ready for new data
		((Buffer) readBuffer).clear();

		// Attempt to read off the channel
		int numRead;
		try
		{
			// If the read fails, or hits end of stream before any reply, no response is delivered,
			// and the waiting caller gets ConnectionTimeoutException.
			numRead = socketChannel.read(readBuffer);
		}
		catch (IOException e)
		{
			// The remote forcibly closed the connection, cancel
			// the selection key and close the channel.
			key.cancel();
			socketChannel.close();
			return;
		}

		ByteArrayOutputStream reply = partialReplies.get(socketChannel);
		if (numRead == -1)
		{
			// Remote entity shut the socket down cleanly. A reply left without its newline is
			// delivered; otherwise do the same from our end and cancel the channel.
			if (reply != null)
			{
				deliverResponse(socketChannel, reply.toByteArray(), reply.size());
				return;
			}
			key.channel().close();
			key.cancel();
			return;
		}

		// A reply is one line, which may come in several reads: it is handled once its newline
		// has arrived.
		if (reply == null)
		{
			reply = new ByteArrayOutputStream();
			partialReplies.put(socketChannel, reply);
		}
		reply.write(readBuffer.array(), 0, numRead);
		if (numRead > 0 && readBuffer.get(numRead - 1) == '\n')
		{
			deliverResponse(socketChannel, reply.toByteArray(), reply.size());
		}
	}

	private void deliverResponse(SocketChannel socketChannel, byte[] data, int count)
			throws IOException
	{
		// Copied because readBuffer is overwritten by the next read on any channel.
		byte[] rspData = new byte[count];
		System.arraycopy(data, 0, rspData, 0, count);
		// Each channel carries one request and one response. The reply completes the holder
		// and closes the channel, and the channel's entries are dropped.
		ResponseHolder holder = responseHolders.remove(socketChannel);
		try
		{
			holder.setResponse(rspData);
		}
		finally
		{
			// The channel is closed even when there is no holder or setResponse throws.
			socketChannel.close();
			socketChannel.keyFor(this.selector).cancel();
			synchronized (this.writeQueues)
			{
				this.writeQueues.remove(socketChannel);
			}
			partialReplies.remove(socketChannel);
		}
	}

	/**
	 * Get a singleton instance of {@link NioClient}
	 *
	 * @param address server address
	 * @param port    server port
	 * @return NioClient's instance
	 */
	public static synchronized NioClient getInstance(InetAddress address, int port)
	{
		// When an existing client is reused, the address and port arguments are ignored.
		if (instance == null || instance.isStopRequested() || !thread.isAlive())
		{
			instance = new NioClient(address, port);
			thread = new Thread(instance, "NioClient new Thread");
			// As a non-daemon thread, it keeps the process alive until the run loop ends.
			thread.setDaemon(false);
			thread.start();
		}
		return instance;
	}

	private void handleWrite(SelectionKey key) throws IOException
	{
		SocketChannel socketChannel = (SocketChannel) key.channel();

		synchronized (this.writeQueues)
		{
			// queueMessage creates a queue for every channel before the selector is woken, so the
			// queue is expected to be present here.
			List queue = (List) this.writeQueues.get(socketChannel);

			// Write until there's not more data ...
			while (!queue.isEmpty())
			{
				ByteBuffer buf = (ByteBuffer) queue.get(0);
				// A non-blocking write may take only part of the buffer. The rest stays at the
				// head of the queue and is retried on the next OP_WRITE.
				socketChannel.write(buf);
				if (buf.remaining() > 0)
				{
					// ... or the socket's buffer fills up
					break;
				}
				queue.remove(0);
			}

			// Once the queue is drained, switching to OP_READ lets handleRead collect the server's
			// reply.
			if (queue.isEmpty())
			{
				// We wrote away all data, so we're no longer interested
				// in writing on this socket. Switch back to waiting for
				// data.
				key.interestOps(SelectionKey.OP_READ);
			}
		}
	}

	private SocketChannel connectChannel(InetAddress serverNio, int port) throws IOException
	{
		// Create a non-blocking socket channel
		SocketChannel socketChannel = SocketChannel.open();
		// Must be non-blocking before it is registered with a selector, or register throws
		// IllegalBlockingModeException.
		socketChannel.configureBlocking(false);

		// Kick off connection establishment
		socketChannel.connect(new InetSocketAddress(serverNio, port));

		// Queue a channel registration since the caller is not the
		// selecting thread. As part of the registration we'll register
		// an interest in connection events. These are raised when a channel
		// is ready to complete connection establishment.
		synchronized (this.pendingChanges)
		{
			// Operation 1 makes run register the channel on the selector thread, since register
			// from another thread can block while select is in progress.
			this.pendingChanges.add(
					new ChannelRegistration(socketChannel, 1, SelectionKey.OP_CONNECT));
		}

		return socketChannel;
	}

	private void handleConnect(SelectionKey key) throws IOException
	{
		SocketChannel socketChannel = (SocketChannel) key.channel();

		// Finish the connection. If the connection operation failed
		// this will raise an IOException.
		try
		{
			// On failure the key is cancelled, and the waiting caller later times out.
			socketChannel.finishConnect();
		}
		catch (IOException e)
		{
			// Cancel the channel's registration with our selector and close it
			System.out.println(e);
			key.cancel();
			socketChannel.close();
			return;
		}

		// Register an interest in writing on this channel
		key.interestOps(SelectionKey.OP_WRITE);
	}

	/**
	 * Sends a message
	 *
	 * @param data data message
	 * @return message
	 * @throws ConnectionTimeoutException ConnectionTimeoutException
	 */
	public String sendMessage(String data)
			throws ConnectionTimeoutException
	{
		// Encoded with the platform default charset. The reply is also decoded with the default
		// charset in ResponseHolder.
		byte[] dataBytes = data.getBytes();
		return sendBytesAndWait(dataBytes);
	}

	/**
	 * Any failure, including an unchecked one, is wrapped in NioClientException. On success
	 * stopRequested is cleared.
	 */
	protected void openSelector() throws NioClientException
	{
		try
		{
			// make sure its not already used
			if (SelectorProvider.provider().inheritedChannel() != null)
			{
				if (SelectorProvider.provider().inheritedChannel().isOpen())
				{
					try
					{
						SelectorProvider.provider().inheritedChannel().close();
						SelectorProvider.provider().openSelector().close();
					}
					catch (IOException e)
					{
						Log.w("TKD Scoring Client.", "Error closing TCP connection", e);
					}
					selector = SelectorProvider.provider().openSelector();
					stopRequested = false;
					return;
				}
			}
			// create a new one
			selector = SelectorProvider.provider().openSelector();
			stopRequested = false;
		}
		catch (Throwable t)
		{
			throw new NioClientException(t);
		}
	}

	public void setServerAddress(InetAddress address, int port)
	{
		serverAddress = address;
		serverPort = port;
		// Marks this client stopped, so the next getInstance builds a fresh one.
		stopRequested = true;
	}

	// This method will be called from the worker-thread
	public void queueMessage(byte[] data, ResponseHolder holder) throws IOException
	{
		// And queue the data we want written
		SocketChannel socket = connectChannel(serverAddress, serverPort);

		// Must be registered before the reply is read, because deliverResponse looks the holder up
		// by channel.
		this.responseHolders.put(socket, holder);

		// The queue has to exist before the channel becomes writable. The wakeup that follows lets
		// run apply the registration without waiting out select(3000).
		synchronized (this.writeQueues)
		{
			List queue = (List) this.writeQueues.get(socket);
			if (queue == null)
			{
				queue = new ArrayList();
				this.writeQueues.put(socket, queue);
			}
			queue.add(ByteBuffer.wrap(data));
		}

		// Finally, wake up our selecting thread so it can make the required
		// changes. Before run has opened the selector there is nothing to wake: run applies the
		// changes before its first select.
		Selector current = this.selector;
		if (current != null)
		{
			current.wakeup();
		}
	}

	public boolean isStopRequested()
	{
		return stopRequested;
	}

	/**
	 * Stops this client when dealing is finished.
	 */
	public void stop()
	{
		// The run loop notices the flag at its next check, which is at most about 3 s later while
		// select waits.
		this.stopRequested = true;
	}

	@Override
	public void run()
	{
		try
		{
			openSelector();
		}
		catch (NioClientException e)
		{
			Log.e("NioClient", "Fails to opne connection", e);
			return;
		}
		while (!stopRequested)
		{
			try
			{
				// Process any pending changes
				synchronized (pendingChanges)
				{
					// Pending registrations are applied before select, so newly queued channels
					// are watched in this pass.
					for (Iterator changes = pendingChanges.iterator(); changes.hasNext(); )
					{
						ChannelRegistration change = (ChannelRegistration) changes.next();
						switch (change.operation)
						{
							case 1:
								change.channel.register(selector, change.interestOps);
								break;
							case 2:
								SelectionKey key = change.channel.keyFor(selector);
								key.interestOps(change.interestOps);
								break;
						}
					}
					pendingChanges.clear();
				}

				// Wait for an event one of the registered channels
				selector.select(3000); // wait for 3 seconds

				// Iterate over the set of keys for which events are available
				Iterator selectedKeys = selector.selectedKeys().iterator();
				while (selectedKeys.hasNext() && !stopRequested &&
						(selector.isOpen() || selectedKeys.hasNext()))
				{
					SelectionKey key = (SelectionKey) selectedKeys.next();
					// The selector never removes keys from the selected set itself. Without this,
					// the same event would be handled again.
					selectedKeys.remove();

					// Keys cancelled earlier, for example by closing their channel, are skipped.
					if (!key.isValid())
					{
						continue;
					}

					// Check what event is available and deal with it
					if (key.isConnectable())
					{
						handleConnect(key);
					}
					else if (key.isReadable())
					{
						handleRead(key);
					}
					else if (key.isWritable())
					{
						handleWrite(key);
					}
				}
			}
			catch (Exception e)
			{
				// Before terminating just close the selector
				try
				{
					// Any exception closes the selector and stops this client, which is then
					// unusable; the next getInstance builds a fresh one.
					this.stopRequested = true;
					this.selector.close();
				}
				catch (IOException ex)
				{
					Log.d("RefClient ", "TCP client closing selector Exception, thread name: ", e);
				}
				Log.d("RefClient ", "TCP client Exception, thread name: ", e);
			}
		}
		// The channels still waiting for a reply are closed with the selector.
		try
		{
			synchronized (responseHolders)
			{
				for (SocketChannel channel : responseHolders.keySet())
				{
					channel.close();
				}
			}
			this.selector.close();
		}
		catch (IOException e)
		{
			Log.d("RefClient ", "TCP client closing Exception", e);
		}
		Log.d("RefClient ", "END TCP CLIENT, thread name: " + thread.getName());
	}

}

/*
 * Keeps the referee's list of known scoring servers in memory and in the private file servers.db,
 * and owns the single ServerFinder used for scanning. The constructor loads the list through
 * getServerList, so the methods that iterate it find it set, and the id counter is raised to the
 * highest stored id at that point. Adding and removing change only the in-memory list; the file
 * changes only when persist or saveServers writes the whole list again.
 */
package org.welrivel.scoring.settings.server;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.welrivel.scoring.client.discovery.ServerFinder;
import org.welrivel.scoring.client.discovery.ServerFinderListener;

public class RefereeServerManager{

	public static RefereeServerManager instance;
	/**
	 * Not persisted; it starts from the highest id of the stored servers when they are loaded.
	 */
	private static int idCounter=0;

	/**
	 * Built on the first scan and reused afterwards; it stays null until then, so getFoundServers
	 * needs a scan to have been started.
	 */
	private ServerFinder scanner;
    /**
     * Read only when the scanner is built, so setListener matters for scanning only if called
     * before the first scan.
     */
    private ServerFinderListener listener;
	private WifiManager wifiManager;
    private Activity activity;
	private List<ServerConfiguration> servers;
	
	
	/**
	 * Reads the serialized list from servers.db. A missing file, an invalid descriptor or any read
	 * failure gives a new empty list, which is also written back. For example, an empty file has
	 * no stream header, so the ObjectInputStream constructor throws and the Throwable branch
	 * recreates the file.
	 */
	public static List loadServers(Activity activity) {
		FileInputStream in = null;
		ObjectInputStream ois = null;

		List list = null;
		try {
			in = activity.openFileInput("servers.db");
			ois = new ObjectInputStream(in);
			if (in.getFD().valid()) {
				list = (List) ois.readObject();

			} else {
				list = new ArrayList();
				saveServers(activity,list);
			}
		} catch (FileNotFoundException e) {
			list = new ArrayList();
			saveServers(activity,list);
		} catch (Throwable e) {
			list = new ArrayList();
			saveServers(activity,list);
			Log.e("RefereeServerManager", "Fail to read servers config file:'servers.db'",e);
		} finally {
			// ois wraps in, so closing ois already closes the file and the second close has no
			// further effect; if in is null, ois was never created.
			if(in != null) {
				try {
					if (ois != null) {
						ois.close();
					}
					in.close();
				} catch (Exception e2) {
					Log.e("RefereeServerManager", "Fail to close servers config file:'servers.db'",e2);
				}
			}
		}
		return list;
	}
	/**
	 * MODE_PRIVATE replaces any earlier content. The result is true once the write and flush
	 * succeed; a failure to close is only logged and does not change it.
	 */
	public static boolean saveServers(Activity activity, List servers) {
		FileOutputStream out = null;
		boolean saved = false;
		ObjectOutputStream oos = null;
		try {
			out = activity.openFileOutput("servers.db", Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(out);
			oos.writeObject(servers);

			oos.flush();
			 saved= true;
		} catch (FileNotFoundException e) {
			Log.e("RefereeServerManager", "Fail to create a servers config file:'servers.db'",e);
		} catch (IOException e) {
			Log.e("RefereeServerManager", "Fail to save the servers config file:'servers.db'",e);
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					Log.e("RefereeServerManager", "Fail to close the servers config file:'servers.db'",e);	
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e("RefereeServerManager", "Fail to close the servers config file:'servers.db'",e);	
				}
			}
		}
		return saved;

	}
	
	/**
	 * The arguments matter only on the first call; later calls return the existing manager
	 * unchanged, so use setup or setListener to rebind it.
	 */
	public static RefereeServerManager getInstance(ServerFinderListener listener,WifiManager wifiManager, Activity activity) {
		if ( instance == null) {
			instance = new RefereeServerManager(listener,wifiManager,activity);
		}
		return instance;
	}
	
	private RefereeServerManager(ServerFinderListener listener,WifiManager wifiManager, Activity activity) {
		this.setup(listener,wifiManager,activity);
		// Must follow setup, because loading opens the file through the activity.
		getServerList();
	}
	
	/**
	 * Pre-increments, so with no stored servers the first id is 1, and after loading ids 3 and 7
	 * the next is 8.
	 */
	public static int nextId() {
		return ++idCounter;
	}
	
	private void startScanThread() throws IOException {
		
		if ( scanner == null ) {
			// new Handler() binds to the Looper of the calling thread, so the first scan has to
			// start on a thread that has one.
			scanner = new  ServerFinder(listener,new Handler(),wifiManager);
		}
		new Thread(scanner).start();	
	}

	public int getNetworkId(ServerConfiguration config) {
		return 0;
	}

	public List getFoundServers() {
		return this.scanner.getServers();
	}

	public void setListener(ServerFinderListener listener) {
		this.listener =  listener;
	}

	public void setup(ServerFinderListener listener,  WifiManager wifiManager, Activity activity) {
	   this.listener= listener;
	   this.wifiManager=wifiManager;
	   this.activity=activity;

	}

	public boolean removeById(int serverId) {
		boolean result =false;
		Iterator iterator = servers.iterator();
		while(iterator.hasNext()) {
			ServerConfiguration item = (ServerConfiguration) iterator.next();
			if ( item.getServerId() == serverId) {
				iterator.remove();
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Matches on SSID only; the address is not compared. Removes at most one entry.
	 */
	public boolean removeServer(int address,String ssid) {
		boolean result =false;
		Iterator iterator = servers.iterator();
		while(iterator.hasNext()) {
			ServerConfiguration item = (ServerConfiguration) iterator.next();
			if ( item.getSsid().equals(ssid)) {
					iterator.remove();
					result = true;
					break;
			}
		}
		return result;
	}

	/**
	 * An id of -1 means unassigned. The id is taken before the duplicate check, so a duplicate
	 * still uses one up. If a stored entry matches (matchConfiguration above 0), nothing is added
	 * and the caller's id is returned: a new server given 8 that matches stored id 3 returns 8.
	 */
	public int addServer(ServerConfiguration server) {
		ServerConfiguration stored;
		if ( server.getServerId() == -1) {
			server.setServerId(nextId());
		}
		for (Iterator<ServerConfiguration> iterator = servers.iterator(); iterator.hasNext();) {
		    stored = iterator.next();
		    if (stored.matchConfiguration(server) > 0) {
				return server.getServerId();
			}
		}
		servers.add(server);
		return server.getServerId();
	}

	public List<ServerConfiguration> getServerList() {
		// Loaded once; the counter is then lifted to the highest stored id, so nextId continues
		// above them.
		if ( this.servers == null) {
			this.servers = loadServers(this.activity);
			for (ServerConfiguration stored : this.servers) {
				idCounter = Math.max(idCounter, stored.getServerId());
			}
		}
		return this.servers;
	}
	
	/**
	 * When nothing is selected, a new BlockedServerConfiguration is returned rather than null.
	 */
	public ServerConfiguration getActiveServer() {
		List<ServerConfiguration> servers = getServerList();
		for (Iterator<ServerConfiguration> iterator = servers.iterator(); iterator.hasNext();) {
			ServerConfiguration next = iterator.next();
			if (next.isSelected()) {
				return next;
			}
		}
		return new BlockedServerConfiguration();
	}
	
	public void disableAll(ServerConfiguration config) {
		for (Iterator<ServerConfiguration> iterator = servers.iterator(); iterator.hasNext();) {
			ServerConfiguration next =  iterator.next();
			next.setSelected(false);
		}		
	}

	public boolean persist() {
		return saveServers(activity,servers);
	}
	/**
	 * Returns false without starting when a scanner exists but is not ready, or when building it
	 * throws. SocketException is caught before the wider IOException so that it gets its own
	 * message.
	 */
	public boolean startScan() {
		boolean result = false; 
		try {
			if (  scanner == null || scanner.isReady()) {
				startScanThread();
				result = true;
			} 
		} catch (SocketException e) {
			Log.e("RefereeServerManager", "Fail to start Active Servers Scan :'",e);
		} catch (IOException e) {
			Log.e("RefereeServerManager", "Active Servers Scan unexpected IO Exception:'",e);
		}
		return result;
	}

}

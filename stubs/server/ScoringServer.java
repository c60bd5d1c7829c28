// ScoringServer: a stand-in for the taekwondo scoring server, written from the
// Android referee app's side of the wire, for local runs and tests. It is not the
// real server; all state lives in memory.
//
// Run (no build): java stubs/server/ScoringServer.java [announceAddress] [ssid]
// Operator commands on stdin: registration on|off, break on|off, disable NAME,
// remove NAME, list.

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ScoringServer {
    /**
     * The socket binds to loopback, so only clients on this machine can connect, and phones
     * elsewhere on the network cannot reach this server.
     */
    static final String HOST = "127.0.0.1";
    static final int PORT = 12345;
    static final int ANNOUNCE_PORT = 5316;
    static final int MAJOR = 3;
    static final int MINOR = 2;
    static final UUID ID = UUID.randomUUID();

    /** A registered referee; the map key is the version label (licence slot). */
    record Referee(String mac, String name) {}

    /** What one connection remembers from its LOGIN. */
    static final class Session {
        String label;
        String mac;
    }

    static final Map<String, Referee> referees = new ConcurrentHashMap<>();
    static final Set<String> disabledNames = ConcurrentHashMap.newKeySet();
    static final Set<String> removedLabels = ConcurrentHashMap.newKeySet();
    static volatile boolean registrationMode = true;
    static volatile boolean breakMode = false;

    public static void main(String[] args) throws IOException {
        String announceAddress = args.length > 0 ? args[0] : "127.0.0.1";
        String ssid = args.length > 1 ? args[1] : "ScoringServer";
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(HOST, PORT));
        say("Scoring server listening on " + HOST + ":" + PORT);
        daemon(() -> announce(announceAddress, ssid));
        daemon(ScoringServer::readCommands);
        while (true) {
            Socket socket = server.accept();
            daemon(() -> serve(socket));
        }
    }

    static void daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    static synchronized void say(String text) {
        System.out.println(text);
        System.out.flush();
    }

    // ---- TCP ----

    static void serve(Socket socket) {
        Session session = new Session();
        try (socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8));
             Writer out = new OutputStreamWriter(socket.getOutputStream(), UTF_8)) {
            String line;
            while ((line = in.readLine()) != null) {
                out.write(handle(line, session) + "\n");
                out.flush();
            }
        } catch (IOException e) {
            // client went away; nothing to do
        }
    }

    static String handle(String line, Session session) {
        String[] fields = line.split(",", -1);
        switch (fields[0].trim()) {
            case "0": return "0";
            case "1": return login(fields, session);
            case "2": return register(fields);
            case "3": return score(fields, session);
            default: return "12";
        }
    }

    static synchronized String login(String[] f, Session session) {
        if (f.length != 4) return "4";
        session.label = f[2];
        session.mac = f[3];
        Referee referee = referees.get(session.label);
        if (referee == null) return "2";
        if (!referee.mac().equals(session.mac)) return "14";
        return disabledNames.contains(referee.name()) ? "2" : "3";
    }

    static synchronized String register(String[] f) {
        if (f.length != 9) return "1|ERROR_MESSAGE";
        String label = f[2];
        String mac = f[7];
        String name;
        try {
            name = new String(Base64.getDecoder().decode(f[3].trim()), UTF_8);
        } catch (IllegalArgumentException e) {
            return "1|ERROR_MESSAGE";
        }
        Referee existing = referees.get(label);
        if (existing != null && !existing.mac().equals(mac)) return "1|MOBILE_CLIENT_LICENSE_ALREADY_IN_USE";
        if (disabledNames.contains(name)) return "1|EXISTING_DISABLED_USER|false";
        if (existing == null) {
            if (!registrationMode) return "1|SERVER_NOT_IN_REGISTRATION_MODE";
            if (label.startsWith("LITE") && licensedClientRegistered()) return "1|LICENSED_CLIENTS_REGISTRED";
        }
        referees.put(label, new Referee(mac, name));
        removedLabels.remove(label);
        return "1|NEW_USER_CREATED|" + name + "|true";
    }

    static boolean licensedClientRegistered() {
        return referees.keySet().stream().anyMatch(label -> !label.startsWith("LITE"));
    }

    static synchronized String score(String[] f, Session session) {
        if (f.length < 4) return "12";
        String player = f[1].trim();
        try {
            Integer.parseInt(player);
        } catch (NumberFormatException e) {
            return "12";
        }
        if (session.label == null) return "4";
        if (removedLabels.contains(session.label)) return "11";
        Referee referee = referees.get(session.label);
        if (referee == null || !referee.mac().equals(session.mac)) return "4";
        if (disabledNames.contains(referee.name())) return "5";
        if (breakMode) return "1";
        // A score is only printed here, never added up or stored, so this server keeps no match
        // totals.
        say("SCORE " + referee.name() + " player " + player + " " + f[3]);
        return "0";
    }

    // ---- UDP announcement ----

    static void announce(String address, String ssid) {
        String payload = Base64.getEncoder().encodeToString(ssid.getBytes(UTF_8))
                + "|" + PORT + "|" + ID + "|" + MINOR + "|" + MAJOR + "|OPEN";
        byte[] data = payload.getBytes(UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            InetAddress target = InetAddress.getByName(address);
            while (true) {
                sendQuietly(socket, new DatagramPacket(data, data.length, target, ANNOUNCE_PORT));
                Thread.sleep(2000);
            }
        } catch (IOException | InterruptedException e) {
            say("announcing stopped: " + e.getMessage());
        }
    }

    static void sendQuietly(DatagramSocket socket, DatagramPacket packet) {
        try {
            socket.send(packet);
        } catch (IOException e) {
            // nobody listening or network down; try again next round
        }
    }

    // ---- operator console ----

    static void readCommands() {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.isBlank()) say(command(line.trim()));
            }
        } catch (IOException e) {
            // stdin gone; keep serving
        }
    }

    static synchronized String command(String line) {
        String[] parts = line.split("\\s+", 2);
        String word = parts[0].toLowerCase(Locale.ROOT);
        String arg = parts.length > 1 ? parts[1].trim() : "";
        String onOff = arg.toLowerCase(Locale.ROOT);
        if (word.equals("registration") && onOff.matches("on|off")) {
            registrationMode = onOff.equals("on");
            return "registration mode " + onOff;
        }
        if (word.equals("break") && onOff.matches("on|off")) {
            breakMode = onOff.equals("on");
            return "break mode " + onOff;
        }
        if (word.equals("disable") && !arg.isEmpty()) {
            disabledNames.add(arg);
            return "disabled " + arg;
        }
        if (word.equals("remove") && !arg.isEmpty()) return remove(arg);
        if (word.equals("list") && arg.isEmpty()) return list();
        return "unknown command";
    }

    static String remove(String name) {
        int count = 0;
        for (Map.Entry<String, Referee> entry : Map.copyOf(referees).entrySet()) {
            if (entry.getValue().name().equals(name)) {
                referees.remove(entry.getKey());
                removedLabels.add(entry.getKey());
                count++;
            }
        }
        return "removed " + count + " registration(s) of " + name;
    }

    static String list() {
        if (referees.isEmpty()) return "no registrations";
        StringBuilder text = new StringBuilder();
        new TreeMap<>(referees).forEach((label, r) -> text.append(text.length() > 0 ? "\n" : "")
                .append(label).append(" ").append(r.mac()).append(" ").append(r.name())
                .append(disabledNames.contains(r.name()) ? " disabled" : " enabled"));
        return text.toString();
    }
}

package org.braretec.tunnelyrefab.tunnel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.braretec.tunnelyrefab.Tunnelyrefab;

/**
 * Hosts this world through the relay, one tunnel at a time. The relay's line protocol: the host sends
 * HOST and gets SESSION id; for each friend who joins, the relay sends CONNECT n on that first connection
 * and the host opens another one sending ACCEPT n, which the relay then pipes to the friend.
 */
public final class TunnelHost {
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private static Socket control;
    private static String endpoint;

    private TunnelHost() {
    }

    /**
     * Opens the tunnel to the server on this machine's gamePort, or gives the one already open.
     *
     * @return the endpoint, relay/session, that a friend types into Direct Connect
     */
    public static synchronized String open(int gamePort) throws IOException {
        if (endpoint != null) {
            return endpoint;
        }
        String relay = Tunnelyrefab.getRelayAddress();
        Socket socket = connect(relay);
        String reply;
        try {
            send(socket, "HOST");
            reply = readLine(socket.getInputStream());
            if (reply == null || !reply.startsWith("SESSION ")) {
                throw new IOException(reply == null ? "relay closed the connection" : reply);
            }
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        control = socket;
        endpoint = relay + "/" + reply.substring("SESSION ".length());
        daemon("Tunnely host", () -> acceptJoins(socket, relay, gamePort));
        return endpoint;
    }

    /** @return false when no tunnel was open */
    public static synchronized boolean close() throws IOException {
        if (control == null) {
            return false;
        }
        control.close();
        control = null;
        endpoint = null;
        return true;
    }

    /** The open tunnel's endpoint, or null. */
    public static synchronized String getEndpoint() {
        return endpoint;
    }

    private static void acceptJoins(Socket socket, String relay, int gamePort) {
        try {
            for (String line; (line = readLine(socket.getInputStream())) != null; ) {
                if (line.startsWith("CONNECT ")) {
                    Socket joined = connect(relay);
                    send(joined, "ACCEPT " + line.substring("CONNECT ".length()));
                    pipe(joined, new Socket(InetAddress.getLoopbackAddress(), gamePort));
                }
            }
        } catch (IOException e) {
            if (!socket.isClosed()) {
                System.err.println("[TunnelHost] Tunnel ended: " + e.getMessage());
            }
        }
        synchronized (TunnelHost.class) {
            if (control == socket) {
                control = null;
                endpoint = null;
            }
        }
    }

    /** Connects to a relay given as host:port, or as host alone for the relay's default port. */
    static Socket connect(String relay) throws IOException {
        int colon = relay.lastIndexOf(':');
        String host = colon < 0 ? relay : relay.substring(0, colon);
        int port = colon < 0 ? Tunnelyrefab.DEFAULT_RELAY_PORT : Integer.parseInt(relay.substring(colon + 1));
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        return socket;
    }

    static void send(Socket socket, String line) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** Reads a handshake line a byte at a time, so no byte that follows it is taken from the stream. */
    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b == -1) {
                return null;
            }
            line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    /** Pipes the two connections both ways; when either side ends, both close. */
    static void pipe(Socket a, Socket b) {
        for (Socket[] pair : new Socket[][] {{a, b}, {b, a}}) {
            daemon("Tunnely pipe", () -> {
                try (Socket from = pair[0]; Socket to = pair[1]) {
                    from.getInputStream().transferTo(to.getOutputStream());
                } catch (IOException e) {
                    // the other side went away
                }
            });
        }
    }

    static void daemon(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }
}

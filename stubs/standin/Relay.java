// Stand-in for the relay, which can't be had here: a TCP server on loopback with a line protocol.
// A host sends HOST and gets SESSION <id>; the session lasts while that first connection stays open.
// A client sends JOIN <id> and gets OK (or ERROR session not found); the relay sends the host CONNECT <n>,
// the host opens another connection sending ACCEPT <n>, and the relay pipes that one and the client's.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Relay implements Closeable {
    private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final Map<String, Socket> hosts = new ConcurrentHashMap<>();
    private final Map<Integer, Socket> waitingClients = new ConcurrentHashMap<>();
    private final AtomicInteger nextJoin = new AtomicInteger();

    public Relay() throws IOException {
        daemon("Relay", () -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    daemon("Relay connection", () -> serve(socket));
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    public String address() {
        return server.getInetAddress().getHostAddress() + ":" + server.getLocalPort();
    }

    private void serve(Socket socket) {
        try {
            String line = readLine(socket.getInputStream());
            String[] words = line == null ? new String[] {""} : line.split(" ", 2);
            System.out.println("[Relay] " + line);
            switch (words[0]) {
                case "HOST" -> host(socket);
                case "JOIN" -> join(socket, words.length > 1 ? words[1] : "");
                case "ACCEPT" -> {
                    Socket client = waitingClients.remove(Integer.parseInt(words[1]));
                    if (client == null) {
                        socket.close();
                    } else {
                        daemon("Relay pipe", () -> copy(client, socket));
                        copy(socket, client);
                    }
                }
                default -> socket.close();
            }
        } catch (IOException | RuntimeException e) {
            close(socket);
        }
    }

    private void host(Socket socket) throws IOException {
        String id = UUID.randomUUID().toString().substring(0, 8);
        hosts.put(id, socket);
        send(socket, "SESSION " + id);
        try (socket) {
            while (socket.getInputStream().read() != -1) {
                // the session lasts until the host's first connection closes
            }
        } finally {
            hosts.remove(id);
        }
    }

    private void join(Socket client, String id) throws IOException {
        Socket host = hosts.get(id);
        if (host == null) {
            send(client, "ERROR session not found");
            client.close();
            return;
        }
        int join = nextJoin.incrementAndGet();
        waitingClients.put(join, client);
        send(client, "OK");
        synchronized (host) {
            send(host, "CONNECT " + join);
        }
    }

    /** Reads one handshake line byte by byte, so that no byte after it is taken from the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b == -1) {
                return null;
            }
            line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static void send(Socket socket, String line) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** Copies one direction of a piped pair; when it ends, both connections close. */
    private static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // one side went away
        }
        close(from);
        close(to);
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static void daemon(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}

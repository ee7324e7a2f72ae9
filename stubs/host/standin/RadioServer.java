// Stand-in for an internet radio station server (SHOUTcast/Icecast style), which the net radio
// plays from. Host side, compiled with the tests only: a small server on 127.0.0.1 that answers
// every GET with "ICY 200 OK", the icy-name and icy-url headers and content-type audio/wav, then
// streams the PCM WAV files of one folder one after another (sorted by name, looping) at about
// real time: the first file's WAV header once, then the sample data of each file, so the files
// should share one format. A client that sends "Icy-MetaData: 1" also gets icy-metaint and, every
// METAINT body bytes, a "StreamTitle='<file name without extension>';" block naming the file being
// sent (an empty block while the title is unchanged). Own code.
package standin;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class RadioServer {
    public static final int METAINT = 8192;
    private final File folder;
    private final String name, url;
    private final List<Socket> clients = new ArrayList<>();
    private ServerSocket server;

    public RadioServer(File folder, String name, String url) {
        this.folder = folder;
        this.name = name;
        this.url = url;
    }

    /** Binds 127.0.0.1 on a free port and returns that port. */
    public int start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        final ServerSocket listening = server;
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    final Socket socket = listening.accept();
                    synchronized (clients) {
                        clients.add(socket);
                    }
                    Thread t = new Thread(() -> serve(socket), "RadioServer client");
                    t.setDaemon(true);
                    t.start();
                }
            } catch (IOException e) {
                // closed by stop()
            }
        }, "RadioServer");
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    /** Closes the server and every client connection. */
    public void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        synchronized (clients) {
            for (Socket socket : clients) close(socket);
            clients.clear();
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            boolean metadata = false;
            for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
                if (line.toLowerCase(Locale.ROOT).replace(" ", "").equals("icy-metadata:1")) metadata = true;
            }
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            out.write(("ICY 200 OK\r\nicy-name: " + name + "\r\nicy-url: " + url + "\r\ncontent-type: audio/wav\r\n"
                    + (metadata ? "icy-metaint: " + METAINT + "\r\n" : "") + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            File[] files = folder.listFiles((dir, file) -> file.toLowerCase(Locale.ROOT).endsWith(".wav"));
            if (files == null || files.length == 0) return;
            Arrays.sort(files);
            Body body = new Body(out, metadata);
            long due = System.nanoTime();
            for (int i = 0; ; i = (i + 1) % files.length) {
                byte[] wav = Files.readAllBytes(files[i].toPath());
                ByteBuffer h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
                int byteRate = 0, data = -1, length = 0;
                for (int at = 12; at + 8 <= wav.length && data < 0; at += 8 + h.getInt(at + 4) + (h.getInt(at + 4) & 1)) {
                    String id = new String(wav, at, 4, StandardCharsets.ISO_8859_1);
                    if (id.equals("fmt ")) byteRate = h.getInt(at + 16);
                    if (id.equals("data")) {
                        data = at + 8;
                        length = Math.min(h.getInt(at + 4), wav.length - data);
                    }
                }
                if (data < 0 || byteRate <= 0) continue;
                String file = files[i].getName();
                body.title = file.substring(0, file.lastIndexOf('.'));
                if (body.sent == 0) {
                    h.putInt(4, -1).putInt(data - 4, -1);   // a stream of unknown length
                    body.write(wav, 0, data);
                }
                for (int off = data; off < data + length; ) {
                    int n = Math.min(4096, data + length - off);
                    body.write(wav, off, n);
                    off += n;
                    due += n * 1000000000L / byteRate;
                    long wait = (due - System.nanoTime()) / 1000000;
                    if (wait > 0) Thread.sleep(wait);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the client went away or stop() closed the connection
        } finally {
            close(socket);
        }
    }

    /** The body of one response: audio bytes with a metadata block after every METAINT of them. */
    private static final class Body {
        final OutputStream out;
        final boolean metadata;
        String title, sentTitle;
        long sent;
        int toMeta = METAINT;

        Body(OutputStream out, boolean metadata) {
            this.out = out;
            this.metadata = metadata;
        }

        void write(byte[] b, int off, int len) throws IOException {
            while (len > 0) {
                int n = metadata ? Math.min(len, toMeta) : len;
                out.write(b, off, n);
                off += n;
                len -= n;
                sent += n;
                if (metadata && (toMeta -= n) == 0) {
                    toMeta = METAINT;
                    byte[] meta = title.equals(sentTitle) ? new byte[0]
                            : ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
                    sentTitle = title;
                    int blocks = (meta.length + 15) / 16;
                    out.write(blocks);
                    out.write(Arrays.copyOf(meta, blocks * 16));
                }
            }
            out.flush();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) return sb.length() > 0 ? sb.toString() : null;
            if (c != '\r') sb.append((char) c);
        }
        return sb.toString();
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}

/*
 * Runs the ADB handshake and its streams over one socket. connect starts a daemon reader thread,
 * sends CNXN, and waits up to ten seconds for the device's CNXN. Meanwhile the reader answers an
 * AUTH token, first with a signature and after that with the public key. openStream gives each
 * stream a local id, registers it in the shared map before sending OPEN, and waits until the
 * reader's OKAY marks it opened. When the socket fails or close is called, every wait is woken and
 * every registered stream is marked closed.
 */
package net.lorronix.android.irplus.protocol;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An ADB connection over TCP: CNXN, then AUTH (the token signed, then the public key offered),
 * then one PacketStream per OPEN, answered with OKAY, WRTE and CLSE. A reader thread handles what
 * the device sends.
 */
public class PacketConnection implements Closeable {
    private static final int CNXN = 0x4e584e43;
    private static final int AUTH = 0x48545541;
    private static final int OKAY = 0x59414b4f;
    private static final int WRTE = 0x45545257;
    private static final int CLSE = 0x45534c43;
    private static final int AUTH_TOKEN = 1;
    private static final int AUTH_SIGNATURE = 2;
    private static final int AUTH_PUBLIC_KEY = 3;
    private static final long TIMEOUT_MS = 10000;

    OutputStream output;
    private final Socket socket;
    private final InputStream input;
    private final AdbKeyManager keys;
    /**
     * Shared between the caller's thread, which adds streams, and the reader, which looks them up
     * and removes them, so it is a concurrent map.
     */
    private final Map<Integer, PacketStream> streams = new ConcurrentHashMap<>();
    /**
     * Only openStream increments this, so ids start at 1.
     */
    private int lastLocalId = 0;
    /**
     * Only the reader thread reads and sets this flag.
     */
    private boolean signatureSent = false;
    private volatile boolean connected = false;
    /**
     * volatile because close can run on another thread while the reader loop and the waits check
     * it.
     */
    private volatile boolean closed = false;

    private PacketConnection(Socket socket, AdbKeyManager keys) throws IOException {
        this.socket = socket;
        this.keys = keys;
        this.input = socket.getInputStream();
        this.output = socket.getOutputStream();
    }

    public static PacketConnection create(Socket socket, AdbKeyManager keys) throws IOException {
        return new PacketConnection(socket, keys);
    }

    /**
     * Sends CNXN and waits until the device accepts the connection.
     */
    public void connect() throws IOException, InterruptedException {
        // The reader has to be running before CNXN goes out so that the AUTH exchange and the CNXN
        // reply are handled.
        Thread reader = new Thread(this::readPackets, "adb-reader");
        reader.setDaemon(true);
        reader.start();
        write(PacketBuilder.connectPacket());
        synchronized (this) {
            long end = System.currentTimeMillis() + TIMEOUT_MS;
            // Loops because wait can return early; recomputing the remaining time keeps the total
            // near TIMEOUT_MS.
            while (!connected && !closed && System.currentTimeMillis() < end) {
                wait(end - System.currentTimeMillis());
            }
        }
        // A timeout and a reader that stopped both leave connected false; closing here ends the
        // reader and frees the socket before the error is thrown.
        if (!connected) {
            close();
            throw new IOException("ADB connection refused");
        }
    }

    /**
     * Opens a stream to a destination such as "shell:input keyevent 26" and waits for the
     * device's OKAY.
     */
    public PacketStream openStream(String destination) throws IOException, InterruptedException {
        // The first call uses local id 1 and the second 2; the device's OKAY, WRTE and CLSE carry
        // that id in arg1.
        int localId = ++lastLocalId;
        PacketStream stream = new PacketStream(this, localId);
        // Registered before OPEN is written, so an OKAY that arrives at once already finds the
        // stream.
        streams.put(localId, stream);
        write(PacketBuilder.openPacket(localId, destination));
        synchronized (stream) {
            long end = System.currentTimeMillis() + TIMEOUT_MS;
            // Waits on the stream's own monitor, the one the reader notifies after OKAY.
            while (!stream.opened && !stream.isClosed() && System.currentTimeMillis() < end) {
                stream.wait(end - System.currentTimeMillis());
            }
        }
        // Both a timeout and a stream closed before its OKAY end here.
        if (!stream.opened) {
            throw new IOException("ADB stream refused: " + destination);
        }
        return stream;
    }

    /**
     * synchronized so packets written by the caller's thread and by the reader never interleave on
     * the socket.
     */
    private synchronized void write(byte[] packet) throws IOException {
        output.write(packet);
        output.flush();
    }

    private void readPackets() {
        try {
            while (!closed) {
                PacketBuilder.PacketHeader packet = PacketBuilder.PacketHeader.readPacket(input);
                // A packet that fails the check is dropped, and reading goes on with the next one.
                if (!PacketBuilder.isValid(packet)) {
                    continue;
                }
                handle(packet);
            }
        } catch (Exception e) {
            // the device went away
        } finally {
            // However the loop ends, close runs, so callers blocked in connect or openStream wake
            // up.
            closeQuietly();
        }
    }

    private void handle(PacketBuilder.PacketHeader packet) throws Exception {
        // Looked up before the switch; for CNXN and AUTH, arg1 is not a stream id and the result
        // goes unused.
        PacketStream stream = streams.get(packet.arg1);
        switch (packet.type) {
            case CNXN:
                synchronized (this) {
                    connected = true;
                    notifyAll();
                }
                break;
            case AUTH:
                // The first token is answered with its signature; a token that arrives after that
                // means the signature was not accepted, so the public key is sent instead.
                if (packet.arg0 == AUTH_TOKEN && !signatureSent) {
                    signatureSent = true;
                    write(PacketBuilder.authPacket(AUTH_SIGNATURE, keys.signToken(packet.data)));
                } else if (packet.arg0 == AUTH_TOKEN) {
                    write(PacketBuilder.authPacket(AUTH_PUBLIC_KEY, keys.getPublicKeyPayload()));
                }
                break;
            case OKAY:
                if (stream != null) {
                    synchronized (stream) {
                        // For OKAY, arg0 is the device's id for the stream, stored so later
                        // packets from this side can address it.
                        stream.setChannel(packet.arg0);
                        stream.opened = true;
                        stream.notifyAll();
                    }
                }
                break;
            case WRTE:
                if (stream != null) {
                    // Each WRTE is acknowledged with an OKAY after its data is queued.
                    stream.enqueue(packet.data);
                    stream.sendOkay();
                }
                break;
            case CLSE:
                if (stream != null) {
                    // Removed before the stream is closed, so later packets with this id find
                    // nothing and are ignored.
                    streams.remove(packet.arg1);
                    stream.setChannel(packet.arg0);
                    stream.close();
                }
                break;
            default:
                break;
        }
    }

    private void closeQuietly() {
        try {
            close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void close() throws IOException {
        // Set before notifying, so the woken waits in connect and openStream see it and stop.
        closed = true;
        synchronized (this) {
            notifyAll();
        }
        for (PacketStream stream : streams.values()) {
            stream.markClosed();
        }
        streams.clear();
        // Closing the socket makes the reader's blocking read throw, which ends its loop.
        socket.close();
    }
}

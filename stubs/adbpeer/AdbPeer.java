package adbpeer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Cipher;

/**
 * Stand-in for an Android device that takes ADB over TCP, a device that is not here. It listens on
 * 127.0.0.1, sends an AUTH token, takes a signature made with a key it knows or, failing that,
 * the offered public key (as a user confirming the prompt would), then accepts the connection.
 * Each stream it is asked to open is answered OKAY and CLSE, and its destination (such as
 * "shell:input keyevent '26'") is reported in {@link #commands}.
 */
public class AdbPeer implements AutoCloseable {
    private static final int CNXN = 0x4e584e43;
    private static final int AUTH = 0x48545541;
    private static final int OPEN = 0x4e45504f;
    private static final int OKAY = 0x59414b4f;
    private static final int CLSE = 0x45534c43;
    private static final byte[] SHA1_DIGEST_INFO = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e,
            0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};

    public final BlockingQueue<String> commands = new LinkedBlockingQueue<>();
    /** Whether a connection authenticated with a signature from a key offered earlier. */
    public volatile boolean signatureAccepted;
    private final ServerSocket server;
    private PublicKey knownKey;

    public AdbPeer(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "adb-peer");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                talk(new DataInputStream(socket.getInputStream()), socket.getOutputStream());
            } catch (Exception e) {
                // the client went away; wait for the next one
            }
        }
    }

    private void talk(DataInputStream in, OutputStream out) throws Exception {
        byte[] token = new byte[20];
        new SecureRandom().nextBytes(token);
        int remoteId = 100;
        while (true) {
            int[] header = readHeader(in);
            byte[] data = new byte[header[3]];
            in.readFully(data);
            if (header[0] == CNXN) {
                write(out, AUTH, 1, 0, token);
            } else if (header[0] == AUTH && header[1] == 2) {
                if (knownKey != null && signedBy(knownKey, token, data)) {
                    signatureAccepted = true;
                    write(out, CNXN, 0x01000000, 4096, "device::\u0000".getBytes());
                } else {
                    write(out, AUTH, 1, 0, token);
                }
            } else if (header[0] == AUTH && header[1] == 3) {
                knownKey = parsePublicKey(data);
                write(out, CNXN, 0x01000000, 4096, "device::\u0000".getBytes());
            } else if (header[0] == OPEN) {
                commands.add(new String(data, 0, data.length - 1));
                remoteId++;
                write(out, OKAY, remoteId, header[1], new byte[0]);
                write(out, CLSE, remoteId, header[1], new byte[0]);
            }
        }
    }

    private static int[] readHeader(InputStream in) throws IOException {
        byte[] bytes = new byte[24];
        new DataInputStream(in).readFully(bytes);
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        int[] header = new int[6];
        for (int i = 0; i < 6; i++) {
            header[i] = buffer.getInt();
        }
        return header;
    }

    private static void write(OutputStream out, int type, int arg0, int arg1, byte[] data) throws IOException {
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xFF;
        }
        ByteBuffer buffer = ByteBuffer.allocate(24 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(type).putInt(arg0).putInt(arg1).putInt(data.length).putInt(sum).putInt(~type).put(data);
        out.write(buffer.array());
        out.flush();
    }

    private static boolean signedBy(PublicKey key, byte[] token, byte[] signature) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] expected = Arrays.copyOf(SHA1_DIGEST_INFO, SHA1_DIGEST_INFO.length + token.length);
        System.arraycopy(token, 0, expected, SHA1_DIGEST_INFO.length, token.length);
        return Arrays.equals(expected, cipher.doFinal(signature));
    }

    /** Reads the key from ADB's form: base64 of {words, n0inv, modulus, rr, exponent}, then " name\0". */
    private static PublicKey parsePublicKey(byte[] data) throws Exception {
        String text = new String(data).trim();
        byte[] raw = Base64.getDecoder().decode(text.substring(0, text.indexOf(' ')));
        ByteBuffer buffer = ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN);
        int words = buffer.getInt();
        buffer.getInt();
        byte[] modulus = new byte[words * 4];
        for (int i = modulus.length - 1; i >= 0; i--) {
            modulus[i] = buffer.get();
        }
        buffer.position(buffer.position() + words * 4);
        int exponent = buffer.getInt();
        return KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(new BigInteger(1, modulus), BigInteger.valueOf(exponent)));
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}

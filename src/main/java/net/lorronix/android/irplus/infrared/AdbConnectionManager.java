/*
 * Sends key events to other devices over the network through ADB, keeping one PacketConnection per
 * IP address in a process-wide singleton. On first use for an IP, sendAdbCommand opens a socket,
 * loads or creates the key pair stored in keypair.db, connects and caches the connection. It then
 * runs either "input keyevent" or a chain of "sendevent" commands in a shell stream. Two control
 * words drop the cached connection, and one of them also deletes the stored keys.
 */
package net.lorronix.android.irplus.infrared;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.net.Socket;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorronix.android.irplus.loader.DeviceStore;
import net.lorronix.android.irplus.protocol.AdbKeyManager;
import net.lorronix.android.irplus.protocol.Base64Encoder;
import net.lorronix.android.irplus.protocol.PacketConnection;

public class AdbConnectionManager {

    /**
     * Keyed by IP address; an entry is added only after connect() succeeds.
     */
    Map<String, PacketConnection> connections = new HashMap<String, PacketConnection>();
    private DeviceStore fileStore;
    private static AdbConnectionManager instance;

    private AdbConnectionManager(Context context) {
        this.fileStore = new DeviceStore(context);
    }

    /**
     * The first caller's context backs the file store; later calls ignore the context they pass.
     */
    public static AdbConnectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdbConnectionManager(context);
        }
        return instance;
    }

    public void sendAdbCommand(String command, String ip, boolean isSendEvent) {
        try {
            // Closes and forgets the connection so that the next command opens a new one.
            if (command.equals("RECONNECT_ADB")) {
                PacketConnection connection = connections.get(ip);
                if (connection != null) {
                    connection.close();
                }
                connections.remove(ip);
                return;
            }

            // Also deletes the saved key pair, so the next connection generates and saves new
            // keys.
            if (command.equals("RESET_ADB")) {
                PacketConnection c = connections.get(ip);
                if (c != null) c.close();
                connections.remove(ip);
                fileStore.deleteFile("keypair.db");
                return;
            }
            if (connections.get(ip) == null) {
                // ADB over TCP listens on port 5555
                Socket socket = new Socket(ip, 5555);
                AdbKeyManager keys;
                // Keys are generated once and persisted, so later connections authenticate with
                // the same key pair.
                if(fileStore.readObjectFile("keypair.db") == null){
                    keys = AdbKeyManager.generateKeys(new Base64Encoder());
                    fileStore.writeObjectFile(keys.keyPair, "keypair.db");
                }else{
                    keys = AdbKeyManager.fromKeyPair(new Base64Encoder(), (KeyPair) fileStore.readObjectFile("keypair.db"));
                }
                PacketConnection connection = PacketConnection.create(socket, keys);
                // Kept only once connected, so a failed connect is tried again on the next command
                connection.connect();
                connections.put(ip, connection);
            }
            if (isSendEvent) {
                // The first comma field is the event device and each later field is one event. For
                // example, "/dev/input/event0,1 116 1,0 0 0" becomes "sendevent
                // '/dev/input/event0' '1' '116' '1' && sendevent '/dev/input/event0' '0' '0' '0'".
                String commands[] = command.split(",");
                List<String> sendEvents = new ArrayList<>();
                for (int i = 1; i < commands.length; i++) {
                    sendEvents.add("sendevent " + quoteArgs(commands[0]) + " " + quoteArgs(commands[i]));
                }
                // The events are joined with "&&", so each one runs only if the previous sendevent
                // succeeded.
                String shellCommand = TextUtils.join(" && ", sendEvents);
                Log.i("TAG", shellCommand);
                PacketConnection connection = connections.get(ip);
                connection.openStream("shell:" + shellCommand);
            } else {
                PacketConnection connection = connections.get(ip);
                // For example, the command "26" is sent as: input keyevent '26'.
                connection.openStream("shell:" + "input keyevent " + quoteArgs(command));
            }
        } catch (Exception exception) {
            // Every failure, including a refused socket or a failed handshake, is rethrown
            // unchecked.
            exception.printStackTrace();
            // the caller reports that the command was not sent
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Splits on runs of whitespace, wraps each token in single quotes and rewrites any embedded
     * quote as '\'' so the shell reads it literally. For example, "it's on" becomes 'it'\''s'
     * 'on'. A blank input returns "".
     */
    private static String quoteArgs(String args) {
        String trimmed = args.trim();
        if (trimmed.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for (String token : trimmed.split("\\s+")) {
            if (sb.length() > 0) sb.append(' ');
            sb.append('\'').append(token.replace("'", "'\\''")).append('\'');
        }
        return sb.toString();
    }
}

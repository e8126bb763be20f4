/*
 * A WebSocket client that only reports traffic: incoming text messages and close events go to
 * standard output, errors print their stack trace, and opening does nothing.
 */
package net.lorronix.android.irplus.loader;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

public class LoggingWebSocketClient extends WebSocketClient {

    public LoggingWebSocketClient(URI uri) {
        super(uri);
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onMessage(String message) {
        System.out.println("received: " + message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        // remote is true when the peer closed the connection and false when this side did.
        System.out.println("Connection closed by " + (remote ? "remote peer" : "us") + " Code: " + code + " Reason: " + reason);
    }

    @Override
    public void onError(Exception ex) {
        ex.printStackTrace();
    }
}

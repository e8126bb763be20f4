package net.lorronix.android.irplus.loader;

import d.a.f.a;

import java.net.URI;

/**
 * WebSocket client that only logs traffic to standard output; the open callback does nothing.
 */
public class LoggingWebSocketClient extends a {

    public LoggingWebSocketClient(URI uri) {
        super(uri);
    }

    @Override
    public void R(d.a.l.h handshake) {
    }

    @Override
    public void P(String message) {
        System.out.println("received: " + message);
    }

    @Override
    public void L(int code, String reason, boolean remote) {
        // remote is true when the peer closed the connection.
        System.out.println("Connection closed by " + (remote ? "remote peer" : "us") + " Code: " + code + " Reason: " + reason);
    }

    @Override
    public void O(Exception ex) {
        ex.printStackTrace();
    }
}

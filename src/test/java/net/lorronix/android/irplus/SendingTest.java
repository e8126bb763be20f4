/*
 * Robolectric tests of sending a button's code over each transport: a local HTTP encoder from the
 * base class (requests records each request's path and query, and requestTimes their arrival
 * times), Bluetooth through Robolectric's shadows, plain HTTP GET, WebSocket peers and ADB through
 * AdbPeer. Each test writes its settings and devices before launch(), presses a button with the
 * base class's press helper, and then waits for what the peer received. Sending happens off the
 * test thread, so results are read with blocking polls or waitFor rather than checked right after
 * the press.
 */
package net.lorronix.android.irplus;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.media.MediaPlayer;
import android.os.Vibrator;


import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import adbpeer.AdbPeer;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.infrared.AdbConnectionManager;
import net.lorronix.android.irplus.infrared.HtcLearningIrService;
import net.lorronix.android.irplus.infrared.InfraredCodeConverter;
import net.lorronix.android.irplus.loader.DeviceStore;
import net.lorronix.android.irplus.util.ArrayUtils;
import net.lorronix.android.irpluslan.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendingTest extends AppTestBase {
    private static final String POWER = "0000 006D 0000 0002 0010 0020 0030 0040";

    @Test
    public void aTapSendsTheCodeOnceToTheHttpEncoder() throws Exception {
        // "/send" is appended to the encoder address, and the recorded request is expected to keep
        // that path in front of the query.
        setting("HTTP_IR_ENCODER_SERVER", startEncoder() + "/send");
        saveDevices(device("TV", "", IRCodeFormat.PRONTO_HEX, "Power", POWER));
        MainTabbedActivity activity = launch().get();

        press(activity, "Power", 0);

        String request = requests.poll(10, TimeUnit.SECONDS);
        // Period in microseconds per carrier cycle, using integer division. Each expected timing
        // is a cycle count from the code times this period, and the last timing is sent as 10000.
        int period = 1000000 / InfraredCodeConverter.frequencyFromCode(POWER);
        assertEquals("/send?carrier=" + InfraredCodeConverter.frequencyFromCode(POWER) + "&code="
                + 16 * period + "+" + 32 * period + "+" + 48 * period + "+10000", request);
        // A tap with a hold of 0 must produce exactly one request, so nothing may arrive in the
        // following second.
        assertNull(requests.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void holdingRepeatsUntilReleaseAndSendsNothingAfter() throws Exception {
        setting("HTTP_IR_ENCODER_SERVER", startEncoder());
        // Repeats every 150 ms while the button is held for 700 ms. After 500 ms the first send
        // plus about three repeats is expected, and the range 2 to 5 allows for timing jitter.
        setting("BUTTON_REPEAT_FREQUENCY", 150L);
        saveDevices(device("TV", "", IRCodeFormat.PRONTO_HEX, "Power", POWER));
        MainTabbedActivity activity = launch().get();

        press(activity, "Power", 700);
        Thread.sleep(500);
        int sent = requests.size();

        assertTrue("sent " + sent, sent >= 2 && sent <= 5);
        Thread.sleep(500);
        // A second wait of 500 ms, past the release, must add no requests, and no task may be left
        // queued.
        assertEquals(sent, requests.size());
        assertTrue(activity.taskQueue.tasks.isEmpty());
    }

    @Test
    public void errorsAndWithTheSettingTheCodeAreShown() throws Exception {
        setting("HTTP_IR_ENCODER_SERVER", startEncoder());
        // With this setting on, a sent code is expected to be shown as a toast of its text, and a
        // code that cannot be sent as a toast starting with the bad-code message.
        setting("DEBUG_DISPLAY_IR_CODE", true);
        saveDevices(device("TV", "", IRCodeFormat.PRONTO_HEX, "Power", POWER, "Bad", "not a code"));
        MainTabbedActivity activity = launch().get();

        press(activity, "Power", 0);
        assertTrue(waitFor(() -> POWER.equals(ShadowToast.getTextOfLatestToast())));
        press(activity, "Bad", 0);
        assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .startsWith(activity.getString(R.string.error_bad_ir_code))));
    }

    @Test
    public void sendingVibratesAndClicksAsTheSettingsSay() throws Exception {
        setting("HTTP_IR_ENCODER_SERVER", startEncoder());
        setting("VIBRATION_LENGTH", 30);
        setting("AUDIO_FEEDBACK_ONSEND", true);
        List<MediaPlayer> players = new java.util.ArrayList<>();
        // Every media source is given a duration of 40 ms, so the click sound can be created and
        // played. The create listener collects each player the app makes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(40, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        saveDevices(device("TV", "", IRCodeFormat.PRONTO_HEX, "Power", POWER));
        MainTabbedActivity activity = launch().get();

        press(activity, "Power", 0);

        assertTrue(waitFor(() -> players.size() == 1 && players.get(0).isPlaying()));
        Vibrator vibrator = (Vibrator) activity.getSystemService(android.content.Context.VIBRATOR_SERVICE);
        // The vibrator is expected to record 60 ms with the length setting at 30.
        assertEquals(60, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void aPairedBluetoothEncoderReceivesTheTimings() throws Exception {
        // Grants the connect permission and bonds a device whose address matches the setting, so
        // the app can find it among the paired devices.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice encoder = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(true);
        adapter.setBondedDevices(Collections.singleton(encoder));
        setting("BLUETOOTH_IR_BD_ADDR", "00:11:22:33:44:55");
        saveDevices(device("TV", "", IRCodeFormat.PRONTO_HEX, "Power", POWER));
        MainTabbedActivity activity = launch().get();
        // Waits until the app has connected its socket, so the press is not sent before the stream
        // exists.
        assertTrue(waitFor(() -> encoderStreamOpen(encoder)));

        press(activity, "Power", 0);

        int period = 1000000 / InfraredCodeConverter.frequencyFromCode(POWER);
        // Unlike the HTTP encoder, Bluetooth is expected to get the frequency, then all four
        // timings including the last one (64 periods), then 65535, packed into bytes by
        // ArrayUtils.toByteArray.
        byte[] expected = ArrayUtils.toByteArray(new int[]{InfraredCodeConverter.frequencyFromCode(POWER),
                16 * period, 32 * period, 48 * period, 64 * period, 65535});
        // The bytes the app wrote are read from the output sink of the shadow socket.
        InputStream written = shadowOf(encoder.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        byte[] received = new byte[expected.length];
        // Waits until the whole expected payload is available, so a single read returns all of it.
        assertTrue(waitFor(() -> available(written) >= expected.length));
        assertEquals(expected.length, written.read(received));
        assertArrayEquals(expected, received);
    }

    /**
     * Any exception counts as not yet connected, so waitFor keeps polling instead of failing.
     */
    private static boolean encoderStreamOpen(BluetoothDevice encoder) {
        try {
            return encoder.createRfcommSocketToServiceRecord(UUID.randomUUID()).isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A failure counts as no bytes yet, so waitFor keeps polling.
     */
    private static int available(InputStream stream) {
        try {
            return stream.available();
        } catch (Exception e) {
            return 0;
        }
    }

    @Test
    public void anHttpGetDeviceRequestsItsUrl() throws Exception {
        String base = startEncoder();
        saveDevices(device("Lamp", "", IRCodeFormat.HTTP_GET, "On", base + "/lamp?state=on"));
        MainTabbedActivity activity = launch().get();

        press(activity, "On", 0);

        // The button's code is the URL itself, and the request's path and query are expected
        // unchanged.
        assertEquals("/lamp?state=on", requests.poll(10, TimeUnit.SECONDS));
    }

    /** A WebSocket device on this port (0: any free one) that reports the messages it gets. */
    private static WebSocketServer webSocketPeer(int port, BlockingQueue<String> messages) throws InterruptedException {
        // Binds to localhost; with port 0 the system picks a free port, which getPort reports
        // afterwards.
        WebSocketServer peer = new WebSocketServer(new InetSocketAddress("127.0.0.1", port)) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            public void onMessage(WebSocket conn, String message) {
                messages.add(message);
            }

            public void onError(WebSocket conn, Exception ex) {
            }

            public void onStart() {
            }
        };
        // Reuse is enabled so a peer can be started again on the port of one just stopped, as the
        // restart step in the WebSocket test does.
        peer.setReuseAddr(true);
        peer.start();
        // start() runs the server on its own thread, so the pause gives it time to listen before a
        // client connects.
        Thread.sleep(300);
        return peer;
    }

    /**
     * The "Address" button's code is SET_METADATA, so the text entered in its dialog is expected
     * to be saved as the device's metadata.
     */
    private static void setAddress(MainTabbedActivity activity, String address) {
        findByText(activity.findViewById(R.id.viewpager), "Address").performClick();
        answerDialog(address);
    }

    @Test
    public void webSocketCommandsReachTheAddressSetFromTheFirstAndAfterThePeerRestarts() throws Exception {
        BlockingQueue<String> first = new LinkedBlockingQueue<>(), second = new LinkedBlockingQueue<>();
        // Two peers on separate free ports, each feeding its own queue.
        WebSocketServer peer = webSocketPeer(0, first), other = webSocketPeer(0, second);
        try {
            saveDevices(device("Media", "", IRCodeFormat.WEBSOCKET, "Address", "SET_METADATA", "Play", "PLAY"));
            MainTabbedActivity activity = launch().get();
            setAddress(activity, "ws://127.0.0.1:" + peer.getPort());
            assertEquals("ws://127.0.0.1:" + peer.getPort(), new DeviceStore(context).loadDevices().get(0).metadata);

            press(activity, "Play", 0);
            assertEquals("PLAY", first.poll(10, TimeUnit.SECONDS));

            setAddress(activity, "ws://127.0.0.1:" + other.getPort());
            press(activity, "Play", 0);
            assertEquals("PLAY", second.poll(10, TimeUnit.SECONDS));
            // After the address changes, the first peer must receive nothing more.
            assertNull(first.poll());

            int port = other.getPort();
            other.stop(1000);
            // A new peer on the same port with the same queue, so the press after it checks that
            // sending still works after the old connection dropped.
            other = webSocketPeer(port, second);
            press(activity, "Play", 0);
            assertEquals("PLAY", second.poll(10, TimeUnit.SECONDS));
        } finally {
            // other now refers to the restarted peer, so both live servers are stopped even if an
            // assertion failed.
            peer.stop();
            other.stop();
        }
    }

    @Test
    public void adbCommandsReachTheDeviceFromTheFirstPressAndAfterAFailedConnect() throws Exception {
        // An ADB device whose codes "26" and "3" are sent as key events, with a button carrying
        // the reconnect command; metadata holds the host.
        Device box = device("Box", "", IRCodeFormat.ADB_EVENT, "Power", "26", "Reconnect", "RECONNECT_ADB", "Home", "3");
        box.metadata = "127.0.0.1";
        saveDevices(box);
        MainTabbedActivity activity = launch().get();
        // A socket on the ADB port that accepts one connection and closes it at once, so the first
        // press fails to connect. The test then waits until the task queue is empty again.
        try (ServerSocket refusing = new ServerSocket(5555, 5, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try {
                    refusing.accept().close();
                } catch (IOException e) {
                    // closed by the test
                }
            }).start();
            press(activity, "Power", 0);
            assertTrue(waitFor(activity.taskQueue.tasks::isEmpty));
        }

        // The peer takes over the port once the refusing socket is closed; the next press must
        // reach it despite the earlier failure.
        try (AdbPeer peer = new AdbPeer(5555)) {
            press(activity, "Power", 0);
            assertEquals("shell:input keyevent '26'", peer.commands.poll(10, TimeUnit.SECONDS));

            // A comma-separated event string: the first field is the device path, and each
            // following "type code value" group becomes one sendevent command, joined with &&.
            AdbConnectionManager.getInstance(context).sendAdbCommand("/dev/input/event0,1 116 1,0 0 0", "127.0.0.1", true);
            assertEquals("shell:sendevent '/dev/input/event0' '1' '116' '1' && sendevent '/dev/input/event0' '0' '0' '0'",
                    peer.commands.poll(10, TimeUnit.SECONDS));

            // After the reconnect button's task finishes, a further key press must still be
            // delivered.
            press(activity, "Reconnect", 0);
            assertTrue(waitFor(activity.taskQueue.tasks::isEmpty));
            press(activity, "Home", 0);
            assertEquals("shell:input keyevent '3'", peer.commands.poll(10, TimeUnit.SECONDS));
            assertTrue(peer.signatureAccepted);
        }
    }

    @Test
    public void aSpaceEncodedCodeWithAGapButNoTrailingPulseIsSent() throws Exception {
        setting("HTTP_IR_ENCODER_SERVER", startEncoder());
        // A space-encoded code of 12 bits with header, one, zero and gap timings set but no
        // trailing pulse.
        Device tv = device("TV", "", IRCodeFormat.WINLIRC_SPACEENC, "Power", "0xA90");
        tv.BITS = 12;
        tv.HEADER_PULSE = 2400;
        tv.HEADER_SPACE = 600;
        tv.ONE_PULSE = 1200;
        tv.ONE_SPACE = 600;
        tv.ZERO_PULSE = 600;
        tv.ZERO_SPACE = 600;
        tv.GAP_SPACE = 45000;
        saveDevices(tv);

        press(launch().get(), "Power", 0);

        // Only the carrier and the start of the query are checked; the expected carrier is 38000.
        assertTrue(String.valueOf(requests.poll(10, TimeUnit.SECONDS)).startsWith("/?carrier=38000&code="));
    }

    @Test
    public void theHtcServiceReportsACodeItsApiRejects() throws Exception {
        Device tv = device("TV", "", IRCodeFormat.PRONTO_HEX, "Power", "0000 006D 0000 0000 0010");
        // The returned errors list may fill in after the call returns, so the test waits until it
        // is not empty.
        List<String> errors = new HtcLearningIrService(context).sendCommands(IrTransmitter.toCodes(null, tv, tv.buttons.get(0)));

        assertTrue(waitFor(() -> !errors.isEmpty()));
    }
}

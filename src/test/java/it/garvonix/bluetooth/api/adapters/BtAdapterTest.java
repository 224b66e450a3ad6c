/*
 * Runs BtAdapter against the AdapterService in the stubs folder under Robolectric, checking the
 * adapter's queries, the error codes it raises and the bytes passed between a serial port server
 * and client. Before each test the service is installed with Bluetooth on and a preferred device
 * set, and the adapter is bound. Each test then changes the service's state directly to steer its
 * case. Both callback sets append a line to mEvents, so a test can check at the end which
 * callbacks fired and in what order.
 */
package it.garvonix.bluetooth.api.adapters;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.garvonix.bluetooth.api.constants.Constants;
import it.garvonix.bluetooth.api.exception.BluetoothException;
import it.garvonix.bluetooth.api.interfaces.BtProfileClient;
import it.garvonix.bluetooth.api.interfaces.BtProfileServer;
import it.garvonix.bluetooth.api.interfaces.SerialPortClientCallbacks;
import it.garvonix.bluetooth.api.interfaces.SerialPortServerCallbacks;
import it.garvonix.bluetooth.daemon.AdapterService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BtAdapterTest {
    /**
     * Six colon-joined hex pairs, so it passes the format check in BluetoothDeviceAddress.
     */
    private static final String DEVICE = "00:11:22:33:44:55";
    private static final String UUID = Constants.SERIAL_PORT_UUID;
    private static final int TIMEOUT = Constants.TIMEOUT_ONE_SECOND;

    private Application mApp;
    private AdapterService mService;
    private BtAdapter mAdapter;
    /**
     * Holds callback lines in firing order. JUnit builds a new test instance for each test method,
     * so every test starts with an empty list.
     */
    private final List<String> mEvents = new ArrayList<>();
    private final SerialPortServerCallbacks mServerCallbacks = new SerialPortServerCallbacks() {
        @Override
        public void onDataReceived(int receivedData) {
            mEvents.add("server received " + receivedData);
        }

        @Override
        public void onClientDisconnected() {
            mEvents.add("client disconnected");
        }

        @Override
        public void onClientConnected(String macAddress) {
            mEvents.add("client connected " + macAddress);
        }
    };
    private final SerialPortClientCallbacks mClientCallbacks = new SerialPortClientCallbacks() {
        @Override
        public void onDataReceived(int receivedData) {
            mEvents.add("client received " + receivedData);
        }

        @Override
        public void onDisconnected() {
            mEvents.add("server disconnected");
        }
    };

    @Before
    public void connect() {
        mApp = RuntimeEnvironment.getApplication();
        mService = AdapterService.install(mApp);
        mService.setBluetoothStatus(1);
        mService.setPreferredDevice(DEVICE, "Device");
        BtAdapter.initializeConnection(mApp, adapter -> mAdapter = adapter);
        // Idling the main looper runs the bind result Robolectric posted there, which calls the
        // lambda and sets mAdapter. Without this step mAdapter would still be null when the test
        // body runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Passes only if the call throws BluetoothException carrying exactly this code; no exception,
     * or an exception of another type, fails the test.
     */
    private static void assertError(int errorCode, ThrowingRunnable call) {
        assertEquals(errorCode, assertThrows(BluetoothException.class, call).getErrorCode());
    }

    /**
     * Registers the recording server callbacks for UUID and starts accepting, so a client created
     * afterwards can link to it.
     */
    private BtProfileServer listen() throws BluetoothException {
        BtProfileServer server =
                mAdapter.listenUsingRfcommWithServiceRecord(UUID, "SPP", mServerCallbacks);
        server.accept();
        return server;
    }

    private BtProfileClient createClient() throws BluetoothException {
        return mAdapter.createRfcommSocketToServiceRecord(UUID, mClientCallbacks);
    }

    /**
     * The tests expect dispose to unbind the one service connection made in connect.
     */
    @Test
    public void bindsAndDisposes() throws Exception {
        assertNotNull(mAdapter);
        mAdapter.dispose();
        assertTrue(shadowOf(mApp).getBoundServiceConnections().isEmpty());
        assertEquals(1, shadowOf(mApp).getUnboundServiceConnections().size());
    }

    @Test
    public void reportsBluetoothState() throws Exception {
        assertFalse(mAdapter.isBluetoothOff());
        mService.setBluetoothStatus(0);
        assertTrue(mAdapter.isBluetoothOff());
        // -2 is neither 0 nor 1, and the test expects the adapter to report it as an unknown state
        // instead of on or off.
        mService.setBluetoothStatus(-2);
        assertError(BluetoothException.CANT_DETERMINE_BLUETOOTH_STATUS, mAdapter::isBluetoothOff);
    }

    @Test
    public void reportsPreferredDevice() throws Exception {
        assertTrue(mAdapter.isDeviceConnected());
        assertEquals(DEVICE, mAdapter.getCurrentConnectedDevice().toString());
        assertEquals("Device", mAdapter.getCurrentConnectedDeviceName());
        // With no device set, the address query is expected to return null, while the name query
        // raises an error.
        mService.setPreferredDevice(null, null);
        assertNull(mAdapter.getCurrentConnectedDevice());
        assertError(BluetoothException.NO_CONNECTED_DEVICE,
                mAdapter::getCurrentConnectedDeviceName);
    }

    @Test
    public void opensBluetoothSettings() {
        mAdapter.openBluetoothSettings();
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(new ComponentName("it.kynetics.garvonix.iws",
                "it.kynetics.garvonix.iws.activities.BluetoothActivity"), intent.getComponent());
        // The activity is started from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK; the test expects that flag and no other.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }

    @Test
    public void hasProfileOfListeningServer() throws Exception {
        listen();
        assertTrue(mAdapter.hasProfile(UUID));
        assertFalse(mAdapter.hasProfile("00001105-0000-1000-8000-00805F9B34FB"));
    }

    @Test
    public void clientConnectsWritesReadsAndCloses() throws Exception {
        // No server holds UUID yet, so the test expects the adapter to return null here rather
        // than throw.
        assertNull(createClient());
        BtProfileServer server = listen();
        BtProfileClient client = createClient();
        client.connect();
        assertEquals(3, client.write(new byte[] {1, 2, 3}, TIMEOUT));
        // Offset 1 and length 2 send only 4 and 5, so the count is 2 and the server callback
        // reports 2.
        assertEquals(2, client.write(new byte[] {0, 4, 5, 0}, 1, 2, TIMEOUT));
        server.write(new byte[] {6, 7, 8}, TIMEOUT);
        byte[] buffer = new byte[4];
        // Takes 6 and 7 into buffer[1] and buffer[2], leaving 8 queued.
        assertEquals(2, client.read(buffer, 1, 2, TIMEOUT));
        // Up to four bytes are allowed but only 8 is left, so the read returns 1 and fills
        // buffer[0]; buffer[3] keeps its initial 0.
        assertEquals(1, client.read(buffer, TIMEOUT));
        assertArrayEquals(new byte[] {8, 6, 7, 0}, buffer);
        client.close(true);
        assertEquals(Arrays.asList("client connected " + DEVICE, "server received 3",
                "server received 2", "client received 3", "client disconnected"), mEvents);
    }

    /**
     * The time limit bounds the test, because the empty read below waits out its full timeout
     * before returning.
     */
    @Test(timeout = 10000)
    public void serverAcceptsReadsWritesAndCloses() throws Exception {
        BtProfileServer server = listen();
        BtProfileClient client = createClient();
        client.connect();
        client.write(new byte[] {1, 2, 3, 4, 5}, TIMEOUT);
        // A server needs no preferred device
        mService.setPreferredDevice(null, null);
        byte[] buffer = new byte[4];
        // Five bytes are queued but the buffer holds four, so 1, 2, 3 and 4 come back and 5 stays
        // queued.
        assertEquals(4, server.read(buffer, TIMEOUT));
        // Only 5 is left, so one byte lands in buffer[2] although three were allowed.
        assertEquals(1, server.read(buffer, 2, 3, TIMEOUT));
        assertArrayEquals(new byte[] {1, 2, 5, 4}, buffer);
        // Nothing more comes within the one second timeout
        assertEquals(0, server.read(buffer, TIMEOUT));
        assertEquals(2, server.write(new byte[] {6, 7}, TIMEOUT));
        // Only the 8 at offset 1 is sent, so the client callback reports 1.
        assertEquals(1, server.write(new byte[] {0, 8, 0}, 1, 1, TIMEOUT));
        // Restored before the client reads, because the test treats client calls as needing a
        // preferred device.
        mService.setPreferredDevice(DEVICE, "Device");
        assertEquals(3, client.read(buffer, TIMEOUT));
        // 6, 7 and 8 overwrite the first three slots; buffer[3] keeps the 4 left there by the
        // server reads.
        assertArrayEquals(new byte[] {6, 7, 8, 4}, buffer);
        server.disconnect(true);
        // The daemon refuses to start a UUID that is already started, and disconnecting only
        // unlinks the client, so the test expects a second accept to fail.
        assertError(BluetoothException.INVALID_CONNECTION_STATE, server::accept);
        server.close();
        // Closing stops the server, so its UUID no longer counts as a profile.
        assertFalse(mAdapter.hasProfile(UUID));
        assertEquals(Arrays.asList("client connected " + DEVICE, "server received 5",
                "client received 2", "client received 1", "server disconnected"), mEvents);
    }

    @Test
    public void raisesErrorCodes() throws Exception {
        BtProfileServer server = listen();
        BtProfileClient client = createClient();
        // No client has connected yet, so the server has no link to read from.
        assertError(BluetoothException.INVALID_CONNECTION_STATE,
                () -> server.read(new byte[1], TIMEOUT));
        assertError(BluetoothException.INVALID_CONNECTION_STATE,
                () -> client.write(new byte[1], TIMEOUT));
        // Only five pairs, so this address fails the six-pair format.
        mService.setPreferredDevice("00:11:22:33:44", "Device");
        // Java evaluates createClient() when the method reference is formed, so creating the
        // client must succeed here and only connect is expected to throw.
        assertError(BluetoothException.MALFORMED_MAC_ADDRESS, createClient()::connect);
        mService.setPreferredDevice(null, null);
        assertError(BluetoothException.NO_CONNECTED_DEVICE, this::createClient);
        mService.setBluetoothStatus(0);
        // No preferred device is set at this point either, yet the expected code is BLUETOOTH_OFF.
        assertError(BluetoothException.BLUETOOTH_OFF, mAdapter::isDeviceConnected);
    }
}

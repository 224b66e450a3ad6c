/*
 * Shows the library used end to end under Robolectric. It sets up the daemon as a host would and
 * binds the adapter. Inside the bind callback it starts a serial port server, connects a client to
 * it, sends a message from client to server and echoes it back. Every step after binding runs
 * inside onConnectionSuccesfull when run idles the main looper, and each step prints a line, so
 * the output shows the order of the steps and callbacks. A BluetoothException stops the exchange
 * and is printed with its code.
 */
package it.garvonix.bluetooth.api.example;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import it.garvonix.bluetooth.api.adapters.BtAdapter;
import it.garvonix.bluetooth.api.constants.Constants;
import it.garvonix.bluetooth.api.exception.BluetoothException;
import it.garvonix.bluetooth.api.interfaces.BtProfileClient;
import it.garvonix.bluetooth.api.interfaces.BtProfileServer;
import it.garvonix.bluetooth.api.interfaces.SerialPortClientCallbacks;
import it.garvonix.bluetooth.api.interfaces.SerialPortServerCallbacks;
import it.garvonix.bluetooth.daemon.AdapterService;

import static org.robolectric.Shadows.shadowOf;

/**
 * An app's use of the library: a serial port server and a client on the preferred device send a
 * message both ways. Run it with
 * mvn -B -q test -Dtest=SerialPortExample -Dmessage="some text"
 */
@RunWith(RobolectricTestRunner.class)
public class SerialPortExample {

    @Test
    public void run() {
        // The host's part: the daemon app installed, Bluetooth on and a preferred device picked
        Application app = RuntimeEnvironment.getApplication();
        // The service must be installed before initializeConnection so that binding finds it and
        // gets its binder.
        AdapterService daemon = AdapterService.install(app);
        daemon.setBluetoothStatus(1);
        daemon.setPreferredDevice("00:11:22:33:44:55", "Example device");

        System.out.println("Binding the Bluetooth Service Daemon");
        BtAdapter.initializeConnection(app, SerialPortExample::onConnectionSuccesfull);
        // Runs the posted bind result, so onConnectionSuccesfull runs to its end before run
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The order of steps matters. The server is started before the client is created, because the
     * tests expect creating a client to give null when no server holds the UUID. Reads and writes
     * need the client to be connected.
     */
    private static void onConnectionSuccesfull(BtAdapter adapter) {
        try {
            System.out.println("Preferred device: " + adapter.getCurrentConnectedDevice() + " "
                    + adapter.getCurrentConnectedDeviceName());

            BtProfileServer server = adapter.listenUsingRfcommWithServiceRecord(
                    Constants.SERIAL_PORT_UUID, "Example", new SerialPortServerCallbacks() {
                        @Override
                        public void onDataReceived(int receivedData) {
                            System.out.println("Server callback: received " + receivedData);
                        }

                        @Override
                        public void onClientDisconnected() {
                            System.out.println("Server callback: client disconnected");
                        }

                        @Override
                        public void onClientConnected(String macAddress) {
                            System.out.println("Server callback: client connected " + macAddress);
                        }
                    });
            server.accept();
            System.out.println("Server accepting");
            System.out.println("Has the serial port profile: "
                    + adapter.hasProfile(Constants.SERIAL_PORT_UUID));

            BtProfileClient client = adapter.createRfcommSocketToServiceRecord(
                    Constants.SERIAL_PORT_UUID, new SerialPortClientCallbacks() {
                        @Override
                        public void onDataReceived(int receivedData) {
                            System.out.println("Client callback: received " + receivedData);
                        }

                        @Override
                        public void onDisconnected() {
                            System.out.println("Client callback: server disconnected");
                        }
                    });
            client.connect();
            System.out.println("Client connected");

            // Comes from the message system property and falls back to hello. It is encoded as
            // UTF-8, so non-ASCII text can take more bytes than it has characters.
            byte[] message = System.getProperty("message", "hello")
                    .getBytes(StandardCharsets.UTF_8);
            client.write(message, Constants.TIMEOUT_ONE_SECOND);
            System.out.println("Client wrote: " + new String(message, StandardCharsets.UTF_8));
            // Sized to the message so that one server read can take all of it.
            byte[] buffer = new byte[message.length];
            int read = server.read(buffer, Constants.TIMEOUT_ONE_SECOND);
            // Decodes only the bytes actually read, since the count may be smaller than the
            // buffer.
            System.out.println("Server read: " + new String(buffer, 0, read, StandardCharsets.UTF_8));
            // Echoes back exactly the bytes the server received.
            server.write(buffer, 0, read, Constants.TIMEOUT_ONE_SECOND);
            System.out.println("Server wrote it back");
            // Reuses the buffer; only the first read bytes are replaced, and only those are
            // printed.
            read = client.read(buffer, Constants.TIMEOUT_ONE_SECOND);
            System.out.println("Client read: " + new String(buffer, 0, read, StandardCharsets.UTF_8));

            client.close(false);
            System.out.println("Client closed");
            server.close();
            System.out.println("Server closed");
            // Unbinds the daemon service; the adapter is not used after this.
            adapter.dispose();
            System.out.println("Adapter disposed");
        } catch (BluetoothException e) {
            System.out.println("Error " + e.getErrorCode() + ": " + e.getMessage());
        }
    }
}

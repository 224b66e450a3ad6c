/*
 * Stand-in for the Bluetooth Service Daemon: the app on the device that drives the Bluetooth radio
 * and serves BASInterface is not rebuilt here. This plain loopback service lets the library run
 * under Robolectric: the preferred device is simulated by the service itself, its profiles being
 * the servers started on it, and the bytes written by one end of a link are queued for the other,
 * a read waiting up to its timeout, in seconds, for them.
 */
package it.garvonix.bluetooth.daemon;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;

import org.robolectric.Robolectric;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import it.garvonix.bluetooth.api.aidl.BASInterface;
import it.garvonix.bluetooth.api.aidl.ClientCallbackInterface;
import it.garvonix.bluetooth.api.aidl.ServerCallbackInterface;
import it.garvonix.bluetooth.api.exception.BluetoothException;

import static org.robolectric.Shadows.shadowOf;

public class AdapterService extends Service {
    /**
     * The action the daemon declares, bound by BtAdapter.initializeConnection
     */
    private static final String ACTION_USE_API = "it.garvonix.bluetooth.api.USE_API";

    /**
     * A server started on the simulated preferred device, with its link to a client
     */
    private static class Server {
        final String uuid;
        final int port;
        /**
         * The address of the linked client, null when there is no link
         */
        String client;
        final ArrayDeque<Byte> fromClient = new ArrayDeque<>();
        final ArrayDeque<Byte> fromServer = new ArrayDeque<>();

        Server(String uuid, int port) {
            this.uuid = uuid;
            this.port = port;
        }

        void unlink() {
            client = null;
            fromClient.clear();
            fromServer.clear();
        }
    }

    private int mBluetoothStatus = 1;
    private String mPreferredAddress;
    private String mPreferredName;
    private int mNextPort = 1;
    private final Map<String, Server> mServers = new HashMap<>();
    private final Map<String, ServerCallbackInterface> mServerCallbacks = new HashMap<>();
    private final Map<String, ClientCallbackInterface> mClientCallbacks = new HashMap<>();

    /**
     * Does the host's part, as if the daemon app were installed on the device: creates the
     * service, declares its action and makes binding hand its binder back.
     * @param context the application that binds the service
     * @return the service, whose state the caller sets
     */
    public static AdapterService install(Context context) {
        AdapterService service = Robolectric.setupService(AdapterService.class);
        ComponentName name = new ComponentName(context, AdapterService.class);
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(context.getPackageManager()).addIntentFilterForService(name,
                new IntentFilter(ACTION_USE_API));
        shadowOf((Application) context.getApplicationContext())
                .setComponentNameAndServiceForBindService(name, service.onBind(null));
        return service;
    }

    /**
     * @param status 0 when Bluetooth is off, 1 when it is on
     */
    public void setBluetoothStatus(int status) {
        mBluetoothStatus = status;
    }

    /**
     * @param address the preferred device's address, null for none
     * @param name    the preferred device's name
     */
    public void setPreferredDevice(String address, String name) {
        mPreferredAddress = address;
        mPreferredName = name;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private static String clientKey(String address, int port) {
        return address + "@" + port;
    }

    /**
     * @return the server linked to the client at this address and port, or null
     */
    private Server linked(String address, int port) {
        for (Server server : mServers.values()) {
            if (server.port == port && address.equals(server.client))
                return server;
        }
        return null;
    }

    /**
     * Waits up to timeout seconds for bytes when none are queued, as a socket read does
     */
    private static int take(ArrayDeque<Byte> queue, byte[] buffer, int offset, int length,
                            int timeout) throws RemoteException {
        synchronized (queue) {
            try {
                if (queue.isEmpty() && timeout > 0)
                    queue.wait(timeout * 1000L);
            } catch (InterruptedException e) {
                throw new RemoteException("Read interrupted");
            }
            int count = 0;
            while (count < length && !queue.isEmpty())
                buffer[offset + count++] = queue.poll();
            return count;
        }
    }

    private static void put(ArrayDeque<Byte> queue, byte[] buffer, int offset, int length) {
        synchronized (queue) {
            for (int i = 0; i < length; i++)
                queue.add(buffer[offset + i]);
            queue.notifyAll();
        }
    }

    private final BASInterface.Stub mBinder = new BASInterface.Stub() {
        @Override
        public int isBluetoothOn() {
            return mBluetoothStatus;
        }

        @Override
        public void dispose() {
            mServers.clear();
        }

        @Override
        public boolean isDeviceConnected() {
            return mPreferredAddress != null;
        }

        @Override
        public String getCurrentConnectedDevice() {
            return mPreferredAddress;
        }

        @Override
        public String getCurrentConnectedDeviceName() {
            return mPreferredName;
        }

        @Override
        public boolean hasProfile(String uuid) {
            return mServers.containsKey(uuid);
        }

        @Override
        public int getPort(String uuid) {
            Server server = mServers.get(uuid);
            return server == null ? -1 : server.port;
        }

        @Override
        public void registerServerCallback(String uuid, ServerCallbackInterface callback) {
            mServerCallbacks.put(uuid, callback);
        }

        @Override
        public void unregisterServerCallback(String uuid, ServerCallbackInterface callback) {
            mServerCallbacks.remove(uuid);
        }

        @Override
        public int startServer(String uuid, String serviceName) {
            if (mServers.containsKey(uuid))
                return BluetoothException.INVALID_CONNECTION_STATE;
            mServers.put(uuid, new Server(uuid, mNextPort++));
            return 0;
        }

        @Override
        public int stopServer(String uuid) throws RemoteException {
            int status = disconnectFromClient(uuid, true);
            mServers.remove(uuid);
            return status;
        }

        @Override
        public int disconnectFromClient(String uuid, boolean force) throws RemoteException {
            Server server = mServers.get(uuid);
            if (server == null)
                return BluetoothException.SERIAL_PORT_NOT_INITIALIZED;
            if (server.client != null) {
                ClientCallbackInterface callback =
                        mClientCallbacks.get(clientKey(server.client, server.port));
                server.unlink();
                if (callback != null)
                    callback.disconnected();
            }
            return 0;
        }

        @Override
        public int connect(String address, int port) throws RemoteException {
            if (!address.equals(mPreferredAddress))
                return BluetoothException.UNABLE_TO_CONNECT_REMOTE_SERIAL_PORT;
            for (Server server : mServers.values()) {
                if (server.port == port) {
                    server.unlink();
                    server.client = address;
                    ServerCallbackInterface callback = mServerCallbacks.get(server.uuid);
                    if (callback != null)
                        callback.connected(address);
                    return 0;
                }
            }
            return BluetoothException.UNABLE_TO_CONNECT_REMOTE_SERIAL_PORT;
        }

        @Override
        public int disconnectFromServer(String address, int port, boolean force)
                throws RemoteException {
            Server server = linked(address, port);
            if (server == null)
                return BluetoothException.INVALID_CONNECTION_STATE;
            server.unlink();
            ServerCallbackInterface callback = mServerCallbacks.get(server.uuid);
            if (callback != null)
                callback.disconnected();
            return 0;
        }

        @Override
        public void registerClientCallback(String address, int port,
                                           ClientCallbackInterface callback) {
            mClientCallbacks.put(clientKey(address, port), callback);
        }

        @Override
        public void unregisterClientCallback(String address, int port,
                                             ClientCallbackInterface callback) {
            mClientCallbacks.remove(clientKey(address, port));
        }

        @Override
        public int readFromAServer(String address, int port, byte[] buffer, int timeout)
                throws RemoteException {
            return readFromAServerWithOffset(address, port, buffer, 0, buffer.length, timeout);
        }

        @Override
        public int readFromAServerWithOffset(String address, int port, byte[] buffer, int offset,
                                             int length, int timeout) throws RemoteException {
            Server server = linked(address, port);
            if (server == null)
                return BluetoothException.INVALID_CONNECTION_STATE;
            return take(server.fromServer, buffer, offset, length, timeout);
        }

        @Override
        public int writeToAServer(String address, int port, byte[] buffer, int timeout)
                throws RemoteException {
            return writeToAServerWithOffset(address, port, buffer, 0, buffer.length, timeout);
        }

        @Override
        public int writeToAServerWithOffset(String address, int port, byte[] buffer, int offset,
                                            int length, int timeout) throws RemoteException {
            Server server = linked(address, port);
            if (server == null)
                return BluetoothException.INVALID_CONNECTION_STATE;
            put(server.fromClient, buffer, offset, length);
            ServerCallbackInterface callback = mServerCallbacks.get(server.uuid);
            if (callback != null)
                callback.dataReceived(length);
            return length;
        }

        @Override
        public int readFromAClient(String uuid, byte[] buffer, int timeout)
                throws RemoteException {
            return readFromAClientWithOffset(uuid, buffer, 0, buffer.length, timeout);
        }

        @Override
        public int readFromAClientWithOffset(String uuid, byte[] buffer, int offset, int length,
                                             int timeout) throws RemoteException {
            Server server = mServers.get(uuid);
            if (server == null || server.client == null)
                return BluetoothException.INVALID_CONNECTION_STATE;
            return take(server.fromClient, buffer, offset, length, timeout);
        }

        @Override
        public int writeToAClient(String uuid, byte[] buffer, int timeout)
                throws RemoteException {
            return writeToAClientWithOffset(uuid, buffer, 0, buffer.length, timeout);
        }

        @Override
        public int writeToAClientWithOffset(String uuid, byte[] buffer, int offset, int length,
                                            int timeout) throws RemoteException {
            Server server = mServers.get(uuid);
            if (server == null || server.client == null)
                return BluetoothException.INVALID_CONNECTION_STATE;
            put(server.fromServer, buffer, offset, length);
            ClientCallbackInterface callback =
                    mClientCallbacks.get(clientKey(server.client, server.port));
            if (callback != null)
                callback.dataReceived(length);
            return length;
        }
    };
}

package it.garvonix.bluetooth.api.adapters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import it.garvonix.bluetooth.api.aidl.BASInterface;
import it.garvonix.bluetooth.api.aidl.ClientCallbackInterface;
import it.garvonix.bluetooth.api.aidl.ServerCallbackInterface;
import it.garvonix.bluetooth.api.exception.BluetoothException;
import it.garvonix.bluetooth.api.interfaces.BtAdapterCallback;
import it.garvonix.bluetooth.api.interfaces.BtProfileClient;
import it.garvonix.bluetooth.api.interfaces.BtProfileServer;
import it.garvonix.bluetooth.api.interfaces.SerialPortClientCallbacks;
import it.garvonix.bluetooth.api.interfaces.SerialPortServerCallbacks;

/**
 * Bluetooth Adapter. This class must be used to access to the Bluetooth feature.
 *
 */
public class BtAdapter {
    /**
     * Action string used to bind the remote API service; it must match the action the service
     * declares, or initializeConnection binds to nothing.
     */
    private static final String INTENT_ACTION_BLUETOOTH_API_SERVICE = "it.garvonix.bluetooth.api.USE_API";
    /**
     * Single shared adapter instance, created lazily on the first service connection and reused on
     * every later reconnection.
     */
    private static BtAdapter mBtAdapter = null;
    private static Context mContext;
    private static BASInterface mStub;
    private static BtAdapterCallback mAdapterCallback;

    /**
     * Shared by every bind and unbind call; unbindService in dispose must receive this same object
     * that bindService received.
     */
    private static final ServiceConnection mServiceConnection = new ServiceConnection() {
        // Disconnection is ignored: mStub keeps the old binder, so calls after a disconnect fail
        // with RemoteException, reported as error -1.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The stub must be set before the callback fires, because the callback receives an
            // adapter whose methods all go through mStub.
            mStub = BASInterface.Stub.asInterface(service);
            // Reconnections reuse the existing adapter, so the server and client it already holds
            // stay reachable from the remote callbacks.
            if (mBtAdapter == null) {
                mBtAdapter = new BtAdapter();
            }
            // Runs on every service connection, not just the first, with the callback from the
            // most recent initializeConnection call.
            mAdapterCallback.onConnectionSuccesfull(mBtAdapter);
        }
    };

    /**
     * Only the most recently created server is kept; server callbacks always go to this one,
     * whatever UUID they were registered under.
     */
    private SerialPortProfileServer mServer;
    /**
     * Only the most recently created client is kept; client callbacks always go to this one,
     * whatever address or port they belong to.
     */
    private SerialPortProfileClient mClient;

    /**
     * Passed to the remote service on accept; its events are forwarded to the current mServer, so
     * that server must exist before accept is called.
     */
    private final ServerCallbackInterface mServerCallback = new ServerCallbackInterface.Stub() {
        @Override
        public void connected(String address) throws RemoteException {
            mServer.getServerCallback().onClientConnected(address);
        }

        @Override
        public void dataReceived(int dataLength) throws RemoteException {
            mServer.getServerCallback().onDataReceived(dataLength);
        }

        @Override
        public void disconnected() throws RemoteException {
            mServer.getServerCallback().onClientDisconnected();
        }
    };

    /**
     * Registered with the remote service only after a connect succeeds; its events go to the
     * current mClient.
     */
    private final ClientCallbackInterface mClientCallback = new ClientCallbackInterface.Stub() {
        @Override
        public void disconnected() throws RemoteException {
            mClient.getCallback().onDisconnected();
        }

        @Override
        public void dataReceived(int dataLength) throws RemoteException {
            mClient.getCallback().onDataReceived(dataLength);
        }
    };

    /**
     * Private: the only instance is the one passed to BtAdapterCallback after the service
     * connects.
     */
    private BtAdapter() {
    }

    /**
     * Initialize the communication Interface/Stub to the Bluetooth Service Daemon.
     * Takes also a callback interface that is call when the connection is successfully
     * established.
     *  @param context  Android Environment to bind to BluetoothServiceDaemon AdapterService
     * @param callback AdapterCallbacks
     */
    public static void initializeConnection(Context context, BtAdapterCallback callback) {
        // Stored statically so dispose and openBluetoothSettings can use it later; the same
        // context must perform the unbind.
        mContext = context;
        // Must be set before bindService returns, since onServiceConnected calls it with no null
        // check.
        mAdapterCallback = callback;
        Intent intent = new Intent(INTENT_ACTION_BLUETOOTH_API_SERVICE);
        // Services are bound only by explicit intents: name the one that declares the action.
        ResolveInfo service = context.getPackageManager().resolveService(intent, 0);
        if (service == null)
            return;
        intent.setComponent(new ComponentName(service.serviceInfo.packageName,
                service.serviceInfo.name));
        // Returns immediately; the adapter is delivered later through the callback, and not at all
        // if the bind fails.
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Check whether Bluetooth is off.
     * @return true if Bluetooth is off
     * @throws BluetoothException If the device has problems
     */
    public boolean isBluetoothOff() throws BluetoothException {
        try {
            // The remote call returns 0 for off and 1 for on; any other value is an unknown
            // status, raised as error -2.
            int result = mStub.isBluetoothOn();
            switch (result) {
                case 0 :
                    return true;
                case 1 :
                    return false;
                default:
                    throw new BluetoothException("Coudln't determine the Bluetooth status: " +
                            result, BluetoothException.CANT_DETERMINE_BLUETOOTH_STATUS);
            }
        } catch (RemoteException e) {
            throw new BluetoothException ("Couldn't connect to the Bluetooth API Service",
                    BluetoothException.FAILED_CONNECTION_TO_API_SERVICE);
        }
    }

    /**
     * Dispose all the resources needed to keep connection with the Bluetooth Service Daemon
     * @throws BluetoothException If the device has problems
     */
    public void dispose() throws BluetoothException {
        try {
            // The binding is released even if the remote dispose fails.
            mStub.dispose();
        } catch (RemoteException e) {
            throw new BluetoothException ("Couldn't connect to the Bluetooth API Service",
                    BluetoothException.FAILED_CONNECTION_TO_API_SERVICE);
        } finally {
            mContext.unbindService(mServiceConnection);
        }
    }

    /**
     * Check if the preferred device has an open Bluetooth connection or not.
     * @return true if the preferred device has an open Bluetooth connection, false otherwise
     * @throws BluetoothException If the device has problems
     */
    public boolean isDeviceConnected() throws BluetoothException {
        // Needs Bluetooth on but not a preferred device, because answering false is a valid result
        // when nothing is connected.
        this.mandatoryChecks(false);
        try {
            return mStub.isDeviceConnected();
        } catch (RemoteException e) {
            throw new BluetoothException ("Couldn't connect to the Bluetooth API Service",
                    BluetoothException.FAILED_CONNECTION_TO_API_SERVICE);
        }
    }

    /**
     * Retrieves the mac address of the current preferred device if any
     *
     * @return the current preferred device address or null if any is connected
     *         or a selected device has not been set
     * @throws BluetoothException If the device has problems
     */
    public BluetoothDeviceAddress getCurrentConnectedDevice() throws BluetoothException {
        this.mandatoryChecks(false);
        try {
            String res = mStub.getCurrentConnectedDevice();
            // A null address from the service means no preferred device, and is returned as null
            // instead of being wrapped.
            return res == null? null : new BluetoothDeviceAddress(res);
        } catch (RemoteException e) {
            throw new BluetoothException ("Coudln't connect to the Bluetooth API Service",
                    BluetoothException.FAILED_CONNECTION_TO_API_SERVICE);
        }
    }

    /**
     * Retrieves the name of the current connected device
     *
     * @return the name of the current connected device
     * @throws BluetoothException If the device has problems
     */
    public String getCurrentConnectedDeviceName() throws BluetoothException {
        this.mandatoryChecks(false);
        try {
            // Makes two remote calls; the device can change between the address check and the name
            // request.
            String mac = mStub.getCurrentConnectedDevice();
            if (mac == null)
                throw new BluetoothException("There is no connected device",
                        BluetoothException.NO_CONNECTED_DEVICE);
            return mStub.getCurrentConnectedDeviceName();
        } catch (RemoteException e) {
            throw new BluetoothException ("Coudln't connect to the Bluetooth API Service",
                    BluetoothException.FAILED_CONNECTION_TO_API_SERVICE);
        }
    }

    /**
     * Open the Bluetooth settings.
     */
    public void openBluetoothSettings() {
        // The settings activity belongs to another package, so the component is named explicitly
        // by package and class.
        String BLUETOOTH_SETTINGS_PACKAGE = "it.kynetics.garvonix.iws";
        String BLUETOOTH_SETTINGS_CLASS = "it.kynetics.garvonix.iws.activities.BluetoothActivity";
        ComponentName cn = new ComponentName(
                BLUETOOTH_SETTINGS_PACKAGE, BLUETOOTH_SETTINGS_CLASS);
        Intent i = new Intent();
        i.setComponent(cn);
        // NEW_TASK is required because the stored context may not be an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }

    /**
     * Ask if the connected device have support for the input SPP profile.
     * @param SPP_UUID should be the SPP, this method accept also other profile
     *                 if available
     * @return true if the preferred device has support for the input profile
     * @throws BluetoothException If the device has problems
     */
    public boolean hasProfile(String SPP_UUID) throws BluetoothException {
        // Needs a preferred device, since the profile is looked up on the connected device.
        this.mandatoryChecks(true);
        try {
            return mStub.hasProfile(SPP_UUID);
        } catch (RemoteException e) {
            throw new BluetoothException("Couldn't connect to the Bluetooth API Service",
                    BluetoothException.FAILED_CONNECTION_TO_API_SERVICE);
        }
    }

    /**
     * Create a client serial port profile linked with the passed uuid.
     * @param SPP_UUID uuid of the target profile
     * @param callback if the new client is setup the service notify the connection session using
     *                 the callback
     * @return null if the requested profile is not available or if the profile is not a serial
     *         port profile
     * @throws BluetoothException If the device has problems
     */
    public BtProfileClient createRfcommSocketToServiceRecord
            (String SPP_UUID, SerialPortClientCallbacks callback) throws BluetoothException {
        this.mandatoryChecks(true);
        try {
            // A negative port means the profile is not available, and null is returned without an
            // error.
            int portNumber = mStub.getPort(SPP_UUID);
            if (portNumber < 0) {
                return null;
            }

            // Checked again after mandatoryChecks, because the device may disconnect between the
            // two remote calls.
            BluetoothDeviceAddress mac = this.getCurrentConnectedDevice();
            if(mac == null)
                throw new BluetoothException("No connected devices",
                        BluetoothException.NO_CONNECTED_DEVICE);
            // Replaces any earlier client; client callbacks then go only to the new one.
            mClient = new SerialPortProfileClient(mac, portNumber, callback, this);
            return mClient;
        } catch (RemoteException e) {
            throw new BluetoothException("Couldn't connect to the Bluetooth API Service",
                    BluetoothException.FAILED_CONNECTION_TO_API_SERVICE);
        }
    }

    /**
     * Create a server serial port profile linked with the passed uuid.
     * @param SPP_UUID uuid to link the server profile with.
     * @param serviceName needed to create a socket connection.
     * @param callbacks it will be used to notify the client connection request
     * @return a Bluetooth profile
     * @throws BluetoothException If the device has problems
     */
    public BtProfileServer listenUsingRfcommWithServiceRecord
            (String SPP_UUID, String serviceName, SerialPortServerCallbacks callbacks) throws
            BluetoothException {
        // Only checks that Bluetooth is on, because a server waits for incoming connections and
        // does not need a preferred device.
        this.mandatoryChecks(false);
        // Nothing remote happens here; the server starts listening only when accept is called on
        // it.
        mServer = new SerialPortProfileServer(SPP_UUID, serviceName, callbacks, this);
        return mServer;
    }

    /**
     * Start a socket accept on the passed profile UUID. Instantiate the server socket
     * and accept new connection requests.
     * @param profileUUID Profile UUID
     * @param serviceName needed to create a socket connection on the profile
     * @throws BluetoothException If the device has problems
     */
    protected void accept(String profileUUID, String serviceName)throws BluetoothException {
        this.mandatoryChecks(false);
        try {
            // The callback is registered before starting, so no connection event is lost; it stays
            // registered even if startServer fails.
            mStub.registerServerCallback(profileUUID, mServerCallback);
            int status = mStub.startServer(profileUUID, serviceName);
            // Status 0 means the server started; any other status is passed on as the exception
            // code.
            if (status == 0) {
                return;
            } else {
                throw new BluetoothException("Can not start server. Error " + status, status);
            }
        } catch (RemoteException e) {
            throw new BluetoothException("Couldn't connect to the Bluetooth API Service",
                    BluetoothException.FAILED_CONNECTION_TO_API_SERVICE);
        }
    }

    /**
     * Close a the server connection previously opened
     * @param server The server profile to close
     * @throws BluetoothException If the device has problems
     */
    protected void close(SerialPortProfileServer server) throws BluetoothException{
        // Does not call mandatoryChecks, so a server can be closed even while Bluetooth is off.
        try {
            // Unregisters first; if this fails, stopServer is never called.
            mStub.unregisterServerCallback(server.getUuid(), mServerCallback);
        } catch (RemoteException e1) {
            throw new BluetoothException("Couldn't connect to the Bluetooth API Service",
                    BluetoothException.FAILED_CONNECTION_TO_API_SERVICE);
        }
        int status;
        try {
            status = mStub.stopServer(server.getUuid());
        } catch (RemoteException e) {
            throw new BluetoothException("Couldn't connect to the Bluetooth API Service",
                    BluetoothException.FAILED_CONNECTION_TO_API_SERVICE);
        }
        if (status != 0)
            throw new BluetoothException("Couldn't stop server: " + status, status);
    }

    /**
     * Actually implements the connect method of SerialProfileClient
     * @param deviceAddress of the target device
     * @param serverPortNumber of the target Service
     * @throws BluetoothException If the device has problems
     */
    protected void connect(BluetoothDeviceAddress deviceAddress, int serverPortNumber)throws
            BluetoothException {
        this.mandatoryChecks(true);
        // Returns error -6 when the address has no string form, before any remote call is made.
        if(deviceAddress.toString() == null)
            throw new BluetoothException("Malformed MAC address",
                    BluetoothException.MALFORMED_MAC_ADDRESS);
        try {
            int result = mStub.connect(deviceAddress.toString(), serverPortNumber);
            // The client callback is registered only after a connection succeeds, so a failed
            // connect leaves nothing registered.
            if(result != 0)
                throw new BluetoothException("Connection failed with error code: " + result, result);
            mStub.registerClientCallback(deviceAddress.toString(),
                    serverPortNumber, mClientCallback);

        } catch (RemoteException e) {
            throw new BluetoothException("Couldn't connect to the Bluetooth API Service",
                    BluetoothException.FAILED_CONNECTION_TO_API_SERVICE);
        }
    }

    /**
     * Actually implements the disconnect method of SerialProfileClient
     * @param deviceAddress of the target device
     * @param serverPortNumber of the target Service
     * @param force if true the connection is closed also if not all the requested read/write
     *              operations are completed
     * @throws BluetoothException If the device has problems
     */
    protected void disconnectFromServer(
            BluetoothDeviceAddress deviceAddress, int serverPortNumber, boolean force) throws
            BluetoothException {
        this.mandatoryChecks(true);
        try {
            int result = mStub.disconnectFromServer(deviceAddress.toString(),
                    serverPortNumber, force);
            // On failure the method throws before unregistering, so the client callback stays
            // registered.
            if(result != 0)
                throw new BluetoothException("Disconnection failed with error code: "
                        + result, result);
            mStub.unregisterClientCallback(deviceAddress.toString(),
                    serverPortNumber, mClientCallback);
        } catch (RemoteException e) {
            throw new BluetoothException("Couldn't connect to the Bluetooth API Service",
                    BluetoothException.FAILED_CONNECTION_TO_API_SERVICE);
        }
    }

    /**
     * Actually implementation of SerialProfileServer disconnect method
     * @param profileUUID a valid profile uuid
     * @param force if true the connection is closed also if not all the requested read/write
     *              operations are completed
     * @throws BluetoothException If the device has problems
     */
    protected void disconnectFromClient(String profileUUID, boolean force)throws BluetoothException {
        this.mandatoryChecks(false);
        try {
            int result = mStub.disconnectFromClient(profileUUID, force);
            if(result != 0)
                throw new BluetoothException("Disconnection failed with error code: "
                        + result, result);
        } catch (RemoteException e) {
            throw new BluetoothException("Couldn't connect to the Bluetooth API Service",
                    BluetoothException.FAILED_CONNECTION_TO_API_SERVICE);
        }
    }

    /**
     * Implementation of SerialPortClient read method
     * @param deviceAddress of the target device
     * @param serverPortNumber of the target Service
     * @param dataBuffer that will store the data
     * @param offset of the read operation
     * @param dataLength is the maximum number of byte that can be read
     * @param readTimeout maximum time in seconds to wait the requested data following the attempt
     *                    to read. If is equal to 0 no timeout is set.
     * @return the exact number of byte stored in the buffer
     * @throws BluetoothException If the device has problems
     */
    protected int readFromAServer(BluetoothDeviceAddress deviceAddress, int serverPortNumber,
                                  byte[] dataBuffer, int offset, int dataLength, int readTimeout)
            throws BluetoothException{
        this.mandatoryChecks(true);
        try {
            int resultOrError = mStub.readFromAServerWithOffset(
                    deviceAddress.toString(), serverPortNumber, dataBuffer,
                    offset, dataLength, readTimeout);
            // A negative result is an error code from the service, raised with the same code; 0 or
            // more is the number of bytes read.
            if(resultOrError < 0)
                throw new BluetoothException("Read failed with error: "
                        + resultOrError, resultOrError);
            return resultOrError;
        } catch (RemoteException e) {
            throw new BluetoothException("Couldn't connect to the Bluetooth API Service",
                    BluetoothException.FAILED_CONNECTION_TO_API_SERVICE);
        }
    }

    /**
     * SerialPortClient
     * @param deviceAddress the current valid device MAC address
     * @param serverPortNumber the current valid device server PortNumber
     * @param dataBuffer the buffer to fill
     * @param readTimeout maximum time in seconds to wait the requested data following the attempt
     *                    to read. If is equal to 0 no timeout is set.
     * @return the exact number of bytes read
     * @throws BluetoothException If the device has problems
     */
    protected int readFromAServer(BluetoothDeviceAddress deviceAddress, int serverPortNumber,
                                  byte[] dataBuffer, int readTimeout) throws BluetoothException {
        this.mandatoryChecks(true);
        try {
            int resultOrError = mStub.readFromAServer(deviceAddress.toString(),
                    serverPortNumber, dataBuffer, readTimeout);
            // Same convention as the offset version: negative is an error code, otherwise the byte
            // count.
            if(resultOrError < 0)
                throw new BluetoothException("Read failed with error: "
                        + resultOrError, resultOrError);
            return resultOrError;
        } catch (RemoteException e) {
            throw new BluetoothException("Couldn't connect to the Bluetooth API Service",
                    BluetoothException.FAILED_CONNECTION_TO_API_SERVICE);
        }
    }

    /**
     * Implementation of SerialPortServer read method
     * @param profileUUID the target profile UUID
     * @param dataBuffer that will store the data
     * @param offset of the read operation
     * @param dataLength is the maximum number of byte that can be read
     * @param readTimeout maximum time in seconds to wait the requested data following the attempt
     *                    to read. If is equal to 0 no timeout is set.
     * @return the exact number of byte stored in the buffer
     * @throws BluetoothException If the device has problems
     */
    protected int readFromAClient(String profileUUID, byte[] dataBuffer, int offset, int dataLength,
                                  int readTimeout) throws BluetoothException {
        this.mandatoryChecks(false);
        try {
            int resultOrError = mStub.readFromAClientWithOffset(profileUUID,
                    dataBuffer, offset, dataLength, readTimeout);
            // A negative result is passed on as the exception code; otherwise it is the byte
            // count.
            if(resultOrError < 0)
                throw new BluetoothException("Read failed with error: "
                        + resultOrError, resultOrError);
            return resultOrError;
        } catch (RemoteException e) {
            throw new BluetoothException("Couldn't connect to the Bluetooth API Service",
                    BluetoothException.FAILED_CONNECTION_TO_API_SERVICE);
        }
    }

    /**
     * SerialPortServer
     * @param profileUUID the current valid profile UUID
     * @param dataBuffer the buffer to fill
     * @param readTimeout maximum time in seconds to wait the requested data following the attempt
     *                    to read. If is equal to 0 no timeout is set.
     * @return the exact number of bytes read
     * @throws BluetoothException If the device has problems
     */
    protected int readFromAClient(String profileUUID, byte[] dataBuffer, int readTimeout)
            throws BluetoothException{
        this.mandatoryChecks(false);
        try {
            int resultOrError = mStub.readFromAClient(profileUUID,
                    dataBuffer, readTimeout);
            // Negative results become exceptions with the same code.
            if(resultOrError < 0)
                throw new BluetoothException("Read failed with error: "
                        + resultOrError, resultOrError);
            return resultOrError;
        } catch (RemoteException e) {
            throw new BluetoothException("Couldn't connect to the Bluetooth API Service",
                    BluetoothException.FAILED_CONNECTION_TO_API_SERVICE);
        }
    }

    /**
     * Implementation of SerialPortClient writeToAServer
     * @param deviceAddress the target address
     * @param serverPortNumber the target portNumber
     * @param dataBuffer the data to write
     * @param offset of the write operation
     * @param dataLength is the maximum number byte that can be written
     * @param writeTimeout  maximum time in seconds to wait the requested data following the
     *                      attempt to read. If is equal to 0 no timeout is set.
     * @return the number of byte written
     * @throws BluetoothException If the device has problems
     */
    protected int writeToAServer(BluetoothDeviceAddress deviceAddress, int serverPortNumber,
                                 byte[] dataBuffer, int offset, int dataLength, int writeTimeout)
            throws BluetoothException {
        this.mandatoryChecks(true);
        try {
            int resultOrError = mStub.writeToAServerWithOffset(deviceAddress.toString(),
                    serverPortNumber, dataBuffer, offset, dataLength, writeTimeout);
            // A negative result is an error code; a non-negative one is the number of bytes
            // written, which can be less than dataLength.
            if(resultOrError < 0)
                throw new BluetoothException("Write failed with error: "
                        + resultOrError, resultOrError);
            return resultOrError;
        } catch (RemoteException e) {
            throw new BluetoothException("Couldn't connect to the Bluetooth API Service",
                    BluetoothException.FAILED_CONNECTION_TO_API_SERVICE);
        }
    }

    /**
     * Implementation of SerialPortClient writeToAserver
     * @param deviceAddress the target address
     * @param serverPortNumber the target portNumer
     * @param dataBuffer the data to write
     * @param writeTimeout maximum time in seconds to wait the requested data following the
     *                     attempt to read. If is equal to 0 no timeout is set.
     * @return the number of bytes written
     * @throws BluetoothException If the device has problems
     */
    protected int writeToAServer(BluetoothDeviceAddress deviceAddress, int serverPortNumber,
                                 byte[] dataBuffer, int writeTimeout)
            throws BluetoothException {
        this.mandatoryChecks(true);
        try {
            int resultOrError = mStub.writeToAServer(
                    deviceAddress.toString(), serverPortNumber, dataBuffer, writeTimeout);
            // Negative results become exceptions with the same code.
            if(resultOrError < 0)
                throw new BluetoothException("Write failed with error: "
                        + resultOrError, resultOrError);
            return resultOrError;
        } catch (RemoteException e) {
            throw new BluetoothException("Couldn't connect to the Bluetooth API Service",
                    BluetoothException.FAILED_CONNECTION_TO_API_SERVICE);
        }
    }

    /**
     * Implementation of SerialPortServer writeToAClient
     * @param profileUUID the target UUID
     * @param dataBuffer the data to write
     * @param writeTimeout maximum time in seconds to wait the requested data following the
     *                     attempt to read. If is equal to 0 no timeout is set.
     * @return the number of bytes written
     * @throws BluetoothException If the device has problems
     */
    protected int writeToAClient(String profileUUID,
                                 byte[] dataBuffer, int writeTimeout) throws BluetoothException {
        this.mandatoryChecks(false);
        try {
            int resultOrError = mStub.writeToAClient(
                    profileUUID, dataBuffer, writeTimeout);
            // Negative results become exceptions with the same code.
            if(resultOrError < 0)
                throw new BluetoothException("Write failed with error: "
                        + resultOrError, resultOrError);
            return resultOrError;
        } catch (RemoteException e) {
            throw new BluetoothException("Couldn't connect to the Bluetooth API Service",
                    BluetoothException.FAILED_CONNECTION_TO_API_SERVICE);
        }
    }

    /**
     * Implementation of SerialPortServer writeToAClient
     * @param profileUUID the target UUID
     * @param dataBuffer the data to write
     * @param offset of the write operation
     * @param dataLength is the maximum number byte that can be written
     * @param writeTimeout  maximum time in seconds to wait the requested data following the
     *                      attempt to read. If is equal to 0 no timeout is set.
     * @return the number of bytes written
     * @throws BluetoothException If the device has problems
     */
    protected int writeToAClient(String profileUUID, byte[] dataBuffer, int offset,
                                 int dataLength, int writeTimeout) throws BluetoothException {
        this.mandatoryChecks(false);
        try {
            int resultOrError = mStub.writeToAClientWithOffset(
                    profileUUID, dataBuffer, offset, dataLength, writeTimeout);
            // Negative results become exceptions with the same code.
            if(resultOrError < 0)
                throw new BluetoothException("Write failed with error: "
                        + resultOrError, resultOrError);
            return resultOrError;
        } catch (RemoteException e) {
            throw new BluetoothException("Couldn't connect to the Bluetooth API Service",
                    BluetoothException.FAILED_CONNECTION_TO_API_SERVICE);
        }
    }

    /**
     * The mandatory checks are needed by each method that require possess of
     * a connection to a preferred device
     * @throws BluetoothException If there are errors
     */
    public void mandatoryChecks(boolean checkPreferredDevice) throws BluetoothException {
        // RemoteException during this check is raised as -1, and an unknown status as -2.
        if (isBluetoothOff()) {
            throw new BluetoothException("Bluetooth is off", BluetoothException.BLUETOOTH_OFF);
        }

        // Error -4 is the same code used elsewhere when there is no connected device.
        if (checkPreferredDevice && getCurrentConnectedDevice() == null) {
            throw new BluetoothException("No preferred device",
                    BluetoothException.NO_CONNECTED_DEVICE);
        }
    }
}

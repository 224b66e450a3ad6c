package it.garvonix.bluetooth.api.adapters;

import it.garvonix.bluetooth.api.exception.BluetoothException;
import it.garvonix.bluetooth.api.interfaces.BtProfileServer;
import it.garvonix.bluetooth.api.interfaces.SerialPortServerCallbacks;

/**
 * Implementation of the BluetoothProfileServer
 */
public class SerialPortProfileServer implements BtProfileServer {
    /**
     * Identifies the server to the service for start, stop, disconnect and all reads and writes.
     */
    private final String mUuid;
    private final String mName;
    private final BtAdapter mBtAdapter;
    private final SerialPortServerCallbacks mCallback;

    /**
     * Created only by BtAdapter.listenUsingRfcommWithServiceRecord, which also makes it the
     * adapter's current server.
     */
    protected SerialPortProfileServer
            (String uuid, String name, SerialPortServerCallbacks callback, BtAdapter adapter) {
        mBtAdapter = adapter;
        mName = name;
        mUuid = uuid;
        mCallback = callback;
    }

    /**
     * To start a socket accepting connection and to link it with the passed uuid.
     * @throws BluetoothException If the device has problems or an already used uuid is passed.
     */
    @Override
    public void accept() throws BluetoothException {
        // Registers the adapter's server callback, then starts the server; a non-zero start status
        // is raised as the exception code.
        mBtAdapter.accept(mUuid, mName);
    }

    /**
     * Closes a server connection previously open
     * @throws BluetoothException If the device has problems
     */
    @Override
    public void close() throws BluetoothException {
        // Unregisters the callback and then stops the server; works without the Bluetooth-on check
        // used elsewhere.
        mBtAdapter.close(this);
    }

    /**
     * @param force if true the connection is closed also if not all the requested read/write
     *              operations are completed
     * @throws BluetoothException If the device has problems
     */
    @Override
    public void disconnect(boolean force) throws BluetoothException {
        // Ends the client session, but the server stays registered; use close to stop listening.
        mBtAdapter.disconnectFromClient(mUuid, force);
    }

    /**
     * @param dataBuffer that will store the data
     * @param offset of the read operation
     * @param dataLength is the maximum number of byte that can be read
     * @param readTimeout maximum time in seconds to wait the requested data following the attempt
     *                    to read. If is equal to 0 no timeout is set.
     * @return the exact number of byte stored in the buffer
     * @throws BluetoothException If the device has problems
     */
    @Override
    public int read(byte[] dataBuffer, int offset, int dataLength, int readTimeout) throws
            BluetoothException {
        // The BtAdapter read checks only that Bluetooth is on: a server needs no preferred device.
        return mBtAdapter.readFromAClient(mUuid, dataBuffer, offset, dataLength, readTimeout);
    }

    /**
     * @param dataBuffer the buffer to fill
     * @param readTimeout maximum time in seconds to wait the requested data following the attempt
     *                    to read. If is equal to 0 no timeout is set.
     * @return the exact number of bytes read
     * @throws BluetoothException If the device has problems
     */
    @Override
    public int read(byte[] dataBuffer, int readTimeout) throws BluetoothException {
        return mBtAdapter.readFromAClient(mUuid, dataBuffer, readTimeout);
    }

    /**
     * Read by BtAdapter to forward connected, data received and disconnected events.
     */
    public SerialPortServerCallbacks getServerCallback() {
        return mCallback;
    }

    /**
     * Used by BtAdapter.close to unregister the callback and stop the server under this UUID.
     */
    public String getUuid() {
        return mUuid;
    }

    /**
     * @param dataBuffer the data to write
     * @param offset of the write operation
     * @param dataLength is the maximum number byte that can be written
     * @param writeTimeout  maximum time in seconds to wait the requested data following the
     *                      attempt to read. If is equal to 0 no timeout is set.
     * @return the number of bytes written
     * @throws BluetoothException If the device has problems
     */
    @Override
    public  int write(byte[] dataBuffer, int offset, int dataLength,
                                    int writeTimeout) throws BluetoothException {
        // A negative result from the service is raised as an exception; a non-negative one is the
        // number of bytes written.
        return mBtAdapter.writeToAClient(mUuid, dataBuffer, offset, dataLength, writeTimeout);
    }

    /**
     * @param dataBuffer the data to write
     * @param writeTimeout maximum time in seconds to wait the requested data following the
     *                     attempt to read. If is equal to 0 no timeout is set.
     * @return the number of bytes written
     * @throws BluetoothException If the device has problems
     */
    @Override
    public int write(byte[] dataBuffer, int writeTimeout) throws BluetoothException {
        return mBtAdapter.writeToAClient(mUuid, dataBuffer, writeTimeout);
    }
}

package it.garvonix.bluetooth.api.adapters;

import it.garvonix.bluetooth.api.exception.BluetoothException;
import it.garvonix.bluetooth.api.interfaces.BtProfileClient;
import it.garvonix.bluetooth.api.interfaces.SerialPortClientCallbacks;

/**
 * BluetoothProfileClient implementation
 */
public class SerialPortProfileClient implements BtProfileClient {
    /**
     * Port returned by the service for the requested UUID; always 0 or more, because negative
     * ports make the factory return null.
     */
    private final int mPort;
    private final BluetoothDeviceAddress mAddress;
    private final BtAdapter mBtAdapter;
    private final SerialPortClientCallbacks mCallback;

    /**
     * Created only by BtAdapter.createRfcommSocketToServiceRecord, which also stores the new
     * client as the adapter's current client.
     */
    protected SerialPortProfileClient
            (BluetoothDeviceAddress address, int port, SerialPortClientCallbacks callback,
             BtAdapter adapter) {
        mBtAdapter = adapter;
        mAddress = address;
        mPort = port;
        mCallback = callback;
    }
    /**
     * Attempt to connect to a remote device
     * @throws BluetoothException If the device has problems
     */
    @Override
    public void connect() throws BluetoothException {
        // Checks Bluetooth and the preferred device, then registers client callbacks only if the
        // connection succeeds.
        mBtAdapter.connect(mAddress, mPort);
    }

    /**
     * Closes a communication on an active connection
     * @param force if true the connection is closed also if not all the requested read/write
     *              operations are completed
     * @throws BluetoothException If the device has problems
     */
    @Override
    public void close(boolean force) throws BluetoothException {
        // Also unregisters the client callback, but only when the disconnect succeeds.
        mBtAdapter.disconnectFromServer(mAddress, mPort, force);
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
        // Needs a connected preferred device; a negative result from the service is raised as an
        // exception instead of being returned.
        return mBtAdapter.readFromAServer(mAddress, mPort, dataBuffer, offset, dataLength,
                readTimeout);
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
        return mBtAdapter.readFromAServer(mAddress, mPort, dataBuffer, readTimeout);
    }

    /**
     * @param dataBuffer the data to write
     * @param offset of the write operation
     * @param dataLength is the maximum number byte that can be written
     * @param writeTimeout  maximum time in seconds to wait the requested data following the
     *                      attempt to read. If is equal to 0 no timeout is set.
     * @return the number of byte written
     * @throws BluetoothException If the device has problems
     */
    @Override
    public int write(byte[] dataBuffer, int offset, int dataLength,
                                 int writeTimeout) throws BluetoothException {
        return mBtAdapter.writeToAServer(mAddress, mPort, dataBuffer, offset,
                dataLength, writeTimeout);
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
        return mBtAdapter.writeToAServer(mAddress, mPort, dataBuffer, writeTimeout);
    }

    /**
     * Read by BtAdapter to forward disconnect and data events from the service.
     */
    public  SerialPortClientCallbacks getCallback() {
        return mCallback;
    }
}

package it.garvonix.bluetooth.api.aidl;

import it.garvonix.bluetooth.api.aidl.ClientCallbackInterface;
import it.garvonix.bluetooth.api.aidl.ServerCallbackInterface;

/**
 * The interface of the Bluetooth Service Daemon, bound by BtAdapter.
 */
interface BASInterface {
    int isBluetoothOn();
    void dispose();
    boolean isDeviceConnected();
    String getCurrentConnectedDevice();
    String getCurrentConnectedDeviceName();
    boolean hasProfile(String uuid);
    int getPort(String uuid);

    void registerServerCallback(String uuid, ServerCallbackInterface callback);
    void unregisterServerCallback(String uuid, ServerCallbackInterface callback);
    int startServer(String uuid, String serviceName);
    int stopServer(String uuid);
    int disconnectFromClient(String uuid, boolean force);

    int connect(String address, int port);
    int disconnectFromServer(String address, int port, boolean force);
    void registerClientCallback(String address, int port, ClientCallbackInterface callback);
    void unregisterClientCallback(String address, int port, ClientCallbackInterface callback);

    int readFromAServer(String address, int port, inout byte[] buffer, int timeout);
    int readFromAServerWithOffset(String address, int port, inout byte[] buffer, int offset,
            int length, int timeout);
    int writeToAServer(String address, int port, in byte[] buffer, int timeout);
    int writeToAServerWithOffset(String address, int port, in byte[] buffer, int offset,
            int length, int timeout);

    int readFromAClient(String uuid, inout byte[] buffer, int timeout);
    int readFromAClientWithOffset(String uuid, inout byte[] buffer, int offset, int length,
            int timeout);
    int writeToAClient(String uuid, in byte[] buffer, int timeout);
    int writeToAClientWithOffset(String uuid, in byte[] buffer, int offset, int length,
            int timeout);
}

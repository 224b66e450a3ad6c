package it.garvonix.bluetooth.api.aidl;

/**
 * Events of a serial port server, sent by the Bluetooth Service Daemon.
 */
interface ServerCallbackInterface {
    void connected(String address);
    void dataReceived(int dataLength);
    void disconnected();
}

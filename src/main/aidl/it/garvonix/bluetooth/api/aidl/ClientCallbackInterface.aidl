package it.garvonix.bluetooth.api.aidl;

/**
 * Events of a serial port client, sent by the Bluetooth Service Daemon.
 */
interface ClientCallbackInterface {
    void disconnected();
    void dataReceived(int dataLength);
}

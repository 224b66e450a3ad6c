package it.garvonix.bluetooth.api.interfaces;

import it.garvonix.bluetooth.api.exception.BluetoothException;

/**
 * An interface representing the abstract layer for a Bluetooth server
 */
public interface BtProfileServer {

  /**
   * Listens to and accepts an incoming connection
   *
   * @throws BluetoothException When something goes wrong accepting the connection from a remote
   *                            device
   */
  void accept() throws BluetoothException;

  /**
   * Disconnects an already established connection
   *
   * @param force Whether the connection has to be closed forcibly
   * @throws BluetoothException When something goes wrong closing the client socket connected with
   *                            a remote device
   */
  void disconnect(boolean force) throws BluetoothException;

  /**
   * Closes the server and in general all of its connections
   *
   * @throws BluetoothException When something goes wrong closing the server socket
   */
  void close() throws BluetoothException;

  /**
   * Reads from Bluetooth socket
   *
   * @param buffer The buffer to read on
   * @param size   The size to read from the connection
   * @return The number of read bytes
   * @throws BluetoothException If anything goes wrong reading from the connection
   */
  int read(byte[] buffer, int size) throws BluetoothException;

  /**
   * Reads from Bluetooth socket
   *
   * @param buffer               The buffer to read on
   * @param offset               The offset of the intermediate buffer used to read data from by
   *                             socket
   * @param size                 The number of bytes to read
   * @param timeoutForSingleRead A timeout to be applied between single socket buffer reads
   * @return The number of read bytes
   * @throws BluetoothException If anything goes wrong reading from the connection
   */
  int read(byte[] buffer, int offset, int size, int timeoutForSingleRead)
          throws BluetoothException;

  /**
   * Writes on a Bluetooth socket
   *
   * @param buffer The buffer to write from
   * @param size   The size to write on the connection
   * @return The number of written bytes
   * @throws BluetoothException If anything goes wrong writing in the connection
   */
  int write(byte[] buffer, int size) throws BluetoothException;

  /**
   * Writes on a Bluetooth socket
   *
   * @param buffer               The buffer to write from
   * @param offset               The offset of the intermediate buffer used to write data to
   *                             socket
   * @param bytesToBeRead        The number of bytes to write
   * @param timeoutForSingleRead A timeout to be applied between single socket buffer writes
   * @return The number of written bytes
   * @throws BluetoothException If anything goes wrong writing in the connection
   */
  int write(byte[] buffer, int offset, int bytesToBeRead, int timeoutForSingleRead)
          throws BluetoothException;

}

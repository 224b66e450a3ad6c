package it.garvonix.bluetooth.api.interfaces;

import it.garvonix.bluetooth.api.exception.BluetoothException;

/**
 * An interface representing the abstract layer for a Bluetooth client
 */
public interface BtProfileClient {

  /**
   * Connects to the remote device with which the adapter has been opened.
   *
   * @throws BluetoothException If anything goes wrong establishing a connection
   */
  void connect() throws BluetoothException;

  /**
   * Closes current Bluetooth connection
   *
   * @param force Whether the connection has to be closed forcibly
   * @throws BluetoothException If anything goes wrong closing the connection
   */
  void close(boolean force) throws BluetoothException;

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
   * @param destinationBuffer    The buffer to read data to
   * @param offset               The offset of the intermediate buffer used to read data from
   *                             socket
   * @param size                 The size to be read
   * @param timeoutForSingleRead A timeout to be applied between single socket buffer reads
   * @return The number of read bytes
   * @throws BluetoothException If anything goes wrong reading from the connection
   */
  int read(byte[] destinationBuffer, int offset, int size, int timeoutForSingleRead)
          throws BluetoothException;

  /**
   * Writes on a Bluetooth socket
   *
   * @param buffer A buffer to write onto the socket
   * @param size   The size to be written
   * @return The number of written bytes
   * @throws BluetoothException If anything goes wrong writing in the connection
   */
  int write(byte[] buffer, int size) throws BluetoothException;

  /**
   * Writes on a Bluetooth socket
   *
   * @param sourceBuffer         The buffer to write data from
   * @param offset               The offset of the intermediate buffer used to write data to
   *                             socket
   * @param size                 The size to be written
   * @param timeoutForSingleRead A timeout to be applied between single socket buffer writes
   * @return The number of written bytes
   * @throws BluetoothException If anything goes wrong writing in the connection
   */
  int write(byte[] sourceBuffer, int offset, int size, int timeoutForSingleRead)
          throws BluetoothException;

}

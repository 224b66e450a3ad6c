package it.garvonix.bluetooth.api.interfaces;

/**
 * An interface defining connected, data received and disconnected callbacks for different
 * RFComm implementations
 * <p/>
 * <p/>
 * <pre>
 *   public class BtAdapter implements SerialPortServerCallbacks {
 *
 *     public BtAdapter() {
 *
 *     }
 *
 *     @Override
 *     public void onDataReceived(int receivedData) {
 *         Log.d(TAG, "The serial port receieved data: " + receivedData);
 *     }
 *
 *     @Override
 *     public void onClientConnected(String macAddress) {
 *         Log.d(TAG, "The serial port is connected to the device with macAddress " + macAddress);
 *     }
 *
 *     @Override
 *     public void onClientDisconnected() {
 *         Log.d(TAG, "The serial port connected device has disconnected");
 *     }
 *
 *   }
 * </pre>
 * <br/>
 */
public interface SerialPortServerCallbacks {

  /**
   * Invoked when the serial port receives data from a remote device
   *
   * @param receivedData The data received by the serial port
   */
  void onDataReceived(int receivedData);

  /**
   * Invoked when the serial port connected device disconnects
   */
  void onClientDisconnected();

  /**
   * Invoked when the serial port is connected to a remote device
   *
   * @param macAddress The MAC address of the device that connected
   */
  void onClientConnected(String macAddress);

}

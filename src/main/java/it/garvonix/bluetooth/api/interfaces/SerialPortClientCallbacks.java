package it.garvonix.bluetooth.api.interfaces;

/**
 * An interface defining both data received callback and disconnected callback for different
 * RFComm implementations
 * <p/>
 * <p/>
 * <pre>
 *   public class BtAdapter implements SerialPortClientCallbacks {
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
 *     public void onDisconnected() {
 *         Log.d(TAG, "The serial port connected device has disconnected");
 *     }
 *
 *   }
 * </pre>
 * <br/>
 */
public interface SerialPortClientCallbacks {

  /**
   * Invoked when the serial port receives data from a remote device
   *
   * @param receivedData The data received by the serial port
   */
  void onDataReceived(int receivedData);

  /**
   * Invoked when the serial port connected device disconnects
   */
  void onDisconnected();

}

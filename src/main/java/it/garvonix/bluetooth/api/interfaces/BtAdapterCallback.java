package it.garvonix.bluetooth.api.interfaces;

import it.garvonix.bluetooth.api.adapters.BtAdapter;

/**
 * An interface that provides a callback for when the connection with API service is done.
 */
public interface BtAdapterCallback {

  /**
   * Provides a successful callback for connecting to Bluetooth API using a {@link BtAdapter}
   *
   * @param adapter The {@link BtAdapter} that has just correctly bound with API service
   */
  void onConnectionSuccesfull(BtAdapter adapter);

}

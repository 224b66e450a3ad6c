package it.garvonix.bluetooth.api.constants;

/**
 * Contains constants that are referred inside the library or to be used by other applications.
 * Please use it only as a container for constant values
 */
public class Constants {

          /**
           * The private constructor keeps this holder from being instantiated; every member is a
           * static constant, so the class is only ever read through its name, and adding instance
           * state would go against that.
           */
          private Constants() {
            // Constants and only constants in this class: no one should be calling this constructor
          }

          /**
           * Use this value to make {@link BtAdapter} wait for a remote device forever. Remember
           * that it does not make any sense putting this value while in event based method like
           * those with callback in {@link BtAdapter}
           */
          public static final int TIMEOUT_INFINITE = Integer.MAX_VALUE;

          /**
           * Use this value to wait for 1 second to make {@link BtAdapter} wait for a remote device
           */
          public static final int TIMEOUT_ONE_SECOND = 1;

          /**
           * The standard UUID of the Bluetooth Serial Port Profile
           */
          public static final String SERIAL_PORT_UUID = "00001101-0000-1000-8000-00805F9B34FB";

}

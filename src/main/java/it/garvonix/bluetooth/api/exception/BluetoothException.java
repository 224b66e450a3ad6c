package it.garvonix.bluetooth.api.exception;

/**
 * Exception specific to the Bluetooth API, used to report errors together with an error code
 */
public class BluetoothException extends Exception {

        /**
         * Error code for when there cannot be a connection with API service
         */
        public static final int FAILED_CONNECTION_TO_API_SERVICE = -1;

        /**
         * Error code for when the Bluetooth status cannot be determined
         */
        public static final int CANT_DETERMINE_BLUETOOTH_STATUS = -2;

        /**
         * Error code for when Bluetooth is off in the current device
         */
        public static final int BLUETOOTH_OFF = -3;

        /**
         * Error code for when there is no connected device
         */
        public static final int NO_CONNECTED_DEVICE = -4;

        /**
         * Error code for when there is no remote profile with the given UUID
         */
        public static final int NO_REMOTE_PROFILE_WITH_GIVEN_UUID = -5;

        /**
         * Error code for when user provides a malformed address
         */
        public static final int MALFORMED_MAC_ADDRESS = -6;

        /**
         * Error code for when user try to perform an operation with a serial port while it is not
         * initialized
         */
        public static final int SERIAL_PORT_NOT_INITIALIZED = -10072;

        /**
         * Error code for when a serial port is in an invalid connection state for the requested
         * operation
         */
        public static final int INVALID_CONNECTION_STATE = -10073;

        /**
         * Error code for when a serial port client is not able to connect to a remote serial port
         */
        public static final int UNABLE_TO_CONNECT_REMOTE_SERIAL_PORT = -10075;

        /**
         * Error code for serial port connection refused
         */
        public static final int REMOTE_SERIAL_PORT_CONNECTION_REFUSED = -10076;

        /**
         * Error code for when there is already a close operation in progress
         */
        public static final int SERIAL_PORT_CLOSE_IN_PROGRESS = -10077;

        /**
         * Error code for when there is already a read operation in progress
         */
        public static final int SERIAL_PORT_READ_IN_PROGRESS = -10078;

        /**
         * Error code for when there is already a write operation in progress
         */
        public static final int SERIAL_PORT_WRITE_IN_PROGRESS = -10079;

        /**
         * Error code for when the serial port is still connected
         */
        public static final int SERIAL_PORT_IS_STILL_CONNECTED = -10083;

        /**
         * Error code for when the client has reached the maximum number of connection retries
         */
        public static final int SERIAL_PORT_CONNECTION_RETRIES_EXCEEDED = -10084;

        /**
         * Error code for when the serial port is not available
         */
        public static final int SERIAL_PORT_IS_NOT_AVAILABLE = -10091;

        /**
         * Fixed version identifier for Java serialization; keep it unchanged while the serialized
         * fields stay compatible, since a different value makes previously serialized instances
         * fail to deserialize.
         */
        private static final long serialVersionUID = 2298903601953227042L;

        /**
         * The error code related to this {@link BluetoothException}
         */
        private final int mErrorCode;

        /**
         * Creates a new {@link BluetoothException}
         *
         * @param message   The description of the error that happened
         * @param errorCode One of the error codes related to {@link BluetoothException}
         */
        public BluetoothException(String message, int errorCode) {
          // The message and the code are separate: callers should branch on the code returned by
          // getErrorCode, not parse the message, which may be null since it is passed through
          // unchecked.
          super(message);
          // The code is stored as given with no check against the declared constants, so any
          // integer, including zero or a positive value, can reach callers. The codes from -1 to
          // -6 cover service and adapter state, while those from -10072 onward cover the serial
          // port.
          mErrorCode = errorCode;
        }

        /**
         * Returns an integer which is one of the error codes related to {@link BluetoothException}
         *
         * @return An integer which is one of the error codes related to {@link BluetoothException}
         */
        public int getErrorCode() {
          // Stays fixed for the whole life of the exception because the field is final and set
          // only in the constructor.
          return mErrorCode;
        }
}

package it.garvonix.bluetooth.api.adapters;

/**
 * The MAC address of a Bluetooth device
 */
public class BluetoothDeviceAddress {
    /**
     * Six pairs of hexadecimal digits joined by ':'
     */
    private static final String MAC_ADDRESS_PATTERN = "([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}";
    private final String mAddress;

    /**
     * Creates a new {@link BluetoothDeviceAddress}
     * @param address The MAC address of the device
     */
    public BluetoothDeviceAddress(String address) {
        mAddress = address;
    }

    /**
     * @return the MAC address, or null if it is malformed
     */
    @Override
    public String toString() {
        // The whole string must match, so "00:11:22:33:44" gives null; a null address throws
        // NullPointerException.
        return mAddress.matches(MAC_ADDRESS_PATTERN) ? mAddress : null;
    }
}

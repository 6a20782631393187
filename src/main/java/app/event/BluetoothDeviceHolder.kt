/*
 * Wraps a single Android BluetoothDevice in a read-only property set at construction.
 */
package app.event

import android.bluetooth.BluetoothDevice

class BluetoothDeviceHolder(val device: BluetoothDevice)

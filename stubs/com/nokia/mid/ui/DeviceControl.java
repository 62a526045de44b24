// Stand-in for the Nokia UI API's DeviceControl, which no registry serves:
// the phone's vibrator, which this machine does not have; it does nothing.
package com.nokia.mid.ui;

public class DeviceControl {
    public static void startVibra(int frequency, long duration) {
    }
}

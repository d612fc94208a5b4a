package com.company.ahmetunal.VehicleSensorMonitor.common.logger;

/**
 * The app's logger: hands each line on to android.util.Log.
 */
public class Log {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}

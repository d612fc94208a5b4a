package com.company.ahmetunal.VehicleSensorMonitor;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import elm327.Elm327Adapter;

/**
 * A car on the bench: Bluetooth on, one paired device, the main screen and its connect item.
 */
class CarBench {
    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    // The adapter keeps one device for each address: the app gets this one, with its name.
    final BluetoothDevice device = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF");
    final BluetoothSocket socket;
    ActivityController<MainActivity> main;

    CarBench(String deviceName) throws IOException {
        shadowOf(adapter).setEnabled(true);
        shadowOf(device).setName(deviceName);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singleton(device)));
        BussinessManagerObjects.bussinessManager = new BussinessManager();
        // Robolectric hands this one socket to the app.
        socket = device.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    void plug(Elm327Adapter elm) {
        elm.serve(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
    }

    MainActivity start() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main.get();
    }

    /**
     * The connect item, a tap on the first device of the list, and its result back on the main screen.
     */
    void connect() {
        ShadowActivity shadow = shadowOf(main.get());
        shadow.clickMenuItem(R.id.connect_scan);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, request.intent).setup().get();
        ((ListView) list.findViewById(R.id.paired_devices)).performItemClick(null, 0, 0);
        shadow.receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /**
     * The main screen's button for a sensor opens that sensor's screen.
     */
    static ActivityController<SensorActivity> open(MainActivity main, int button) {
        main.findViewById(button).performClick();
        return Robolectric.buildActivity(SensorActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    static String subtitle(AppCompatActivity activity) {
        return String.valueOf(activity.getSupportActionBar().getSubtitle());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, five seconds at most, and once more.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
        // Messages that the other threads sent as the condition came true.
        idle();
    }
}

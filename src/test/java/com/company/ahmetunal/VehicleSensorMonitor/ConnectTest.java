/*
 * Checks the connect path end to end on the bench: the menu item, the device list, the link, and
 * the subtitle on the main screen. It also checks the commands the adapter received, and the
 * link's state after a refused device and after a failed socket connect.
 */
package com.company.ahmetunal.VehicleSensorMonitor;

import static com.company.ahmetunal.VehicleSensorMonitor.CarBench.subtitle;
import static com.company.ahmetunal.VehicleSensorMonitor.CarBench.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import elm327.Elm327Adapter;

/**
 * Each test builds its own CarBench, which puts a new BussinessManager into the shared static
 * field.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Test
    public void connectRunsTheStartUpExchangeAndTheLinkCarriesBytes() throws Exception {
        CarBench bench = new CarBench("OBDII");
        Elm327Adapter elm = new Elm327Adapter("ELM327 v1.5", "12.6V");
        bench.plug(elm);
        MainActivity activity = bench.start();
        // A sensor screen opened before the connect holds the link's messages until then.
        CarBench.open(activity, R.id.btnRPM);
        bench.connect();

        waitFor(() -> "OBDII connected".equals(subtitle(activity)));
        assertEquals("OBDII connected", subtitle(activity));
        // The exact start-up commands that connecting must produce, in order, before any sensor
        // request.
        assertEquals(Arrays.asList("ATZ", "ATSP0", "0100"), elm.commands());

        // Raw bytes, with the carriage return included, go through the link; the adapter records
        // them as its fourth command.
        BussinessManagerObjects.bussinessManager.sendBytes("ATRV\r".getBytes());
        waitFor(() -> elm.commands().size() == 4);
        assertEquals("ATRV", elm.commands().get(3));
    }

    @Test
    public void anotherDeviceIsRefusedAndTheLinkStopped() throws Exception {
        CarBench bench = new CarBench("HEADSET");
        bench.plug(new Elm327Adapter("HEADSET v2", "12.6V"));
        MainActivity activity = bench.start();
        bench.connect();

        // The name matches, but the adapter identifies itself as HEADSET v2, and the app is
        // expected to refuse it.
        waitFor(() -> "unable to connect".equals(subtitle(activity)));
        // The pause and the extra idle let any late message from the link arrive, so the assert
        // shows that nothing overwrites the subtitle.
        Thread.sleep(200);
        CarBench.idle();
        assertEquals("unable to connect", subtitle(activity));
        // State 0 comes from stop(), which sends no state message, so the subtitle set before it
        // stays.
        assertEquals(0, BussinessManagerObjects.bussinessManager.bluetoothCommunication.getState());
    }

    @Test
    public void aFailedConnectShowsNotConnected() throws Exception {
        CarBench bench = new CarBench("OBDII");
        // The socket's connect throws, so ConnectThread calls failed(). That sends the toast and
        // setState(1), which the main screen shows as not connected.
        shadowOf(bench.socket).setConnectException(new IOException("no answer"));
        bench.socket.close();
        MainActivity activity = bench.start();
        bench.connect();
        BluetoothCommunication link = BussinessManagerObjects.bussinessManager.bluetoothCommunication;

        waitFor(() -> link.getState() == 1);
        assertEquals(1, link.getState());
        assertEquals("not connected", subtitle(activity));
    }

    @Test
    public void theDeviceListReturnsTheTappedDevice() throws Exception {
        CarBench bench = new CarBench("OBDII");
        shadowOf(bench.adapter).setBondedDevices(new HashSet<BluetoothDevice>());
        // With no bonded devices, setEmptyView makes none_paired visible.
        DeviceListActivity empty = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.none_paired).getVisibility());

        BluetoothDevice other = bench.adapter.getRemoteDevice("11:22:33:44:55:66");
        shadowOf(other).setName("OTHER");
        shadowOf(bench.adapter).setBondedDevices(new HashSet<>(Arrays.asList(bench.device, other)));
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView devices = list.findViewById(R.id.paired_devices);
        assertEquals(2, devices.getAdapter().getCount());

        // Row 1 is used so that the returned address has to come from the matching position, not
        // just the first device.
        String tapped = (String) devices.getAdapter().getItem(1);
        devices.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        String address = shadowOf(list).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
        // A row's text is name, newline, address, so it has to end with the address the activity
        // returned.
        assertTrue(tapped.endsWith("\n" + address));
        assertTrue(list.isFinishing());
    }
}

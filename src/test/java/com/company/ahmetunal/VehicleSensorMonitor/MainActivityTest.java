/*
 * Checks the main screen under Robolectric: its sensor buttons, connect item and subtitle, what it
 * does without Bluetooth or with it turned off, the exit dialog, and how the link's state follows
 * the activity's life.
 */
package com.company.ahmetunal.VehicleSensorMonitor;

import static com.company.ahmetunal.VehicleSensorMonitor.CarBench.idle;
import static com.company.ahmetunal.VehicleSensorMonitor.CarBench.subtitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheSensorsTheConnectItemAndTheLinkStatus() throws Exception {
        // Cleared first, so the assert at the end shows that starting the screen creates the ad.
        BussinessManagerObjects.interstitialAd = null;
        MainActivity activity = new CarBench("OBDII").start();

        // 15 buttons, one for each row of SensorActivity.SENSORS.
        assertEquals(15, ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.scrollview)).getChildAt(0)).getChildCount());
        ArrayList<View> connect = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(connect, "Connect", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(connect.isEmpty());
        assertEquals("not connected", subtitle(activity));
        assertNotNull(BussinessManagerObjects.interstitialAd);
    }

    @Test
    public void withoutBluetoothTheStartSaysSo() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        BussinessManagerObjects.bussinessManager = new BussinessManager();
        Robolectric.buildActivity(MainActivity.class).setup();

        // Without Bluetooth support, the start is expected to end with this toast.
        assertEquals("Bluetooth is not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withBluetoothOffTheStartAsksToTurnItOn() {
        // No CarBench here, so the adapter is not enabled; the screen asks for it with
        // ACTION_REQUEST_ENABLE but still creates the link.
        BussinessManagerObjects.bussinessManager = new BussinessManager();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
        assertNotNull(BussinessManagerObjects.bussinessManager.bluetoothCommunication);
    }

    @Test
    public void backAsksBeforeExit() throws Exception {
        MainActivity activity = new CarBench("OBDII").start();

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLinkStopsOnDestroyAndRestartsOnResume() throws Exception {
        CarBench bench = new CarBench("OBDII");
        bench.start();
        BluetoothCommunication link = BussinessManagerObjects.bussinessManager.bluetoothCommunication;
        // After the start, the link is idle in state 1, which is what start() sets.
        assertEquals(1, link.getState());

        // Destroying the main screen stops the link; stop() sets 0 without a message.
        bench.main.pause().stop().destroy();
        assertEquals(0, link.getState());

        // A new main screen restarts the same link object and brings it back to 1.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, link.getState());
    }
}

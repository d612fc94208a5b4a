/*
 * Checks the sensor screen against the bench adapter: the live RPM loop and how it stops on pause,
 * a sensor without data, the screen without Bluetooth, and decode's result for each sensor.
 */
package com.company.ahmetunal.VehicleSensorMonitor;

import static com.company.ahmetunal.VehicleSensorMonitor.CarBench.idle;
import static com.company.ahmetunal.VehicleSensorMonitor.CarBench.open;
import static com.company.ahmetunal.VehicleSensorMonitor.CarBench.subtitle;
import static com.company.ahmetunal.VehicleSensorMonitor.CarBench.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.time.Duration;
import java.util.Arrays;

import elm327.Elm327Adapter;

@RunWith(RobolectricTestRunner.class)
public class SensorActivityTest {

    private static String text(SensorActivity sensor, int view) {
        return ((TextView) sensor.findViewById(view)).getText().toString();
    }

    /**
     * Connects through the main screen and waits for the connected subtitle. It then pauses and
     * stops the main screen before opening the sensor, so the sensor screen is the one in front.
     */
    private static ActivityController<SensorActivity> connectedScreen(Elm327Adapter elm, int button) throws Exception {
        CarBench bench = new CarBench("OBDII");
        bench.plug(elm);
        MainActivity main = bench.start();
        bench.connect();
        waitFor(() -> "OBDII connected".equals(subtitle(main)));
        bench.main.pause().stop();
        return open(main, button);
    }

    @Test
    public void rpmShowsLiveWhileInFront() throws Exception {
        // PID 0C answers 1A F8, which decodes to (26 × 256 + 248) / 4 = 1726 rpm.
        Elm327Adapter elm = new Elm327Adapter("ELM327 v1.5", "12.6V").put(0x0C, 0x1A, 0xF8);
        ActivityController<SensorActivity> screen = connectedScreen(elm, R.id.btnRPM);
        SensorActivity sensor = screen.get();
        assertEquals("RPM", text(sensor, R.id.sensor_name));
        assertEquals("OBDII connected", subtitle(sensor));

        waitFor(() -> "1726 rpm".equals(text(sensor, R.id.sensor_value)));
        assertEquals("1726 rpm", text(sensor, R.id.sensor_value));
        // Three start-up commands and the first 010C, the one sent from onResume.
        assertEquals(4, elm.commands().size());
        // Running the looper past REFRESH_DELAY_MS lets the posted request run, so a second 010C
        // goes out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // Paused before the reply to the second request came: nothing more is asked.
        screen.pause();
        // The second reply arrives after the pause. The handler shows it but posts nothing, so two
        // further idle seconds add no third 010C.
        waitFor(() -> elm.commands().size() == 5);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("ATZ", "ATSP0", "0100", "010C", "010C"), elm.commands());
    }

    @Test
    public void noDataIsShownAsSuch() throws Exception {
        // The adapter was given no value for PID 0D, so decode finds no matching line and the
        // screen shows no data.
        SensorActivity sensor = connectedScreen(new Elm327Adapter("ELM327 v1.5", "12.6V"), R.id.btnHiz).get();

        waitFor(() -> "no data".equals(text(sensor, R.id.sensor_value)));
        assertEquals("no data", text(sensor, R.id.sensor_value));
    }

    @Test
    public void withoutBluetoothTheScreenShowsTheNameOnly() {
        // Without Bluetooth, onResume skips the request, so the value view is never set.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        BussinessManagerObjects.bussinessManager = new BussinessManager();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SensorActivity sensor = open(main, R.id.btnHiz).get();
        idle();

        assertEquals("Speed", text(sensor, R.id.sensor_name));
        assertEquals("", text(sensor, R.id.sensor_value));
    }

    @Test
    public void decodesEachSensorWithItsUnit() {
        // Each row is id, a whole reply with its echo and carriage returns, and the expected text.
        // For example, 0110 with 01 B5 gives 437 / 100 = 4.37, shown as 4.4 g/s, and fuel trim 81
        // gives 100 / 128 = 0.78, shown as 0.8 %.
        Object[][] replies = {
                {Constants.voltajId, "ATRV\r12.6V\r\r", "12.6 V"},
                {Constants.RPMId, "010C\r41 0C 1A F8\r\r", "1726 rpm"},
                {Constants.TemperatureId, "0105\r41 05 7B\r\r", "83 °C"},
                {Constants.airTempId, "010F\r41 0F 44\r\r", "28 °C"},
                {Constants.LoadId, "0104\r41 04 80\r\r", "50.2 %"},
                {Constants.fuelPressId, "010A\r41 0A 64\r\r", "300 kPa"},
                {Constants.manifoldPressId, "010B\r41 0B 65\r\r", "101 kPa"},
                {Constants.SpeedId, "010D\r41 0D 3C\r\r", "60 km/h"},
                {Constants.MAFId, "0110\r41 10 01 B5\r\r", "4.4 g/s"},
                {Constants.ThrottlePositionid, "0111\r41 11 FF\r\r", "100 %"},
                {Constants.TimingAdvanceid, "010E\r41 0E 91\r\r", "8.5 °"},
                {Constants.ShorTermFuelTrim1id, "0106\r41 06 80\r\r", "0 %"},
                {Constants.LongTermFuelTrim1id, "0107\r41 07 90\r\r", "12.5 %"},
                {Constants.ShorTermFuelTrim2id, "0108\r41 08 70\r\r", "-12.5 %"},
                {Constants.LongTermFuelTrim2id, "0109\r41 09 81\r\r", "0.8 %"},
        };
        for (Object[] reply : replies) {
            assertEquals(reply[2], SensorActivity.decode((Integer) reply[0], (String) reply[1]));
        }
        // A ? line has no 41 and no voltage figure, so both sensors give null, which the screen
        // shows as no data.
        assertNull(SensorActivity.decode(Constants.RPMId, "010C\r?\r\r"));
        assertNull(SensorActivity.decode(Constants.voltajId, "ATRV\r?\r\r"));
    }
}

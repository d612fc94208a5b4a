/*
 * Shows one sensor's live value on its own screen, using the row of SENSORS that matches getId().
 * onResume takes over the link's handler and sends the sensor's command once. Each MESSAGE_READ is
 * decoded and shown, and while resumed the same command is posted again after REFRESH_DELAY_MS.
 * Each request is thus chained to the previous reply, and onPause breaks the chain. decode is
 * static and also checked directly by the tests.
 */
package com.company.ahmetunal.VehicleSensorMonitor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows one sensor, chosen by the shared id: asks the adapter for it, decodes each reply and asks
 * again after a short pause while the screen is in front.
 */
public class SensorActivity extends BussinessManagerObjects {

    /**
     * The pause between a reply and the next request. Because requests follow replies, no more
     * than one request at a time is started by this chain.
     */
    private static final long REFRESH_DELAY_MS = 500;

    // The voltage figure in the ATRV reply, such as 12.6V.
    private static final Pattern VOLTS = Pattern.compile("(\\d+(\\.\\d+)?)V");

    // A mode 01 reply is 41, the PID, then the data bytes A and B.
    private static final Pattern MODE_01 = Pattern.compile("^41([0-9A-F]{2})([0-9A-F]{2})([0-9A-F]{2})?");

    // Each sensor's id, its command and its name, the same as its button's on the main screen.
    private static final Object[][] SENSORS = {
            {Constants.voltajId, Constants.voltaj, R.string.voltage},
            {Constants.RPMId, Constants.RPM, R.string.rpm},
            {Constants.TemperatureId, Constants.Temp, R.string.coolant_temperature},
            {Constants.airTempId, Constants.AirTemp, R.string.intake_air_temperature},
            {Constants.LoadId, Constants.Load, R.string.engine_load},
            {Constants.fuelPressId, Constants.FuelPress, R.string.fuel_pressure},
            {Constants.manifoldPressId, Constants.ManifoldPress, R.string.manifold_pressure},
            {Constants.SpeedId, Constants.Speed, R.string.speed},
            {Constants.MAFId, Constants.MAF, R.string.maf},
            {Constants.ThrottlePositionid, Constants.ThrottlePosition, R.string.throttle_position},
            {Constants.TimingAdvanceid, Constants.TimingAdvance, R.string.timing_advance},
            {Constants.ShorTermFuelTrim1id, Constants.ShorTermFuelTrim1, R.string.short_fuel_trim_1},
            {Constants.LongTermFuelTrim1id, Constants.LongTermFuelTrim1, R.string.long_fuel_trim_1},
            {Constants.ShorTermFuelTrim2id, Constants.ShorTermFuelTrim2, R.string.short_fuel_trim_2},
            {Constants.LongTermFuelTrim2id, Constants.LongTermFuelTrim2, R.string.long_fuel_trim_2},
    };

    private String command;
    private TextView sensorValue;
    private boolean resumed;

    /**
     * Sends the command again; posted by the handler only while the screen is resumed.
     */
    private final Runnable request = new Runnable() {
        @Override
        public void run() {
            getBussinessManager().sendMessage(command);
        }
    };

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != Constants.MESSAGE_READ) {
                return;
            }
            // arg1 is the reply's length, as set by the reading thread, so only that many bytes
            // become the string.
            String value = decode(getId(), new String((byte[]) msg.obj, 0, msg.arg1));
            sensorValue.setText(value != null ? value : getString(R.string.no_data));
            if (resumed) {
                // Removing first makes sure that at most one request is waiting, even if two
                // replies arrive close together.
                removeCallbacks(request);
                postDelayed(request, REFRESH_DELAY_MS);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor);
        Object[] sensor = sensor(getId());
        command = (String) sensor[1];
        ((TextView) findViewById(R.id.sensor_name)).setText((Integer) sensor[2]);
        sensorValue = findViewById(R.id.sensor_value);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        getSupportActionBar().setSubtitle(getActionbartext());
        BussinessManager manager = getBussinessManager();
        // Without Bluetooth or a link, no request is made, so the value stays empty and only the
        // name is shown.
        if (manager.BluetoothAdapterControl() && manager.bluetoothCommunication != null) {
            manager.CallHandler(mHandler);
            manager.sendMessage(command);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Drops a pending request. A reply still on its way updates the text but posts nothing,
        // because resumed is already false.
        mHandler.removeCallbacks(request);
    }

    /**
     * An id with no row throws rather than returning null, so onCreate fails at once for an
     * unknown sensor.
     */
    private static Object[] sensor(int id) {
        for (Object[] sensor : SENSORS) {
            if ((Integer) sensor[0] == id) {
                return sensor;
            }
        }
        throw new IllegalArgumentException("No sensor with id " + id);
    }

    /**
     * The value with its unit from one whole reply, which may carry the echoed command; null when
     * the reply holds no data for the sensor.
     */
    static String decode(int id, String reply) {
        // ATRV answers in plain text, such as 12.6V; the first number with a V after it gives 12.6
        // V, and a reply without one gives null.
        if (id == Constants.voltajId) {
            Matcher volts = VOLTS.matcher(reply);
            return volts.find() ? volts.group(1) + " V" : null;
        }
        // The PID is the command without its first two characters, the mode 01; for example 010C
        // gives 0C.
        String pid = ((String) sensor(id)[1]).substring(2);
        // The reply is checked line by line, with spaces removed. The echoed 010C and a ? line do
        // not start with 41 and are skipped; only a line whose PID matches is decoded.
        for (String line : reply.split("[\r\n]")) {
            Matcher bytes = MODE_01.matcher(line.replace(" ", ""));
            if (!bytes.find() || !bytes.group(1).equals(pid)) {
                continue;
            }
            int a = Integer.parseInt(bytes.group(2), 16);
            // Sensors with one data byte leave B as 0; only RPM and MAF use it.
            int b = bytes.group(3) == null ? 0 : Integer.parseInt(bytes.group(3), 16);
            switch (id) {
                case Constants.LoadId:
                case Constants.ThrottlePositionid:
                    // Example: A = 0x80 = 128 gives 128 × 100 / 255 = 50.196, shown as 50.2 %.
                    return format(a * 100 / 255.0, "%");
                case Constants.TemperatureId:
                case Constants.airTempId:
                    return format(a - 40, "°C");
                case Constants.fuelPressId:
                    return format(3 * a, "kPa");
                case Constants.manifoldPressId:
                    return format(a, "kPa");
                case Constants.RPMId:
                    // Example: 1A F8 gives A = 26 and B = 248, so (6656 + 248) / 4 = 1726 rpm.
                    return format((256 * a + b) / 4.0, "rpm");
                case Constants.SpeedId:
                    return format(a, "km/h");
                case Constants.TimingAdvanceid:
                    // Example: A = 0x91 = 145 gives 72.5 − 64 = 8.5 °.
                    return format(a / 2.0 - 64, "°");
                case Constants.MAFId:
                    return format((256 * a + b) / 100.0, "g/s");
                default: // the four fuel trims
                    // A = 128 is 0 %; A = 0x70 = 112 gives −16 × 100 / 128 = −12.5 %.
                    return format((a - 128) * 100 / 128.0, "%");
            }
        }
        return null;
    }

    // Whole numbers as they are, others with one decimal.
    private static String format(double value, String unit) {
        // Example: 1726.0 equals its rounding and prints as 1726 rpm, while 4.37 prints as 4.4
        // g/s. Locale.US keeps the decimal point a dot.
        if (value == Math.rint(value)) {
            return (long) value + " " + unit;
        }
        return String.format(Locale.US, "%.1f %s", value, unit);
    }
}

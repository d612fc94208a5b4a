package com.company.ahmetunal.VehicleSensorMonitor;

import static com.company.ahmetunal.VehicleSensorMonitor.CarBench.subtitle;
import static com.company.ahmetunal.VehicleSensorMonitor.CarBench.waitFor;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import elm327.Elm327Adapter;

/**
 * Starts the app in Robolectric, its host, with the ELM327 stand-in paired as "OBDII": connects
 * through the menu and the device list, prints the main screen's subtitle, then opens each sensor
 * screen in turn and prints its name and value. Not part of the tests: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        CarBench bench = new CarBench("OBDII");
        bench.plug(new Elm327Adapter("ELM327 v1.5", "12.6V")
                .put(0x04, 0x66).put(0x05, 0x7B).put(0x06, 0x82).put(0x07, 0x7E).put(0x08, 0x80)
                .put(0x09, 0x85).put(0x0A, 0x64).put(0x0B, 0x23).put(0x0C, 0x0B, 0xB8).put(0x0D, 0x32)
                .put(0x0E, 0x8C).put(0x0F, 0x3C).put(0x10, 0x01, 0x2C).put(0x11, 0x26));
        MainActivity main = bench.start();
        bench.connect();
        waitFor(() -> subtitle(main).endsWith(" connected"));
        System.out.println("Main screen: " + subtitle(main));
        bench.main.pause().stop();

        ViewGroup buttons = (ViewGroup) ((ViewGroup) main.findViewById(R.id.scrollview)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            ActivityController<SensorActivity> screen = CarBench.open(main, buttons.getChildAt(i).getId());
            TextView name = screen.get().findViewById(R.id.sensor_name);
            TextView value = screen.get().findViewById(R.id.sensor_value);
            waitFor(() -> value.length() > 0);
            System.out.println(name.getText() + ": " + value.getText());
            screen.pause().stop().destroy();
        }
    }
}

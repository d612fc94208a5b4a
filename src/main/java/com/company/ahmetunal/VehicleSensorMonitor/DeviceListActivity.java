/*
 * Shows each bonded device of the shared Bluetooth adapter as its name and address, one per line,
 * and returns the tapped one's address to the caller as the activity result.
 */
package com.company.ahmetunal.VehicleSensorMonitor;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired devices. A tap returns the device's address under EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends BussinessManagerObjects {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        // Cancelled is the default, so leaving with back or without a tap returns RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);

        // Kept in the same order as the adapter rows, so the clicked position indexes the matching
        // address.
        final List<String> addresses = new ArrayList<>();
        ArrayAdapter<String> devices = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        for (BluetoothDevice device : getBussinessManager().mBluetoothAdapter.getBondedDevices()) {
            devices.add(device.getName() + "\n" + device.getAddress());
            addresses.add(device.getAddress());
        }

        ListView list = findViewById(R.id.paired_devices);
        // With no bonded devices the list is empty, and the none_paired view is shown in its
        // place.
        list.setEmptyView(findViewById(R.id.none_paired));
        list.setAdapter(devices);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}

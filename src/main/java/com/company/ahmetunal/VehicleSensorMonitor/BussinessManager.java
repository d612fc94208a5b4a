package com.company.ahmetunal.VehicleSensorMonitor;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;

/**
 * Holds the single Bluetooth link shared by every screen. Callers check BluetoothAdapterControl
 * first, because most methods use mBluetoothAdapter or bluetoothCommunication without a null
 * check.
 */
class BussinessManager {
    public String mConnectedDeviceName = null;
    public BluetoothAdapter mBluetoothAdapter = null;
    public BluetoothCommunication bluetoothCommunication = null;

    public BussinessManager(){

        // Null on a device with no Bluetooth hardware.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }
    public Boolean BluetoothAdapterControl(){
        if (mBluetoothAdapter== null)
            return false;
        else
            return true;
    }
    /**
     * Asks the user to switch the adapter on when it is off. Sets up communication only when the
     * adapter is already on and no link object exists yet, so an existing link is never replaced.
     */
    public void BluetoothEnable(Activity activity, Handler mHandler){
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableIntent, MainActivity.REQUEST_ENABLE_BT);

        } else if (bluetoothCommunication==null){

            setupCommunication(mHandler);
        }
    }
    public void setupCommunication(Handler mHandler) {

        bluetoothCommunication = new BluetoothCommunication(mHandler);
    }
    /**
     * Requires setupCommunication to have run first.
     */
    public void CallHandler(Handler mHandler){

        bluetoothCommunication.CallHandler(mHandler);

    }

    public void BluetoothDestroy(){
        if (bluetoothCommunication != null)
            bluetoothCommunication.stop();
    }

    /**
     * State 0 means no connection; any other state is left as it is.
     */
    public void BluetoothResume(){
        if (bluetoothCommunication != null) {

            // 0: no connection state, restart the service
            if (bluetoothCommunication.getState() == 0) {
                bluetoothCommunication.start();
            }
        }

    }

    /**
     * Drops the message silently unless connected (state 3). Empty strings are never written.
     * Bytes use the platform default charset.
     */
    public void sendMessage(String message) {

        // 3: connected state
        if (bluetoothCommunication.getState()!= 3) {
                           return;

        }

        if (message.length() > 0) {
            byte[] send = (message + "\r").getBytes();
            bluetoothCommunication.write(send);
        }
    }

    public void sendBytes(byte[] message) {

        // 3: connected state
        if (bluetoothCommunication.getState() != 3) {

            return;

        }

        if (message.length > 0) {

            bluetoothCommunication.write(message);
        }
    }


    /**
     * The address comes from the DeviceListActivity result extra.
     */
    public void connectDevice(Intent data, boolean secure) {
        // Get the device MAC address
        String address = data.getExtras()
                .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
        // Get the BluetoothDevice object
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // Attempt to connect to the device
        bluetoothCommunication.connect(device, secure);
    }

}

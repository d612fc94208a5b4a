/*
 * Main screen that links to an ELM327-style OBD adapter over Bluetooth and opens a sensor screen
 * for each reading. Lifecycle callbacks drive the shared BussinessManager: onStart creates the
 * link object, the menu starts a device pick, onActivityResult connects, and mHandler runs a
 * three-step handshake (ATZ, ATSP0, 01 00) and shows its status in the action-bar subtitle. The
 * subtitle and scroll offsets go into BussinessManagerObjects statics on stop and come back on
 * resume. Each sensor button stores its id through setId and then starts SensorActivity.
 */
package com.company.ahmetunal.VehicleSensorMonitor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Toast;

import com.company.ahmetunal.VehicleSensorMonitor.common.logger.Log;

public class MainActivity extends BussinessManagerObjects {

    // Debugging
    private static final String TAG = "MainActivity";

    // Activity intent request
    private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
    /**
     * Request code sent with the enable-Bluetooth intent, also used by
     * BussinessManager.BluetoothEnable; onActivityResult does not act on it.
     */
    static final int REQUEST_ENABLE_BT = 3;

    // Action bar text

    private String actionbartext;

    //AT Commands

    private static final String ATZ = "ATZ";//Reset All
    /**
     * Sent last in the handshake; a reply containing "41 00" answers it and marks the link ready.
     */
    private static final String PrepareComm = "01 00";
    private static final String ATSP0 = "ATSP0"; //auto select protocol

    //Buttons

    private Button btnVoltaj;
    private Button btnRPM;
    private Button btnSicaklik;
    private Button btnHavaSicakligi;
    private Button btnMotorYuku;
    private Button btnYakitBasinci;
    private Button btnManifoldBasinci;
    private Button btnHiz;
    private Button btnMaf;
    private Button btnThrottlePosition;
    private Button btnTimingAvance;
    private Button btnShortFuelTrim1;
    private Button btnLongFuelTrim1;
    private Button btnShortFuelTrim2;
    private Button btnLongFuelTrim2;

    /**
     * The same object as the static BussinessManagerObjects.bussinessManager, so the Bluetooth
     * link outlives this activity instance.
     */
    BussinessManager bussinessManagerObject;

    /**
     * Filled from MESSAGE_DEVICE_NAME and shown once the handshake finishes; if that message never
     * arrives the string concatenation yields "null" in the subtitle.
     */
    private String mConnectedDeviceName = null;// Name of the connected device

    /**
     * An instance field, so it starts false for each new MainActivity and the interstitial is
     * created once per onCreate.
     */
    boolean once = false;

    Button[] buttons;

    ScrollView scrollView;

    // The Bluetooth communication handler
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 carries the link state for MESSAGE_STATE_CHANGE and the number of valid bytes
            // for MESSAGE_READ.
            switch (msg.what) {
                case Constants.MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        case 3: // connected
                            // Reaching the connected state starts the handshake; each later step
                            // is sent only when the adapter's reply arrives in MESSAGE_READ, so
                            // the commands go out strictly in the order ATZ, ATSP0, 01 00.
                            ObdBaglantiHazirlik(ATZ);
                            break;
                        case 2: // connecting
                            actionbartext=getString(R.string.connecting);
                            setStatus(actionbartext);
                            break;
                        case 1: // listening
                        case 0: // none
                            actionbartext=getString(R.string.not_connected);
                            setStatus(actionbartext);
                            break;
                    }
                    break;
                case Constants.MESSAGE_WRITE:
                    break;
                case Constants.MESSAGE_READ:
                    byte[] readBuf = (byte[]) msg.obj;
                    // construct a string from the valid bytes in the buffer
                    String readMessage = new String(readBuf, 0, msg.arg1);
                    Log.i(TAG,readMessage);

                    // The checks run in this order, so a reply holding both "ELM327" and "OK"
                    // counts as the reset banner. Example: after ATZ a reply containing "ELM327"
                    // sends ATSP0, a reply containing "OK" then sends "01 00", and a reply
                    // containing "41 00" sets the subtitle to the device name plus the
                    // withconnected string.
                    if (readMessage.contains("ELM327"))
                    {
                        Log.i(TAG,readMessage);

                        ObdBaglantiHazirlik(ATSP0);

                    }
                    else if (readMessage.contains("OK"))
                    {

                        Log.i(TAG,readMessage);

                        ObdBaglantiHazirlik(PrepareComm);
                    }
                    else if (readMessage.contains("41 00"))
                    {
                        Log.i(TAG,readMessage);
                        actionbartext=mConnectedDeviceName+getString(R.string.withconnected);
                        setStatus(actionbartext);

                    }
                    else {
                        // Any read that matches none of the three markers, whenever it arrives,
                        // sets the unable-to-connect subtitle and stops the link through
                        // BluetoothDestroy.
                        actionbartext=getString(R.string.unabletoconnect);
                        setStatus(actionbartext);
                        bussinessManagerObject.BluetoothDestroy();
                    }
                    break;
                case Constants.MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString(Constants.DEVICE_NAME);
                    break;
                case Constants.MESSAGE_TOAST:
                    // Toast messages are received, but nothing is shown.
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        btnVoltaj=findViewById(R.id.btnVoltaj);
        btnRPM=findViewById(R.id.btnRPM);
        btnSicaklik=findViewById(R.id.btnSicaklik);
        btnHavaSicakligi=findViewById(R.id.btnHavaSicakligi);
        btnMotorYuku=findViewById(R.id.btnMotorYuku);
        btnYakitBasinci=findViewById(R.id.btnYakitBasinci);
        btnManifoldBasinci=findViewById(R.id.btnManifoldBasinci);
        btnHiz=findViewById(R.id.btnHiz);
        btnMaf=findViewById(R.id.btnMaf);
        btnThrottlePosition=findViewById(R.id.btnThrottlePosition);
        btnTimingAvance=findViewById(R.id.btnTimingAdvance);
        btnShortFuelTrim1=findViewById(R.id.btnShortFuelTrim1);
        btnLongFuelTrim1=findViewById(R.id.btnLongFuelTrim1);
        btnShortFuelTrim2=findViewById(R.id.btnShortFuelTrim2);
        btnLongFuelTrim2=findViewById(R.id.btnLongFuelTrim2);


        // Collects the fifteen sensor buttons in layout order.
        buttons = new Button[] {
                btnVoltaj,
                btnRPM,
                btnSicaklik,
                btnHavaSicakligi,
                btnMotorYuku,
                btnYakitBasinci,
                btnManifoldBasinci,
                btnHiz,
                btnMaf,
                btnThrottlePosition,
                btnTimingAvance,
                btnShortFuelTrim1,
                btnLongFuelTrim1,
                btnShortFuelTrim2,
                btnLongFuelTrim2
        };

        scrollView=findViewById(R.id.scrollview);


        // Reads the shared manager and the last saved subtitle; the subtitle reaches the action
        // bar in onResume, not here.
        bussinessManagerObject = getBussinessManager();
        actionbartext = getActionbartext();

        if (!once) {
            once = true;
            interstitialAd = Reklam.reklam_gecis_ac(MainActivity.this);

        }
        // Runs on every onCreate; reklamGecisYukle requests an ad only when the ad is neither
        // loading nor loaded.
        Reklam.reklamGecisYukle(interstitialAd);

        // Every button listener below follows this pattern: store the Constants id for its
        // reading, then start SensorActivity. Only the id differs; for example, btnRPM stores
        // RPMId, which is 12.
        btnVoltaj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id goes into the shared static before the activity starts.
                setId(Constants.voltajId);
                Intent i=new Intent(MainActivity.this, SensorActivity.class);
                MainActivity.this.startActivity(i);
            }
        });
        btnRPM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setId(Constants.RPMId);
                Intent i=new Intent(MainActivity.this, SensorActivity.class);
                MainActivity.this.startActivity(i);
            }
        });

        btnSicaklik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setId(Constants.TemperatureId);
                Intent i=new Intent(MainActivity.this, SensorActivity.class);
                MainActivity.this.startActivity(i);

            }
        });

        btnHavaSicakligi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setId(Constants.airTempId);
                Intent i=new Intent(MainActivity.this, SensorActivity.class);
                MainActivity.this.startActivity(i);
            }
        });

        btnMotorYuku.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setId(Constants.LoadId);
                Intent i=new Intent(MainActivity.this, SensorActivity.class);
                MainActivity.this.startActivity(i);
            }
        });

        btnYakitBasinci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setId(Constants.fuelPressId);
                Intent i=new Intent(MainActivity.this, SensorActivity.class);
                MainActivity.this.startActivity(i);
            }
        });
        btnManifoldBasinci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setId(Constants.manifoldPressId);
                Intent i=new Intent(MainActivity.this, SensorActivity.class);
                MainActivity.this.startActivity(i);
            }
        });
        btnHiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setId(Constants.SpeedId);
                Intent i=new Intent(MainActivity.this, SensorActivity.class);
                MainActivity.this.startActivity(i);
            }
        });
        btnMaf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setId(Constants.MAFId);
                Intent i=new Intent(MainActivity.this, SensorActivity.class);
                MainActivity.this.startActivity(i);
            }
        });
        btnThrottlePosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setId(Constants.ThrottlePositionid);
                Intent i=new Intent(MainActivity.this, SensorActivity.class);
                MainActivity.this.startActivity(i);
            }
        });
        btnTimingAvance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setId(Constants.TimingAdvanceid);
                Intent i=new Intent(MainActivity.this, SensorActivity.class);
                MainActivity.this.startActivity(i);
            }
        });
        btnShortFuelTrim1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setId(Constants.ShorTermFuelTrim1id);
                Intent i=new Intent(MainActivity.this, SensorActivity.class);
                MainActivity.this.startActivity(i);
            }
        });
        btnLongFuelTrim1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setId(Constants.LongTermFuelTrim1id);
                Intent i=new Intent(MainActivity.this, SensorActivity.class);
                MainActivity.this.startActivity(i);
            }
        });
        btnShortFuelTrim2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setId(Constants.ShorTermFuelTrim2id);
                Intent i=new Intent(MainActivity.this, SensorActivity.class);
                MainActivity.this.startActivity(i);
            }
        });
        btnLongFuelTrim2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setId(Constants.LongTermFuelTrim2id);
                Intent i=new Intent(MainActivity.this, SensorActivity.class);
                MainActivity.this.startActivity(i);

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // If BT is not on, request that it be enabled.
        if (!bussinessManagerObject.BluetoothAdapterControl()) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();

        } else
        if (!bussinessManagerObject.mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);

            bussinessManagerObject.setupCommunication(mHandler);

        } else if (bussinessManagerObject.bluetoothCommunication==null){

            bussinessManagerObject.setupCommunication(mHandler);

            bussinessManagerObject.CallHandler(mHandler);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the shared link each time this activity is destroyed; BluetoothDestroy does
        // nothing when no link object exists.
        bussinessManagerObject.BluetoothDestroy();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Copies the instance subtitle into the static so that a later instance can read it; the
        // scroll offsets are saved the same way.
        setActionbartext(actionbartext);
        ScrollPositionX=scrollView.getScrollX();
        ScrollPositionY=scrollView.getScrollY();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts the link only when one exists and its state is 0, then reapplies the saved
        // subtitle and scroll offsets.
        bussinessManagerObject.BluetoothResume();
        actionbartext = getActionbartext();
        setStatus(actionbartext);
        scrollView.setScrollX(ScrollPositionX);
        scrollView.setScrollY(ScrollPositionY);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.bluetooth_connection, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only connect_scan is handled; any other item, as well as the no-adapter and adapter-off
        // paths, falls through to the superclass.
        switch (item.getItemId()) {

            case R.id.connect_scan:
                //scan device
                if (!bussinessManagerObject.BluetoothAdapterControl()) {
                    Toast.makeText(MainActivity.this, "Bluetooth is not available", Toast.LENGTH_LONG).show();

                } else {

                    if (bussinessManagerObject.mBluetoothAdapter.isEnabled()) {
                        Intent serverIntent = new Intent(this, DeviceListActivity.class);

                        // The chosen device comes back in onActivityResult under
                        // REQUEST_CONNECT_DEVICE_SECURE.
                        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_SECURE);
                        return true;
                    } else {
                        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);

                        // setupCommunication always builds a new link object, which replaces the
                        // reference to any existing one.
                        bussinessManagerObject.setupCommunication(mHandler);

                    }
                }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Sends one of the three handshake commands through sendMessage, which appends a carriage
     * return and writes only in state 3. Any other string is ignored.
     */
    private void ObdBaglantiHazirlik(String OBDHazirlik) {

        switch (OBDHazirlik) {

            case ATZ:
                bussinessManagerObject.sendMessage(ATZ);
                break;
            case ATSP0:
                bussinessManagerObject.sendMessage(ATSP0);
                break;
            case PrepareComm:
                bussinessManagerObject.sendMessage(PrepareComm);
                break;
        }
    }


    private void setStatus(CharSequence subTitle) {
        final ActionBar actionBar = getSupportActionBar();
        // Without an action bar, the status is dropped silently.
        if (null == actionBar) {
            return;
        }
        actionBar.setSubtitle(subTitle);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful device pick is handled. mHandler is passed through CallHandler before
        // connectDevice, and connectDevice needs the link object that onStart or the menu has
        // already created.
        if (requestCode == REQUEST_CONNECT_DEVICE_SECURE) {
            // When DeviceListActivity returns with a device to connect
            if (resultCode == Activity.RESULT_OK) {
                bussinessManagerObject.CallHandler(mHandler);
                bussinessManagerObject.connectDevice(data, true);
            }
        }

    }

    /**
     * Exit confirmation. The view argument is not read, so onBackPressed passes null.
     */
    public void ShowDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.exit));
        builder.setMessage(getString(R.string.areyousure));
        // "Evet" işlemi için listener
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,
                                int which) {

                // finish ends this activity, and moveTaskToBack(true) sends the task to the
                // background; the cancel button only dismisses the dialog.
                finish();
                moveTaskToBack(true);

            }

        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    @Override
    public void onBackPressed(){

        // Back always asks for confirmation instead of closing at once.
        ShowDialog(null);
    }
}

/*
 * Shared message codes, bundle keys, adapter command strings, sensor ids and ad unit ids. The what
 * codes and key names tag messages that the handler in MainActivity switches on, and each sensor
 * id is what a button stores through setId.
 */
package com.company.ahmetunal.VehicleSensorMonitor;

/**
 * Defines several constants used between {@link BluetoothCommunication} and the UI.
 */
public interface Constants {

    // Message types sent from the BluetoothCommunication Handler
    int MESSAGE_STATE_CHANGE = 1;
    int MESSAGE_READ = 2;
    int MESSAGE_WRITE = 3;
    int MESSAGE_DEVICE_NAME = 4;
    int MESSAGE_TOAST = 5;

    // Key names received from the BluetoothCommunication Handler
    String DEVICE_NAME = "device_name";
    String TOAST = "toast";

    //AT COMMANDS
    String Atz = "Atz";
    String voltaj = "ATRV";
    String RPM = "010C";
    String Temp = "0105";
    String AirTemp = "010F";
    String Load = "0104";
    String FuelPress = "010A";
    String ManifoldPress = "010B";
    String Speed = "010D";
    String MAF = "0110";
    String ThrottlePosition="0111";
    String TimingAdvance="010E";
    String ShorTermFuelTrim1="0106";
    String LongTermFuelTrim1="0107";
    String ShorTermFuelTrim2="0108";
    String LongTermFuelTrim2="0109";

    //ids
    int voltajId=100;
    int RPMId=12;
    int TemperatureId=5;
    int airTempId=15;
    int LoadId=4;
    int fuelPressId =10;
    int manifoldPressId =11;
    int SpeedId=13;
    int MAFId=16;
    int ThrottlePositionid=17;
    int TimingAdvanceid=14;
    int ShorTermFuelTrim1id=6;
    int LongTermFuelTrim1id=7;
    int ShorTermFuelTrim2id=8;
    int LongTermFuelTrim2id=9;

    String Interstitial_ID="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    String app_id="ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";

}

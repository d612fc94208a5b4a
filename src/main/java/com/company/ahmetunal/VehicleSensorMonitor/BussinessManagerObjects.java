/*
 * Base activity whose static fields hold state shared by all its subclasses and instances: one
 * BussinessManager created when the class loads, the interstitial ad, the selected sensor id, a
 * click counter, saved scroll offsets and subtitle text. The instance getters and setters read and
 * write those statics, so a value one activity sets is seen by the next.
 */
package com.company.ahmetunal.VehicleSensorMonitor;

import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.InterstitialAd;

public class BussinessManagerObjects extends AppCompatActivity {

    protected static BussinessManager bussinessManager = new BussinessManager();

    public static InterstitialAd interstitialAd;

    protected static int id;
    public static int buttonClickNum = 0;

    public BussinessManager getBussinessManager() {
        return bussinessManager;
    }

    public void setBussinessManager(BussinessManager bussinessManager) {
        BussinessManagerObjects.bussinessManager = bussinessManager;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        BussinessManagerObjects.id = id;
    }

    public static int ScrollPositionX;
    public static int ScrollPositionY;
    public static String actionbartext;

    public String getActionbartext() {
        return actionbartext;
    }

    public void setActionbartext(String actionbartext) {

        BussinessManagerObjects.actionbartext = actionbartext;
    }

}

/*
 * Records the device's position for the saved inspection id every five minutes while the service
 * runs. onStartCommand reads the id from PreferencesUtil, builds the fused location client and
 * starts a Timer task. Each tick asks for the last known location and inserts a row into the
 * LocalizacaoEntry content URI. The lat and lng fields are shared: the location callback writes
 * them and the timer task reads them. onDestroy cancels the timer, and START_STICKY asks the
 * system to restart the service after it is killed.
 */
package com.midevex.vistoria2.service;

import android.Manifest;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.util.MidevexUtil;
import com.midevex.vistoria2.util.PreferencesUtil;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LocalizacaoService extends Service {

    private static final int GPS_TIME_INTERVAL = 5 * 60 * 1000;

    private Timer tm;

    private Long idVistoria = 0L;

    /**
     * These fields hold the last coordinates the location callback saw. They are 0 until the first
     * fix and are reset to 0 when the callback gets a null location. Every inserted row reads
     * them.
     */
    private double lat = 0;

    private double lng = 0;

    private FusedLocationProviderClient fusedLocationClient;

    public LocalizacaoService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId){
        // Read once per start command, so every row carries this id until the service is started
        // again. It is 0 when no inspection id has been saved.
        idVistoria = PreferencesUtil.getIdVistoria(getApplicationContext());

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        processar();

        return START_STICKY;
    }

    private void processar(){
        // A new start command replaces the timer of the previous one.
        if (tm != null)
            tm.cancel();
        tm = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                // A location is requested only while the screen is interactive and both
                // permissions are granted. Otherwise the row below is still inserted, carrying the
                // previous lat and lng.
                if(isInteractive()) {
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // getLastLocation completes asynchronously. The listener runs on the thread
                        // that completes it, and this timer thread waits for it, so the row below
                        // stores this tick's coordinates.
                        Task<Location> ultimaLocalizacao = fusedLocationClient.getLastLocation().addOnSuccessListener(Runnable::run, location -> {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                lat = location.getLatitude();
                                lng = location.getLongitude();
                            }
                            else{
                                lat = 0;
                                lng = 0;
                            }
                        });
                        try {
                            Tasks.await(ultimaLocalizacao);
                        } catch (Exception e) {
                            // The request failed: the row keeps the previous lat and lng.
                        }
                    }
                }

                ContentValues note = new ContentValues();
                note.put("id_vistoria", idVistoria);
                note.put("data_sincronizacao", MidevexUtil.formataData(MidevexUtil.FULL_DATE, new Date()));
                note.put("lat", String.valueOf(lat));
                note.put("long", String.valueOf(lng));

                // The row is written through the content resolver, so the LocalizacaoEntry
                // provider decides where it is stored. The returned Uri is used only in the log
                // line.
                Uri novaUri = getApplicationContext().getContentResolver().insert(VistoriaContract.LocalizacaoEntry.CONTENT_URI, note);

                Log.d("LocalizacaoService", VistoriaContract.getIdFromUri(novaUri) + " - " + idVistoria + " - " + new Date() + " - Got Coordinates: " + lat +", " + lng);
            }
        };

        //start time is 0 ms, performed every 5*60*1000milis = 5min
        tm.schedule(task, 0, GPS_TIME_INTERVAL);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy(){
        if (tm != null)
            tm.cancel();
    }

    public boolean isInteractive() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        return powerManager.isInteractive();
    }
}

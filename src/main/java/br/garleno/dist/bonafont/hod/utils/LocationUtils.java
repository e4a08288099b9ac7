/*
 * Wraps location access: reading the last known position from the fused location provider,
 * checking and requesting fine-location permission, testing whether the GPS provider is enabled,
 * and parsing decimal strings written with a comma.
 */
package br.garleno.dist.bonafont.hod.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

public class LocationUtils {

    public static void getUserLocation(Context context, OnSuccessListener<Location> callback) {
        FusedLocationProviderClient locationClient =
                LocationServices.getFusedLocationProviderClient(context);
        // Gives the cached last location. The callback can receive null when none is known, and
        // failures reach no one because only a success listener is added.
        locationClient.getLastLocation().addOnSuccessListener(callback);
    }

    public static Boolean hasPermissions(Context context) {
        return ActivityCompat
                .checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public static void checkForGpsPermissions(Context context) {
        if(!hasPermissions(context)) {
            // The context must be an Activity; the result reaches that activity's
            // onRequestPermissionsResult with request code 1.
            requestGpsPermission((Activity) context);
        }
    }

    public static void requestGpsPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    public static boolean gpsOnDevice(Context context) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Any exception is logged and reported as the GPS provider being off.
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static Double stringToDouble(String value) {
        // A comma is read as the decimal mark, so "12,5" gives 12.5. Text with a thousands
        // separator, such as "1.234,5", becomes "1.234.5" and throws NumberFormatException.
        return Double.parseDouble(value.replace(",", "."));
    }
}

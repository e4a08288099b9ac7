/*
 * Application subclass that installs MultiDex when the base context is attached, creates the
 * Firebase Analytics instance in onCreate, and offers helpers that send screen views and click
 * events to it; the helpers rely on onCreate having stored that instance first.
 */
package br.garleno.dist.bonafont.hod;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.google.firebase.analytics.FirebaseAnalytics;

@SuppressWarnings("deprecation")
public class BonafontApplication extends Application {
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Casts the application context, so this works only when this class is the app's declared
     * Application.
     */
    public static BonafontApplication get(Context context) {
        return (BonafontApplication) context.getApplicationContext();
    }

    /**
     * A null screen name is skipped; any other name goes out as a screen_view event.
     */
    public void tagScreen(String screen) {
        if (screen != null) {
            Log.i("Bonafont-GA", "Setting screen name: " + screen);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screen);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    /**
     * Joins the two names with an underscore, so "send" and "home" give "send_home", which is then
     * logged as a Click/Button event.
     */
    public void tagButtonClick(String button, String screen) {
        tagButtonClick(button + "_" + screen);
    }

    public void tagButtonClick(String button) {
        tagEvent("Click", "Button", button);
    }

    /**
     * Action, category and label are mapped onto item id, item name and content of one
     * select_content event.
     */
    public void tagEvent(String action, String category, String label) {
        Log.i("Bonafont-GA", "Tagging: " + action + ", " + category + ", " + label);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, action);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, category);
        bundle.putString(FirebaseAnalytics.Param.CONTENT, label);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
}

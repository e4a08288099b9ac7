package br.garleno.dist.bonafont.hod.helper;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import br.garleno.dist.bonafont.hod.view.dialog.ErrorDialog;

/**
 * Base of the services. context is kept as given, so a service made with an activity can show dialogs on it.
 */
public class ServiceManager {

    protected Context context;

    public ServiceManager(Context context) {
        this.context = context;
    }

    /**
     * Shows the message in an ErrorDialog when the context is an activity; any other context only logs it.
     */
    public void displayError(String message, String tag) {
        Log.e(tag, message);
        if (context instanceof AppCompatActivity) {
            ErrorDialog.showErrorDialog((AppCompatActivity) context, message);
        }
    }
}

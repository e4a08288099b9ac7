/*
 * Receives the outcome of one FingerprintManager.authenticate call and shows it on a
 * FingerprintDialog. Errors, hints and unmatched fingers update the dialog text with an error
 * icon, and a match calls the dialog's onSuccess. attachDialog must run before any result arrives,
 * because every callback uses the dialog field directly.
 */
package br.garleno.dist.bonafont.hod.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.view.dialog.FingerprintDialog;

/**
 * Listens to one fingerprint authentication and reports it on the attached dialog.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintHelper extends FingerprintManager.AuthenticationCallback {

    private final Context context;
    private FingerprintDialog dialog;

    public FingerprintHelper(Context context) {
        this.context = context;
    }

    public void attachDialog(FingerprintDialog dialog) {
        this.dialog = dialog;
    }

    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        // Without the USE_FINGERPRINT permission the method returns before scanning, so the dialog
        // receives no callback at all.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        CancellationSignal cancellationSignal = new CancellationSignal();
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // The platform's error text is shown as it is given; the error id is not read.
        dialog.updateDialog(errString, R.drawable.ic_error);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        dialog.updateDialog(helpString, R.drawable.ic_error);
    }

    @Override
    public void onAuthenticationFailed() {
        // The sensor read a finger that did not match. The fixed Portuguese text asks the user to
        // try again, and later results can still reach the dialog.
        dialog.updateDialog("Digital não reconhecida. Tente novamente.", R.drawable.ic_error);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        dialog.onSuccess();
    }
}

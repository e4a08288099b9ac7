/*
 * Runs the settings screen: notification, location and fingerprint switches, buttons for changing
 * the password, reading the terms and logging out, and a label with the installed app version. The
 * fingerprint switch is saved to SessionManager at once. The location switch drives a GPS flow: it
 * checks permission and the device GPS, and shows a CheckGpsDialog when needed. Dialog answers
 * come back through callDialog, while permission results and activity results reset the switch
 * with its listener detached. Switch changes and the logout click are tagged with a label.
 */
package br.garleno.dist.bonafont.hod.view.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.helper.SessionManager;
import br.garleno.dist.bonafont.hod.interfaces.GPSInterface;
import br.garleno.dist.bonafont.hod.utils.LocationUtils;
import br.garleno.dist.bonafont.hod.view.BaseActivity;
import br.garleno.dist.bonafont.hod.view.access.login.LoginActivity;
import br.garleno.dist.bonafont.hod.view.access.redefine_password.RedefinePasswordActivity;
import br.garleno.dist.bonafont.hod.view.dialog.CheckGpsDialog;
import br.garleno.dist.bonafont.hod.view.menu.TermsActivity;

public class SettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, GPSInterface {

    SwitchCompat swOrderStatus, swPromo, swGps, swFingerprint;
    Button btnTerms;
    Button btnLeaveApp;
    TextView appVersion;
    Toolbar toolbar;
    Button btnChangePassword;
    /**
     * The last CheckGpsDialog shown, or null before the first GPS prompt; kept so a new prompt
     * replaces it and onActivityResult can dismiss it.
     */
    CheckGpsDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        loadComponents();
        screenName = "Settings";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the same slide-left transition as the toolbar back arrow in onClick.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    private void loadComponents() {
        this.swOrderStatus = findViewById(R.id.swOrderStatus);
        this.swPromo = findViewById(R.id.swPromo);
        this.swGps = findViewById(R.id.swGps);
        this.swFingerprint = findViewById(R.id.swFingerprint);
        this.btnTerms = findViewById(R.id.btnTerms);
        this.btnLeaveApp = findViewById(R.id.btnLeaveApp);
        this.toolbar = findViewById(R.id.toolbar);

        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.settings_title));
        toolbar.findViewById(R.id.ivBackArrow).setOnClickListener(this);

        appVersion = findViewById(R.id.appVersion);
        // If getRemoteVersionNumber returns null, String.format prints it as "null", so the label
        // reads "v.null".
        appVersion.setText(String.format("v.%s", getRemoteVersionNumber()));

        btnChangePassword = findViewById(R.id.btnChangePassword);
        btnChangePassword.setOnClickListener(this);

        // These run before the listeners are attached, so the initial GPS and fingerprint states
        // fire no change event.
        this.swGps.setChecked(LocationUtils.hasPermissions(this));
        this.swFingerprint.setChecked(SessionManager.getInstance(this).getFingerprintEnabled());

        this.swOrderStatus.setOnCheckedChangeListener(this);
        this.swPromo.setOnCheckedChangeListener(this);
        this.swGps.setOnCheckedChangeListener(this);
        this.swFingerprint.setOnCheckedChangeListener(this);
        this.btnTerms.setOnClickListener(this);
        this.btnLeaveApp.setOnClickListener(this);
        this.btnChangePassword.setOnClickListener(this);
        this.toolbar.findViewById(R.id.ivBackArrow).setOnClickListener(this);
    }

    /**
     * Reads versionName of this app's own installed package from PackageManager; returns null when
     * the lookup throws NameNotFoundException (after printing the trace) or when versionName is
     * unset.
     */
    public String getRemoteVersionNumber() {
        String remoteVersionNumber = null;

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            remoteVersionNumber = packageInfo.versionName;
        } catch(PackageManager.NameNotFoundException nnfe) {
            nnfe.printStackTrace();
        }

        return remoteVersionNumber;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch(buttonView.getId()) {
            case R.id.swFingerprint:
                    // Saved on each toggle, so the stored value always matches the switch.
                    SessionManager.getInstance(this).setFingerprintEnabled(isChecked);
                    tagButtonClickAppendingScreenName("Biometria");
                break;

            case R.id.swGps:
                if(isChecked) {
                    if(LocationUtils.hasPermissions(this)) {
                        // Permission held and device GPS on: the switch simply stays on and no
                        // dialog is needed.
                        if(LocationUtils.gpsOnDevice(this)) {
                            this.swGps.setChecked(true);
                        } else {
                            // Any earlier dialog is dismissed first so only one CheckGpsDialog is
                            // shown at a time.
                            if(this.dialog != null) {
                                this.dialog.dismiss();
                            }
                            // Action 0 asks about GPS being off on the device while the user tries
                            // to turn location on.
                            this.dialog = new CheckGpsDialog(this, 0);
                            dialog.showDialog(this, "CheckGPS");
                        }
                    } else {
                        // Permission is requested whether or not the device GPS is on; the
                        // answer sets the switch.
                        LocationUtils.requestGpsPermission(this);
                    }
                } else {
                    // Turning the switch off always opens the dialog with action 1, whatever the
                    // permission or GPS state.
                    if(this.dialog != null) {
                        this.dialog.dismiss();
                    }
                    this.dialog = new CheckGpsDialog(this, 1);
                    this.dialog.showDialog(this, "CheckGPS");
                }

                // This is tagged on every change of the switch, including the programmatic ones
                // from callDialog.
                tagButtonClickAppendingScreenName("Usar minha localização");
                break;

            case R.id.swPromo:
            // Both notification switches share one tag; their state is not stored here.
            case R.id.swOrderStatus:
                tagButtonClickAppendingScreenName("Notificações de push");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch(v.getId()) {
            case R.id.btnChangePassword:
                // Password change and terms open on top of this screen with a slide-right
                // transition, so back returns here.
                intent = new Intent(this, RedefinePasswordActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                break;

            case R.id.ivBackArrow:
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;

            case R.id.btnTerms:
                intent = new Intent(this, TermsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                break;

            case R.id.btnLeaveApp:
                // Logout clears the session before showing LoginActivity; finishAffinity then also
                // closes the activities below this one in the task with the same affinity, so back
                // does not lead to signed-in screens.
                SessionManager.getInstance(this).clear();
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                tagButtonClickAppendingScreenName("Sair do aplicativo");
                finish();
                finishAffinity();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode is not checked; any permission result updates the GPS switch.
        int count = 0;
        boolean isGpsPermissionAuthorized = false;

        // The last entry that is granted or denied decides the outcome: [GRANTED, DENIED] gives
        // false. Empty arrays, as when the request is cancelled, leave false.
        while (count < permissions.length) {
            if (grantResults[count] == PackageManager.PERMISSION_GRANTED) {
                isGpsPermissionAuthorized = true;
            } else if (grantResults[count] == PackageManager.PERMISSION_DENIED) {
                isGpsPermissionAuthorized = false;
            }
            count++;
        }

        // Detaching the listener keeps this update from starting the dialog or permission flow in
        // onCheckedChanged.
        this.swGps.setOnCheckedChangeListener(null);
        this.swGps.setChecked(isGpsPermissionAuthorized);
        this.swGps.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled result changes nothing; any other result with request code 8 or 9 refreshes
        // the switch.
        switch(resultCode) {
            case RESULT_CANCELED:
                break;

            default:
                switch(requestCode) {
                    case 8:
                    case 9:
                        if(this.dialog != null && this.dialog.isVisible()) {
                            // dismissAllowingStateLoss lets the dialog close even though
                            // onActivityResult can run before the activity has resumed.
                            this.dialog.dismissAllowingStateLoss();
                        }
                        // The switch is on only when GPS is on and permission is held. The
                        // listener is detached, so this result opens no dialog of its own.
                        this.swGps.setOnCheckedChangeListener(null);
                        this.swGps.setChecked(LocationUtils.gpsOnDevice(this) && LocationUtils.hasPermissions(this));
                        this.swGps.setOnCheckedChangeListener(this);
                        break;
                }
                break;
        }
    }

    /**
     * Receives the CheckGpsDialog answer: action 0 turns the switch off, any other value turns it
     * on. Because the listener stays attached, a change here runs onCheckedChanged again.
     */
    @Override
    public void callDialog(int action) {
        if(action == 0) {
            this.swGps.setChecked(false);
        } else {
            this.swGps.setChecked(true);
        }
    }
}

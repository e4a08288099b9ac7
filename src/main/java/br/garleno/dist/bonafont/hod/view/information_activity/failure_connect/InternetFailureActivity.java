/*
 * Shows a screen laid out from activity_internet_failure that reports a choice back to the
 * activity that started it. The refresh button ends it with RESULT_OK. The close icon or the back
 * key end it with RESULT_CANCELED. Both buttons finish the activity with a directional slide
 * animation.
 */
package br.garleno.dist.bonafont.hod.view.information_activity.failure_connect;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.garleno.dist.bonafont.hod.R;

public class InternetFailureActivity extends AppCompatActivity implements View.OnClickListener {

    protected RelativeLayout rlContaner;
    protected ImageView ivClose;
    protected ImageView ivInternetOut;
    protected RelativeLayout rlContainerOperationOut;

    protected TextView tvInfoSorry;
    protected TextView tvInfoTwo;
    protected Button btnRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_failure);

        loadComponents();
    }

    private void loadComponents() {
        rlContaner = findViewById(R.id.rlContaner);
        ivClose = findViewById(R.id.ivClose);
        ivInternetOut = findViewById(R.id.ivInternetOut);
        rlContainerOperationOut = findViewById(R.id.rlContainerOperationOut);
        tvInfoSorry = findViewById(R.id.tvInfoSorry);
        tvInfoTwo = findViewById(R.id.tvInfoTwo);
        btnRefresh = findViewById(R.id.btnRefresh);

        // Both clickable views share this activity as listener, and onClick tells them apart by
        // view id; any other id matches no case and does nothing.
        btnRefresh.setOnClickListener(this);
        ivClose.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back gives the same result as the close icon, so the caller sees RESULT_CANCELED either
        // way.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnRefresh:
                setResult(RESULT_OK);
                finish();
                // The transition override comes right after finish() so it replaces the default
                // exit animation; refresh slides right, close slides left.
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                break;
            case R.id.ivClose:
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
        }
    }
}

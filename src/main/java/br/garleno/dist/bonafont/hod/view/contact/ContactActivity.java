/*
 * Contact screen: a toolbar with a title and back arrow, plus three options for a phone call, a
 * chat link and an email. One click listener handles all of them by view id, and each option hands
 * off to another app through an intent. The back arrow and the back button both close the screen
 * with the same left-slide transition.
 */
package br.garleno.dist.bonafont.hod.view.contact;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.view.BaseActivity;

public class ContactActivity extends BaseActivity implements View.OnClickListener {
    Toolbar toolbar;
    private RelativeLayout opt_phonne1, opt_phonne2;
    private LinearLayout opt_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        loadComponents();

        // Name stored in the base class's screenName field for this screen.
        screenName = "ContactUs";
    }

    private void loadComponents() {

        toolbar = findViewById(R.id.toolbar);
        // toolbar
        TextView toolbarTitle = toolbar.findViewById(R.id.tvTitle);
        toolbarTitle.setText(getResources().getString(R.string.contacts_title));
        toolbar.findViewById(R.id.ivBackArrow).setOnClickListener(this);
        toolbar.findViewById(R.id.ivBackArrow).setOnClickListener(this);

        opt_phonne1 = findViewById(R.id.opt_phonne1);
        opt_phonne2 = findViewById(R.id.opt_phonne2);
        opt_email = findViewById(R.id.opt_email);
        opt_phonne1.setOnClickListener(this);
        opt_phonne2.setOnClickListener(this);
        opt_email.setOnClickListener(this);


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the left-slide transition after the default back handling, matching the toolbar
        // arrow.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.opt_phonne1: {
                // ACTION_DIAL opens the dialer with the number filled in but places no call, so no
                // call permission is needed.
                Intent it2 = new Intent(Intent.ACTION_DIAL);
                it2.setData(Uri.parse("tel:1155550100"));
                startActivity(it2);
                break;
            }
            case R.id.opt_phonne2: {
                Intent sendIntent =new  Intent();
                // ACTION_VIEW on an https link lets the system choose the app or browser that
                // opens it.
                sendIntent.setAction(Intent.ACTION_VIEW);

                String url = "https://api.whatsapp.com/send?phone=+5511955550199.&text=";
                sendIntent.setData(Uri.parse(url));
                startActivity(sendIntent);
                break;
            }
            case R.id.opt_email: {
                // SENDTO with a mailto: URI limits the choice to email apps; the address comes
                // from a string resource.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(
                        Uri.parse("mailto:" + getString(R.string.contacts_activity_info_email)));
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(emailIntent);
                break;
            }
            case R.id.ivBackArrow:
                // Same transition as onBackPressed, so both ways out look alike.
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
        }
    }


}

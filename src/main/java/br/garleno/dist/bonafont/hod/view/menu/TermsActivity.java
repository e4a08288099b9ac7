/*
 * Screen that displays the terms of use. On create it sets the toolbar title, wires the back arrow
 * and requests the terms of type "uso" from ProfileService behind a loading dialog. The returned
 * text goes into tvTerms. An unsuccessful HTTP status, a false success flag or a network failure
 * shows an error dialog instead. The back arrow finishes the activity with a slide-left animation.
 */
package br.garleno.dist.bonafont.hod.view.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.service.ProfileService;
import br.garleno.dist.bonafont.hod.service.ResponseWrapper;
import br.garleno.dist.bonafont.hod.view.BaseActivity;
import br.garleno.dist.bonafont.hod.view.dialog.ErrorDialog;
import br.garleno.dist.bonafont.hod.view.dialog.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TermsActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    TextView tvTerms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        loadComponents();

        screenName = "TermsAndConditions";
    }

    private void loadComponents() {
        toolbar = findViewById(R.id.toolbar);
        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.terms_title));
        toolbar.findViewById(R.id.ivBackArrow).setOnClickListener(this);
        tvTerms = findViewById(R.id.tvTerms);

        getTerms();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBackArrow:
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
        }
    }

    /**
     * The loading dialog is shown before the request and hidden first in both callbacks, so it is
     * dismissed on every outcome before any error dialog appears.
     */
    private void getTerms() {
        LoadingDialog.show(this);
        new ProfileService(this).getTerms("uso", new Callback<ResponseWrapper<String>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<String>> call, Response<ResponseWrapper<String>> response) {
                LoadingDialog.hide();
                if (response.isSuccessful()) {
                    if (response.body().getSuccess()) {
                        tvTerms.setText(response.body().getResponse());
                    } else {
                        displayErrorDialog("Ocorreu um erro ao buscar os termos");
                    }
                } else {
                    displayErrorDialog("Ocorreu um erro ao buscar os termos");
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<String>> call, Throwable t) {
                LoadingDialog.hide();
                // On network failure the throwable's own message is shown as the dialog text,
                // rather than the fixed message used for server-side errors.
                displayErrorDialog(t.getMessage());
            }
        });
    }

    private void displayErrorDialog(String message) {
        ErrorDialog.showErrorDialog(this, message);
    }
}

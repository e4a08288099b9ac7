/*
 * Runs the three-step password recovery flow (email or CPF entry, code entry, new password) as
 * fragments handed to the project's FragmentManager in that order. It also keeps the toolbar in
 * step with the current step. Fragments move the flow forward through next() from the
 * FragmentActivity interface, and the system back key or the arrow icon moves it back. Each step
 * change calls setColorToolBar, which rewrites the title and animates the toolbar colour, so the
 * toolbar matches the step the manager has just moved to. On the code step the toolbar shows
 * tvInfo, and clicking it re-sends the validation request for the email saved by the first
 * fragment.
 */
package br.garleno.dist.bonafont.hod.view.access.recover_password;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.helper.FragmentManager;
import br.garleno.dist.bonafont.hod.interfaces.BaseFragment;
import br.garleno.dist.bonafont.hod.interfaces.FragmentActivity;
import br.garleno.dist.bonafont.hod.service.RegistrationService;
import br.garleno.dist.bonafont.hod.service.ResponseWrapper;
import br.garleno.dist.bonafont.hod.view.BaseActivity;
import br.garleno.dist.bonafont.hod.view.access.recover_password.recoverpasswordfragments.RecoverCodeFragment;
import br.garleno.dist.bonafont.hod.view.access.recover_password.recoverpasswordfragments.RecoverEmailFragment;
import br.garleno.dist.bonafont.hod.view.access.recover_password.recoverpasswordfragments.RecoverPasswordFragment;
import br.garleno.dist.bonafont.hod.view.dialog.ErrorDialog;
import br.garleno.dist.bonafont.hod.view.dialog.LoadingDialog;
import br.garleno.dist.bonafont.hod.view.dialog.SimpleDialog;

import com.google.android.material.appbar.AppBarLayout;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecoverPasswordActivity extends BaseActivity implements FragmentActivity, View.OnClickListener {

    /**
     * These views and manager are assigned only in onCreate, so nothing below can use them before
     * onCreate runs.
     */
    AppBarLayout appBarLayout;
    Toolbar toolbarSimple;
    ImageView ivBackArrow;
    TextView tvInfo;
    TextView tvTitle;
    FragmentManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_password);
        appBarLayout = findViewById(R.id.appBarLayout);
        toolbarSimple = findViewById(R.id.toolbarSimple);
        ivBackArrow = findViewById(R.id.ivBackArrow);
        tvInfo = findViewById(R.id.tvInfo);
        tvTitle = findViewById(R.id.tvTitle);
        // The title starts invisible; keyboardAction fades it in only while the keyboard is open.
        tvTitle.setAlpha(0f);

        tvInfo.setOnClickListener(this);
        ivBackArrow.setOnClickListener(this);

        // The array order defines the step numbers used below: 0 is email, 1 is code, 2 is new
        // password.
        manager = new FragmentManager(this, new BaseFragment[]{new RecoverEmailFragment(), new RecoverCodeFragment(), new RecoverPasswordFragment()});
        setToolbarText();
    }

    /**
     * This must run after the manager has moved, since it reads getCurrent. Entering step 1 fades
     * the toolbar from white to colorPrimary over 500 ms, and only when the fade ends does it show
     * tvInfo with the resend text and turn the back arrow white. Any other step fades from
     * colorPrimary to white, then hides tvInfo and turns the arrow black. That fade always starts
     * from colorPrimary, so going back from step 1 to step 0 undoes the colour set on entering
     * step 1.
     */
    private void setColorToolBar() {
        setToolbarText();
        if (manager.getCurrent() == 1) {
            ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), getResources().getColor(R.color.white),
                    getResources().getColor(R.color.colorPrimary));
            animator.setDuration(500);
            animator.addUpdateListener(valueAnimator -> toolbarSimple.setBackgroundColor((Integer) valueAnimator.getAnimatedValue()));
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    tvInfo.setText(getResources().getString(R.string.recoverpass_toolbar_re));
                    tvInfo.setVisibility(View.VISIBLE);
                    ivBackArrow.setColorFilter(ContextCompat.getColor(RecoverPasswordActivity.this, R.color.white));
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();
        } else {
            ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), getResources().getColor(R.color.colorPrimary),
                    getResources().getColor(R.color.white));
            animator.setDuration(500);
            animator.addUpdateListener(valueAnimator -> toolbarSimple.setBackgroundColor((Integer) valueAnimator.getAnimatedValue()));
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    tvInfo.setVisibility(View.GONE);
                    ivBackArrow.setColorFilter(ContextCompat.getColor(RecoverPasswordActivity.this, R.color.black));
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();
        }
    }


    @Override
    public void next() {
        manager.next();
        setColorToolBar();
    }

    private void setToolbarText() {
        // Step 1 clears the title, so the code step shows only the coloured bar and the tvInfo
        // action. Values outside 0 to 2 leave the title unchanged.
        switch (manager.getCurrent()) {
            case (0):
                tvTitle.setText("Esqueceu sua senha?");
                break;
            case (1):
                tvTitle.setText("");
                break;
            case (2):
                tvTitle.setText("Redefina sua senha");
                break;
        }
    }

    @Override
    public void previous() {
        manager.previous();
        setColorToolBar();
    }

    /**
     * This variant takes enter and exit animation resources; back navigation uses it so the
     * previous step slides in from the left.
     */
    public void previous(int in, int out) {
        manager.previous(in, out);
        setColorToolBar();
    }

    @Override
    public void onBackPressed() {
        if (manager.isFirst()) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } else {
            previous(R.anim.slide_left_in, R.anim.slide_left_out);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.ivBackArrow):
                // The arrow follows the same rule as the back key: it closes the activity only on
                // step 0.
                if (manager.isFirst()) {
                    onBackPressed();
                } else {
                    previous(R.anim.slide_left_in, R.anim.slide_left_out);
                }
                break;
            // tvInfo is made visible only when step 1 is entered, so this click re-sends the
            // validation message from the code step.
            case (R.id.tvInfo):
                callbackValidateEmailCep();
                tagButtonClickAppendingScreenName("Enviar");
                break;
        }
    }

    /**
     * Re-sends the email validation for the "email" value in the manager's arguments.
     * RecoverEmailFragment writes that value after its own request succeeds, as the raw field
     * text. A loading dialog covers the call and is hidden in both callbacks before any other
     * dialog appears. Success shows a SimpleDialog. A 417 with a body shows the body's message.
     * Other errors show the "Mensagem" field of the JSON error body, or the exception message if
     * reading or parsing it fails.
     */
    private void callbackValidateEmailCep() {
        String email = manager.getArguments().getString("email");
        LoadingDialog.show(this);
        new RegistrationService(this).postEmailValidation(email, "", new Callback<ResponseWrapper<String>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<String>> call, Response<ResponseWrapper<String>> response) {
                LoadingDialog.hide();
                if (response.isSuccessful()) {
                    new SimpleDialog().showDialog(getFragmentManager(), "dialog");
                } else {
                    if (response.body() != null) {
                        if (response.code() == 417) {
                            ErrorDialog.showErrorDialog(RecoverPasswordActivity.this, response.body().getMessage());
                        } else {
                            try {
                                ErrorDialog.showErrorDialog(RecoverPasswordActivity.this, new JSONObject(response.errorBody().string()).getString("Mensagem"));
                            } catch (Exception e) {
                                ErrorDialog.showErrorDialog(RecoverPasswordActivity.this, e.getMessage());
                            }
                        }
                    } else {
                        // With no body, a parse failure shows the exception message.
                        try {
                            ErrorDialog.showErrorDialog(RecoverPasswordActivity.this, new JSONObject(response.errorBody().string()).getString("Mensagem"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorDialog.showErrorDialog(RecoverPasswordActivity.this, e.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<String>> call, Throwable t) {
                // Network and conversion failures arrive here instead of in onResponse, and the
                // throwable's message is shown.
                LoadingDialog.hide();
                ErrorDialog.showErrorDialog(RecoverPasswordActivity.this, t.getMessage());
            }
        });
    }

    /**
     * RecoverEmailFragment's keyboard listener calls this. Closing the keyboard hides the title at
     * once. Opening it fades the title in and scrolls the given ScrollView down by its own height,
     * which ScrollView clamps to the end of its content. The scroll is posted, so it runs after
     * the current event has been handled.
     */
    public void keyboardAction(boolean isOpen, ScrollView scrollView) {
        if (!isOpen) {
            tvTitle.setAlpha(0f);
        } else {
            ObjectAnimator.ofFloat(tvTitle, "alpha", 0f, 1f).start();
            scrollView.post(() -> scrollView.scrollTo(0, scrollView.getHeight()));
        }
    }
}

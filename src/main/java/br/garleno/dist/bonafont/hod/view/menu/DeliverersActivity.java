/*
 * Shows the session user's deliverers in a list fetched from the order service, with a search bar
 * that can be toggled open to filter the list as the user types. onCreate sets the layout, binds
 * the views and starts the request. The Retrofit callback hides the loading dialog. It then either
 * fills the RecyclerView through a new adapter or shows the empty-state text, which covers an
 * unsuccessful HTTP reply, a false success flag and a network failure. The adapter stays null
 * until a successful load, so typing before then filters nothing.
 */
package br.garleno.dist.bonafont.hod.view.menu;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.adapter.DelivererDetailsAdapter;
import br.garleno.dist.bonafont.hod.helper.SessionManager;
import br.garleno.dist.bonafont.hod.model.Deliverer;
import br.garleno.dist.bonafont.hod.model.DelivererResponse;
import br.garleno.dist.bonafont.hod.model.User;
import br.garleno.dist.bonafont.hod.service.OrderService;
import br.garleno.dist.bonafont.hod.service.ResponseWrapper;
import br.garleno.dist.bonafont.hod.utils.KeyboardUtils;
import br.garleno.dist.bonafont.hod.view.BaseActivity;
import br.garleno.dist.bonafont.hod.view.dialog.LoadingDialog;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeliverersActivity extends BaseActivity implements View.OnClickListener,TextWatcher {

    private RecyclerView rvDeliverers ;
    private User user;
    private DelivererDetailsAdapter adapter;
    private ImageButton btnSearch;
    private RelativeLayout rlSearch;
    private EditText etSearch;
    /**
     * Fetched from the adapter on the first search keystroke and reused afterwards, so it stays
     * bound to the adapter present at that moment.
     */
    private Filter filter;
    private TextView tvTitle;
    private ImageView ivBackArrow;
    TextView tvNone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deliverers);
        loadComponents();
        screenName = "MyTeam";
    }

    private void loadComponents() {
        // The user's id keys the deliverers request, so a user must already be stored in the
        // session when this screen opens.
        user = SessionManager.getInstance(this).getUser();
        rvDeliverers = findViewById(R.id.rvDeliverers);
        btnSearch = findViewById(R.id.btnSearch);
        rlSearch= findViewById(R.id.rlSearch);
        etSearch= findViewById(R.id.etSearch);
        tvTitle = findViewById(R.id.tvTitle);
        ivBackArrow = findViewById(R.id.ivBackArrow);
        tvNone = findViewById(R.id.tvNone);
        ivBackArrow.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        // SRC_IN keeps the background drawable's shape and alpha but paints all its visible pixels
        // white.
        etSearch.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        // The request starts only after every view is bound, because the callback writes to tvNone
        // and rvDeliverers.
        getDeliverers();

    }


    public void getDeliverers(){
        // Shown before the call; the success, error and failure paths each hide it.
        LoadingDialog.show(this);

        new OrderService(this).getDeliverer(user.getId(),new Callback<ResponseWrapper<DelivererResponse>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<DelivererResponse>> call, Response<ResponseWrapper<DelivererResponse>> response) {
                LoadingDialog.hide();
                if(response.isSuccessful()) {
                    // body() is read only after isSuccessful; the wrapper's own success flag then
                    // decides between showing the list and showing the empty text.
                    if (response.body().getSuccess()) {
                        tvNone.setVisibility(View.GONE);
                        rvDeliverers.setVisibility(View.VISIBLE);
                        rvDeliverers.setLayoutManager(new LinearLayoutManager(DeliverersActivity.this,LinearLayoutManager.VERTICAL,false ));
                        List<Deliverer> deliverer = response.body().getResponse().getList();
                        // Each successful load builds a fresh adapter, replacing any earlier one
                        // along with its data.
                        adapter = new DelivererDetailsAdapter(DeliverersActivity.this,deliverer);
                        rvDeliverers.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                    }else{
                        tvNone.setVisibility(View.VISIBLE);
                        rvDeliverers.setVisibility(View.GONE);

                    }
                }else{
                        tvNone.setVisibility(View.VISIBLE);
                        rvDeliverers.setVisibility(View.GONE);

                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<DelivererResponse>> call, Throwable t) {
                LoadingDialog.hide();
                tvNone.setVisibility(View.VISIBLE);
                rvDeliverers.setVisibility(View.GONE);
            }
        });


    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super.onBackPressed so the slide-left animation applies to
        // this activity's exit.
        this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }
    private void enableSearch(){
        Drawable img = getResources().getDrawable(R.drawable.ic_close);
        DrawableCompat.setTint(img,getResources().getColor(R.color.white));
        rlSearch.setVisibility(View.VISIBLE);
        btnSearch.setImageDrawable(img);
        tvTitle.setVisibility(View.GONE);
        // The watcher is attached only while the bar is open and removed in disableSearch, so
        // typing filters the list only in search mode.
        etSearch.addTextChangedListener(this);
        etSearch.requestFocus();
        KeyboardUtils.showKeyboard(this);
    }

    private void disableSearch(){
        Drawable img = getResources().getDrawable(R.drawable.ic_search);
        rlSearch.setVisibility(View.GONE);
        btnSearch.setImageDrawable(img);
        tvTitle.setVisibility(View.VISIBLE);
        // The text is cleared while the watcher is still attached, so afterTextChanged sends the
        // filter one last empty query before the watcher is removed.
        etSearch.setText("");
        KeyboardUtils.hideKeyboard(this);
        etSearch.removeTextChangedListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.btnSearch:
                // The bar's visibility serves as the toggle state: when it is visible the button
                // closes search, otherwise the button opens it.
                if(rlSearch.getVisibility() == View.VISIBLE){
                    disableSearch();
                }else{
                    enableSearch();
                }
                break;

            case R.id.ivBackArrow:
                finish();
                this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit passes the whole current text, not just the changed characters.
        filter(s.toString());
    }
    private void filter(String text){
        // The list may not have loaded (or the request failed)
        if(adapter == null){
            return;
        }
        // The filter is fetched lazily because the adapter exists only after a successful load.
        if(filter == null){
            filter = adapter.getFilter();
        }

        filter.filter(text);
    }
}

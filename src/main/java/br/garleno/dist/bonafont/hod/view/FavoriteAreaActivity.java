/*
 * Screen that greets the signed-in user and lists their favorites. onCreate reads the user from
 * SessionManager once. It must do that before loadComponents, which finds the views, fills the
 * greeting and starts the favorites request through ProfileService. The request callback fills the
 * vertical RecyclerView only when the call succeeds, returns a list, and the user's type equals
 * "distribuidor". Both the back arrow and the system back key finish the screen with the same
 * slide-left transition.
 */
package br.garleno.dist.bonafont.hod.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.adapter.MyFavoritesAdapter;
import br.garleno.dist.bonafont.hod.helper.SessionManager;
import br.garleno.dist.bonafont.hod.model.Consumer;
import br.garleno.dist.bonafont.hod.model.User;
import br.garleno.dist.bonafont.hod.service.ProfileService;
import br.garleno.dist.bonafont.hod.service.ResponseWrapper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoriteAreaActivity extends BaseActivity implements View.OnClickListener
{

    private ImageView ivBackArrow;
    private TextView tvDistName;
    private RecyclerView rcMyFavorites;
    private MyFavoritesAdapter adapter;
    /**
     * Session user loaded once in onCreate; read later by the greeting and by the type check
     * inside the favorites callback.
     */
    private User user;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_favorite_area );

        // Has to run before loadComponents, because that method reads user.getName() for the
        // greeting.
        user = SessionManager.getInstance( this ).getUser();

        loadComponents();
    }

    /**
     * Loads the activity components and sets the listeners.
     */
    private void loadComponents()
    {
        ivBackArrow = findViewById( R.id.ivBackArrow );
        ivBackArrow.setOnClickListener( this );

        rcMyFavorites = findViewById( R.id.rcMyFavorites );

        tvDistName = findViewById( R.id.tvDistName );

        tvDistName.setText( "Olá, " + user.getName() );

        // The layout manager is attached before any adapter exists, so the list is ready to draw
        // as soon as the asynchronous response sets one.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rcMyFavorites.setLayoutManager(linearLayoutManager);

        // Only starts the request; the list stays empty until a qualifying response arrives.
        loadMyFavorites();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        // slide to left animation
        overridePendingTransition( R.anim.slide_left_in, R.anim.slide_left_out );
    }

    @Override
    public void onClick( View view )
    {
        if( view.getId() == R.id.ivBackArrow )
        {
            // Routed through onBackPressed so the arrow gets the same slide animation as the
            // system back key.
            onBackPressed();
        }

    }

    private void loadMyFavorites(){
        ProfileService profileService = new ProfileService(this);

        profileService.getMyFavorites( new Callback<ResponseWrapper<List<Consumer>>>()
        {
            @Override
            public void onResponse( Call<ResponseWrapper<List<Consumer>>> call, Response<ResponseWrapper<List<Consumer>>> response )
            {
                // The && order matters: body() is checked for null before getSuccess() and
                // getResponse() are called on it. A response for any other user type leaves the
                // list empty.
                if( response.isSuccessful() && response.body() != null && response.body().getSuccess() && response.body().getResponse() != null && user.getType().equals("distribuidor") ){

                    adapter = new MyFavoritesAdapter(FavoriteAreaActivity.this, response.body().getResponse());
                    rcMyFavorites.setAdapter(adapter);
                }
            }

            // On a network failure nothing changes, so the list simply stays empty.
            @Override
            public void onFailure( Call<ResponseWrapper<List<Consumer>>> call, Throwable t )
            {

            }
        } );
    }
}

/*
 * Screen showing the user's rating: a star count taken from the launching Intent, plus the list of
 * received evaluations. onCreate reads the session user and the "starQuantity" extra, then
 * loadComponents finds every view before it calls loadPhoto, loadAssessments and selectStars,
 * since all three use those fields. The two ProfileService requests run independently and can
 * finish in any order. The photo callback puts a circular avatar, or the placeholder, into the
 * menu icon. The evaluations callback fills the RecyclerView. The star count sets the greeting
 * text and decides how many star images stay visible.
 */
package br.garleno.dist.bonafont.hod.view;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.adapter.AssessmentsAdapter;
import br.garleno.dist.bonafont.hod.helper.PicassoCircleImage;
import br.garleno.dist.bonafont.hod.helper.SessionManager;
import br.garleno.dist.bonafont.hod.model.Evaluation;
import br.garleno.dist.bonafont.hod.model.User;
import br.garleno.dist.bonafont.hod.service.ProfileService;
import br.garleno.dist.bonafont.hod.service.ResponseWrapper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyAssessmentActivity extends BaseActivity implements View.OnClickListener
{

    private ImageView ivBackArrow;
    private ImageView ivMenuProfile;
    private ImageView ivStar5;
    private ImageView ivStar4;
    private ImageView ivStar3;
    private ImageView ivStar2;
    private ImageView ivStar1;
    private TextView tvDistName;
    private TextView tvNumberStars;
    private RecyclerView rcMessages;

    private User user;
    /**
     * Star count from the Intent; it sets both the "N estrelas" text and which star images are
     * shown.
     */
    private int starQuantity;
    private AssessmentsAdapter adapter;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_my_assessment );

        user = SessionManager.getInstance( this ).getUser();
        // Defaults to 0 when the extra is absent, giving "0 estrelas" and all five stars hidden.
        starQuantity = getIntent().getIntExtra("starQuantity", 0);

        loadComponents();
    }

    /**
     * Loads the activity components and sets the listeners.
     */
    private void loadComponents()
    {
        ivBackArrow = findViewById( R.id.ivBackArrow );
        ivBackArrow.setOnClickListener( this );

        tvDistName = findViewById( R.id.tvDistName );

        tvDistName.setText( "Olá, " + user.getName() );

        tvNumberStars = findViewById( R.id.tvNumberStars );

        // Uses the raw number, so an out-of-range value such as 7 still shows "7 estrelas", while
        // selectStars leaves the images untouched.
        tvNumberStars.setText(starQuantity + " estrelas");

        ivMenuProfile = findViewById( R.id.ivMenuProfile );

        rcMessages = findViewById( R.id.rcMessages );

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rcMessages.setLayoutManager(linearLayoutManager);

        // The stars must be found before selectStars runs below; otherwise setStarState would get
        // null views.
        ivStar5 = findViewById( R.id.ivStar5 );
        ivStar4 = findViewById( R.id.ivStar4 );
        ivStar3 = findViewById( R.id.ivStar3 );
        ivStar2 = findViewById( R.id.ivStar2 );
        ivStar1 = findViewById( R.id.ivStar1 );

        // Starts the avatar request; until it answers, ivMenuProfile keeps whatever the layout
        // gave it.
        loadPhoto();

        loadAssessments();

        selectStars(starQuantity);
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
            onBackPressed();
        }

    }

    /**
     * Asks for the photo URL for the user's type and shows it in the menu avatar, falling back to
     * the placeholder on any failure.
     */
    public void loadPhoto()
    {
        ProfileService profileService = new ProfileService( MyAssessmentActivity.this );

        profileService.getPhoto( user.getType(), new Callback<ResponseWrapper<String>>()
        {
            @Override
            public void onResponse( Call<ResponseWrapper<String>> call, Response<ResponseWrapper<String>> response )
            {
                if( response.isSuccessful() && response.body() != null && response.body().getSuccess() )
                {
                    try
                    {
                        // Picasso shows the placeholder while loading and again if the image
                        // fails. The image is made circular, resized to 65 by 65, and
                        // center-cropped so a non-square photo fills the circle.
                        Picasso.get().load( response.body().getResponse() )
                               .placeholder( R.drawable.placeholder_avatar )
                               .error( R.drawable.placeholder_avatar )
                               .transform( new PicassoCircleImage() )
                               .resize( 65, 65 )
                               .centerCrop()
                               .into( ivMenuProfile );
                    }
                    catch( Exception ex )
                    {
                        // Errors here are printed and reported to Crashlytics instead of
                        // propagating out of the callback.
                        ex.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                }
                else
                {
                    try
                    {
                        // Reached on an HTTP error status, a null body, or a body whose success
                        // flag is false; the avatar falls back to the placeholder.
                        Log.e( "Bonafont", "Error while loading menu image" );
                        ivMenuProfile.setImageDrawable(getResources().getDrawable(R.drawable.placeholder_avatar));
                    }
                    catch( Exception ex )
                    {
                        ex.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                }
            }

            @Override
            public void onFailure( Call<ResponseWrapper<String>> call, Throwable t )
            {
                try{
                    // A network-level failure also falls back to the placeholder avatar.
                    t.printStackTrace();
                    ivMenuProfile.setImageDrawable(getResources().getDrawable(R.drawable.placeholder_avatar));
                }catch( Exception ex )
                {
                    ex.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        } );
    }

    /**
     * Star n (1 to 5) is visible exactly when n <= quantity. For example, quantity 3 shows stars
     * 1–3 and hides 4 and 5. Any value outside 0–5 hits default and leaves every star as the
     * layout set it.
     */
    private void selectStars( int quantity )
    {
        switch( quantity ) {
            case 5:
                setStarState(true, ivStar1);
                setStarState(true, ivStar2);
                setStarState(true, ivStar3);
                setStarState(true, ivStar4);
                setStarState(true, ivStar5);
                break;
            case 4:
                setStarState(true, ivStar1);
                setStarState(true, ivStar2);
                setStarState(true, ivStar3);
                setStarState(true, ivStar4);
                setStarState(false, ivStar5);
                break;
            case 3:
                setStarState(true, ivStar1);
                setStarState(true, ivStar2);
                setStarState(true, ivStar3);
                setStarState(false, ivStar4);
                setStarState(false, ivStar5);
                break;
            case 2:
                setStarState(true, ivStar1);
                setStarState(true, ivStar2);
                setStarState(false, ivStar3);
                setStarState(false, ivStar4);
                setStarState(false, ivStar5);
                break;
            case 1:
                setStarState(true, ivStar1);
                setStarState(false, ivStar2);
                setStarState(false, ivStar3);
                setStarState(false, ivStar4);
                setStarState(false, ivStar5);
                break;
            case 0:
                setStarState(false, ivStar1);
                setStarState(false, ivStar2);
                setStarState(false, ivStar3);
                setStarState(false, ivStar4);
                setStarState(false, ivStar5);
                break;
            default:
                break;
        }
    }

    private void setStarState(boolean isSelected, ImageView imageView){
        if(isSelected){
            imageView.setVisibility(View.VISIBLE);
        }
        else{
            // GONE rather than INVISIBLE, so hidden stars take up no space and the visible ones
            // sit together.
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the favorites screen, this adapter is set without checking the user's type.
     */
    private void loadAssessments(){
        ProfileService profileService = new ProfileService(this);

        profileService.getAssessments( new Callback<ResponseWrapper<List<Evaluation>>>()
        {
            @Override
            public void onResponse( Call<ResponseWrapper<List<Evaluation>>> call, Response<ResponseWrapper<List<Evaluation>>> response )
            {
                // The && chain checks body() for null before reading its flag and list. Any other
                // outcome, or onFailure, leaves the message list empty.
                if( response.isSuccessful() && response.body() != null && response.body().getSuccess() && response.body().getResponse() != null ){

                    adapter = new AssessmentsAdapter(MyAssessmentActivity.this, response.body().getResponse());
                    rcMessages.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure( Call<ResponseWrapper<List<Evaluation>>> call, Throwable t )
            {

            }
        } );
    }
}

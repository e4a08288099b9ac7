/*
 * Side navigation menu hosted in a DrawerLayout. When its view is created it reads the signed-in
 * user from SessionManager and binds the menu entries. The deliverer, assessment, favorite-area
 * and average-rating rows show only for user type "distribuidor". The host must call
 * setDrawerLayout and setRoot before setupDrawerLayout or any click, since both fields are used
 * without a null check. The profile photo is fetched through ProfileService on every resume and
 * every drawer opening, while the average rating is fetched once per view creation and turned into
 * visible stars. A menu click closes the drawer and starts the matching activity with a
 * slide-right animation.
 */
package br.garleno.dist.bonafont.hod.view.menu;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.helper.PicassoCircleImage;
import br.garleno.dist.bonafont.hod.helper.SessionManager;
import br.garleno.dist.bonafont.hod.model.MediaModel;
import br.garleno.dist.bonafont.hod.model.User;
import br.garleno.dist.bonafont.hod.service.ProfileService;
import br.garleno.dist.bonafont.hod.service.ResponseWrapper;
import br.garleno.dist.bonafont.hod.view.FavoriteAreaActivity;
import br.garleno.dist.bonafont.hod.view.MyAssessmentActivity;
import br.garleno.dist.bonafont.hod.view.contact.ContactActivity;
import br.garleno.dist.bonafont.hod.view.profile.MyProfileActivity;
import br.garleno.dist.bonafont.hod.view.settings.SettingsActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MenuDrawerFragment extends Fragment implements View.OnClickListener {

    /**
     * These views are looked up in onViewCreated, so they are null before that callback and after
     * it has not yet run.
     */
    TextView tvUsername, btnMyOrders, btnDeliverers, btnMyAssessment, btnSettings, btnFavoriteArea, btnTerms, btnContact;
    /**
     * Supplied by the host through setDrawerLayout; onClick and setupDrawerLayout both dereference
     * it.
     */
    DrawerLayout drawerLayout;
    /**
     * Content view that setupDrawerLayout shifts sideways while the drawer slides; supplied
     * through setRoot.
     */
    ViewGroup root;
    ImageView ivMenuProfile, ivStar1, ivStar2, ivStar3, ivStar4, ivStar5;
    LinearLayout llMyAccount, lnProfile, llAverage;
    /**
     * Read from the session in onViewCreated; loadPhoto and loadAverageRating dereference it,
     * which works from onResume because the fragment lifecycle runs onViewCreated before onResume.
     */
    User user;

    String userId;
    String userType;
    /**
     * Last star count passed to selectStars, kept so onClick can forward it to
     * MyAssessmentActivity; stays 0 until a rating response arrives.
     */
    int starQuantity = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_drawer, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching here means the menu photo tracks the server value each time the fragment
        // comes back to the foreground.
        loadPhoto();
    }

    /**
     * Asks ProfileService for the photo URL of the user's type and hands it to Picasso, which
     * draws a 65x65 center-cropped circle into ivMenuProfile. The placeholder avatar shows while
     * loading and on a Picasso load error. A rejected response or a network failure sets the
     * placeholder directly.
     */
    public void loadPhoto() {
        ProfileService profileService = new ProfileService(getContext());
        profileService.getPhoto(user.getType(), new Callback<ResponseWrapper<String>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<String>> call, Response<ResponseWrapper<String>> response) {
                // Requires HTTP success, a body, and the body's own success flag; if any of the
                // three fails, the else branch shows the placeholder.
                if (response.isSuccessful() && response.body() != null && response.body().getSuccess()) {
                    try {
                        Picasso.get()
                                .load(response.body().getResponse())
                                .placeholder(R.drawable.placeholder_avatar)
                                .error(R.drawable.placeholder_avatar)
                                .transform(new PicassoCircleImage())
                                .resize(65, 65)
                                .centerCrop()
                                .into(ivMenuProfile);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(exception);
                    }
                } else {
                    try {
                        Log.e("Bonafont", "Error while loading menu image");
                        // getResources throws IllegalStateException if the fragment has been
                        // detached before the callback arrives, so this is wrapped in try/catch.
                        ivMenuProfile.setImageDrawable(getResources().getDrawable(R.drawable.placeholder_avatar));
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(exception);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<String>> call, Throwable throwable) {
                try {
                    throwable.printStackTrace();
                    ivMenuProfile.setImageDrawable(getResources().getDrawable(R.drawable.placeholder_avatar));
                } catch (Exception exception) {
                    exception.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(exception);
                }
            }
        });
    }

    /**
     * Fetches the user's average rating by id and applies it only when the user is a
     * "distribuidor". Any exception inside onResponse, and any network failure, is ignored, so the
     * stars keep their current visibility.
     */
    private void loadAverageRating() {
        ProfileService profileService = new ProfileService(getContext());
        profileService.getAverageRating(user.getId(), new Callback<ResponseWrapper<MediaModel>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<MediaModel>> call, Response<ResponseWrapper<MediaModel>> response) {
                try {
                    if (response.isSuccessful() && response.body() != null && response.body().getSuccess()
                            && response.body().getResponse() != null
                            && user.getType().equals("distribuidor")) {
                        // The int cast drops the fraction, so an average of 4.7 shows four stars.
                        int finalMedia = (int) response.body().getResponse().getMedia();
                        selectStars(finalMedia);
                    }
                } catch (Exception e) {
                    // falha silenciosa, não faz nada
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<MediaModel>> call, Throwable t) {

            }
        });
    }

    /**
     * Shows the first n stars and hides the rest; for example 3 leaves ivStar1 to ivStar3 visible
     * and ivStar4 and ivStar5 gone. A value outside 0 to 5 matches no case, so visibility is
     * unchanged although starQuantity still takes the value.
     */
    private void selectStars(int quantidade_estrelas) {
        starQuantity = quantidade_estrelas;
        switch (quantidade_estrelas) {
            case 0:
                setStarState(false, ivStar1);
                setStarState(false, ivStar2);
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
            case 2:
                setStarState(true, ivStar1);
                setStarState(true, ivStar2);
                setStarState(false, ivStar3);
                setStarState(false, ivStar4);
                setStarState(false, ivStar5);
                break;
            case 3:
                setStarState(true, ivStar1);
                setStarState(true, ivStar2);
                setStarState(true, ivStar3);
                setStarState(false, ivStar4);
                setStarState(false, ivStar5);
                break;
            case 4:
                setStarState(true, ivStar1);
                setStarState(true, ivStar2);
                setStarState(true, ivStar3);
                setStarState(true, ivStar4);
                setStarState(false, ivStar5);
                break;
            case 5:
                setStarState(true, ivStar1);
                setStarState(true, ivStar2);
                setStarState(true, ivStar3);
                setStarState(true, ivStar4);
                setStarState(true, ivStar5);
                break;
        }

    }


    private void setStarState(boolean starState, ImageView imageView) {
        if (starState) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE removes the star from layout, so hidden stars leave no
            // empty slots.
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        user = SessionManager.getInstance(getContext()).getUser();
        ivMenuProfile = view.findViewById(R.id.ivMenuProfile);
        tvUsername = view.findViewById(R.id.tvUsername);
        llMyAccount = view.findViewById(R.id.llMyAccount);
        btnMyOrders = view.findViewById(R.id.btnMyOrders);
        btnMyAssessment = view.findViewById(R.id.btnMyAssessment);
        btnFavoriteArea = view.findViewById(R.id.btnFavoriteArea);
        btnDeliverers = view.findViewById(R.id.btnDeliverers);
        btnSettings = view.findViewById(R.id.btnSettings);
        btnTerms = view.findViewById(R.id.btnTerms);
        lnProfile = view.findViewById(R.id.lnProfile);
        btnContact = view.findViewById(R.id.btnContact);
        llAverage = view.findViewById(R.id.llAverage);

        ivStar5 = view.findViewById(R.id.ivStar5);
        ivStar4 = view.findViewById(R.id.ivStar4);
        ivStar3 = view.findViewById(R.id.ivStar3);
        ivStar2 = view.findViewById(R.id.ivStar2);
        ivStar1 = view.findViewById(R.id.ivStar1);
        // Started only after all five star views are bound, because the response callback changes
        // their visibility.
        loadAverageRating();

        btnMyOrders.setOnClickListener(this);
        btnDeliverers.setOnClickListener(this);
        btnMyAssessment.setOnClickListener(this);
        btnFavoriteArea.setOnClickListener(this);
        btnSettings.setOnClickListener(this);
        btnTerms.setOnClickListener(this);
        llMyAccount.setOnClickListener(this);
        lnProfile.setOnClickListener(this);
        btnContact.setOnClickListener(this);

        // Entries that apply only to "distribuidor" users; for every other type they are removed
        // from layout along with the rating row.
        if (user.getType().equals("distribuidor")) {
            btnDeliverers.setVisibility(View.VISIBLE);
            btnMyAssessment.setVisibility(View.VISIBLE);
            btnFavoriteArea.setVisibility(View.VISIBLE);
            llAverage.setVisibility(View.VISIBLE);
        } else {
            btnDeliverers.setVisibility(View.GONE);
            btnMyAssessment.setVisibility(View.GONE);
            btnFavoriteArea.setVisibility(View.GONE);
            llAverage.setVisibility(View.GONE);
        }

        // With no name, the text from the layout is kept.
        if (user.getName() != null && !user.getName().isEmpty()) {
            tvUsername.setText(user.getName());
        }
    }

    /**
     * Registers a toggle on drawerLayout, so drawerLayout and root must already be set, and the
     * host must be an AppCompatActivity for the casts. Opening the drawer also reloads the photo.
     * Sliding moves root by drawer width times offset: a 300 px drawer at offset 0.5 shifts the
     * content 150 px, pushing it aside instead of overlaying it.
     */
    public void setupDrawerLayout() {

        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, R.string.app_name, R.string.app_name) {
            public void onDrawerClosed(View view) {
                ((AppCompatActivity) getActivity()).supportInvalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                ((AppCompatActivity) getActivity()).supportInvalidateOptionsMenu();
                loadPhoto();
            }

            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                float moveFactor = (drawerView.getWidth() * slideOffset);
                root.setTranslationX(moveFactor);
                // The drawer is raised above the translated content and a relayout is requested on
                // every slide step.
                drawerLayout.bringChildToFront(drawerView);
                drawerLayout.requestLayout();

            }
        };
        drawerLayout.addDrawerListener(mDrawerToggle);
        // A fully transparent scrim and zero elevation mean the content beside the drawer is
        // neither dimmed nor shadowed while it is pushed.
        drawerLayout.setScrimColor(0x00000000);
        drawerLayout.setDrawerElevation(0f);
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    public void setRoot(ViewGroup root) {
        this.root = root;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    @Override
    public void onClick(View view) {
        // The drawer closes on every click before dispatch. btnMyOrders has an empty case, and
        // lnProfile has a listener but no case, so for those two the close is the only effect.
        drawerLayout.closeDrawer(GravityCompat.START);
        Intent intent;
        switch (view.getId()) {
            case R.id.btnMyOrders:
                break;
            case R.id.btnMyAssessment:
                intent = new Intent(getActivity(), MyAssessmentActivity.class);
                // Carries the star count from selectStars, which is 0 when no rating has arrived
                // yet.
                intent.putExtra("starQuantity", starQuantity);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                break;
            case R.id.btnDeliverers:
                intent = new Intent(getActivity(), DeliverersActivity.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                break;
            case R.id.btnFavoriteArea:
                intent = new Intent(getActivity(), FavoriteAreaActivity.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                break;
            case R.id.btnTerms:
                intent = new Intent(getActivity(), TermsActivity.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                break;
            case R.id.llMyAccount:
                intent = new Intent(getActivity(), MyProfileActivity.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                break;
            case R.id.btnSettings:
                intent = new Intent(getActivity(), SettingsActivity.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                break;
            case R.id.btnContact:
                intent = new Intent(getActivity(), ContactActivity.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                break;
        }
    }
}

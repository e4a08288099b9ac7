/*
 * Shows the signed-in user's profile, loads it from ProfileService when the screen opens, and lets
 * the user edit the name, phone, e-mail and avatar. loadComponents reads the session User, binds
 * the views, and picks the distributor or the deliverer fetch by user type. Both fetch callbacks
 * fill the fields and copy the values into that User object. An edit goes from onClick to
 * EditFormFieldDialog, then to sendSaveRequest and updateField, which sends one field and reads
 * the profile again on an HTTP error. An avatar change first checks camera and storage
 * permissions; changePic then starts the camera or the gallery, and onActivityResult turns the
 * picture into Base64 and sends it as "Foto".
 */
package br.garleno.dist.bonafont.hod.view.profile;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.helper.PicassoCircleImage;
import br.garleno.dist.bonafont.hod.helper.SessionManager;
import br.garleno.dist.bonafont.hod.model.User;
import br.garleno.dist.bonafont.hod.service.ProfileService;
import br.garleno.dist.bonafont.hod.service.ResponseWrapper;
import br.garleno.dist.bonafont.hod.utils.FormatUtils;
import br.garleno.dist.bonafont.hod.utils.PhotoUtils;
import br.garleno.dist.bonafont.hod.view.BaseActivity;
import br.garleno.dist.bonafont.hod.view.dialog.ChangePicDialog;
import br.garleno.dist.bonafont.hod.view.dialog.EditFormFieldDialog;
import br.garleno.dist.bonafont.hod.view.dialog.ErrorDialog;
import br.garleno.dist.bonafont.hod.view.dialog.LoadingDialog;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.UUID;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MyProfileActivity extends BaseActivity implements View.OnClickListener {

    Toolbar toolbar;
    private ImageView ivProfile;
    /**
     * Request code for the camera capture, matched in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 777;
    /**
     * MediaStore entry created by changePic before the camera starts; the camera writes the full
     * image here, and onActivityResult reads it back and then deletes it.
     */
    Uri newFileUri;
    /**
     * Base64 JPEG of the most recent picture, sent to updateField as the "Foto" value.
     */
    String strPhoto = "";

    //edit text
    private EditText etFullName, etPhone, etEmail, etTradingName, etCompanyName, etCnpj;
    //labels
    private TextView labelFullName, labelPhone, labelEmail, labelTradingName, labelCompanyName, labelCnpj;
    //RelativeLayout
    private RelativeLayout rlFullName, rlPhone, rlEmail, rlTradingName,rlCompanyName, rlCnpj, rlAlterImageProfile;

    private static final int SELECT_PICTURE = 666;
    /**
     * Request code for which onActivityResult checks the permissions again and reopens the picture
     * choice if all are granted.
     */
    private static final int RETURN_TO_CONFIG = 8;
    /**
     * URI that Picasso loads for the local preview after a camera or gallery result.
     */
    Uri selectedImageUri;


    /**
     * Session User from SessionManager. The fetch callbacks and sendSaveRequest write into it, and
     * its type chooses the fetch, the field keys and the value sent to putFieldData.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        loadComponents();
        screenName = "Profile_ViewAccount";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same slide animation as the back arrow in onClick.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    private void loadComponents() {

        // getType() is called on this object below with no null check, so a session user with a
        // type must already exist.
        user = SessionManager.getInstance(MyProfileActivity.this).getUser();

        rlAlterImageProfile = findViewById(R.id.rlAlterImageProfile);
        rlAlterImageProfile.setOnClickListener(this);

        rlPhone = findViewById(R.id.rlPhone);
        etPhone = findViewById(R.id.etPhone);
        labelPhone = findViewById(R.id.labelPhone);

        rlEmail = findViewById(R.id.rlEmail);
        etEmail = findViewById(R.id.etEmail);
        labelEmail = findViewById(R.id.labelEmail);

        rlTradingName = findViewById(R.id.rlTradingName);
        etTradingName = findViewById(R.id.etTradingName);
        labelTradingName = findViewById(R.id.labelTradingName);

        rlCompanyName = findViewById(R.id.rlCompanyName);
        etCompanyName = findViewById(R.id.etCompanyName);
        labelCompanyName = findViewById(R.id.labelCompanyName);

        rlCnpj = findViewById(R.id.rlCnpj);
        etCnpj = findViewById(R.id.etCnpj);
        labelCnpj = findViewById(R.id.labelCnpj);

        rlFullName = findViewById(R.id.rlFullName);
        etFullName = findViewById(R.id.etFullName);
        labelFullName = findViewById(R.id.labelFullName);

        ivProfile = findViewById(R.id.ivProfile);

        toolbar = findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.my_profile_title));
        toolbar.findViewById(R.id.ivBackArrow).setOnClickListener(this);

        // A case-insensitive "distribuidor" selects the distributor fetch. Every other type,
        // including "entregador", uses the deliverer fetch.
        if (user.getType().equalsIgnoreCase("distribuidor"))
            doDistribuitorProfileDataRequest();
        else
            doDelivererProfileDataRequest();

    }

    /**
     * Fetches the distributor profile behind a loading dialog and fills all six fields, formatting
     * the document as a CNPJ and the cellphone as the phone.
     */
    private void doDistribuitorProfileDataRequest() {

        LoadingDialog.show(this);

        new ProfileService(this).getDistribuitorUser(new retrofit2.Callback<ResponseWrapper<User>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<User>> call, Response<ResponseWrapper<User>> response) {
                LoadingDialog.hide();

                // isSuccessful covers the HTTP status. The body's success flag is a second check
                // whose message is shown when it is false.
                if (response.isSuccessful()) {
                    if (response.body().getSuccess()) {

                        // This local User holds the server copy. MyProfileActivity.this.user is
                        // the session object that gets updated.
                        User user = response.body().getResponse();

                        etCnpj.setText(FormatUtils.formatCNPJ(user.getDocument()));
                        etCompanyName.setText(user.getCompanyName());
                        etEmail.setText(user.getEmail());
                        etFullName.setText(user.getName());
                        etTradingName.setText(user.getTradingName());
                        etPhone.setText(FormatUtils.formatPhone(user.getCellphone()));

                        MyProfileActivity.this.user.setTradingName(user.getTradingName());
                        MyProfileActivity.this.user.setCompanyName(user.getCompanyName());
                        MyProfileActivity.this.user.setName(user.getName());
                        MyProfileActivity.this.user.setEmail(user.getEmail());
                        // Both phone and cellphone are copied, even though only the cellphone is
                        // shown for a distributor.
                        MyProfileActivity.this.user.setPhone(user.getPhone());
                        MyProfileActivity.this.user.setCellphone(user.getCellphone());


                        // With an empty avatar Picasso is skipped, and the session avatar is not
                        // overwritten.
                        if (!user.getAvatar().isEmpty()) {
                            // Draws the avatar as a 65x65 circle and uses the placeholder while it
                            // loads and if the load fails.
                            Picasso.get()
                                    .load(user.getAvatar())
                                    .placeholder(R.drawable.placeholder_avatar)
                                    .error(R.drawable.placeholder_avatar)
                                    .transform(new PicassoCircleImage())
                                    .resize(65, 65)
                                    .centerCrop()
                                    .into(ivProfile);

                            MyProfileActivity.this.user.setAvatar(user.getAvatar());

                        }
                    } else ErrorDialog.showErrorDialog(MyProfileActivity.this, response.body().getMessage());
                } else {
                    String error = "";

                    // An error body without a "Mensagem" shows the generic Portuguese message.
                    try {
                        error = new JSONObject(response.errorBody().string()).getString("Mensagem");
                    } catch (Exception e) {
                        error = "Ocorreu um erro, tente novamente mais tarde!";
                    }

                    ErrorDialog.showErrorDialog(MyProfileActivity.this, error);
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<User>> call, Throwable t) {
                LoadingDialog.hide();
                // A network failure logs the stack trace and shows the throwable's own message.
                t.printStackTrace();
                ErrorDialog.showErrorDialog(MyProfileActivity.this, t.getMessage());
            }
        });

    }

    /**
     * Deliverer variant of the fetch. It relabels the document field as CPF and hides the company
     * and trading-name rows, which only distributors show.
     */
    private void doDelivererProfileDataRequest(){
        LoadingDialog.show(this);

        new ProfileService(this).getDelivererUser(new retrofit2.Callback<ResponseWrapper<User>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<User>> call, Response<ResponseWrapper<User>> response) {
                LoadingDialog.hide();

                if (response.isSuccessful()) {
                    if (response.body().getSuccess()) {

                        User user = response.body().getResponse();

                        etCnpj.setHint("CPF");
                        labelCnpj.setText("CPF");
                        etCnpj.setText(FormatUtils.formatCPF(user.getDocument()));

                        rlCompanyName.setVisibility(View.GONE);
                        rlTradingName.setVisibility(View.GONE);

                        etEmail.setText(user.getEmail());
                        etFullName.setText(user.getName());

                        // This check is exact and case-sensitive. "entregador" shows the
                        // cellphone, and any other type that reached this fetch shows the landline
                        // phone. For example, "Entregador" passes the case-insensitive check in
                        // loadComponents but shows the phone here.
                        if (MyProfileActivity.this.user.getType().equals("entregador"))
                            etPhone.setText(FormatUtils.formatPhone(user.getCellphone()));
                        else etPhone.setText(FormatUtils.formatPhone(user.getPhone()));

                        MyProfileActivity.this.user.setTradingName(user.getTradingName());
                        MyProfileActivity.this.user.setCompanyName(user.getCompanyName());
                        MyProfileActivity.this.user.setName(user.getName());
                        MyProfileActivity.this.user.setEmail(user.getEmail());
                        MyProfileActivity.this.user.setPhone(user.getPhone());
                        MyProfileActivity.this.user.setCellphone(user.getCellphone());

                        if (!user.getAvatar().isEmpty()) {
                            Picasso.get()
                                    .load(user.getAvatar())
                                    .placeholder(R.drawable.placeholder_avatar)
                                    .error(R.drawable.placeholder_avatar)
                                    .transform(new PicassoCircleImage())
                                    .resize(65, 65)
                                    .centerCrop()
                                    .into(ivProfile);

                            MyProfileActivity.this.user.setAvatar(user.getAvatar());

                        }
                    } else ErrorDialog.showErrorDialog(MyProfileActivity.this, response.body().getMessage());
                } else {
                    String error = "";

                    // Uses the same fallback as the distributor fetch: the server's "Mensagem", or
                    // the generic text if the error body cannot be parsed.
                    try {
                        error = new JSONObject(response.errorBody().string()).getString("Mensagem");
                    } catch (Exception e) {
                        error = "Ocorreu um erro, tente novamente mais tarde!";
                    }

                    ErrorDialog.showErrorDialog(MyProfileActivity.this, error);
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<User>> call, Throwable t) {
                LoadingDialog.hide();
                t.printStackTrace();
                ErrorDialog.showErrorDialog(MyProfileActivity.this, t.getMessage());
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBackArrow:
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.rlAlterImageProfile:
                tagButtonClickAppendingScreenName("Alterar foto de perfil");
                int cameraPermission = ContextCompat.checkSelfPermission(MyProfileActivity.this, Manifest.permission.CAMERA);
                int readStoragePermission = ContextCompat.checkSelfPermission(MyProfileActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                int writeStoragePermission = ContextCompat.checkSelfPermission(MyProfileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                // Any state other than PERMISSION_DENIED counts as granted, and all three
                // permissions are needed before changePic runs directly.
                boolean hasPermission = (cameraPermission != PackageManager.PERMISSION_DENIED) &&
                        (readStoragePermission != PackageManager.PERMISSION_DENIED) &&
                        (writeStoragePermission != PackageManager.PERMISSION_DENIED);
                if (!hasPermission) {
                    // Request code 1 is the one onRequestPermissionsResult checks before opening
                    // the picture choice.
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 1);
                } else
                    changePic();
                break;
            case R.id.rlPhone:
                // The dialog is pre-filled with the current text. Its listener passes the edited
                // text to sendSaveRequest under the "telefone" selector.
                EditFormFieldDialog.showDialog(this, etPhone.getText(), EditFormFieldDialog.Types.Phone).setListener((text) -> {
                    sendSaveRequest("telefone", text);
                });
                break;
            case R.id.rlEmail:
                EditFormFieldDialog.showDialog(this, etEmail.getText(), EditFormFieldDialog.Types.Email).setListener((text) -> {
                    sendSaveRequest("email",text);
                });
                break;
            case R.id.rlFullName:
                EditFormFieldDialog.showDialog(this, etFullName.getText(), EditFormFieldDialog.Types.FullName).setListener((text) -> {
                    sendSaveRequest("nome_completo",  text);
                });
                break;
        }
    }


    /**
     * Maps a UI field selector to the server key for the user type. An empty value is ignored,
     * with no UI change and no request. The view and the session User are updated before the
     * server answers, and updateField reads the profile again if the HTTP call fails.
     */
    private void sendSaveRequest(String fieldType, String value){
        if(!value.isEmpty()){
            switch (fieldType){
                case "nome_completo":
                    etFullName.setText(value);
                    user.setName(value);

                    // Distributors send the name under "nomeResponsavel"; all other types send it
                    // under "nome".
                    if(user.getType().equalsIgnoreCase("distribuidor"))
                        updateField("nomeResponsavel",value);
                    else updateField("nome",value);
                    break;
                case "telefone":
                    etPhone.setText(value);
                    // The view and the session User keep the formatted text as entered. Only the
                    // value sent is stripped.
                    user.setPhone(value);
                    // The regex removes dots, whitespace, parentheses and hyphens, so "(11)
                    // 98765-4321" is sent as "11987654321". Distributors use the
                    // "telefoneComercial" key.
                    if(user.getType().equalsIgnoreCase("distribuidor"))
                        updateField("telefoneComercial",value.replaceAll("[\\.\\s\\(\\)\\-]",""));
                    else updateField("telefone",value.replaceAll("[\\.\\s\\(\\)\\-]",""));
                    break;
                case "email":
                    etEmail.setText(value);
                    user.setEmail(value);
                    // The "email" key is the same for every user type.
                    updateField("email", value);
                default: break;
            }
        }
    }

    /**
     * Sends one field, keyed by the user type, through ProfileService.putFieldData. Success shows
     * nothing; only an unsuccessful result or a network failure opens an error dialog, and an
     * error answer also reads the profile again.
     */
    private void updateField(String fieldType, String value){

        // The loading dialog is hidden in both callbacks.
        LoadingDialog.show(this);

        // Passes the user type together with the key and value, so the same method serves
        // distributors and deliverers.
        new ProfileService(MyProfileActivity.this).putFieldData(user.getType(),fieldType, value, new retrofit2.Callback<ResponseWrapper<User>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<User>> call, Response<ResponseWrapper<User>> response) {
                LoadingDialog.hide();

                if (response.isSuccessful()) {
                    // A false success flag shows the body's message but does not reload the
                    // profile, so the field keeps the edited text.
                    if (!response.body().getSuccess()) {
                        ErrorDialog.showErrorDialog(getSupportFragmentManager(), response.body().getMessage());
                    }
                } else {
                    // An error answer has no body; its message is in the error body.
                    try {
                        ErrorDialog.showErrorDialog(getSupportFragmentManager(), new JSONObject(response.errorBody().string()).getString("Mensagem"));
                    } catch (Exception e) {
                        // If the error body has no readable "Mensagem", the exception's own
                        // message is shown. The fetch methods show the generic text in that case.
                        ErrorDialog.showErrorDialog(getSupportFragmentManager(), e.getMessage());
                    }
                    // The field already shows the refused value, so the saved profile is read again.
                    if (user.getType().equalsIgnoreCase("distribuidor"))
                        doDistribuitorProfileDataRequest();
                    else
                        doDelivererProfileDataRequest();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<User>> call, Throwable t) {
                LoadingDialog.hide();

                // A network failure shows the message and does not reload the profile.
                ErrorDialog.showErrorDialog(getSupportFragmentManager(), t.getMessage());
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Opens the picture choice only for request code 1 when the first two results are granted.
        // In request order these are camera and read storage; the write-storage result is not
        // checked here.
        if (requestCode == 1 && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            changePic();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //region dialogs

    private void changePic() {
        // Posting to the row's queue shows the dialog on a later pass of the main loop, not inside
        // the click or permission callback. The callback's flag chooses between the camera and the
        // gallery.
        rlAlterImageProfile.post(() -> ChangePicDialog.showDialog(MyProfileActivity.this).setCallback((camera) -> {
            if (camera) {
                ContentValues values = new ContentValues();
                // A random UUID title keeps each capture entry distinct in MediaStore.
                values.put(MediaStore.Images.Media.TITLE, UUID.randomUUID().toString() + ".jpg");
                // Creates an empty MediaStore image entry. EXTRA_OUTPUT tells the camera to write
                // the full-size photo there, not to return only a thumbnail.
                newFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent intentPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intentPicture.putExtra(MediaStore.EXTRA_OUTPUT, newFileUri);
                startActivityForResult(intentPicture, REQUEST_CAMERA);
            } else {
                // Gallery pick with crop extras that ask for a 512x512 square returned as data.
                // onActivityResult handles both a returned bitmap and a plain URI.
                Intent intentPicture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                intentPicture.setType("image/*");
                intentPicture.putExtra("crop", "true");
                intentPicture.putExtra("scale", true);
                intentPicture.putExtra("outputX", 512);
                intentPicture.putExtra("outputY", 512);
                intentPicture.putExtra("aspectX", 1);
                intentPicture.putExtra("aspectY", 1);
                intentPicture.putExtra("return-data", true);
                startActivityForResult(intentPicture, SELECT_PICTURE);
            }
        }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA:
                try {

                    // The default "/images/" lets the check below pass when the camera returns no
                    // intent or no URI. A returned URI whose path lacks "/images/" skips the
                    // update entirely.
                    String path = "/images/";

                    if (data != null) {
                        Uri selectedImageUri = data.getData();
                        if (selectedImageUri != null) path = data.getData().getPath();
                    }

                    if (path.contains("/images/")) {

                        final Bitmap bmpImage = MediaStore.Images.Media.getBitmap(
                                getContentResolver(),
                                newFileUri);

                        // The image is rotated upright first, then scaled. The scaled copy gets
                        // its own URI for the preview, and only then is the camera's entry
                        // deleted.
                        Bitmap bitmap = PhotoUtils.rotateUpright(newFileUri, bmpImage, MyProfileActivity.this);
                        bitmap = PhotoUtils.getScaledBitmap(bitmap);
                        selectedImageUri = PhotoUtils.getImageUri(MyProfileActivity.this, bitmap);
                        getContentResolver().delete(newFileUri, null, null);

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // JPEG at quality 90, encoded with Base64.DEFAULT, which inserts line
                        // breaks into the encoded text.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                        byte[] imageBytes = baos.toByteArray();
                        strPhoto = Base64.encodeToString(imageBytes, Base64.DEFAULT);

                        Picasso.get()
                                .load(selectedImageUri)
                                .placeholder(R.drawable.placeholder_avatar)
                                .error(R.drawable.placeholder_avatar)
                                .transform(new PicassoCircleImage())
                                .resize(65, 65)
                                .centerCrop()
                                .into(ivProfile);

                        // The photo is sent through the same field update as text edits, under the
                        // "Foto" key.
                        updateField("Foto", strPhoto);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case SELECT_PICTURE:
                try {
                    // With no extras, the result is read as a URI and decoded from its stream.
                    // Otherwise the cropped bitmap in the "data" extra is used. A null intent
                    // throws here and ends in the catch below.
                    Bundle extras = data.getExtras();
                    if (extras == null) {
                        selectedImageUri = data.getData();
                        InputStream inputStream = getContentResolver().openInputStream(selectedImageUri);
                        final Bitmap selectedImage = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        strPhoto = PhotoUtils.encodeTobase64(selectedImage);
                    } else {
                        Bitmap image = extras.getParcelable("data");
                        strPhoto = PhotoUtils.encodeTobase64(image);
                        // The cropped bitmap has no URI of its own, so it is stored to get one for
                        // Picasso.
                        selectedImageUri = PhotoUtils.getImageUri(MyProfileActivity.this, image);
                    }

                    Picasso.get()
                            .load(selectedImageUri)
                            .placeholder(R.drawable.placeholder_avatar)
                            .error(R.drawable.placeholder_avatar)
                            .transform(new PicassoCircleImage())
                            .resize(65, 65)
                            .centerCrop()
                            .into(ivProfile);

                    updateField("Foto", strPhoto);


                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Checks the three permissions again, this time requiring PERMISSION_GRANTED for each,
            // and opens the picture choice only if all of them pass.
            case RETURN_TO_CONFIG:
                int cameraPermission = ContextCompat.checkSelfPermission(MyProfileActivity.this, Manifest.permission.CAMERA);
                int readStoragePermission = ContextCompat.checkSelfPermission(MyProfileActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                int writeStoragePermission = ContextCompat.checkSelfPermission(MyProfileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                boolean hasPermission = (cameraPermission == PackageManager.PERMISSION_GRANTED) &&
                        (writeStoragePermission == PackageManager.PERMISSION_GRANTED) &&
                        (readStoragePermission == PackageManager.PERMISSION_GRANTED);

                if (hasPermission) {
                    changePic();
                }
                break;
        }
    }

    //endregion
}

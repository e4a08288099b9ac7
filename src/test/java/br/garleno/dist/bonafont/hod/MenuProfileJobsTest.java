/*
 * Robolectric tests that drive the side drawer, the profile screen and the screens the drawer
 * opens, against the backend the AppTest base holds. Each test signs in as a distributor or a
 * deliverer, builds a screen, then checks its views, the intents it starts and the records the
 * backend stores. Helpers at the end open the profile's edit and photo dialogs, save a value, read
 * a backend field and bind every list row to collect its texts. Screens fill in after setup
 * returns, so reads sit inside waitUntil, and dialogs are looked up only after the clock is
 * advanced.
 */
package br.garleno.dist.bonafont.hod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import br.garleno.dist.bonafont.hod.view.FavoriteAreaActivity;
import br.garleno.dist.bonafont.hod.view.MyAssessmentActivity;
import br.garleno.dist.bonafont.hod.view.contact.ContactActivity;
import br.garleno.dist.bonafont.hod.view.menu.DeliverersActivity;
import br.garleno.dist.bonafont.hod.view.menu.TermsActivity;
import br.garleno.dist.bonafont.hod.view.orders.OrdersActivity;
import br.garleno.dist.bonafont.hod.view.profile.MyProfileActivity;
import br.garleno.dist.bonafont.hod.view.settings.SettingsActivity;

/** The drawer, the profile and the drawer's other screens (J25-J33). */
public class MenuProfileJobsTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        // Fine location is granted before each test so that screens which check it start with it
        // already granted, such as the orders screen that hosts the drawer; tests that need the
        // camera or storage grant those themselves.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void drawerShowsTheDistributorAndOpensEachScreen() {
        // The distributor account is signed in first; the drawer's name, stars and
        // distributor-only items all come from that session.
        signIn("distribuidor@exemplo.com", "Senha123");
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        // The drawer is a fragment hosted in the orders screen under R.id.menu, so its views are
        // reached through the fragment manager rather than through the activity.
        View menu = orders.getSupportFragmentManager().findFragmentById(R.id.menu).getView();
        // average 4.33 -> four stars
        waitUntil(() -> menu.findViewById(R.id.ivStar4).getVisibility() == View.VISIBLE);
        // With the fourth star visible and the fifth gone, the count is pinned at exactly four,
        // the same 4 that the starQuantity extra must carry below.
        assertEquals(View.GONE, menu.findViewById(R.id.ivStar5).getVisibility());
        assertEquals("Carlos Andrade", ((TextView) menu.findViewById(R.id.tvUsername)).getText().toString());

        menu.findViewById(R.id.btnMyAssessment).performClick();
        Intent assessments = shadowOf(orders).getNextStartedActivity();
        assertEquals(MyAssessmentActivity.class.getName(), assessments.getComponent().getClassName());
        // The assessments screen receives the star count as an extra; the default of -1 makes a
        // missing extra fail the check.
        assertEquals(4, assessments.getIntExtra("starQuantity", -1));
        // items and screens are parallel arrays: a click on items[i] must start screens[i], so
        // both arrays must keep the same order and length.
        int[] items = {R.id.btnDeliverers, R.id.btnFavoriteArea, R.id.btnTerms, R.id.llMyAccount, R.id.btnSettings, R.id.btnContact};
        Class<?>[] screens = {DeliverersActivity.class, FavoriteAreaActivity.class, TermsActivity.class,
                MyProfileActivity.class, SettingsActivity.class, ContactActivity.class};
        for (int i = 0; i < items.length; i++) {
            menu.findViewById(items[i]).performClick();
            // getNextStartedActivity hands back started intents in order, so checking right after
            // each click pairs one click with one started screen.
            assertEquals(screens[i].getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void drawerHidesTheDistributorItemsFromADeliverer() {
        signIn("entregador@exemplo.com", "Senha123");
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        View menu = orders.getSupportFragmentManager().findFragmentById(R.id.menu).getView();
        assertEquals("João Pereira", ((TextView) menu.findViewById(R.id.tvUsername)).getText().toString());
        // A deliverer sees neither the team list, the assessments, the favourite area nor the
        // average row, while settings stays visible.
        for (int id : new int[]{R.id.btnDeliverers, R.id.btnMyAssessment, R.id.btnFavoriteArea, R.id.llAverage})
            assertEquals(View.GONE, menu.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btnSettings).getVisibility());
    }

    @Test
    public void profileShowsTheDistributorAndSavesEachEdit() {
        signIn("distribuidor@exemplo.com", "Senha123");
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        // The profile fields fill only after the load finishes, so the test waits for the CNPJ
        // field to be non-empty before reading any field.
        waitUntil(() -> text(profile, R.id.etCnpj).length() > 0);
        assertEquals("12.345.678/0001-95", text(profile, R.id.etCnpj));
        assertEquals("Andrade Distribuidora de Água Ltda", text(profile, R.id.etCompanyName));
        assertEquals("Água do Vale", text(profile, R.id.etTradingName));
        assertEquals("Carlos Andrade", text(profile, R.id.etFullName));
        assertEquals("(11) 95555-0123", text(profile, R.id.etPhone));

        save(profile, R.id.rlFullName, "Carlos Andrade Filho");
        // Each save is confirmed on the backend's stored record, under the key the server uses for
        // that value, before the next edit starts, so saves never overlap.
        waitUntil(() -> user("distribuidor@exemplo.com", "NomeResponsavel").equals("Carlos Andrade Filho"));
        save(profile, R.id.rlPhone, "11987654321");
        waitUntil(() -> user("distribuidor@exemplo.com", "TelefoneComercial").equals("11987654321"));
        // The saved digits 11987654321 come back on screen as (11) 98765-4321: the two-digit area
        // code in parentheses, then five digits, a hyphen and the last four.
        assertEquals("(11) 98765-4321", text(profile, R.id.etPhone));
        save(profile, R.id.rlEmail, "carlos@exemplo.com");
        waitUntil(() -> user("distribuidor@exemplo.com", "Email").equals("carlos@exemplo.com"));
        // After the third save the earlier name edit is still shown, so a later save does not
        // reset the other fields.
        assertEquals("Carlos Andrade Filho", text(profile, R.id.etFullName));
        assertEquals("carlos@exemplo.com", text(profile, R.id.etEmail));

        // an e-mail another account holds is refused with the server's message
        save(profile, R.id.rlEmail, "paula@exemplo.com");
        waitUntil(() -> screenTexts(profile).contains("E-mail já cadastrado"));
        // After the refusal the field returns to the last accepted e-mail, and the backend keeps
        // that value as well.
        waitUntil(() -> text(profile, R.id.etEmail).equals("carlos@exemplo.com"));
        assertEquals("carlos@exemplo.com", user("distribuidor@exemplo.com", "Email"));
    }

    @Test
    public void profileShowsTheDelivererAndSavesItsName() {
        signIn("entregador@exemplo.com", "Senha123");
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        // For a deliverer the CNPJ field holds a CPF under its own label, and the two company rows
        // are hidden.
        waitUntil(() -> text(profile, R.id.etCnpj).length() > 0);
        assertEquals("987.654.321-00", text(profile, R.id.etCnpj));
        assertEquals("CPF", text(profile, R.id.labelCnpj));
        assertEquals(View.GONE, profile.findViewById(R.id.rlCompanyName).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.rlTradingName).getVisibility());
        assertEquals("(11) 94444-0001", text(profile, R.id.etPhone));

        save(profile, R.id.rlFullName, "João Pereira Neto");
        // The deliverer's name is stored under Nome, not under the distributor's NomeResponsavel,
        // so the same screen writes to the key of the signed-in role.
        waitUntil(() -> user("entregador@exemplo.com", "Nome").equals("João Pereira Neto"));
    }

    @Test
    public void profileLoadErrorShowsTheServersMessage() {
        signIn("entregador@exemplo.com", "Senha123");
        // The stored session is replaced with one that claims the distributor role and a different
        // user id, so the profile request does not match the account; the screen must show the
        // error text the server returns.
        storeUser("entregador@exemplo.com", "Senha123", "distribuidor", "51", "João Pereira");
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        waitUntil(() -> screenTexts(profile).contains("Operação não permitida para este usuário"));
    }

    @Test
    public void editDialogSavesOnlyAValidValue() {
        signIn("distribuidor@exemplo.com", "Senha123");
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        waitUntil(() -> text(profile, R.id.etCnpj).length() > 0);
        // Each pair holds an invalid value and then a valid one for the row at the same index: a
        // single name, a seven-digit phone and an e-mail without a domain ending are refused,
        // while the full forms enable Save.
        String[][] cases = {{"Carlos", "Carlos Andrade"}, {"1198765", "11987654321"}, {"carlos@exemplo", "carlos@exemplo.com"}};
        int[] rows = {R.id.rlFullName, R.id.rlPhone, R.id.rlEmail};
        for (int i = 0; i < rows.length; i++) {
            View dialog = open(profile, rows[i]);
            TextView input = dialog.findViewById(R.id.etInput);
            input.setText(cases[i][0]);
            // While the input is invalid, Save is disabled and the error icon shows; the button is
            // checked again after the valid text to prove that the state follows each edit.
            assertFalse(dialog.findViewById(R.id.btnSave).isEnabled());
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.ivErrorInput).getVisibility());
            input.setText(cases[i][1]);
            assertTrue(dialog.findViewById(R.id.btnSave).isEnabled());
            // The dialog is closed instead of saved, and the clock moves on so that it is gone
            // before the next row opens its own dialog.
            dialog.findViewById(R.id.btnClose).performClick();
            advance(1000);
        }
        // closing saves nothing
        assertEquals("(11) 95555-0123", text(profile, R.id.etPhone));
        // The stored digits 11955550123 and their on-screen form are unchanged, so neither closing
        // nor typing a valid value stores anything.
        assertEquals("11955550123", user("distribuidor@exemplo.com", "TelefoneComercial"));
    }

    @Test
    public void photoFromTheCameraAndFromTheGalleryIsShownAndSaved() throws Exception {
        signIn("distribuidor@exemplo.com", "Senha123");
        // Camera and storage permissions are granted up front so that the picture flow goes
        // straight to the camera and gallery intents without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        waitUntil(() -> text(profile, R.id.etCnpj).length() > 0);
        ShadowContentResolver media = shadowOf(profile.getContentResolver());

        Intent camera = pickPhoto(profile, R.id.btnPic);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The screen chooses where the camera writes, and the test reads that URI back so it can
        // supply the photo at that place.
        Uri taken = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] jpeg = jpeg();
        // A supplier is registered instead of a single stream, so each read of the URI gets a
        // fresh stream over the same JPEG bytes.
        media.registerInputStreamSupplier(taken, () -> new ByteArrayInputStream(jpeg));
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        // The screen is expected to insert its processed copy as the next media row, one id after
        // the camera URI; a camera id of 7, for example, leads to an id of 8.
        Uri saved = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + (ContentUris.parseId(taken) + 1));
        media.registerOutputStream(saved, shown);
        // Whatever the screen writes to the saved URI is captured in shown and served back when
        // the screen reads that URI, so the avatar loads from the screen's own output.
        media.registerInputStreamSupplier(saved, () -> new ByteArrayInputStream(shown.toByteArray()));
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        // The upload is confirmed by the user's image path on the backend; the suffix v=1 marks
        // the first upload, and the gallery upload below must raise it to v=2.
        waitUntil(() -> user("distribuidor@exemplo.com", "Imagem").endsWith("/api/foto/42.jpg?v=1"));
        ImageView avatar = profile.findViewById(R.id.ivProfile);
        waitUntil(() -> loaded(avatar));

        Intent gallery = pickPhoto(profile, R.id.btnFromGallery);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The gallery request asks for an output 512 pixels wide, which matches the 512 by 512
        // bitmap the result returns in its data extra.
        assertEquals(512, gallery.getIntExtra("outputX", 0));
        // The gallery copy is expected one id after the camera copy; its bytes are discarded
        // because only the upload is checked.
        media.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + (ContentUris.parseId(saved) + 1)),
                new ByteArrayOutputStream());
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888)));
        waitUntil(() -> user("distribuidor@exemplo.com", "Imagem").endsWith("/api/foto/42.jpg?v=2"));

        // the drawer shows the new photo
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        // A fresh orders screen loads the drawer photo from the updated path, so the new image
        // reaches the menu as well.
        ImageView menuPhoto = orders.findViewById(R.id.ivMenuProfile);
        waitUntil(() -> loaded(menuPhoto));
    }

    @Test
    public void assessmentsShowTheStarsAndEachEvaluation() {
        signIn("distribuidor@exemplo.com", "Senha123");
        Activity screen = Robolectric.buildActivity(MyAssessmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyAssessmentActivity.class).putExtra("starQuantity", 4)).setup().get();
        assertEquals("Olá, Carlos Andrade", text(screen, R.id.tvDistName));
        assertEquals("4 estrelas", text(screen, R.id.tvNumberStars));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivStar4).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ivStar5).getVisibility());
        // rows binds each position outside layout; only three evaluation texts appear, in list
        // order.
        assertEquals(List.of("Entrega rápida", "Entregador educado", "Produto bem conservado"), rows(screen, R.id.rcMessages));

        // a row that hid an evaluation without an option shows the next one it is bound to
        RecyclerView list = screen.findViewById(R.id.rcMessages);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, 0);
        // One holder is bound first to position 3, an evaluation without an option, and then to
        // position 0, so the check proves that binding undoes what the optionless row hid.
        adapter.onBindViewHolder(row, 3);
        adapter.onBindViewHolder(row, 0);
        assertEquals(List.of("Entrega rápida"), texts(row.itemView));
    }

    @Test
    public void favouriteAreaListsTheConsumersWithTheirDate() {
        signIn("distribuidor@exemplo.com", "Senha123");
        Activity screen = Robolectric.buildActivity(FavoriteAreaActivity.class).setup().get();
        assertEquals("Olá, Carlos Andrade", text(screen, R.id.tvDistName));
        // Each consumer's name is followed by its since-date text, in list order.
        assertEquals(List.of("Ana Souza", "Desde 14/03", "Henrique Prado", "Desde 02/04"), rows(screen, R.id.rcMyFavorites));
    }

    @Test
    public void teamListsTheDeliverersAndSearchFiltersThem() {
        signIn("distribuidor@exemplo.com", "Senha123");
        Activity screen = Robolectric.buildActivity(DeliverersActivity.class).setup().get();
        List<String> rows = rows(screen, R.id.rvDeliverers);
        // Each deliverer yields four texts: name, CPF, e-mail and phone.
        assertEquals(List.of("João Pereira", "CPF: 987.654.321-00", "E-mail: entregador@exemplo.com", "Telefone: (11) 94444-0001"),
                rows.subList(0, 4));
        // Twelve texts at four per deliverer means three deliverers, the count the list returns to
        // when the search closes.
        assertEquals(12, rows.size());

        screen.findViewById(R.id.btnSearch).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlSearch).getVisibility());
        ((TextView) screen.findViewById(R.id.etSearch)).setText("MAR");
        RecyclerView list = screen.findViewById(R.id.rvDeliverers);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Marcos Lima", rows(screen, R.id.rvDeliverers).get(0));
        // A second tap on the search button closes the search, hides its row and brings back all
        // three deliverers.
        screen.findViewById(R.id.btnSearch).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, screen.findViewById(R.id.rlSearch).getVisibility());
    }

    @Test
    public void termsShowTheServersText() {
        signIn("entregador@exemplo.com", "Senha123");
        Activity screen = Robolectric.buildActivity(TermsActivity.class).setup().get();
        // The terms text comes from the server, so the test waits until it starts with its
        // heading.
        waitUntil(() -> text(screen, R.id.tvTerms).startsWith("Termos de uso"));
        assertTrue(text(screen, R.id.tvTerms).contains("O distribuidor responde pelos dados"));
    }

    @Test
    public void contactDialsOpensWhatsAppAndWritesAnEmail() {
        // No sign-in happens here, because the contact screen works without a session.
        Activity screen = Robolectric.buildActivity(ContactActivity.class).setup().get();
        screen.findViewById(R.id.opt_phonne1).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The first option carries the support number as a tel: URI with ACTION_DIAL, which opens
        // the dialer without placing a call.
        assertEquals("tel:1155550100", dial.getDataString());
        screen.findViewById(R.id.opt_phonne2).performClick();
        Intent whatsApp = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whatsApp.getAction());
        // The second option opens a web link on the messaging service's API host.
        assertEquals("api.whatsapp.com", whatsApp.getData().getHost());
        screen.findViewById(R.id.opt_email).performClick();
        Intent email = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The e-mail option writes to the address kept in the contacts string resource.
        assertEquals("mailto:" + screen.getString(R.string.contacts_activity_info_email), email.getDataString());
    }

    /** Taps "Alterar foto", then the dialog's button; returns the intent the screen starts for its result. */
    private Intent pickPhoto(MyProfileActivity profile, int button) {
        // The photo dialog opens from the change-picture row; the clock moves on so that its
        // fragment is attached before the lookup by tag.
        profile.findViewById(R.id.rlAlterImageProfile).performClick();
        advance(500);
        profile.getSupportFragmentManager().findFragmentByTag("ChangePicDialog").getView().findViewById(button).performClick();
        // The intent is taken from the activities started for a result, because the screen waits
        // for the picture to come back through its result callback.
        return shadowOf(profile).getNextStartedActivityForResult().intent;
    }

    /** Whether Picasso has put its image in; the clock runs on meanwhile, for Picasso's batched delivery. */
    private static boolean loaded(ImageView view) {
        // loaded is called inside waitUntil, so each check also moves the clock 100 ms and lets
        // Picasso's delivery happen between checks.
        advance(100);
        return view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 80 by 60 RGB image, all black, is encoded as real JPEG bytes so that the screen's
        // decoder gets a valid photo.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private View open(Activity activity, int row) {
        activity.findViewById(row).performClick();
        advance(500);
        // Because of the cast, open only works on the profile screen, whose edit dialog is found
        // under the tag EditFormFieldDialog.
        Fragment dialog = ((MyProfileActivity) activity).getSupportFragmentManager().findFragmentByTag("EditFormFieldDialog");
        return dialog.getView();
    }

    private void save(Activity activity, int row, String value) {
        // save does not check whether the value was accepted; callers confirm that on the backend
        // or on the screen afterwards.
        View dialog = open(activity, row);
        ((TextView) dialog.findViewById(R.id.etInput)).setText(value);
        dialog.findViewById(R.id.btnSave).performClick();
        // The clock moves one second so that the dialog closes and the save goes out before the
        // caller checks the result.
        advance(1000);
    }

    private String user(String login, String key) {
        // Reads one field of the backend's stored record for that login as a string, for example
        // Email or TelefoneComercial.
        return backend.user(login).get(key).getAsString();
    }

    /** Waits for the list's adapter, then binds every row and returns the texts the rows show. */
    private static List<String> rows(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        waitUntil(() -> list.getAdapter() != null);
        // The unchecked cast lets holders be created and bound through the adapter's own generic
        // methods.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a fresh holder of its view type and is bound directly, so every
            // item counts, not only those laid out on screen.
            RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(row, i);
            out.addAll(texts(row.itemView));
        }
        return out;
    }

    private static String text(Activity activity, int id) {
        // The view must be a TextView, and an EditText counts as one; otherwise the cast fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

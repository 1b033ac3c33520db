/*
 * Tests the room photo gallery as GaleriaActivity hosts it. Media files live in a folder under the
 * app's external Vistoria directory named by inspection and room, and FotoGaleriaEntry rows
 * describe them. Setup logs in, grants camera and media permissions, declares a camera and
 * prepares the folder. Each test then seeds files or rows, opens the activity and drains the main
 * looper before checking. The tests cover listing folder media, the app and system cameras,
 * gallery import, the permission request, deletion, the full-screen viewer and the free plan's
 * limit of ten. jpeg, idle, hospedar, titulo and escolher are shared with the comparison tests.
 */
package com.midevex.vistoria2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.TestApp;
import com.midevex.vistoria2.activity.CameraActivityX;
import com.midevex.vistoria2.activity.GaleriaActivity;
import com.midevex.vistoria2.activity.GaleriaFullActivity;
import com.midevex.vistoria2.data.VistoriaContract.FotoGaleriaEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The room's photo grid, camera, import, delete and full-screen view, and the free plan's photo limit, in GaleriaActivity as the checklist opens it. */
@RunWith(RobolectricTestRunner.class)
public class FotoAmbienteFragmentTest {

    /**
     * Inspection and room ids, passed as intent extras and also used as folder names and as the id
     * columns of seeded rows.
     */
    static final String VIST = "VIST01", AMB = "AMB01";
    final Application app = RuntimeEnvironment.getApplication();
    File pasta;

    /** Writes a real JPEG of the given size. */
    public static File jpeg(File f, int w, int h) throws Exception {
        // The parent folders are created first because ImageIO cannot create a file inside a
        // missing folder.
        f.getParentFile().mkdirs();
        // A blank image is encoded as a real JPEG, so image code that decodes it sees a valid file
        // rather than an empty one.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    public static void idle() {
        // Runs every task pending on the main looper, so work posted by a click or a result
        // finishes before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        TestApp.logar(app);
        // Granted up front so the camera and gallery paths run without prompts. The permission
        // test denies the two media permissions again.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // Declares a camera on the host so camera paths see a device that has one.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        pasta = new File(app.getExternalFilesDir("Vistoria"), VIST + "/" + AMB);
        hospedar(app, pasta);
    }

    /**
     * What the device has and Robolectric lacks: manifest providers start with the app (Picasso's
     * context), and a FileObserver on a missing folder stays silent (Robolectric's throws).
     */
    public static void hospedar(Application app, File pasta) {
        // Acquiring a client creates the provider, and it is closed at once because only that
        // creation matters.
        app.getContentResolver().acquireContentProviderClient("com.midevex.vistoria2.com.squareup.picasso").close();
        pasta.mkdirs();
    }

    GaleriaActivity abrir() {
        // The activity reads the inspection and room from these two extras.
        Intent i = new Intent(app, GaleriaActivity.class)
                .putExtra("idVistoriaMobile", VIST).putExtra("idAmbienteVistoriaMobile", AMB);
        GaleriaActivity a = Robolectric.buildActivity(GaleriaActivity.class, i).setup().get();
        // setup() can leave posted loads pending, so the looper is drained before the activity is
        // used.
        idle();
        return a;
    }

    /**
     * Returns "nome:tipo" for each row of the room, ordered by tipo descending and then ordem, so
     * VIDEO rows come before FOTO rows.
     */
    List<String> linhas() {
        List<String> r = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(FotoGaleriaEntry.CONTENT_URI, null,
                "id_ambiente_vistoria = ?", new String[]{AMB}, "tipo desc, ordem")) {
            while (c.moveToNext()) r.add(c.getString(c.getColumnIndex("nome")) + ":" + c.getString(c.getColumnIndex("tipo")));
        }
        return r;
    }

    /**
     * Seeds a FOTO row with no file behind it, which still counts toward the plan limit.
     */
    void linha(String nome, int ordem) {
        ContentValues v = new ContentValues();
        v.put("id_ambiente_vistoria", AMB);
        v.put("id_vistoria", VIST);
        v.put("nome", nome);
        v.put("tipo", "FOTO");
        v.put("ordem", ordem);
        app.getContentResolver().insert(FotoGaleriaEntry.CONTENT_URI, v);
    }

    GridView grid(Activity a) {
        return a.findViewById(R.id.grid);
    }

    static String titulo() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog is already closed, so a dismissed notice is not
        // mistaken for a new one.
        return d.isShowing() ? ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString() : null;
    }

    /**
     * Clicks every list entry whose text equals the option. If nothing matches, nothing is
     * clicked, and the later intent checks fail instead.
     */
    static void escolher(String opcao) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < d.getListView().getCount(); i++) {
            if (opcao.equals(d.getListView().getItemAtPosition(i).toString())) d.getListView().performItemClick(null, i, i);
        }
        idle();
    }

    @Test
    public void gradeMostraMidiasDaPastaRegistradasNaTabela() throws Exception {
        jpeg(new File(pasta, "IMG_1.jpg"), 40, 30);
        jpeg(new File(pasta, "IMG_2.jpg"), 40, 30);
        // An empty file is enough: its .mp4 name makes it a VIDEO row.
        new File(pasta, "AV_3.mp4").createNewFile();

        GaleriaActivity a = abrir();

        // Three files with no rows beforehand produce three rows, with the video first because of
        // the ordering in linhas.
        assertEquals(List.of("AV_3.mp4:VIDEO", "IMG_1.jpg:FOTO", "IMG_2.jpg:FOTO"), linhas());
        GridView grid = grid(a);
        assertEquals(3, grid.getAdapter().getCount());
        // Grid items are file paths, in the same order as the rows.
        assertEquals(new File(pasta, "AV_3.mp4").getPath(), grid.getAdapter().getItem(0));
        assertEquals(android.view.View.INVISIBLE, a.findViewById(R.id.tv_no_image).getVisibility());
    }

    @Test
    public void cameraDoAppRecebeAPastaEAQuantidade() throws Exception {
        // One existing row makes the camera receive quantidadeFotos 1.
        linha("IMG_01.jpg", 1);
        GaleriaActivity a = abrir();
        a.findViewById(R.id.fab_add).performClick();
        idle();
        escolher("A câmera do app");

        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(CameraActivityX.class.getName(), camera.getComponent().getClassName());
        assertEquals(VIST, camera.getStringExtra("idVistoriaMobile"));
        assertEquals(AMB, camera.getStringExtra("idAmbienteVistoriaMobile"));
        assertEquals(1, camera.getIntExtra("quantidadeFotos", -1));
    }

    @Test
    public void cameraDoSistemaDevolvePeloFileProvider() throws Throwable {
        GaleriaActivity a = abrir();
        a.findViewById(R.id.fab_add).performClick();
        idle();
        escolher("A câmera do smartphone");

        // The system camera is started for a result, unlike the app's own camera above.
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri saida = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI belongs to the app's FileProvider authority, so the camera app writes
        // into the app's storage.
        assertEquals("com.midevex.vistoria2.provider", saida.getAuthority());
        // The camera app writes the shot through the URI it was given.
        File temp = jpeg(File.createTempFile("shot", ".jpg"), 400, 300);
        try (OutputStream out = app.getContentResolver().openOutputStream(saida)) {
            out.write(java.nio.file.Files.readAllBytes(temp.toPath()));
        }
        // The result carries no data, so the activity has to read the shot from the file it handed
        // out.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        idle();

        List<String> nomes = linhas();
        assertEquals(1, nomes.size());
        File foto = new File(pasta, nomes.get(0).replace(":FOTO", ""));
        // The stored name follows IMG_, eight digits, an underscore, six digits, a dot and three
        // digits.
        assertTrue(foto.getName().matches("IMG_\\d{8}_\\d{6}\\.\\d{3}\\.jpg"));
        assertTrue(foto.length() > 0);
        // No temp.jpg is left in the Vistoria folder after the shot is taken.
        assertFalse(new File(app.getExternalFilesDir("Vistoria"), "temp.jpg").exists());
        // The camera opens again until the user cancels.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void importaDaGaleriaAteOLimiteDoPlanoGratuito() throws Exception {
        // Eight rows leave room for exactly two more items under the limit of ten.
        for (int i = 1; i <= 8; i++) linha("IMG_0" + i + ".jpg", i);
        GaleriaActivity a = abrir();
        shadowOf(a).clickMenuItem(R.id.action_pick);
        idle();
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        // The started intent is a chooser that wraps the pick intent in EXTRA_INTENT.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // Builds a clip of four images: the first comes with the clip, and three more are added in
        // the loop.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(jpeg(new File(app.getCacheDir(), "g1.jpg"), 60, 80)));
        for (int i = 2; i <= 4; i++) clip.addItem(new ClipData.Item(Uri.fromFile(jpeg(new File(app.getCacheDir(), "g" + i + ".jpg"), 60, 80))));
        Intent dados = new Intent();
        dados.setClipData(clip);
        // The result must go to the chooser intent, since that is the one the activity started.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, dados);
        idle();

        // 8 rows + 2 imports reach the free plan's 10; the third image is refused.
        assertEquals(10, linhas().size());
        // The seeded rows have no files, so the folder count equals the imports accepted: 2 of the
        // 4 picked.
        assertEquals(2, pasta.listFiles().length);
        assertEquals("Funcionalidade Premium", titulo());
    }

    @Test
    public void galeriaSemPermissaoPedeEAbreAGaleria() {
        // With the media permissions denied, picking has to ask for them first.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        GaleriaActivity a = abrir();
        shadowOf(a).clickMenuItem(R.id.action_pick);
        idle();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest pedido = shadowOf(a).getLastRequestedPermission();
        // The user grants both media permissions; the answer goes to the request's code.
        a.getSupportFragmentManager().findFragmentById(R.id.galeria)
                .onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // After the grant, the pick chooser starts with no second menu click.
        idle();
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void excluiFotosSelecionadasEAsLinhas() throws Exception {
        jpeg(new File(pasta, "IMG_1.jpg"), 40, 30);
        jpeg(new File(pasta, "IMG_2.jpg"), 40, 30);
        GaleriaActivity a = abrir();
        shadowOf(a).clickMenuItem(R.id.action_excluir);
        idle();
        GridView grid = grid(a);
        // In selection mode, a tap marks position 1 (IMG_2) instead of opening the viewer.
        grid.performItemClick(null, 1, 1);
        TextView apagar = a.findViewById(R.id.tv_apagar);
        assertTrue(apagar.isEnabled());
        apagar.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Both the row and the file of IMG_2 are gone, and IMG_1 stays.
        assertEquals(List.of("IMG_1.jpg:FOTO"), linhas());
        assertFalse(new File(pasta, "IMG_2.jpg").exists());
        assertEquals(1, grid.getAdapter().getCount());
        // The add button is visible again once the deletion finishes.
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.fab_add).getVisibility());
    }

    @Test
    public void toqueAbreOVisualizadorEmTelaCheia() throws Exception {
        jpeg(new File(pasta, "IMG_1.jpg"), 40, 30);
        jpeg(new File(pasta, "IMG_2.jpg"), 40, 30);
        GaleriaActivity a = abrir();
        // Outside selection mode, a tap opens the full-screen viewer for that position.
        grid(a).performItemClick(null, 1, 1);

        Intent full = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(GaleriaFullActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(1, full.getIntExtra("position", -1));
        assertEquals(VIST, full.getStringExtra("idVistoriaMobile"));
        assertEquals(AMB, full.getStringExtra("idAmbienteVistoriaMobile"));
        ArrayList<String> lista = new ArrayList<>(List.of(new File(pasta, "IMG_2.jpg").getPath()));
        // The returned LISTA holds only IMG_2's path, and after it is handled the grid still
        // counts two items.
        shadowOf(a).receiveResult(full, Activity.RESULT_OK, new Intent().putStringArrayListExtra("LISTA", lista));
        idle();
        assertEquals(2, grid(a).getAdapter().getCount());
    }

    @Test
    public void planoGratuitoBarraCameraEReordenacao() {
        // Ten rows reach the free plan's limit before the activity opens.
        for (int i = 1; i <= 10; i++) linha("IMG_" + i + ".jpg", i);
        GaleriaActivity a = abrir();
        a.findViewById(R.id.fab_add).performClick();
        idle();
        assertEquals("Funcionalidade Premium", titulo());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(a).clickMenuItem(R.id.action_reordenar_midia);
        idle();
        assertEquals("Funcionalidade Premium", titulo());
        // No reorder dialog was added behind the premium notice, and the row count below stays at
        // ten.
        assertTrue(a.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ReordenarFotoDialog));
        assertEquals(10, linhas().size());
    }
}

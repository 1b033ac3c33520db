/*
 * Robolectric tests of a damage's photo gallery. setUp runs before each test: it logs in, grants
 * image reading, and prepares the gallery host on the folder `pasta` through
 * FotoAmbienteFragmentTest.hospedar. The first test starts from the damage row in
 * AmbienteActivity. It checks the intent that opens GaleriaActivity, then builds that activity and
 * checks that its grid lists the folder's file. The second test opens GaleriaActivity directly. It
 * imports a picked image into the folder, then deletes the older photo and checks the files on
 * disk. It also checks that the gallery table got no rows.
 */
package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.fragment.FotoAmbienteFragmentTest.idle;
import static com.midevex.vistoria2.fragment.FotoAmbienteFragmentTest.jpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.midevex.vistoria2.R;
import com.midevex.vistoria2.TestApp;
import com.midevex.vistoria2.activity.AmbienteActivity;
import com.midevex.vistoria2.activity.GaleriaActivity;
import com.midevex.vistoria2.data.VistoriaContract.AmbienteVistoriaEntry;
import com.midevex.vistoria2.data.VistoriaContract.DanoAmbienteEntry;
import com.midevex.vistoria2.data.VistoriaContract.FotoGaleriaEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

/** Photos of a damage, kept in the folder danos/<vistoria>/<ambiente>/<codigo>. */
@RunWith(RobolectricTestRunner.class)
public class FotoDanoFragmentTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp before each test; both tests write images into it and read its file list back.
     */
    File pasta;

    @Before
    public void setUp() {
        TestApp.logar(app);
        // Grants READ_MEDIA_IMAGES on the shadow application, so any permission check for it in
        // the app reports it as granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The path segments V1, A1 and DANO01 match the idVistoriaMobile, idAmbienteVistoriaMobile
        // and codigoDano values that both tests put in their intents.
        pasta = new File(app.getExternalFilesDir("Vistoria"), "danos/V1/A1/DANO01");
        FotoAmbienteFragmentTest.hospedar(app, pasta);
    }

    @Test
    public void linhaDoDanoAbreAGaleriaDoDano() throws Exception {
        // commit() writes synchronously, so the flag is already stored when the activity is set up
        // below.
        app.getSharedPreferences("usuario", 0).edit().putBoolean("permissao_dano", true).commit();
        ContentValues amb = new ContentValues();
        // The value 7 links three things: this room row, the damage's id_ambiente_vistoria, and
        // the activity's idAmbienteVistoria extra; id_mobile A1 matches the folder.
        amb.put("_id", 7);
        amb.put("id_mobile", "A1");
        app.getContentResolver().insert(AmbienteVistoriaEntry.CONTENT_URI, amb);
        ContentValues dano = new ContentValues();
        dano.put("descricao", "Parede riscada");
        dano.put("id_ambiente_vistoria", 7);
        // The same code must come back as the codigoDano extra of the gallery intent, as asserted
        // below.
        dano.put("codigo", "DANO01");
        app.getContentResolver().insert(DanoAmbienteEntry.CONTENT_URI, dano);
        AmbienteActivity a = Robolectric.buildActivity(AmbienteActivity.class, new Intent(app, AmbienteActivity.class)
                .putExtra("idAmbienteVistoria", 7L).putExtra("idVistoriaMobile", "V1")
                .putExtra("idAmbienteVistoriaMobile", "A1").putExtra("ambiente", "Sala")).setup().get();
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(3).select();
        ListView lista = null;
        // Polls up to 200 times, 50 ms apart (about 10 s), idling loaders each time until the
        // damage list has a row.
        for (int i = 0; i < 200 && (lista == null || lista.getChildCount() == 0); i++) {
            idle();
            Thread.sleep(50);
            lista = a.findViewById(R.id.list);
        }
        lista.getChildAt(0).findViewById(R.id.iv_foto).performClick();

        // Returns the intent the photo click started, without actually launching GaleriaActivity.
        Intent galeria = shadowOf(a).getNextStartedActivity();
        assertEquals(GaleriaActivity.class.getName(), galeria.getComponent().getClassName());
        // The default of 0 makes a missing tipoFoto fail; 1 is the value sent for damage photos.
        assertEquals(1, galeria.getIntExtra("tipoFoto", 0));
        assertEquals("DANO01", galeria.getStringExtra("codigoDano"));
        // The image is written after the click but before GaleriaActivity is built, so the gallery
        // finds it when it reads the folder.
        jpeg(new File(pasta, "IMG_1.jpg"), 30, 30);
        GaleriaActivity g = Robolectric.buildActivity(GaleriaActivity.class, galeria).setup().get();
        idle();
        assertTrue(g.getSupportFragmentManager().findFragmentById(R.id.galeria) instanceof FotoDanoFragment);
        // The grid adapter's items are full path strings, so the expected value is the file's path
        // rather than its bare name.
        assertEquals(new File(pasta, "IMG_1.jpg").getPath(), ((GridView) g.findViewById(R.id.grid)).getAdapter().getItem(0));
    }

    @Test
    public void importaEExcluiNaPastaDoDanoSemLinhasNaTabela() throws Exception {
        // A photo already in the folder; after the import the folder must hold two files.
        jpeg(new File(pasta, "IMG_1.jpg"), 30, 30);
        GaleriaActivity g = Robolectric.buildActivity(GaleriaActivity.class, new Intent(app, GaleriaActivity.class)
                .putExtra("tipoFoto", 1).putExtra("codigoDano", "DANO01")
                .putExtra("idVistoriaMobile", "V1").putExtra("idAmbienteVistoriaMobile", "A1")).setup().get();
        idle();
        // action_pick starts a chooser for a result; the captured intent lets receiveResult answer
        // that same request.
        shadowOf(g).clickMenuItem(R.id.action_pick);
        Intent chooser = shadowOf(g).getNextStartedActivityForResult().intent;
        Uri escolhida = Uri.fromFile(jpeg(new File(app.getCacheDir(), "g.jpg"), 50, 40));
        shadowOf(g).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(escolhida));
        idle();
        // Sorting makes the order fixed; the test expects the imported name, which follows the
        // IMG_ timestamp pattern, at index 1.
        String[] nomes = pasta.list();
        Arrays.sort(nomes);
        assertEquals(2, nomes.length);
        assertTrue(nomes[1].matches("IMG_\\d{8}_\\d{6}\\.\\d{3}\\.jpg"));

        // Enters delete mode; position 0 is IMG_1.jpg, since only the imported file remains
        // afterwards.
        shadowOf(g).clickMenuItem(R.id.action_excluir);
        GridView grid = g.findViewById(R.id.grid);
        grid.performItemClick(null, 0, 0);
        g.findViewById(R.id.tv_apagar).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(nomes[1], String.join(",", pasta.list()));
        // The gallery table stays empty, so damage photos exist only as files in their folder.
        try (android.database.Cursor c = app.getContentResolver().query(FotoGaleriaEntry.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }
}

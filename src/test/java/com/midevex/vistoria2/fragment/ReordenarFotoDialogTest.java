/*
 * Checks that dragging in ReordenarFotoDialog saves a new photo order and that the gallery grid
 * follows it. Three JPEGs are written into the room folder, and a FotoGaleria row for each gives
 * its name and ordem 1 to 3. GaleriaActivity is opened on that room with the paid plan enabled.
 * The test then moves the first photo onto the last place through the dialog's drag callback and
 * confirms. It reads the file names back from the grid.
 */
package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.fragment.FotoAmbienteFragmentTest.idle;
import static com.midevex.vistoria2.fragment.FotoAmbienteFragmentTest.jpeg;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.TestApp;
import com.midevex.vistoria2.activity.GaleriaActivity;
import com.midevex.vistoria2.data.VistoriaContract.FotoGaleriaEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** Reorder the room's photos (paid plan) by dragging in ReordenarFotoDialog. */
@RunWith(RobolectricTestRunner.class)
public class ReordenarFotoDialogTest {

    @Test
    public void arrastarGravaANovaOrdemEAtualizaAGaleria() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestApp.logar(app);
        // situacao_empresa ATIVA enables the reorder menu action.
        app.getSharedPreferences("usuario", 0).edit().putString("situacao_empresa", "ATIVA").commit();
        // Room photos use V1/A1, without the danos/ prefix of damage photos; the segments match
        // the intent extras.
        File pasta = new File(app.getExternalFilesDir("Vistoria"), "V1/A1");
        FotoAmbienteFragmentTest.hospedar(app, pasta);
        // Each file has a row whose nome matches it, with ordem 1, 2 and 3 in creation order.
        for (int i = 1; i <= 3; i++) {
            jpeg(new File(pasta, "IMG_" + i + ".jpg"), 30, 30);
            ContentValues v = new ContentValues();
            v.put("id_ambiente_vistoria", "A1");
            v.put("id_vistoria", "V1");
            v.put("nome", "IMG_" + i + ".jpg");
            v.put("tipo", "FOTO");
            v.put("ordem", i);
            app.getContentResolver().insert(FotoGaleriaEntry.CONTENT_URI, v);
        }
        // The intent has no tipoFoto, unlike the damage gallery, which is opened with tipoFoto 1.
        GaleriaActivity a = Robolectric.buildActivity(GaleriaActivity.class, new Intent(app, GaleriaActivity.class)
                .putExtra("idVistoriaMobile", "V1").putExtra("idAmbienteVistoriaMobile", "A1")).setup().get();
        idle();
        shadowOf(a).clickMenuItem(R.id.action_reordenar_midia);
        idle();

        ReordenarFotoDialog d = (ReordenarFotoDialog) a.getSupportFragmentManager().findFragmentByTag("REORDENAR_FOTO_FRAGMENT");
        RecyclerView rv = d.reordenarView;
        assertEquals(3, rv.getAdapter().getItemCount());
        // RecyclerView creates view holders only during layout, so without measure and layout
        // findViewHolderForAdapterPosition finds nothing.
        rv.measure(0, 0);
        rv.layout(0, 0, 900, 900);
        // Drag the first photo onto the last place.
        d.simpleCallback.onMove(rv, rv.findViewHolderForAdapterPosition(0), rv.findViewHolderForAdapterPosition(2));
        ((AlertDialog) d.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the new ordem be saved and the grid reload.
        idle();

        GridView grid = a.findViewById(R.id.grid);
        // Moving position 0 to 2 shifts the other two up: IMG_2, IMG_3, IMG_1.
        assertEquals(List.of("IMG_2.jpg", "IMG_3.jpg", "IMG_1.jpg"), List.of(
                new File((String) grid.getAdapter().getItem(0)).getName(),
                new File((String) grid.getAdapter().getItem(1)).getName(),
                new File((String) grid.getAdapter().getItem(2)).getName()));
    }
}

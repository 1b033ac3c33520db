/*
 * Checks the path from the checklist's room screen to the photo gallery. The room folder V1/A1 is
 * prepared with one 30×30 JPEG using FotoAmbienteFragmentTest helpers. AmbienteDetalheActivity is
 * opened in checklist mode for that room and its photo menu item is tapped. GaleriaActivity is
 * then built from the intent that was started. The test checks that the hosted
 * FotoAmbienteFragment gets the checklist argument, shows the one photo, and enters delete mode.
 */
package com.midevex.vistoria2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.TestApp;
import com.midevex.vistoria2.fragment.FotoAmbienteFragment;
import com.midevex.vistoria2.fragment.FotoAmbienteFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Room photos from the checklist open GaleriaActivity with the room's FotoAmbienteFragment. */
@RunWith(RobolectricTestRunner.class)
public class GaleriaActivityTest {

    @Test
    public void fotosDoAmbienteAPartirDoChecklist() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestApp.logar(app);
        File pasta = new File(app.getExternalFilesDir("Vistoria"), "V1/A1");
        FotoAmbienteFragmentTest.hospedar(app, pasta);
        FotoAmbienteFragmentTest.jpeg(new File(pasta, "IMG_1.jpg"), 30, 30);
        // CHECKLIST true selects checklist mode. The mobile ids V1 and A1 point at the folder
        // prepared above.
        AmbienteDetalheActivity d = Robolectric.buildActivity(AmbienteDetalheActivity.class, new Intent(app, AmbienteDetalheActivity.class)
                .putExtra("CHECKLIST", true).putExtra("ID_AMBIENTE", 7L).putExtra("ID_AMBIENTE_MOBILE", "A1")
                .putExtra("ID_VISTORIA_MOBILE", "V1").putExtra("AMBIENTE", "Sala")).setup().get();
        FotoAmbienteFragmentTest.idle();
        shadowOf(d).clickMenuItem(R.id.action_foto);

        // The same intent is used to build the gallery, so it receives exactly the extras the
        // detail screen put in.
        Intent intent = shadowOf(d).getNextStartedActivity();
        assertEquals(GaleriaActivity.class.getName(), intent.getComponent().getClassName());
        GaleriaActivity g = Robolectric.buildActivity(GaleriaActivity.class, intent).setup().get();
        FotoAmbienteFragmentTest.idle();
        // The fragment is looked up in the galeria container, where GaleriaActivity hosts it.
        FotoAmbienteFragment f = (FotoAmbienteFragment) g.getSupportFragmentManager().findFragmentById(R.id.galeria);
        assertTrue(f.getArguments().getBoolean("checklist"));
        // A count of 1 matches the single JPEG written into the folder.
        assertEquals(1, ((android.widget.GridView) g.findViewById(R.id.grid)).getAdapter().getCount());
        // The checklist screen has no tabs to hide: delete mode only swaps the FAB for the options.
        shadowOf(g).clickMenuItem(R.id.action_excluir);
        assertEquals(View.VISIBLE, g.findViewById(R.id.ll_options).getVisibility());
        assertEquals(View.GONE, g.findViewById(R.id.fab_add).getVisibility());
    }
}

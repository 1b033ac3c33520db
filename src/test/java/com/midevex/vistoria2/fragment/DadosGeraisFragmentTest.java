/*
 * Drives the Dados Gerais tab of VistoriaActivity and reads the inspection row back with SQL.
 * Edits to observations, internal notes, keys and the faxinado switch stay only on screen until
 * the activity is paused, stopped and destroyed, and only then reach the table. Leaving the tab
 * before its fields are filled must not overwrite the stored values with empty ones.
 */
package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.activity.VistoriaActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.*;

import com.google.android.material.tabs.TabLayout;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.VistoriaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** General data are loaded, and saved only when the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class DadosGeraisFragmentTest {

    @Test
    public void dadosGeraisSalvosAoFecharATela() {
        ActivityController<VistoriaActivity> tela = abrir(vistoria("obs", "Imóvel vazio", "faxinado", 1), false);
        VistoriaActivity a = tela.get();
        EditText obs = aba(a, "Dados Gerais", R.id.et_obs);
        CompoundButton faxinado = a.findViewById(R.id.sc_faxinado);
        // The fields are filled asynchronously, so the switch state is checked only after the
        // loaded text shows up.
        esperar(() -> obs.getText().toString().equals("Imóvel vazio"));
        assertTrue(faxinado.isChecked());

        obs.setText("Pintura nova");
        ((EditText) a.findViewById(R.id.et_obs_interna)).setText("Chave com o porteiro");
        ((EditText) a.findViewById(R.id.et_chaves)).setText("3");
        // The stored faxinado is 1 and the switch starts checked, so one click turns it off and 0
        // is expected at save.
        faxinado.performClick();
        String dados = "select obs || '|' || obs_interna || '|' || chaves || '|' || faxinado from vistoria";
        // Right after editing, the row still holds the old text, which shows that nothing is
        // written while the user types.
        assertEquals("Imóvel vazio", sql("select obs from vistoria"));

        tela.pause().stop().destroy();
        // The four columns are joined with '|' in one query, so a single comparison covers every
        // edited field.
        assertEquals("Pintura nova|Chave com o porteiro|3|0", sql(dados));
    }

    @Test
    public void sairAntesDeCarregarNaoApagaOsDados() {
        ActivityController<VistoriaActivity> tela = abrir(vistoria("obs", "Imóvel vazio", "chaves", "2", "faxinado", 1), false);
        VistoriaActivity a = tela.get();
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select(); // Dados Gerais, left as soon as it shows, before its loader delivers
        // This runs one task at a time rather than idling, so the loop stops at the first moment
        // the field exists. The cap of 1000 ends the loop if the field never appears.
        for (int i = 0; i < 1000 && a.findViewById(R.id.et_obs) == null; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        tela.pause().stop().destroy();
        // The values from setup survive the teardown, which shows that the unfilled fields were
        // not saved over them.
        assertEquals("Imóvel vazio|2|1", sql("select obs || '|' || chaves || '|' || faxinado from vistoria"));
    }
}

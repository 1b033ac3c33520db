/*
 * Checks the meter tab of VistoriaActivity. An inspection is seeded with water meter AG-1 and
 * situacao_agua 1, and the test waits for the tab to load them. It then fills the other fields and
 * flips three toggles. Once the activity is destroyed, the vistoria row must hold every value. The
 * helpers come from VistoriaActivityTest.
 */
package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.activity.VistoriaActivityTest.*;
import static org.junit.Assert.*;

import android.widget.*;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.VistoriaActivity;
import com.midevex.vistoria2.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

/** Meters are loaded and saved when the screen closes (here the signature tab shifts the pages). */
@RunWith(RobolectricTestRunner.class)
public class MedidorFragmentTest {

    @Test
    public void medidoresSalvosAoFecharATela() {
        long id = vistoria("medidor_agua", "AG-1", "situacao_agua", 1);
        // The signature permission adds a tab, so the test finds the meter tab by its title and
        // not by its position.
        PreferencesUtil.salvarPermissaoAssinatura(RuntimeEnvironment.getApplication(), true);
        ActivityController<VistoriaActivity> tela = abrir(id, false);
        VistoriaActivity a = tela.get();
        EditText agua = aba(a, "Medidor", R.id.et_medidor_agua);
        esperar(() -> agua.getText().toString().equals("AG-1"));
        assertTrue(((ToggleButton) a.findViewById(R.id.tb_situacao_agua)).isChecked());

        int[] campos = {R.id.et_medidor_energia, R.id.et_leitura_energia, R.id.et_medidor_energia_2, R.id.et_leitura_energia_2,
                R.id.et_leitura_agua, R.id.et_medidor_agua_quente, R.id.et_leitura_agua_quente, R.id.et_medidor_gas, R.id.et_leitura_gas};
        // The fields receive "0" to "8" in array order; et_medidor_agua is not in the array and
        // keeps AG-1.
        for (int i = 0; i < campos.length; i++) ((EditText) a.findViewById(campos[i])).setText("" + i);
        a.findViewById(R.id.tb_situacao_agua).performClick();
        a.findViewById(R.id.tb_situacao_gas).performClick();
        // Flips water from on to off and gas and energia_2 from off to on, which gives the
        // expected "01100" below.
        a.findViewById(R.id.tb_situacao_energia_2).performClick();

        // The values are saved only when the screen closes, so the database is read after
        // destroy().
        tela.pause().stop().destroy();
        // The concatenation follows the column order: 0 1 2 3, then AG-1 for medidor_agua, then 4
        // to 8.
        assertEquals("0123AG-145678", sql("select medidor_energia || leitura_energia || medidor_energia_2 || leitura_energia_2"
                + " || medidor_agua || leitura_agua || medidor_agua_quente || leitura_agua_quente || medidor_gas || leitura_gas from vistoria"));
        assertEquals("01100", sql("select situacao_energia || situacao_energia_2 || situacao_gas || situacao_agua || situacao_agua_quente from vistoria"));
    }
}

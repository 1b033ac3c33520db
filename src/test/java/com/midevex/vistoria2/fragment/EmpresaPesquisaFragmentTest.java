/*
 * Checks company selection in EmpresaPesquisaActivity. Three companies are inserted before the
 * activity starts, and setup waits for the spinner to reach three entries. With a valid choice,
 * Avançar stores the company's id and situation in preferences, opens ImovelPesquisaActivity and
 * finishes. Without one it shows a toast, starts nothing and keeps the stored id, while Voltar
 * simply finishes.
 */
package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.activity.AgendaActivityTest.aberta;
import static com.midevex.vistoria2.activity.AgendaActivityTest.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.widget.Spinner;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.TestApp;
import com.midevex.vistoria2.activity.EmpresaPesquisaActivity;
import com.midevex.vistoria2.activity.ImovelPesquisaActivity;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Pick the client company of an unscheduled inspection. */
@RunWith(RobolectricTestRunner.class)
public class EmpresaPesquisaFragmentTest {

    /**
     * Robolectric's application, used for the content resolver and the preferences read in the
     * assertions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private EmpresaPesquisaActivity tela;
    private Spinner empresas;

    /**
     * Inserts one company row. nome_compartilhamento is derived from nome, and avulsa (1 or 0)
     * fills permite_vistoria_avulsa.
     */
    private void empresa(long id, String nome, int avulsa) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("nome", nome);
        v.put("nome_compartilhamento", nome + " Imóveis");
        v.put("situacao_empresa", "GRATUITO");
        v.put("permite_vistoria_avulsa", avulsa);
        app.getContentResolver().insert(VistoriaContract.EmpresaEntry.CONTENT_URI, v);
    }

    @Before
    public void abrir() {
        // Logs in before inserting and opening, so the activity starts as a logged-in user does.
        TestApp.logar(app);
        empresa(1, "Exemplo", 1);
        empresa(2, "Parceira", 1);
        // The only company with permite_vistoria_avulsa 0.
        empresa(3, "Fechada", 0);
        tela = Robolectric.buildActivity(EmpresaPesquisaActivity.class).setup().get();
        empresas = tela.findViewById(R.id.s_empresas);
        // The spinner is filled asynchronously, so tests would otherwise act on an empty one.
        esperar(() -> empresas.getCount() == 3);
    }

    @Test
    public void escolheAEmpresaEAvancaParaOImovel() {
        // Position 2 yields company 2, whose id and GRATUITO situation are then stored.
        empresas.setSelection(2);
        tela.findViewById(R.id.btn_avancar).performClick();
        assertEquals(2L, (long) PreferencesUtil.getIdEmpresa(app));
        assertEquals("GRATUITO", PreferencesUtil.getSituacaoEmpresa(app));
        assertEquals(ImovelPesquisaActivity.class.getName(), aberta(tela));
        // The search screen finishes after starting the next one, so Back does not return to it.
        assertTrue(tela.isFinishing());
    }

    @Test
    public void semEscolhaAvisaEFicaEVoltarFecha() {
        // Pressed with the spinner's default position, which the activity does not accept as a
        // company.
        tela.findViewById(R.id.btn_avancar).performClick();
        assertEquals("Selecione uma imobiliária válida", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tela).getNextStartedActivity());
        // The failed attempt leaves the stored company id at 1.
        assertEquals(1L, (long) PreferencesUtil.getIdEmpresa(app));
        assertFalse(tela.isFinishing());
        tela.findViewById(R.id.btn_voltar).performClick();
        assertTrue(tela.isFinishing());
    }
}

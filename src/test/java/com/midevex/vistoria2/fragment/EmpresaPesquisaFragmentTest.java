package com.midevex.vistoria2.fragment;

import static android.os.Looper.getMainLooper;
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

/** J17: pick the client company of an unscheduled inspection. */
@RunWith(RobolectricTestRunner.class)
public class EmpresaPesquisaFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private EmpresaPesquisaActivity tela;
    private Spinner empresas;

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
        TestApp.logar(app);
        empresa(1, "Exemplo", 1);
        empresa(2, "Parceira", 1);
        empresa(3, "Fechada", 0);
        tela = Robolectric.buildActivity(EmpresaPesquisaActivity.class).setup().get();
        empresas = tela.findViewById(R.id.s_empresas);
        for (int i = 0; i < 200 && empresas.getCount() == 0; i++) {
            shadowOf(getMainLooper()).idle();
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertEquals(3, empresas.getCount());
    }

    @Test
    public void escolheAEmpresaEAvancaParaOImovel() { // J17
        empresas.setSelection(2);
        tela.findViewById(R.id.btn_avancar).performClick();
        assertEquals(2L, (long) PreferencesUtil.getIdEmpresa(app));
        assertEquals("GRATUITO", PreferencesUtil.getSituacaoEmpresa(app));
        assertEquals(ImovelPesquisaActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tela.isFinishing());
    }

    @Test
    public void semEscolhaAvisaEFicaEVoltarFecha() { // J17 rules
        tela.findViewById(R.id.btn_avancar).performClick();
        assertEquals("Selecione uma imobiliária válida", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tela).getNextStartedActivity());
        assertEquals(1L, (long) PreferencesUtil.getIdEmpresa(app));
        assertFalse(tela.isFinishing());
        tela.findViewById(R.id.btn_voltar).performClick();
        assertTrue(tela.isFinishing());
    }
}

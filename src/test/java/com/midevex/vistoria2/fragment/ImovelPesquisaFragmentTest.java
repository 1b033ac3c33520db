package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.fragment.AgendaDetalheFragmentTest.esperar;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.*;

import com.midevex.vistoria2.*;
import com.midevex.vistoria2.activity.ImovelPesquisaActivity;
import com.midevex.vistoria2.entity.Dominio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImovelPesquisaFragmentTest {

    /** J18: GET imovel lists the hits of the user's company; a refused call shows the server's message. */
    @Test
    public void pesquisaImovelNoServidor() {
        TestApp.logar(RuntimeEnvironment.getApplication());
        ImovelPesquisaActivity a = Robolectric.setupActivity(ImovelPesquisaActivity.class);
        ListView lista = a.findViewById(R.id.list_imovel);
        ((EditText) a.findViewById(R.id.et_endereco)).setText("Rua das");
        a.findViewById(R.id.btn_pesquisar).performClick();
        esperar(() -> lista.getAdapter().getCount() > 0);
        // company 2's "Rua das Palmeiras" is left out
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals(500L, (long) ((Dominio) lista.getAdapter().getItem(0)).getId());
        assertEquals(View.GONE, a.findViewById(R.id.tv_no_content).getVisibility());

        TestApp.backend().armazem().sessoes.remove("token-de-teste");
        a.findViewById(R.id.btn_pesquisar).performClick();
        esperar(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Sessão inválida, faça login novamente", ShadowToast.getTextOfLatestToast());
    }
}

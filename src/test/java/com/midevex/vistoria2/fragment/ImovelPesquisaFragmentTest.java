package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.fragment.AgendaDetalheFragmentTest.esperar;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.TestApp;
import com.midevex.vistoria2.activity.ImovelPesquisaActivity;
import com.midevex.vistoria2.entity.Dominio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImovelPesquisaFragmentTest {

    /** J18: the typed address goes to GET imovel; the stand-in's hits of the user's company are listed. */
    @Test
    public void pesquisaImovelNoServidor() {
        Application app = RuntimeEnvironment.getApplication();
        TestApp.logar(app);
        ImovelPesquisaActivity a = Robolectric.setupActivity(ImovelPesquisaActivity.class);
        ListView lista = a.findViewById(R.id.list_imovel);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_no_content).getVisibility());

        ((EditText) a.findViewById(R.id.et_endereco)).setText("Rua das");
        a.findViewById(R.id.btn_pesquisar).performClick();
        esperar(() -> lista.getAdapter().getCount() > 0);
        // company 2's "Rua das Palmeiras" is not the user's company, so only 500 is listed
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals(500L, (long) ((Dominio) lista.getAdapter().getItem(0)).getId());
        assertEquals(View.VISIBLE, lista.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_no_content).getVisibility());
    }

    /** An empty answer shows the empty text again; a refused call shows the server's message. */
    @Test
    public void semAchadosMostraVazioEErroMostraAMensagemDoServidor() {
        Application app = RuntimeEnvironment.getApplication();
        TestApp.logar(app);
        ImovelPesquisaActivity a = Robolectric.setupActivity(ImovelPesquisaActivity.class);
        ListView lista = a.findViewById(R.id.list_imovel);
        ((EditText) a.findViewById(R.id.et_endereco)).setText("Paulista");
        a.findViewById(R.id.btn_pesquisar).performClick();
        esperar(() -> lista.getAdapter().getCount() > 0);

        ((EditText) a.findViewById(R.id.et_endereco)).setText("Inexistente");
        a.findViewById(R.id.btn_pesquisar).performClick();
        esperar(() -> lista.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_no_content).getVisibility());
        assertEquals(View.GONE, lista.getVisibility());

        TestApp.backend().armazem().sessoes.remove("token-de-teste");
        a.findViewById(R.id.btn_pesquisar).performClick();
        esperar(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Sessão inválida, faça login novamente", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Robolectric tests of the property search screen against the backend that TestApp provides. The
 * first test searches by address and checks that only the user's company's hit is listed. It then
 * removes the session token and checks that the server's refusal text shows as a toast. The second
 * test destroys the screen right after searching. It checks that the late refusal shows no toast.
 * aposResposta makes that timing deterministic by counting finished tasks on the HTTP client's
 * thread pool.
 */
package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.fragment.AgendaDetalheFragmentTest.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;
import android.widget.*;

import com.midevex.vistoria2.*;
import com.midevex.vistoria2.activity.ImovelPesquisaActivity;
import com.midevex.vistoria2.entity.Dominio;
import com.midevex.vistoria2.rest.RestClient;
import com.loopj.android.http.AsyncHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class ImovelPesquisaFragmentTest {

    /** GET imovel lists the hits of the user's company; a refused call shows the server's message. */
    @Test
    public void pesquisaImovelNoServidor() {
        // Logging in creates the session "token-de-teste" that later steps remove.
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

        // Without its session, the server refuses the next search.
        TestApp.backend().armazem().sessoes.remove("token-de-teste");
        a.findViewById(R.id.btn_pesquisar).performClick();
        esperar(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Sessão inválida, faça login novamente", ShadowToast.getTextOfLatestToast());
    }

    /** The search left before the answer: the refusal that arrives then shows nothing and does not crash. */
    @Test
    public void respostaDepoisDeSairDaTela() throws Exception {
        TestApp.logar(RuntimeEnvironment.getApplication());
        // The token is removed before the screen opens, so the very first search is refused.
        TestApp.backend().armazem().sessoes.remove("token-de-teste");
        ActivityController<ImovelPesquisaActivity> tela = Robolectric.buildActivity(ImovelPesquisaActivity.class).setup();
        ((EditText) tela.get().findViewById(R.id.et_endereco)).setText("Rua das");
        aposResposta(() -> {
            tela.get().findViewById(R.id.btn_pesquisar).performClick();
            // The screen is destroyed in the same step as the click, so it is already gone when
            // aposResposta delivers the answer.
            tela.pause().stop().destroy();
        });
        assertNull(ShadowToast.getLatestToast());
    }

    /** Runs the step, waits until the app's HTTP client (RestClient's shared AsyncHttpClient) has ended a call, then delivers its answer. */
    static void aposResposta(Runnable passo) throws Exception {
        // Reflection reads RestClient's private static field `client`; get(null) works because the
        // field is static.
        java.lang.reflect.Field campo = RestClient.class.getDeclaredField("client");
        campo.setAccessible(true);
        ThreadPoolExecutor rede = (ThreadPoolExecutor) ((AsyncHttpClient) campo.get(null)).getThreadPool();
        // The baseline is taken before the step, so only calls the step starts count.
        long antes = rede.getCompletedTaskCount();
        passo.run();
        // Polls every 10 ms, up to 1000 times (about 10 s), until one more task has completed.
        for (int i = 0; i < 1000 && rede.getCompletedTaskCount() == antes; i++) Thread.sleep(10);
        // Fails if no call ended in time or if more than one did.
        assertEquals(antes + 1, rede.getCompletedTaskCount());
        // The response callbacks run on the main looper, so they execute only when it is idled
        // here, after the step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

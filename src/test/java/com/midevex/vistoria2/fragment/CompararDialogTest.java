/*
 * Tests of CompararDialog, which AgendaDetalheActivity opens from its comparar menu item, built on
 * AgendaDetalheFragmentTest helpers. The test prepares an agendamento, adds a room only the
 * previous inspection has, and checks the change texts the dialog lists.
 */
package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.TestApp.inserir;
import static com.midevex.vistoria2.fragment.AgendaDetalheFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.AgendaDetalheActivity;
import com.midevex.vistoria2.data.VistoriaContract.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompararDialogTest {

    /**
     * Waits until the comparar item is visible, clicks it and idles so the dialog fragment is
     * committed, then finds the dialog by its tag.
     */
    private CompararDialog comparar(long idAgendamento) {
        AgendaDetalheActivity a = abrirDetalhe(idAgendamento);
        esperar(() -> shadowOf(a).getOptionsMenu().findItem(R.id.action_comparar).isVisible());
        shadowOf(a).clickMenuItem(R.id.action_comparar);
        shadowOf(Looper.getMainLooper()).idle();
        return (CompararDialog) a.getSupportFragmentManager().findFragmentByTag("COMPARAR_VISTORIA_FRAGMENT");
    }

    /** Altered acessório, inserted mobília and a room only the previous inspection had. */
    @Test
    public void comparaComAVistoriaAnterior() {
        montarAgendamento();
        inserir(AmbienteVistoriaEntry.CONTENT_URI, "id_vistoria", 2, "outro_ambiente", "Cozinha"); // 2: the previous inspection
        // The expected texts cover an altered room, an altered acessório, an inserted mobília and
        // a removed room.
        contem(comparar(100001).getDialog().findViewById(R.id.ll_ambientes), "Ambiente alterado\nSala de estar\n",
                "Acessório alterado:\nAnterior: 1 Controle\nAtual: 2 Controle\n", "Mobília inserida:\n- 1 Sofá\n", "Ambiente removido\nCozinha\n");
    }
}

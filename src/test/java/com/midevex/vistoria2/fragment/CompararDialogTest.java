package com.midevex.vistoria2.fragment;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CompararDialogTest {

    private CompararDialog comparar(long idAgendamento) {
        AgendaDetalheActivity a = abrirDetalhe(idAgendamento);
        esperar(() -> shadowOf(a).getOptionsMenu().findItem(R.id.action_comparar).isVisible());
        shadowOf(a).clickMenuItem(R.id.action_comparar);
        shadowOf(Looper.getMainLooper()).idle();
        return (CompararDialog) a.getSupportFragmentManager().findFragmentByTag("COMPARAR_VISTORIA_FRAGMENT");
    }

    /** J25: altered acessório, inserted mobília and a room only the previous inspection had. */
    @Test
    public void comparaComAVistoriaAnterior() {
        montarAgendamento();
        inserir(AmbienteVistoriaEntry.CONTENT_URI, "id_vistoria", 2, "outro_ambiente", "Cozinha"); // 2: the previous inspection
        contem(comparar(100001).getDialog().findViewById(R.id.ll_ambientes), "Ambiente alterado\nSala de estar\n",
                "Acessório alterado:\nAnterior: 1 Controle\nAtual: 2 Controle\n", "Mobília inserida:\n- 1 Sofá\n", "Ambiente removido\nCozinha\n");
    }

    /** Identical inspections: toast, no dialog left; no previous inspection: toast instead of the dialog. */
    @Test
    public void semDiferencaOuSemAnteriorAvisa() {
        agendamento(100002, null, "Avenida Paulista");
        comodo(inserir(VistoriaEntry.CONTENT_URI, "id_agendamento", 100002, "comparacao", 0), 1, null);
        comodo(inserir(VistoriaEntry.CONTENT_URI, "id_agendamento", 100002, "comparacao", 1), 1, null);
        CompararDialog d = comparar(100002);
        assertEquals("Nenhuma alteração encontrada", ShadowToast.getTextOfLatestToast());
        assertFalse(d != null && d.isAdded());
        agendamento(100003, null, "Rua B");
        inserir(VistoriaEntry.CONTENT_URI, "id_agendamento", 100003, "comparacao", 0);
        assertNull(comparar(100003));
        assertEquals("Não há vistoria para comparar", ShadowToast.getTextOfLatestToast());
    }
}

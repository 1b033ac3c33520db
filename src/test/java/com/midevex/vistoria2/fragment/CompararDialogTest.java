package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.fragment.AgendaDetalheFragmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.AgendaDetalheActivity;
import com.midevex.vistoria2.data.VistoriaContract.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    /** J25: altered acessório, inserted mobília and a room only the previous inspection had, as Anterior/Atual. */
    @Test
    public void comparaComAVistoriaAnterior() {
        montarAgendamento();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(VistoriaEntry.CONTENT_URI, null, "comparacao = 1", null, null)) {
            c.moveToFirst();
            inserir(AmbienteVistoriaEntry.CONTENT_URI, "id_vistoria", c.getLong(c.getColumnIndex("_id")), "outro_ambiente", "Cozinha",
                    "cod_comparativo", "COZI000001");
        }
        String texto = textos(comparar(100001).getDialog().findViewById(R.id.ll_ambientes));
        for (String s : new String[]{"Ambiente alterado\nSala de estar\n", "Acessório alterado:\nAnterior: 1 Controle do portão\nAtual: 2 Controle do portão\n",
                "Mobília inserida:\n- 1 Sofá\n", "Ambiente removido\nCozinha\n"})
            assertTrue(s + " em " + texto, texto.contains(s));
    }

    /** Identical inspections: toast and no dialog; no previous inspection: toast instead of the dialog. */
    @Test
    public void semDiferencaOuSemAnteriorAvisa() {
        agendamento(100002, "2025-03-06T10:30:00-0300", "Avenida Paulista, 1000");
        comodo(inserir(VistoriaEntry.CONTENT_URI, "id_agendamento", 100002, "comparacao", 0), 1, null);
        comodo(inserir(VistoriaEntry.CONTENT_URI, "id_agendamento", 100002, "comparacao", 1), 1, null);
        CompararDialog d = comparar(100002);
        assertEquals("Nenhuma alteração encontrada", ShadowToast.getTextOfLatestToast());
        assertTrue(d == null || !d.isAdded());

        agendamento(100003, "2025-03-07T10:30:00-0300", "Rua B, 5");
        inserir(VistoriaEntry.CONTENT_URI, "id_agendamento", 100003, "comparacao", 0);
        assertNull(comparar(100003));
        assertEquals("Não há vistoria para comparar", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Drives the new-inspection dialog reached by searching a property in ImovelPesquisaActivity and
 * tapping the hit. It checks that saving stores a new unscheduled schedule for the hit's address,
 * and an inspection linked to that schedule and to the chosen type.
 */
package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.TestApp.inserir;
import static com.midevex.vistoria2.TestApp.contar;
import static com.midevex.vistoria2.fragment.AgendaDetalheFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import com.midevex.vistoria2.*;
import com.midevex.vistoria2.activity.ImovelPesquisaActivity;
import com.midevex.vistoria2.data.VistoriaContract.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AddVistoriaDialogTest {

    private ImovelPesquisaActivity a;

    /** One inspection type and one branch; searches, taps the hit, gives back the dialog. */
    private AlertDialog abrir() {
        TestApp.logar(RuntimeEnvironment.getApplication());
        inserir(TipoVistoriaEntry.CONTENT_URI, "_id", 3, "descricao", "Entrada", "id_empresa", 1, "ativo", 1);
        inserir(EmpresaFilialEntry.CONTENT_URI, "_id", 1, "descricao", "Matriz", "id_empresa", 1, "ativo", 1);
        a = Robolectric.setupActivity(ImovelPesquisaActivity.class);
        ((EditText) a.findViewById(R.id.et_endereco)).setText("Paulista");
        a.findViewById(R.id.btn_pesquisar).performClick();
        ListView lista = a.findViewById(R.id.list_imovel);
        esperar(() -> lista.getAdapter().getCount() == 1);
        shadowOf(lista).performItemClick(0);
        esperar(() -> a.getSupportFragmentManager().findFragmentByTag("ADD_VISTORIA_FRAGMENT") != null);
        AlertDialog d = (AlertDialog) ((AddVistoriaDialog) a.getSupportFragmentManager().findFragmentByTag("ADD_VISTORIA_FRAGMENT")).getDialog();
        // One type and one branch are stored, yet each list has two entries, so each holds one
        // extra entry besides the stored row.
        esperar(() -> ((Spinner) d.findViewById(R.id.s_tipo_vistoria)).getCount() == 2 // the dialog's type and branch lists
                && ((Spinner) d.findViewById(R.id.s_empresa_filial)).getCount() == 2);
        return d;
    }

    /** Schedule (next local id after the unscheduled 4; 100001 does not count) and inspection for the hit; the screen closes. */
    @Test
    public void criaVistoriaParaImovelListado() {
        agendamento(4, null, "Rua A");
        agendamento(100001, "2025-03-05T14:00:00-0300", "Rua B");
        AlertDialog d = abrir();
        assertEquals(View.GONE, d.findViewById(R.id.s_empresa_filial).getVisibility()); // the only branch is taken
        ((Spinner) d.findViewById(R.id.s_tipo_vistoria)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Type position 1 is "Entrada", the single stored type, saved below with its id 3 and
        // name.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(a.isFinishing());
        // The schedule takes the hit's address and the only branch, 1, even though the branch
        // spinner was hidden.
        assertEquals(1, contar(AgendamentoEntry.CONTENT_URI, "agendamento._id = 5 AND agendamento.avulsa = 1 AND agendamento.id_empresa_filial = 1 AND agendamento.endereco LIKE 'Avenida Paulista%'"));
        // id_imovel 501 comes from the search hit, not from the 500 that agendamento puts on
        // stored schedules.
        assertEquals(1, contar(VistoriaEntry.CONTENT_URI, "id_agendamento = 5 AND id_imovel = 501 AND id_tipo_vistoria = 3 AND tipo_vistoria = 'Entrada'"));
    }
}

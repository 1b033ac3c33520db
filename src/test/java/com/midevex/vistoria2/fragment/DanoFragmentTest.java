package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.fragment.SalaDeTeste.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.AmbienteActivity;
import com.midevex.vistoria2.data.VistoriaContract.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J56 (list, plan gate, edit) and J59: the Divergência tab. */
@RunWith(RobolectricTestRunner.class)
public class DanoFragmentTest {

    private long riscada;
    private AmbienteActivity tela;
    private ListView lista;

    @Before
    public void abrir() {
        criar();
        permissao("permissao_dano");
        riscada = inserir(DanoAmbienteEntry.CONTENT_URI, "id_ambiente_vistoria", sala, "descricao", "Parede riscada", "valor", 12000,
                "responsavel", "PROPRIETARIO", "observacao", "Sala");
        inserir(DanoAmbienteEntry.CONTENT_URI, "id_ambiente_vistoria", sala, "descricao", "Vidro quebrado", "codigo", "ABC123");
        tela = abrirAmbiente(3);
        lista = tela.getSupportFragmentManager().findFragmentByTag("f3").getView().findViewById(R.id.list);
    }

    private String texto(int linha, int id) {
        return ((TextView) lista.getChildAt(linha).findViewById(id)).getText().toString();
    }

    private void tocar(int i) {
        lista.performItemClick(lista.getChildAt(i), i, lista.getItemIdAtPosition(i));
        idle();
    }

    @Test
    public void j56_listaDanosAdicionarSoNoPlanoPagoEEdicao() {
        assertEquals("Parede riscada", texto(0, R.id.tv_dano_desc));
        assertTrue(texto(0, R.id.tv_dano_valor).matches("R\\$ 120[.,]00"));
        assertEquals("Responsável: Proprietário", texto(0, R.id.tv_dano_responsavel));
        assertEquals("---------", texto(1, R.id.tv_dano_valor));
        assertEquals(6, valor(DanoAmbienteEntry.CONTENT_URI, "codigo", "_id = " + riscada).length());
        assertEquals("ABC123", valor(DanoAmbienteEntry.CONTENT_URI, "codigo", "descricao = 'Vidro quebrado'"));

        tela.findViewById(R.id.fab_add).performClick();
        idle();
        assertEquals("Funcionalidade Premium", titulo());
        assertNull(tela.getSupportFragmentManager().findFragmentByTag("ADD_DANO_FRAGMENT"));

        tocar(0);
        Dialog d = ((DialogFragment) tela.getSupportFragmentManager().findFragmentByTag("ADD_DANO_FRAGMENT")).getDialog();
        assertEquals("R$ 120,00", ((EditText) d.findViewById(R.id.et_valor)).getText().toString().replace('\u00a0', ' '));
        assertEquals(2, ((Spinner) d.findViewById(R.id.s_responsavel)).getSelectedItemPosition());
        ((EditText) d.findViewById(R.id.et_valor)).setText("R$ 120,005");
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("120005", valor(DanoAmbienteEntry.CONTENT_URI, "valor", "_id = " + riscada));
        assertEquals("PROPRIETARIO", valor(DanoAmbienteEntry.CONTENT_URI, "responsavel", "_id = " + riscada));
    }

    @Test
    public void j59_excluiDanosSelecionados() {
        menu(tela, R.id.action_excluir);
        assertEquals(android.view.View.GONE, tela.findViewById(R.id.tab_layout).getVisibility());
        tocar(1);
        tela.findViewById(R.id.tv_apagar).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, contar(DanoAmbienteEntry.CONTENT_URI, null));
        assertEquals("Parede riscada", valor(DanoAmbienteEntry.CONTENT_URI, "descricao", null));
        assertEquals(android.view.View.VISIBLE, tela.findViewById(R.id.tab_layout).getVisibility());
    }
}

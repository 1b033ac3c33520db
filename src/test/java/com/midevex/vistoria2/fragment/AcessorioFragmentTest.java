package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.fragment.SalaDeTeste.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowToast;

/** J55a, J55c: the Acessório tab. */
@RunWith(RobolectricTestRunner.class)
public class AcessorioFragmentTest {

    private long chaves;
    private AmbienteActivity tela;
    private ListView lista;

    @Before
    public void abrir() {
        criar();
        chaves = inserir(AcessorioEntry.CONTENT_URI, "id_ambiente_vistoria", sala, "quantidade", 2, "descricao", "Chaves", "ordem", 1);
        tela = abrirAmbiente(1);
        lista = tela.getSupportFragmentManager().findFragmentByTag("f1").getView().findViewById(R.id.list);
    }

    private Dialog dialogo() {
        return ((DialogFragment) tela.getSupportFragmentManager().findFragmentByTag("ADD_ACESSORIO_FRAGMENT")).getDialog();
    }

    private void tocar(int i) {
        lista.performItemClick(lista.getChildAt(i), i, lista.getItemIdAtPosition(i));
        idle();
    }

    @Test
    public void j55a_adicionaEEditaAcessorio() {
        tela.findViewById(R.id.fab_add).performClick();
        idle();
        Dialog d = dialogo();
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("O campo quantidade é obrigatório", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.et_quantidade)).setText("1");
        ((EditText) d.findViewById(R.id.et_descricao)).setText("Controle do portão");
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        String novo = "descricao = 'Controle do portão' and quantidade = 1";
        assertEquals("2", valor(AcessorioEntry.CONTENT_URI, "ordem", novo));
        assertEquals("1", valor(AcessorioEntry.CONTENT_URI, "situacao_checklist", novo));
        assertEquals(10, valor(AcessorioEntry.CONTENT_URI, "cod_comparativo", novo).length());
        assertEquals(2, lista.getCount());

        tocar(0);
        d = dialogo();
        assertEquals("Chaves", ((EditText) d.findViewById(R.id.et_descricao)).getText().toString());
        ((EditText) d.findViewById(R.id.et_quantidade)).setText("3");
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("3", valor(AcessorioEntry.CONTENT_URI, "quantidade", "_id = " + chaves));
        assertEquals(2, contar(AcessorioEntry.CONTENT_URI, null));
    }

    @Test
    public void j55c_excluiAcessoriosSelecionados() {
        inserir(AcessorioEntry.CONTENT_URI, "id_ambiente_vistoria", sala, "quantidade", 1, "descricao", "Controle", "ordem", 2);
        inserir(AcessorioEntry.CONTENT_URI, "id_ambiente_vistoria", sala, "quantidade", 1, "descricao", "Interfone", "ordem", 3);
        idle();
        menu(tela, R.id.action_excluir);
        tocar(0);
        assertTrue(tela.findViewById(R.id.tv_apagar).isEnabled());
        tocar(0);
        assertFalse(tela.findViewById(R.id.tv_apagar).isEnabled());
        tocar(0);
        tocar(2);
        tela.findViewById(R.id.tv_apagar).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, contar(AcessorioEntry.CONTENT_URI, null));
        assertEquals("Controle", valor(AcessorioEntry.CONTENT_URI, "descricao", null));
        assertEquals(android.view.View.VISIBLE, tela.findViewById(R.id.tab_layout).getVisibility());
    }
}

package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.fragment.SalaDeTeste.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.AmbienteActivity;
import com.midevex.vistoria2.data.VistoriaContract.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J55b, J55d: the Mobília tab. */
@RunWith(RobolectricTestRunner.class)
public class MobiliaFragmentTest {

    private long sofa, mesa;
    private AmbienteActivity tela;

    @Before
    public void abrir() {
        criar();
        sofa = inserir(MobiliaEntry.CONTENT_URI, "id_ambiente_vistoria", sala, "quantidade", 1, "descricao", "Sofá", "ordem", 1);
        mesa = inserir(MobiliaEntry.CONTENT_URI, "id_ambiente_vistoria", sala, "quantidade", 1, "descricao", "Mesa", "ordem", 2);
        tela = abrirAmbiente(2);
    }

    private Dialog dialogo() {
        return ((DialogFragment) tela.getSupportFragmentManager().findFragmentByTag("ADD_MOBILIA_FRAGMENT")).getDialog();
    }

    @Test
    public void j55b_adicionaEEditaMobilia() {
        tela.findViewById(R.id.fab_add).performClick();
        idle();
        Dialog d = dialogo();
        ((EditText) d.findViewById(R.id.et_quantidade)).setText("4");
        ((EditText) d.findViewById(R.id.et_descricao)).setText("Cadeiras");
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("3", valor(MobiliaEntry.CONTENT_URI, "ordem", "descricao = 'Cadeiras' and quantidade = 4"));
        ListView lista = tela.getSupportFragmentManager().findFragmentByTag("f2").getView().findViewById(R.id.list);
        lista.performItemClick(lista.getChildAt(1), 1, mesa);
        idle();
        d = dialogo();
        assertEquals("Mesa", ((EditText) d.findViewById(R.id.et_descricao)).getText().toString());
        ((EditText) d.findViewById(R.id.et_descricao)).setText("Mesa de jantar");
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Mesa de jantar", valor(MobiliaEntry.CONTENT_URI, "descricao", "_id = " + mesa));
        assertEquals(3, contar(MobiliaEntry.CONTENT_URI, null));
    }

    @Test
    public void j55d_reordenaMobiliasSoNoPlanoPago() {
        menu(tela, R.id.action_reordenar);
        assertEquals("Funcionalidade Premium", titulo());
        assertNull(tela.getSupportFragmentManager().findFragmentByTag("REORDENAR_MOBILIA_FRAGMENT"));
        plano("ATIVA");
        menu(tela, R.id.action_reordenar);
        ReordenarDialog d = (ReordenarDialog) tela.getSupportFragmentManager().findFragmentByTag("REORDENAR_MOBILIA_FRAGMENT");
        RecyclerView rv = d.getDialog().findViewById(R.id.recyclerView);
        d.simpleCallback.onMove(rv, rv.findViewHolderForAdapterPosition(0), rv.findViewHolderForAdapterPosition(1));
        ((AlertDialog) d.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1", valor(MobiliaEntry.CONTENT_URI, "ordem", "_id = " + mesa));
        assertEquals("2", valor(MobiliaEntry.CONTENT_URI, "ordem", "_id = " + sofa));
    }
}

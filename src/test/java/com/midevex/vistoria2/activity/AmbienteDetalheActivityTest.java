package com.midevex.vistoria2.activity;

import static com.midevex.vistoria2.fragment.SalaDeTeste.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J41, J42: edit and duplicate a room from its detail screen (AddAmbienteDialog and onAmbienteSaved). */
@RunWith(RobolectricTestRunner.class)
public class AmbienteDetalheActivityTest {

    private AmbienteDetalheActivity tela;

    @Before
    public void abrir() {
        criar();
        long porta = item("Porta", "qtd", 1, "ordem", 1);
        item("Fechadura", "id_item_pai", porta, "is_subitem", 1, "ordem", 1);
        inserir(MobiliaEntry.CONTENT_URI, "id_ambiente_vistoria", sala, "quantidade", 1, "descricao", "Sofá");
        Intent i = new Intent(ctx(), AmbienteDetalheActivity.class).putExtra("ID_AMBIENTE", sala).putExtra("ID_AGENDAMENTO", AG)
                .putExtra("ID_AMBIENTE_MOBILE", "AMB01").putExtra("ID_VISTORIA_MOBILE", "VIS01")
                .putExtra("AMBIENTE", "Sala").putExtra("COMPLEMENTO", "1");
        tela = Robolectric.buildActivity(AmbienteDetalheActivity.class, i).setup().get();
        idle();
    }

    private Dialog dialogo() {
        return ((DialogFragment) tela.getSupportFragmentManager().findFragmentByTag("ADD_AMBIENTE_FRAGMENT")).getDialog();
    }

    @Test
    public void j41_editarRenomeiaOAmbienteEOTitulo() {
        menu(tela, R.id.action_editar);
        Dialog d = dialogo();
        assertEquals("Sala", ((EditText) d.findViewById(R.id.actv_ambiente)).getText().toString());
        ((EditText) d.findViewById(R.id.actv_ambiente)).setText("Varanda");
        ((EditText) d.findViewById(R.id.et_complemento)).setText("gourmet");
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Varanda", valor(AmbienteVistoriaEntry.CONTENT_URI, "outro_ambiente", "ambiente_vistoria._id = " + sala));
        assertEquals("Varanda gourmet", tela.getSupportActionBar().getTitle().toString());
        assertFalse(tela.isFinishing());
    }

    @Test
    public void j42_replicarCopiaOAmbienteComItensEMobiliasEFecha() {
        menu(tela, R.id.action_replicar);
        ((EditText) dialogo().findViewById(R.id.actv_ambiente)).setText("Quarto");
        ((AlertDialog) dialogo()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, contar(AmbienteVistoriaEntry.CONTENT_URI, "id_vistoria = " + vistoria));
        String nova = valor(AmbienteVistoriaEntry.CONTENT_URI, "_id", "ambiente_vistoria._id <> " + sala);
        assertEquals("2", valor(AmbienteVistoriaEntry.CONTENT_URI, "ordem", "ambiente_vistoria._id = " + nova));
        assertEquals("Quarto", valor(AmbienteVistoriaEntry.CONTENT_URI, "outro_ambiente", "ambiente_vistoria._id = " + nova));
        assertEquals(2, contar(ItemAmbienteEntry.CONTENT_URI, "id_ambiente_vistoria = " + nova));
        assertEquals(1, contar(ItemAmbienteEntry.CONTENT_URI, "id_ambiente_vistoria = " + nova + " and outro_item = 'Fechadura' and id_item_pai is not null"));
        assertEquals(1, contar(MobiliaEntry.CONTENT_URI, "id_ambiente_vistoria = " + nova));
        assertTrue(tela.isFinishing());
    }
}

package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.fragment.SalaDeTeste.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.AmbienteActivity;
import com.midevex.vistoria2.data.VistoriaContract.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J56: a new damage through AddDanoDialog, with the catalogue autocomplete and the money field (paid plan). */
@RunWith(RobolectricTestRunner.class)
public class AddDanoDialogTest {

    @Test
    public void j56_catalogoPreencheOValorEDanoEGuardadoEmCentavos() throws Exception {
        criar();
        inserir(DanoEntry.CONTENT_URI, "_id", 2, "descricao", "Azulejo trincado", "valor", 8550, "id_empresa", 1, "ativo", 1);
        permissao("permissao_dano");
        plano("ATIVA");
        AmbienteActivity tela = abrirAmbiente(3);
        tela.findViewById(R.id.fab_add).performClick();
        idle();
        Dialog d = ((DialogFragment) tela.getSupportFragmentManager().findFragmentByTag("ADD_DANO_FRAGMENT")).getDialog();
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("O campo descrição é obrigatório", ShadowToast.getTextOfLatestToast());

        AutoCompleteTextView descricao = d.findViewById(R.id.et_descricao);
        descricao.setText("azulejo");
        assertTrue(esperar(() -> descricao.getAdapter().getCount() == 1));
        descricao.getOnItemClickListener().onItemClick(null, null, 0, 2);
        EditText valor = d.findViewById(R.id.et_valor);
        assertEquals("R$ 85,50", valor.getText().toString().replace('\u00a0', ' '));
        descricao.setText("Azulejo trincado");
        ((Spinner) d.findViewById(R.id.s_responsavel)).setSelection(1);
        ((EditText) d.findViewById(R.id.et_obs)).setText("Box do banheiro");
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        String dano = "id_ambiente_vistoria = " + sala + " and descricao = 'Azulejo trincado' and observacao = 'Box do banheiro'";
        assertEquals("8550", valor(DanoAmbienteEntry.CONTENT_URI, "valor", dano));
        assertEquals("INQUILINO", valor(DanoAmbienteEntry.CONTENT_URI, "responsavel", dano));
        assertFalse(d.isShowing());
    }
}

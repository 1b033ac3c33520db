package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.fragment.SalaDeTeste.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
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

/** J49: add an item, a subitem and edit an item through AddItemDialog on the Item tab. */
@RunWith(RobolectricTestRunner.class)
public class AddItemDialogTest {

    private AmbienteActivity tela;

    private Dialog dialogo() {
        return ((DialogFragment) tela.getSupportFragmentManager().findFragmentByTag("ADD_ITEM_FRAGMENT")).getDialog();
    }

    private void campo(Dialog d, int id, String texto) {
        ((EditText) d.findViewById(id)).setText(texto);
    }

    private void ok(Dialog d) {
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void j49_itemDoCatalogoOuLivreSubitemEEdicao() throws Exception {
        criar();
        long porta = item("Porta", "qtd", 1, "ordem", 1);
        tela = abrirAmbiente(0);
        ListView lista = tela.getSupportFragmentManager().findFragmentByTag("f0").getView().findViewById(R.id.list);

        tela.findViewById(R.id.fab_add).performClick();
        idle();
        Dialog d = dialogo();
        ok(d);
        assertEquals("O campo item é obrigatório", ShadowToast.getTextOfLatestToast());
        AutoCompleteTextView actv = d.findViewById(R.id.actv_item);
        actv.setText("Por");
        assertTrue(esperar(() -> actv.getAdapter().getCount() == 1));
        assertEquals("Porta", ((androidx.cursoradapter.widget.CursorAdapter) actv.getAdapter()).convertToString((android.database.Cursor) actv.getAdapter().getItem(0)));
        Spinner estado = d.findViewById(R.id.s_estado);
        assertTrue(esperar(() -> estado.getCount() == 2));
        estado.setSelection(1);
        campo(d, R.id.et_quantidade, "3");
        campo(d, R.id.actv_item, "Porta");
        campo(d, R.id.actv_material, "Tijolo");
        ok(d);
        String novo = "id_item = 4 and qtd = 3";
        assertEquals(1, contar(ItemAmbienteEntry.CONTENT_URI, novo + " and outro_item is null and outro_material = 'Tijolo' and id_material is null"));
        assertEquals("Bom", valor(ItemAmbienteEntry.CONTENT_URI, "estado", novo));
        assertEquals("#1565C0", valor(ItemAmbienteEntry.CONTENT_URI, "estado_cor", novo));
        assertEquals("2", valor(ItemAmbienteEntry.CONTENT_URI, "ordem", novo));

        avisarItens();
        assertTrue(esperar(() -> lista.getChildCount() == 2));
        lista.getChildAt(0).findViewById(R.id.iv_add).performClick();
        idle();
        d = dialogo();
        campo(d, R.id.actv_item, "Dobradiça");
        ok(d);
        String sub = "outro_item = 'Dobradiça'";
        assertEquals(String.valueOf(porta), valor(ItemAmbienteEntry.CONTENT_URI, "id_item_pai", sub));
        assertEquals("1", valor(ItemAmbienteEntry.CONTENT_URI, "is_subitem", sub));
        assertEquals("1", valor(ItemAmbienteEntry.CONTENT_URI, "ordem", sub));

        lista.performItemClick(lista.getChildAt(0), 0, porta);
        idle();
        d = dialogo();
        assertEquals("1", ((EditText) d.findViewById(R.id.et_quantidade)).getText().toString());
        campo(d, R.id.et_complemento, "com fechadura");
        ok(d);
        assertEquals("com fechadura", valor(ItemAmbienteEntry.CONTENT_URI, "complemento", "_id = " + porta));
        assertEquals(3, contar(ItemAmbienteEntry.CONTENT_URI, null));
    }
}

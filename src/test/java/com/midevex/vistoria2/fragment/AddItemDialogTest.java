/*
 * Covers the item dialog on a room that already holds a free-text "Porta". A blank save is
 * refused. A typed name that matches the catalogue is stored by id, while an unknown material
 * stays as text. A subitem is added from a row's add icon, and tapping a row edits it in place.
 */
package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.TestApp.contar;
import android.app.Dialog;
import android.database.Cursor;
import android.widget.*;
import androidx.cursoradapter.widget.CursorAdapter;
import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract.*;
import org.junit.Test;

/** Add an item from the catalogue or as free text, a subitem, and edit an item (AddItemDialog). */
public class AddItemDialogTest extends SalaDeTeste {

    @Test
    public void itemDoCatalogoOuLivreSubitemEEdicao() throws Exception {
        criar();
        long porta = linha(ItemAmbienteEntry.CONTENT_URI, "outro_item", "Porta", "qtd", 1, "ordem", 1);
        ListView lista = abrirAmbiente(0);
        clicar(R.id.fab_add);
        Dialog d = dlg("ADD_ITEM_FRAGMENT");
        ok(d);
        assertEquals("O campo item é obrigatório", toast());
        AutoCompleteTextView actv = d.findViewById(R.id.actv_item);
        actv.setText("Por");
        assertTrue(esperar(() -> actv.getAdapter().getCount() == 1));
        // The one suggestion is the catalogue "Porta", stored below as id_item 4.
        assertEquals("Porta", ((CursorAdapter) actv.getAdapter()).convertToString((Cursor) actv.getAdapter().getItem(0)));
        Spinner estado = d.findViewById(R.id.s_estado);
        assertTrue(esperar(() -> estado.getCount() == 2));
        estado.setSelection(1);
        por(d, R.id.et_quantidade, "3");
        por(d, R.id.actv_item, "Porta");
        por(d, R.id.actv_material, "Tijolo");
        ok(d);
        // Typing the catalogue name sets id_item and leaves outro_item null; "Tijolo" has no
        // match, so it goes to outro_material. The new item follows "Porta" with ordem 2.
        assertEquals(1, contar(ItemAmbienteEntry.CONTENT_URI, "id_item = 4 and qtd = 3 and outro_item is null and outro_material = 'Tijolo'"
                + " and id_material is null and estado = 'Bom' and estado_cor = '#1565C0' and ordem = 2"));

        avisarItens();
        assertTrue(esperar(() -> lista.getChildCount() == 2));
        // Row 0 is the existing "Porta", and its add icon opens the dialog for a subitem of it.
        lista.getChildAt(0).findViewById(R.id.iv_add).performClick();
        idle();
        por(dlg("ADD_ITEM_FRAGMENT"), R.id.actv_item, "Dobradiça");
        ok(dlg("ADD_ITEM_FRAGMENT"));
        // The first subitem under "Porta" gets an ordem of 1 of its own.
        assertEquals(1, contar(ItemAmbienteEntry.CONTENT_URI, "outro_item = 'Dobradiça' and is_subitem = 1 and ordem = 1 and id_item_pai = " + porta));

        tocar(lista, 0);
        d = dlg("ADD_ITEM_FRAGMENT");
        assertEquals("1", txt(d, R.id.et_quantidade));
        por(d, R.id.et_complemento, "com fechadura");
        ok(d);
        assertEquals("com fechadura", valor(ItemAmbienteEntry.CONTENT_URI, "complemento", "_id = " + porta));
        // Three rows in all, so the edit added none.
        assertEquals(3, contar(ItemAmbienteEntry.CONTENT_URI, null));
    }
}

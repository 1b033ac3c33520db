/*
 * Drives VistoriaActivity's add-room dialog under Robolectric, storing rows straight through the
 * provider and checking them with raw SQL. One test picks a catalogue room and a template, and
 * checks that the template's items are copied into the new room, subitem included. The other runs
 * on a large-screen configuration. It checks the required name and that a free-named room opens in
 * the detail panel.
 */
package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.TestApp.inserir;
import static com.midevex.vistoria2.activity.VistoriaActivityTest.*;
import static org.junit.Assert.*;

import android.database.Cursor;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.VistoriaActivity;
import com.midevex.vistoria2.data.VistoriaContract.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Adding a room, from a template or not. */
@RunWith(RobolectricTestRunner.class)
public class AddAmbienteDialogTest {

    /**
     * Opens the dialog from its button and waits until the template spinner holds modelos entries.
     * That is the number of templates stored by the test plus one: 1 with none, 2 with one.
     */
    private static AlertDialog dialogo(VistoriaActivity a, int modelos) {
        a.findViewById(R.id.fab_add_ambiente).performClick();
        idle();
        AlertDialog d = (AlertDialog) ((AddAmbienteDialog) a.getSupportFragmentManager().findFragmentByTag("ADD_AMBIENTE_FRAGMENT")).getDialog();
        esperar(() -> ((Spinner) d.findViewById(R.id.s_ambiente_modelo)).getCount() == modelos);
        return d;
    }

    /**
     * Clicks Save and idles the main looper so the save and the dialog's reaction run before the
     * checks.
     */
    private static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void adicionaAmbienteDoCatalogoComItensDoModelo() {
        long id = vistoria();
        ambiente(id, "Sala", 1);
        inserir(AmbienteEntry.CONTENT_URI, "_id", 5, "descricao", "Cozinha", "id_empresa", 1, "ativo", 1);
        inserir(AmbienteModeloEntry.CONTENT_URI, "_id", 7, "nome", "Cozinha padrão", "id_empresa", 1, "ativo", 1);
        inserir(ItemAmbienteModeloEntry.CONTENT_URI, "_id", 70, "id_ambiente_modelo", 7, "id_item", 3, "qtd", 2, "ordem", 1);
        inserir(ItemAmbienteModeloEntry.CONTENT_URI, "id_ambiente_modelo", 7, "id_item_pai", 70, "is_subitem", 1, "outro_item", "Puxador", "ordem_filho", 1);
        inserir(ItemAmbienteModeloEntry.CONTENT_URI, "id_ambiente_modelo", 7, "outro_item", "Pia", "ordem", 2);
        AlertDialog d = dialogo(abrir(id, false).get(), 2);
        AutoCompleteTextView nome = d.findViewById(R.id.actv_ambiente);
        // The query "zin" matches inside "Cozinha", so suggestions are not limited to prefix
        // matches.
        try (Cursor sugestoes = ((CursorAdapter) nome.getAdapter()).runQueryOnBackgroundThread("zin")) {
            assertTrue(sugestoes.moveToFirst());
            assertEquals("Cozinha", sugestoes.getString(sugestoes.getColumnIndex("descricao")));
        }
        ((Spinner) d.findViewById(R.id.s_ambiente_modelo)).setSelection(1);
        nome.setText("Cozinha");
        ((EditText) d.findViewById(R.id.et_complemento)).setText("2");
        ok(d);

        assertFalse(d.isShowing());
        // The new room takes ordem 2 after "Sala" and keeps its complemento; unlike a free-named
        // room, it gets no situacao_checklist.
        assertEquals("2|2|null", sql("select ordem || '|' || complemento || '|' || ifnull(situacao_checklist, 'null') from ambiente_vistoria where id_ambiente = 5"));
        String daNova = "from item_ambiente where id_ambiente_vistoria = (select _id from ambiente_vistoria where id_ambiente = 5)";
        assertEquals("3", sql("select count(*) " + daNova));
        assertEquals("2", sql("select qtd " + daNova + " and id_item = 3"));
        // The copied "Puxador" points to the new copy of item 70, not to template id 70, so parent
        // links are remapped while copying.
        assertEquals(sql("select _id " + daNova + " and id_item = 3"), sql("select id_item_pai " + daNova + " and outro_item = 'Puxador'"));
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp")
    public void nomeObrigatorioENomeLivreSemModeloAbreNoPainel() {
        long id = vistoria();
        ambiente(id, "Sala", 1);
        VistoriaActivity a = abrir(id, false).get();
        // On this large-screen configuration the detail panel must exist before the room is added,
        // so the test can see it switch to the new room.
        esperar(() -> a.getSupportFragmentManager().findFragmentByTag("DETAIL_TAG") != null);
        AlertDialog d = dialogo(a, 1);
        ok(d);
        assertEquals("O campo ambiente é obrigatório", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());

        ((AutoCompleteTextView) d.findViewById(R.id.actv_ambiente)).setText("Varanda");
        ok(d);
        // A name not in the catalogue is stored as outro_ambiente with a null id_ambiente.
        String nova = " from ambiente_vistoria where outro_ambiente = 'Varanda' and id_ambiente is null";
        assertEquals("1", sql("select situacao_checklist" + nova));
        Fragment painel = a.getSupportFragmentManager().findFragmentByTag("DETAIL_TAG");
        // The panel is reopened with the new row's id and name as its arguments.
        assertEquals(sql("select _id" + nova), String.valueOf(painel.getArguments().getLong("ID_AMBIENTE")));
        assertEquals("Varanda", painel.getArguments().getString("AMBIENTE"));
    }
}

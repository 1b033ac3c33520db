/*
 * Exercises the Divergência list of a room opened through SalaDeTeste. Two damage rows are
 * inserted before the screen opens, then the tests check money and responsible-party formatting
 * and the six-character code given to every row. They also cover the premium gate on adding,
 * editing an existing row through its dialog, and deleting only the rows marked in selection mode.
 */
package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.TestApp.contar;
import android.app.Dialog;
import android.view.*;
import android.widget.*;
import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract.*;
import org.junit.*;

/** The Divergência tab: list, plan gate, edit and delete. */
public class DanoFragmentTest extends SalaDeTeste {

    /**
     * Id of the Riscos row, used to prove that edits and deletions hit this row and no other.
     */
    private long riscos;
    private ListView lista;

    @Before
    public void abrir() {
        criar();
        // Set before the room opens so the permission is in effect when the tab builds.
        pref("permissao_dano", true);
        // valor 12000 is shown as R$ 120,00, so the column holds cents: 12000 / 100 = 120.
        riscos = linha(DanoAmbienteEntry.CONTENT_URI, "descricao", "Riscos", "valor", 12000, "responsavel", "PROPRIETARIO");
        linha(DanoAmbienteEntry.CONTENT_URI, "descricao", "Vidro", "codigo", "ABC123");
        lista = abrirAmbiente(3);
    }

    @Test
    public void listaGateEEdicao() {
        // Either decimal separator is accepted so the check does not depend on the host locale.
        assertTrue(txt(lista.getChildAt(0), R.id.tv_dano_valor).matches("R\\$ 120[.,]00"));
        assertEquals("Responsável: Proprietário", txt(lista.getChildAt(0), R.id.tv_dano_responsavel));
        // Riscos was inserted without a codigo, so a count of 2 proves one was generated with six
        // characters.
        assertEquals(2, contar(DanoAmbienteEntry.CONTENT_URI, "length(codigo) = 6"));
        clicar(R.id.fab_add);
        assertEquals("Funcionalidade Premium", titulo());
        // The add dialog must not open behind the premium notice.
        assertNull(dlg("ADD_DANO_FRAGMENT"));
        tocar(lista, 0);
        Dialog d = dlg("ADD_DANO_FRAGMENT");
        assertEquals("R$ 120,00", txt(d, R.id.et_valor));
        // Spinner position 2 matches the stored PROPRIETARIO.
        assertEquals(2, ((Spinner) d.findViewById(R.id.s_responsavel)).getSelectedItemPosition());
        // The extra digit shifts the masked value: the stored result is 120005 cents, while the
        // responsible party stays as it was.
        por(d, R.id.et_valor, "R$ 120,005");
        ok(d);
        assertEquals(1, contar(DanoAmbienteEntry.CONTENT_URI, "valor = 120005 and responsavel = 'PROPRIETARIO' and _id = " + riscos));
    }

    @Test
    public void excluiDanosSelecionados() {
        menu(R.id.action_excluir);
        // Marks the second row (Vidro); Riscos is the one expected to remain.
        tocar(lista, 1);
        clicar(R.id.tv_apagar);
        confirmar();
        assertEquals(1, contar(DanoAmbienteEntry.CONTENT_URI, "_id = " + riscos));
        assertEquals(1, contar(DanoAmbienteEntry.CONTENT_URI, null));
        // After the deletion the screen shows its tabs again.
        assertEquals(View.VISIBLE, tela.findViewById(R.id.tab_layout).getVisibility());
    }
}

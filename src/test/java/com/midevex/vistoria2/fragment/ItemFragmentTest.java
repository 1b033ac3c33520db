/*
 * Tests of AmbienteActivity's item tab (tab 0) on SalaDeTeste's room. abrir seeds three rows and
 * opens the tab. Porta is a catalog item with quantity, material and status. Trinco is a subitem
 * whose parent is Porta. Janela is a free-text item. The tests check that subitems list below
 * their parent and that a dragged button returns on cancel. They also check that selecting a
 * parent for deletion takes its children, and that reordering needs a paid plan and more than one
 * item.
 */
package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.TestApp.contar;
import android.app.Dialog;
import android.view.*;
import android.widget.*;
import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract.*;
import org.junit.*;

/** The Item tab of AmbienteActivity. */
public class ItemFragmentTest extends SalaDeTeste {

    private long porta, fechadura, janela;
    private ListView lista;

    @Before
    public void abrir() {
        criar();
        // ids 4, 3 and 2 are the Porta, Madeira and Bom catalog rows inserted by criar(), which
        // makes the row read "1 Porta de madeira bom".
        porta = linha(ItemAmbienteEntry.CONTENT_URI, "id_item", 4, "qtd", 1, "ordem", 1, "id_material", 3, "id_status", 2);
        // is_subitem 1 and id_item_pai make Trinco a child of Porta; it is listed directly after
        // its parent.
        fechadura = linha(ItemAmbienteEntry.CONTENT_URI, "outro_item", "Trinco", "id_item_pai", porta, "is_subitem", 1, "ordem", 1);
        janela = linha(ItemAmbienteEntry.CONTENT_URI, "outro_item", "Janela", "qtd", 2, "ordem", 2);
        lista = abrirAmbiente(0);
    }

    @Test
    public void itensDoCatalogoESubitensAbaixoDoPai() {
        assertEquals(3, lista.getCount());
        assertTrue(txt(lista.getChildAt(0), R.id.tv_descricao).startsWith("1 Porta de madeira bom"));
        assertTrue(txt(lista.getChildAt(1), R.id.tv_descricao).startsWith("Trinco"));
    }

    @Test
    public void botaoArrastadoVoltaAoLugarQuandoOToqueECancelado() {
        View fab = tela.getSupportFragmentManager().findFragmentByTag("f0").getView().findViewById(R.id.fab_add);
        float x = fab.getX(), y = fab.getY();
        // Down at x 20 and a move to x -20 shift the button 40 px left, as the next assertion
        // checks.
        fab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        fab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -20, 20, 0));
        assertEquals(x - 40, fab.getX(), 0.1f);
        // ACTION_CANCEL must restore both coordinates, not only x.
        fab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, -20, 20, 0));
        assertEquals(x, fab.getX(), 0.1f);
        assertEquals(y, fab.getY(), 0.1f);
    }

    @Test
    public void excluirSelecionaPaiComFilhos() {
        menu(R.id.action_excluir);
        // Tapping Porta also selects its child Trinco; tapping Janela twice selects it and then
        // deselects it.
        tocar(lista, 0);
        tocar(lista, 2);
        tocar(lista, 2);
        clicar(R.id.tv_apagar);
        confirmar();
        // Only Janela is left, so the parent was deleted together with its subitem.
        assertEquals(1, contar(ItemAmbienteEntry.CONTENT_URI, null));
        assertEquals(1, contar(ItemAmbienteEntry.CONTENT_URI, "_id = " + janela));
        // Leaving delete mode keeps voice-add hidden for a user without its permission.
        assertEquals(View.GONE, tela.getSupportFragmentManager().findFragmentByTag("f0").getView().findViewById(R.id.fab_add_ia).getVisibility());
    }

    @Test
    public void reordenarSoNoPlanoPago() throws Exception {
        // With no situacao_empresa set, the action shows the Premium dialog instead of reordering.
        menu(R.id.action_reordenar);
        assertEquals("Funcionalidade Premium", titulo());
        pref("situacao_empresa", "TESTE");
        // Values are listed as janela, porta, fechadura: Janela becomes 1, and the subitem ends
        // with its parent's ordem of 2.
        assertEquals("1 2 2", reordenar("REORDENAR_ITEM_FRAGMENT", ItemAmbienteEntry.CONTENT_URI, janela, porta, fechadura));
        // The rows are deleted directly through the resolver, so avisarItens has to signal the
        // change to the list.
        cr().delete(ItemAmbienteEntry.CONTENT_URI, "_id <> " + porta, null);
        avisarItens();
        assertTrue(esperar(() -> lista.getCount() == 1));
        menu(R.id.action_reordenar);
        // With a single item left, the action shows a toast instead of the dialog.
        assertEquals(ctx().getString(R.string.reordenar_item_aviso), toast());
    }
}

package com.midevex.vistoria2.fragment;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.Spinner;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract.*;

import org.junit.Before;
import org.junit.Test;

/** J56 (list, plan gate, edit) and J59: the Divergência tab. */
public class DanoFragmentTest extends SalaDeTeste {

    private long riscada;
    private ListView lista;

    @Before
    public void abrir() {
        criar();
        pref("permissao_dano", true);
        riscada = linha(DanoAmbienteEntry.CONTENT_URI, "descricao", "Parede riscada", "valor", 12000, "responsavel", "PROPRIETARIO");
        linha(DanoAmbienteEntry.CONTENT_URI, "descricao", "Vidro quebrado", "codigo", "ABC123");
        lista = abrirAmbiente(3);
    }

    @Test
    public void j56_listaDanosAdicionarSoNoPlanoPagoEEdicao() {
        assertTrue(txt(lista.getChildAt(0), R.id.tv_dano_valor).matches("R\\$ 120[.,]00"));
        assertEquals("Responsável: Proprietário", txt(lista.getChildAt(0), R.id.tv_dano_responsavel));
        assertEquals("---------", txt(lista.getChildAt(1), R.id.tv_dano_valor));
        assertEquals(1, contar(DanoAmbienteEntry.CONTENT_URI, "length(codigo) = 6 and _id = " + riscada));
        assertEquals(1, contar(DanoAmbienteEntry.CONTENT_URI, "codigo = 'ABC123'"));

        clicar(R.id.fab_add);
        assertEquals("Funcionalidade Premium", titulo());
        assertNull(dlg("ADD_DANO_FRAGMENT"));

        tocar(lista, 0);
        Dialog d = dlg("ADD_DANO_FRAGMENT");
        assertEquals("R$ 120,00", txt(d, R.id.et_valor));
        assertEquals(2, ((Spinner) d.findViewById(R.id.s_responsavel)).getSelectedItemPosition());
        por(d, R.id.et_valor, "R$ 120,005");
        ok(d);
        assertEquals(1, contar(DanoAmbienteEntry.CONTENT_URI, "valor = 120005 and responsavel = 'PROPRIETARIO' and _id = " + riscada));
    }

    @Test
    public void j59_excluiDanosSelecionados() {
        menu(R.id.action_excluir);
        assertEquals(android.view.View.GONE, tela.findViewById(R.id.tab_layout).getVisibility());
        tocar(lista, 1);
        clicar(R.id.tv_apagar);
        confirmar();
        assertEquals(String.valueOf(riscada), valor(DanoAmbienteEntry.CONTENT_URI, "_id", null));
        assertEquals(1, contar(DanoAmbienteEntry.CONTENT_URI, null));
        assertEquals(android.view.View.VISIBLE, tela.findViewById(R.id.tab_layout).getVisibility());
    }
}

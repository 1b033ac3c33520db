/*
 * Tests of a room's summary outside checklist mode, built on SalaDeTeste helpers. Before each test
 * the room gets an item with a subitem, an acessório, a damage and a gallery photo, and the detail
 * opens with abrirDetalhe(false). Tests read the rendered text, the intent of the enter button,
 * and the row counts left after deletion.
 */
package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.TestApp.inserir;
import static com.midevex.vistoria2.TestApp.contar;
import android.app.Dialog;
import android.view.*;
import android.widget.*;
import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract.*;
import org.junit.*;

/** The summary of a room of a normal schedule. */
public class AmbienteDetalheFragmentTest extends SalaDeTeste {

    @Before
    public void abrir() {
        criar();
        long porta = linha(ItemAmbienteEntry.CONTENT_URI, "outro_item", "Porta", "qtd", 1, "outro_material", "Madeira", "estado", "Bom");
        // Fechadura is linked to Porta through id_item_pai, making it a subitem.
        linha(ItemAmbienteEntry.CONTENT_URI, "outro_item", "Fechadura", "id_item_pai", porta, "is_subitem", 1);
        linha(AcessorioEntry.CONTENT_URI, "quantidade", 2, "descricao", "Chaves");
        linha(DanoAmbienteEntry.CONTENT_URI, "descricao", "Riscos", "valor", 12050, "responsavel", "INQUILINO", "observacao", "Porta");
        inserir(FotoGaleriaEntry.CONTENT_URI, "id_vistoria", "VIS01", "id_ambiente_vistoria", "AMB01", "nome", "f.jpg");
        abrirDetalhe(false);
    }

    /**
     * Text of the first child of a container, which must be a TextView.
     */
    private String primeiro(int id) {
        return ((TextView) ((ViewGroup) tela.findViewById(id)).getChildAt(0)).getText().toString();
    }

    @Test
    public void resumoDoAmbiente() {
        // The (?s) flag lets .* cross line breaks, so the subitem may follow the item line in the
        // same text. Material and state appear lower-cased.
        assertTrue(primeiro(R.id.ll_item).matches("(?s)- 1 Porta de madeira bom.*Fechadura.*"));
        assertEquals("- 2 Chaves", primeiro(R.id.ll_acessorio));
        // With no mobília rows, the mobília label is hidden.
        assertEquals(View.GONE, tela.findViewById(R.id.tv_mobilia_label).getVisibility());
        View dano = tela.findViewById(R.id.ll_dano);
        // 12050 cents is shown as R$ 120,50. Either decimal separator is accepted.
        assertTrue(txt(dano, R.id.tv_dano_valor).matches("R\\$ 120[.,]50"));
        // The stored INQUILINO is shown as "Inquilino".
        assertEquals("Responsável: Inquilino obs: Porta", txt(dano, R.id.tv_dano_responsavel) + " " + txt(dano, R.id.tv_dano_obs));
    }

    @Test
    public void entrarAbreOAmbiente() {
        clicar(R.id.fab_entrar);
        android.content.Intent i = org.robolectric.Shadows.shadowOf(tela).getNextStartedActivity();
        // substring(10) drops the ten characters of ".activity." from a short class name such as
        // ".activity.AmbienteActivity".
        assertEquals("AmbienteActivity " + sala + " " + AG + " AMB01 VIS01 Sala 1", i.getComponent().getShortClassName().substring(10) + " "
                + i.getLongExtra("idAmbienteVistoria", 0) + " " + i.getLongExtra("idAgendamento", 0) + " "
                + i.getStringExtra("idAmbienteVistoriaMobile") + " " + i.getStringExtra("idVistoriaMobile") + " " + i.getStringExtra("ambiente"));
    }

    @Test
    public void excluirApagaOAmbienteERegistros() {
        menu(R.id.action_excluir);
        confirmar();
        // Deletion removes the room and every row tied to it, including the gallery photo.
        assertEquals(0, contar(AmbienteVistoriaEntry.CONTENT_URI, null) + contar(ItemAmbienteEntry.CONTENT_URI, null)
                + contar(AcessorioEntry.CONTENT_URI, null) + contar(DanoAmbienteEntry.CONTENT_URI, null) + contar(FotoGaleriaEntry.CONTENT_URI, null));
        assertEquals(ctx().getString(R.string.ambiente_excluido_sucesso), toast());
        assertTrue(tela.isFinishing());
    }
}

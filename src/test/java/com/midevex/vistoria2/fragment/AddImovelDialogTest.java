/*
 * Drives the new-property dialog opened from ImovelPesquisaActivity under Robolectric. preencher
 * logs in, sets the company's nationality, stores one inspection type and one branch, and fills
 * every field but the city; salvar then sets the city and saves. The Brazilian test checks that a
 * property, an unscheduled schedule and an inspection are stored and linked. The Portuguese test
 * checks the labels, the required-field messages and the stored district.
 */
package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.TestApp.inserir;
import static com.midevex.vistoria2.TestApp.contar;
import static com.midevex.vistoria2.fragment.AgendaDetalheFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import com.midevex.vistoria2.*;
import com.midevex.vistoria2.activity.ImovelPesquisaActivity;
import com.midevex.vistoria2.data.VistoriaContract.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddImovelDialogTest {

    /**
     * The screen under test, kept so the tests can check that it finishes after a save.
     */
    private ImovelPesquisaActivity a;

    /** Opens the dialog from fab_add_imovel for a company of that nationality and fills the form but the city. */
    private AlertDialog preencher(String nacionalidade, int uf) {
        TestApp.logar(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the nationality is stored before the activity is built
        // below.
        RuntimeEnvironment.getApplication().getSharedPreferences("usuario", 0).edit().putString("nacionalidade_empresa", nacionalidade).commit();
        inserir(TipoVistoriaEntry.CONTENT_URI, "_id", 3, "descricao", "Entrada", "id_empresa", 1, "ativo", 1);
        inserir(EmpresaFilialEntry.CONTENT_URI, "_id", 1, "descricao", "Matriz", "id_empresa", 1, "ativo", 1);
        a = Robolectric.setupActivity(ImovelPesquisaActivity.class);
        a.findViewById(R.id.fab_add_imovel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ((AddImovelDialog) a.getSupportFragmentManager().findFragmentByTag("ADD_IMOVEL_FRAGMENT")).getDialog();
        int[] campos = {R.id.et_endereco, R.id.et_numero, R.id.et_bairro, R.id.et_tipo_imovel, R.id.et_metragem};
        String[] valores = {"Rua A", "10", "Centro", "Casa", "80"};
        for (int i = 0; i < campos.length; i++) ((EditText) d.findViewById(campos[i])).setText(valores[i]);
        ((Spinner) d.findViewById(R.id.s_uf)).setSelection(uf);
        ((Spinner) d.findViewById(R.id.s_tipo_vistoria)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    private void salvar(AlertDialog d, String cidade) {
        ((EditText) d.findViewById(R.id.et_cidade)).setText(cidade);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Brazilian form: property, unscheduled schedule and inspection, linked; the screen closes. */
    @Test
    public void cadastraImovelEVistoria() {
        // UF position 15 is stored as 'PE'. The address joins street, number, district, city and
        // UF.
        salvar(preencher("BRASIL", 15), "Recife");
        assertTrue(a.isFinishing());
        // With no schedule stored before, the new one gets _id 1 and is marked avulsa.
        assertEquals(1, contar(AgendamentoEntry.CONTENT_URI, "agendamento._id = 1 AND agendamento.avulsa = 1 AND agendamento.tipo_vistoria = 'Entrada'"));
        assertEquals(1, contar(VistoriaEntry.CONTENT_URI, "id_agendamento = 1 AND endereco = 'Rua A, 10, Centro - Recife - PE' AND id_imovel_local IN "
                + "(SELECT _id FROM imovel WHERE uf = 'PE' AND metragem = 80 AND length(cod_mobile) = 36)"));
    }

    /** Portuguese form: its labels and messages, required fields one by one, the district key stored. */
    @Test
    public void formularioPortuguesExigeCamposEGravaDistrito() {
        AlertDialog d = preencher("PORTUGAL", 10);
        assertEquals("Morada", ((TextView) d.findViewById(R.id.tv_label_endereco)).getText().toString());
        // A city made of a single space counts as empty, so the value is trimmed before the check.
        salvar(d, " ");
        assertEquals("O campo conselho é obrigatório", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.et_endereco)).setText("");
        salvar(d, "Lisboa");
        assertEquals("O campo morada é obrigatório", ShadowToast.getTextOfLatestToast());
        // Neither refused save stored a property.
        assertEquals(0, contar(ImovelEntry.CONTENT_URI, null));
        ((EditText) d.findViewById(R.id.et_endereco)).setText("Rua A");
        salvar(d, "Lisboa");
        assertTrue(a.isFinishing());
        // Position 10 is stored as the key 'LISBOA', while the address shows 'Lisboa'.
        assertEquals(1, contar(ImovelEntry.CONTENT_URI, "uf = 'LISBOA'"));
        assertEquals(1, contar(VistoriaEntry.CONTENT_URI, "endereco = 'Rua A, 10, Centro - Lisboa - Lisboa'"));
    }
}

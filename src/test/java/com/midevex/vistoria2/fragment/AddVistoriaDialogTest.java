package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.fragment.AgendaDetalheFragmentTest.esperar;
import static com.midevex.vistoria2.fragment.AgendaDetalheFragmentTest.inserir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.TestApp;
import com.midevex.vistoria2.activity.ImovelPesquisaActivity;
import com.midevex.vistoria2.data.VistoriaContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddVistoriaDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Searches, taps the hit and returns the AddVistoriaDialog it opens. */
    private AlertDialog abrir(ImovelPesquisaActivity a) {
        ((EditText) a.findViewById(R.id.et_endereco)).setText("Paulista");
        a.findViewById(R.id.btn_pesquisar).performClick();
        ListView lista = a.findViewById(R.id.list_imovel);
        esperar(() -> lista.getAdapter().getCount() == 1);
        shadowOf(lista).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        AddVistoriaDialog d = (AddVistoriaDialog) a.getSupportFragmentManager().findFragmentByTag("ADD_VISTORIA_FRAGMENT");
        return (AlertDialog) d.getDialog();
    }

    /** J19: an unscheduled schedule and its inspection are created for the listed property; the screen closes. */
    @Test
    public void criaVistoriaParaImovelListado() {
        TestApp.logar(app);
        inserir(VistoriaContract.TipoVistoriaEntry.CONTENT_URI, "_id", 3, "descricao", "Entrada", "id_empresa", 1, "ativo", 1);
        inserir(VistoriaContract.EmpresaFilialEntry.CONTENT_URI, "_id", 1, "descricao", "Matriz", "id_empresa", 1, "ativo", 1);
        inserir(VistoriaContract.AgendamentoEntry.CONTENT_URI, "_id", 4, "status", "EM_ANDAMENTO");
        inserir(VistoriaContract.AgendamentoEntry.CONTENT_URI, "_id", 100001, "status", "EM_ANDAMENTO", "data_inicio", "2025-03-05T14:00:00-0300");
        ImovelPesquisaActivity a = Robolectric.setupActivity(ImovelPesquisaActivity.class);
        AlertDialog dialog = abrir(a);
        // a single branch: its spinner is hidden and it is taken without asking
        assertEquals(View.GONE, dialog.findViewById(R.id.s_empresa_filial).getVisibility());
        ((Spinner) dialog.findViewById(R.id.s_tipo_vistoria)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(a.isFinishing());
        try (Cursor c = app.getContentResolver().query(VistoriaContract.VistoriaEntry.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // the next local id after the unscheduled 4 (scheduled ids from 100000 do not count)
            assertEquals(5, c.getLong(c.getColumnIndex("id_agendamento")));
            assertEquals(501, c.getLong(c.getColumnIndex("id_imovel")));
            assertEquals(3, c.getLong(c.getColumnIndex("id_tipo_vistoria")));
            assertEquals("Entrada", c.getString(c.getColumnIndex("tipo_vistoria")));
            assertEquals(10, c.getString(c.getColumnIndex("id_mobile")).length());
        }
        try (Cursor c = app.getContentResolver().query(VistoriaContract.AgendamentoEntry.CONTENT_URI, null, "agendamento._id = 5", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(c.getColumnIndex("avulsa")));
            assertEquals(1, c.getLong(c.getColumnIndex("id_empresa_filial")));
            assertEquals("EM_ANDAMENTO", c.getString(c.getColumnIndex("status")));
            assertTrue(c.getString(c.getColumnIndex("endereco")).startsWith("Avenida Paulista"));
        }
    }

    /** Type and, with several branches, branch are required: the dialog stays open and nothing is written. */
    @Test
    public void exigeTipoEFilial() {
        TestApp.logar(app);
        inserir(VistoriaContract.TipoVistoriaEntry.CONTENT_URI, "_id", 3, "descricao", "Entrada", "id_empresa", 1, "ativo", 1);
        inserir(VistoriaContract.EmpresaFilialEntry.CONTENT_URI, "_id", 1, "descricao", "Matriz", "id_empresa", 1, "ativo", 1);
        inserir(VistoriaContract.EmpresaFilialEntry.CONTENT_URI, "_id", 2, "descricao", "Filial Sul", "id_empresa", 1, "ativo", 1);
        ImovelPesquisaActivity a = Robolectric.setupActivity(ImovelPesquisaActivity.class);
        AlertDialog dialog = abrir(a);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.s_empresa_filial).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("O campo tipo vistoria é obrigatório", ShadowToast.getTextOfLatestToast());
        ((Spinner) dialog.findViewById(R.id.s_tipo_vistoria)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("O campo empresa/filial é obrigatório", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(a.isFinishing());
        try (Cursor c = app.getContentResolver().query(VistoriaContract.VistoriaEntry.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }
}

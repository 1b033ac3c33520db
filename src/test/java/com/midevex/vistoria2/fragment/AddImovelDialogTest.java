package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.fragment.AgendaDetalheFragmentTest.inserir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.TestApp;
import com.midevex.vistoria2.activity.ImovelPesquisaActivity;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddImovelDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ImovelPesquisaActivity activity;

    /** Logged in with the given nationality, one type and one branch; opens the dialog from fab_add_imovel. */
    private AlertDialog abrir(String nacionalidade) {
        TestApp.logar(app);
        app.getSharedPreferences(PreferencesUtil.USUARIO, 0).edit().putString(PreferencesUtil.NACIONALIDADE_EMPRESA, nacionalidade).commit();
        inserir(VistoriaContract.TipoVistoriaEntry.CONTENT_URI, "_id", 3, "descricao", "Entrada", "id_empresa", 1, "ativo", 1);
        inserir(VistoriaContract.EmpresaFilialEntry.CONTENT_URI, "_id", 1, "descricao", "Matriz", "id_empresa", 1, "ativo", 1);
        activity = Robolectric.setupActivity(ImovelPesquisaActivity.class);
        activity.findViewById(R.id.fab_add_imovel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((AddImovelDialog) activity.getSupportFragmentManager().findFragmentByTag("ADD_IMOVEL_FRAGMENT")).getDialog();
    }

    private void preencher(AlertDialog d, int uf) {
        ((EditText) d.findViewById(R.id.et_endereco)).setText("Rua A");
        ((EditText) d.findViewById(R.id.et_numero)).setText("10");
        ((EditText) d.findViewById(R.id.et_bairro)).setText("Centro");
        ((EditText) d.findViewById(R.id.et_cidade)).setText("Recife");
        ((EditText) d.findViewById(R.id.et_tipo_imovel)).setText("Casa");
        ((EditText) d.findViewById(R.id.et_metragem)).setText("80");
        ((Spinner) d.findViewById(R.id.s_uf)).setSelection(uf);
        ((Spinner) d.findViewById(R.id.s_tipo_vistoria)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J20 (Brazilian form): property, unscheduled schedule and inspection are written and linked; the screen closes. */
    @Test
    public void cadastraImovelEVistoria() {
        AlertDialog d = abrir("BRASIL");
        preencher(d, 15); // PE
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        long idImovel;
        try (Cursor c = app.getContentResolver().query(VistoriaContract.ImovelEntry.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            idImovel = c.getLong(c.getColumnIndex("_id"));
            assertEquals("PE", c.getString(c.getColumnIndex("uf")));
            assertEquals(80, c.getInt(c.getColumnIndex("metragem")));
            assertEquals(36, c.getString(c.getColumnIndex("cod_mobile")).length());
        }
        try (Cursor c = app.getContentResolver().query(VistoriaContract.VistoriaEntry.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(idImovel, c.getLong(c.getColumnIndex("id_imovel_local")));
            assertEquals(1, c.getLong(c.getColumnIndex("id_agendamento")));
            assertEquals("Rua A, 10, Centro - Recife - PE", c.getString(c.getColumnIndex("endereco")));
        }
        try (Cursor c = app.getContentResolver().query(VistoriaContract.AgendamentoEntry.CONTENT_URI, null, "agendamento._id = 1", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(c.getColumnIndex("avulsa")));
            assertEquals("Entrada", c.getString(c.getColumnIndex("tipo_vistoria")));
        }
    }

    /** Portuguese form: its labels and messages, required fields checked one by one, the district key stored. */
    @Test
    public void formularioPortuguesExigeCamposEGravaDistrito() {
        AlertDialog d = abrir("PORTUGAL");
        assertEquals("Morada", ((TextView) d.findViewById(R.id.tv_label_endereco)).getText().toString());
        assertEquals("Distrito", ((TextView) d.findViewById(R.id.tv_label_uf)).getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("O campo morada é obrigatório", ShadowToast.getTextOfLatestToast());
        preencher(d, 10); // Lisboa
        ((EditText) d.findViewById(R.id.et_cidade)).setText(" ");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("O campo conselho é obrigatório", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(0, app.getContentResolver().query(VistoriaContract.ImovelEntry.CONTENT_URI, null, null, null, null).getCount());

        ((EditText) d.findViewById(R.id.et_cidade)).setText("Lisboa");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(activity.isFinishing());
        try (Cursor c = app.getContentResolver().query(VistoriaContract.ImovelEntry.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("LISBOA", c.getString(c.getColumnIndex("uf")));
        }
        try (Cursor c = app.getContentResolver().query(VistoriaContract.VistoriaEntry.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Rua A, 10, Centro - Lisboa - Lisboa", c.getString(c.getColumnIndex("endereco")));
        }
    }
}

package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.fragment.AgendaDetalheFragmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.TestApp;
import com.midevex.vistoria2.activity.AgendaDetalheActivity;
import com.midevex.vistoria2.activity.EmailActivity;
import com.midevex.vistoria2.data.VistoriaContract.EmailEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EmailFragmentTest {

    private EmailActivity abrir() {
        TestApp.logar(RuntimeEnvironment.getApplication());
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EmailActivity.class).putExtra("ID_AGENDAMENTO", 100001);
        return Robolectric.buildActivity(EmailActivity.class, i).setup().get();
    }

    private static String linha(ListView lista, int pos) {
        return textos(lista.getAdapter().getView(pos, null, lista));
    }

    /** J26 + J67: the detail menu opens the recipients of its schedule, each with responsible party and term content. */
    @Test
    public void detalheAbreListaDeEmailsDoAgendamento() {
        montarAgendamento();
        inserir(EmailEntry.CONTENT_URI, "id_agendamento", 100001, "email", "maria@example.com", "responsavel", "INQUILINO", "conteudo", "VISTORIA");
        inserir(EmailEntry.CONTENT_URI, "id_agendamento", 100001, "email", "joao@example.com", "responsavel", "NULL", "conteudo", "NULL");
        inserir(EmailEntry.CONTENT_URI, "id_agendamento", 100002, "email", "outro@example.com");
        AgendaDetalheActivity detalhe = abrirDetalhe(100001);
        shadowOf(detalhe).clickMenuItem(R.id.action_enviar_email);
        Intent intent = shadowOf(detalhe).getNextStartedActivity();
        assertEquals(EmailActivity.class.getName(), intent.getComponent().getClassName());

        EmailActivity a = Robolectric.buildActivity(EmailActivity.class, intent).setup().get();
        ListView lista = a.findViewById(R.id.list_email);
        esperar(() -> lista.getAdapter().getCount() > 0);
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.tv_no_content).getVisibility());
        assertEquals("Email: maria@example.com\nResponsável pelas divergências: Inquilino\nConteudo do termo: Vistoria\n", linha(lista, 0));
        assertEquals("Email: joao@example.com\n", linha(lista, 1));
    }

    /** J68: AddEmailDialog refuses an invalid address, then stores the recipient with the enum names; the list shows it. */
    @Test
    public void adicionaEmail() {
        EmailActivity a = abrir();
        ListView lista = a.findViewById(R.id.list_email);
        esperar(() -> a.findViewById(R.id.tv_no_content).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.fab_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_email)).setText("invalido@");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Informe um e-mail válido", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());

        ((EditText) d.findViewById(R.id.et_email)).setText(" dono@example.com ");
        ((Spinner) d.findViewById(R.id.s_responsavel)).setSelection(2);
        ((Spinner) d.findViewById(R.id.s_conteudo)).setSelection(2);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        try (Cursor c = a.getContentResolver().query(EmailEntry.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("dono@example.com", c.getString(c.getColumnIndex("email")));
            assertEquals(100001, c.getInt(c.getColumnIndex("id_agendamento")));
            assertEquals("PROPRIETARIO", c.getString(c.getColumnIndex("responsavel")));
            assertEquals("VISTORIA_E_DIVERGENCIAS", c.getString(c.getColumnIndex("conteudo")));
        }
        esperar(() -> lista.getAdapter().getCount() == 1);
        assertEquals(View.GONE, a.findViewById(R.id.tv_no_content).getVisibility());
    }

    /** J69: select mode, mark a row, confirm: only the marked recipient is deleted. */
    @Test
    public void excluiEmailsMarcados() {
        inserir(EmailEntry.CONTENT_URI, "id_agendamento", 100001, "email", "a@example.com");
        inserir(EmailEntry.CONTENT_URI, "id_agendamento", 100001, "email", "b@example.com");
        EmailActivity a = abrir();
        ListView lista = a.findViewById(R.id.list_email);
        esperar(() -> lista.getAdapter().getCount() == 2);
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_excluir));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_options).getVisibility());
        assertFalse(a.findViewById(R.id.tv_apagar).isEnabled());
        shadowOf(lista).performItemClick(1);
        assertTrue(a.findViewById(R.id.tv_apagar).isEnabled());
        a.findViewById(R.id.tv_apagar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, a.findViewById(R.id.ll_options).getVisibility());
        esperar(() -> lista.getAdapter().getCount() == 1);
        assertEquals("Email: a@example.com\n", linha(lista, 0));
    }
}

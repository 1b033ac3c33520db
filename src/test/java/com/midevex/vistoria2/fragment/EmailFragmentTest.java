/*
 * Tests the recipient list of a schedule's EmailActivity, reached the way the user does it. The
 * schedule detail's menu is clicked, and the intent it starts is used to build the activity. Rows
 * are inserted through the content provider before opening, and the list is awaited because it
 * fills asynchronously. Three tests cover listing only this schedule's recipients with readable
 * labels, the add dialog's validation and stored enum names, and deleting a marked row.
 */
package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.TestApp.inserir;
import static com.midevex.vistoria2.TestApp.contar;
import static com.midevex.vistoria2.fragment.AgendaDetalheFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.*;
import com.midevex.vistoria2.data.VistoriaContract.EmailEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class EmailFragmentTest {

    /**
     * Set by abrir. Each test inserts its rows first so they are present when the list loads.
     */
    private EmailActivity a;
    private ListView lista;

    /** The detail menu opens EmailActivity for its schedule. */
    private void abrir() {
        agendamento(100001, null, "Rua das Flores");
        AgendaDetalheActivity detalhe = abrirDetalhe(100001);
        shadowOf(detalhe).clickMenuItem(R.id.action_enviar_email);
        // Takes the intent the detail screen recorded, which carries the schedule the email screen
        // must show.
        Intent intent = shadowOf(detalhe).getNextStartedActivity();
        assertEquals(EmailActivity.class.getName(), intent.getComponent().getClassName());
        a = Robolectric.buildActivity(EmailActivity.class, intent).setup().get();
        lista = a.findViewById(R.id.list_email);
    }

    /**
     * Builds a new row view from the adapter and joins its texts, so the check does not depend on
     * which rows are on screen.
     */
    private String linha(int pos) {
        return textos(lista.getAdapter().getView(pos, null, lista));
    }

    /** The schedule's recipients, with responsible party and term content. */
    @Test
    public void listaEmailsDoAgendamento() {
        inserir(EmailEntry.CONTENT_URI, "id_agendamento", 100001, "email", "maria@ex.com", "responsavel", "INQUILINO", "conteudo", "VISTORIA");
        // The literal "NULL" values produce no extra lines: this row renders as the email line
        // alone.
        inserir(EmailEntry.CONTENT_URI, "id_agendamento", 100001, "email", "joao@ex.com", "responsavel", "NULL", "conteudo", "NULL");
        // Belongs to schedule 100002, so the list for 100001 counts 2.
        inserir(EmailEntry.CONTENT_URI, "id_agendamento", 100002, "email", "outro@ex.com");
        abrir();
        esperar(() -> lista.getAdapter().getCount() == 2);
        // Enum names are shown as labels: INQUILINO as Inquilino and VISTORIA as Vistoria.
        assertEquals("Email: maria@ex.com\nResponsável pelas divergências: Inquilino\nConteudo do termo: Vistoria\n", linha(0));
        assertEquals("Email: joao@ex.com\n", linha(1));
    }

    /** AddEmailDialog refuses an invalid address, then stores the recipient with the enum names. */
    @Test
    public void adicionaEmail() {
        abrir();
        a.findViewById(R.id.fab_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_email)).setText("invalido@");
        // With an invalid address the dialog stays open and only a toast appears, so the same
        // fields are reused below.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Informe um e-mail válido", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.et_email)).setText(" dono@ex.com ");
        ((Spinner) d.findViewById(R.id.s_responsavel)).setSelection(2);
        ((Spinner) d.findViewById(R.id.s_conteudo)).setSelection(2);
        // The surrounding spaces are trimmed before storing, and spinner position 2 maps to
        // PROPRIETARIO and VISTORIA_E_DIVERGENCIAS in the row.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(d.isShowing());
        assertEquals(1, contar(EmailEntry.CONTENT_URI, "id_agendamento = 100001 AND email = 'dono@ex.com' AND responsavel = 'PROPRIETARIO' AND conteudo = 'VISTORIA_E_DIVERGENCIAS'"));
        esperar(() -> lista.getAdapter().getCount() == 1);
    }

    /** Select mode, mark a row, confirm: only that recipient is deleted. */
    @Test
    public void excluiEmailsMarcados() {
        inserir(EmailEntry.CONTENT_URI, "id_agendamento", 100001, "email", "a@ex.com");
        inserir(EmailEntry.CONTENT_URI, "id_agendamento", 100001, "email", "b@ex.com");
        abrir();
        esperar(() -> lista.getAdapter().getCount() == 2);
        shadowOf(a).clickMenuItem(R.id.action_excluir);
        // Deleting is disabled until a row is marked.
        assertFalse(a.findViewById(R.id.tv_apagar).isEnabled());
        // Marks position 1, so after the confirmation only the first recipient remains.
        shadowOf(lista).performItemClick(1);
        a.findViewById(R.id.tv_apagar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> lista.getAdapter().getCount() == 1);
        assertEquals("Email: a@ex.com\n", linha(0));
    }
}

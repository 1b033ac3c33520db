/*
 * Drives HomeActivity, the login screen, under Robolectric against TestApp.backend(). A stored
 * login goes straight to AgendaActivity; the form rejects blank fields with a toast; a wrong
 * password shows the server's message; a good login stores the user in preferences and in the
 * provider and sends the push token; the forgot-password dialog checks the address; the sign-up
 * link opens a browser intent. Replies arrive on other threads, so tests poll with esperar, which
 * idles the main looper between checks, and read messages back through ShadowToast.
 */
package com.midevex.vistoria2.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.midevex.vistoria2.R;
import com.midevex.vistoria2.TestApp;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.util.MyFirebaseMessagingService;
import com.midevex.vistoria2.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The login screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * setup() runs the full create, start and resume cycle, so a redirect made during it is
     * already recorded when this returns.
     */
    private HomeActivity abrir() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Idles the main looper until the condition holds, at most 10 s (network calls run on other threads). */
    private static void esperar(BooleanSupplier condicao) throws InterruptedException {
        // 200 rounds with a 50 ms sleep bound the wait near 10 s; the loop stops as soon as the
        // condition holds.
        for (int i = 0; i < 200 && !condicao.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle delivers anything posted during the final sleep before the assert fails the
        // test on a condition that never held.
        shadowOf(getMainLooper()).idle();
        assertTrue(condicao.getAsBoolean());
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Valid input gives its result later, off the main thread, so callers follow this with
     * esperar.
     */
    private static void entrar(HomeActivity home, String email, String senha) {
        ((EditText) home.findViewById(R.id.et_email)).setText(email);
        ((EditText) home.findViewById(R.id.et_senha)).setText(senha);
        home.findViewById(R.id.btn_entrar).performClick();
    }

    /**
     * Depth-first search for the first EditText under v, v itself included, or null if there is
     * none; used to reach the field of the forgot-password dialog.
     */
    private static EditText campo(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = campo(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    @Test
    public void comSessaoVaiDiretoParaAgendaSemSincronizar() {
        TestApp.logar(RuntimeEnvironment.getApplication());
        HomeActivity home = abrir();
        // A start after TestApp.logar must hand over to AgendaActivity without EXTRA_USER, which
        // only a fresh login sets, as the login test shows.
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(AgendaActivity.class.getName(), i.getComponent().getClassName());
        assertFalse(i.hasExtra(Intent.EXTRA_USER));
        assertTrue(home.isFinishing());
    }

    @Test
    public void formularioExigeEmailESenha() {
        HomeActivity home = abrir();
        assertFalse(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(home.findViewById(R.id.btn_entrar).isShown());
        String obrigatorio = home.getString(R.string.email_senha_obrigatorio);
        // An empty email and a password of only spaces both get the required-fields toast.
        entrar(home, "", "123456");
        assertEquals(obrigatorio, toast());
        ShadowToast.reset();
        // The reset before this attempt makes the second check see a new toast, not the first one.
        entrar(home, "vistoriador@example.com", "   ");
        assertEquals(obrigatorio, toast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void loginErradoMostraMensagemDoServidorECertoAbreAgenda() throws Exception {
        HomeActivity home = abrir();
        // A wrong password must leave no stored user and show the text the server sent.
        entrar(home, "vistoriador@example.com", "errada");
        esperar(() -> toast() != null);
        assertEquals("E-mail ou senha inválidos", toast());
        assertFalse(PreferencesUtil.isUsuarioLogado(home));

        // The email padded with spaces must still log in.
        entrar(home, " vistoriador@example.com ", "123456");
        esperar(home::isFinishing);
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(AgendaActivity.class.getName(), i.getComponent().getClassName());
        // A fresh login passes EXTRA_USER true, and the user stored is the server's id 10 with its
        // company status.
        assertTrue(i.getBooleanExtra(Intent.EXTRA_USER, false));
        assertEquals(10L, (long) PreferencesUtil.getUsuario(home).getId());
        assertEquals("GRATUITO", PreferencesUtil.getUsuario(home).getSituacaoEmpresa());
        // The user row is keyed by id 10, and its token column must equal the token kept in
        // preferences.
        try (Cursor c = home.getContentResolver().query(VistoriaContract.UsuarioEntry.buildUsuarioUri(10L), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(PreferencesUtil.getUsuario(home).getToken(), c.getString(c.getColumnIndex("token")));
        }
    }

    @Test
    public void tokenDePushRecebidoEEnviadoNoLogin() throws Exception {
        // The service is built directly and given a token made unique by nanoTime, so a match
        // cannot come from any earlier value.
        MyFirebaseMessagingService servico = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        servico.onNewToken("fcm-" + System.nanoTime());
        String token = MyFirebaseMessagingService.getFirebaseToken(servico);
        HomeActivity home = abrir();
        entrar(home, "vistoriador@example.com", "123456");
        esperar(() -> {
            // The backend's store is read under its own monitor while the login thread may be
            // writing to it.
            synchronized (TestApp.backend().armazem()) {
                JsonObject r = TestApp.backend().armazem().pushTokens.get(10L);
                return r != null && token.equals(r.get("token").getAsString());
            }
        });
        assertEquals("MOBILE", TestApp.backend().armazem().pushTokens.get(10L).get("plataforma").getAsString());
    }

    @Test
    public void esqueciSenhaValidaEmailEMostraResposta() throws Exception {
        HomeActivity home = abrir();
        // Requests already stored are counted first, so the test measures only its own.
        int pedidos = TestApp.backend().armazem().resetRequests.size();

        // An invalid address is rejected before any request: the toast is there right after the
        // main looper idles.
        pedirSenha(home, "nao-e-email");
        assertEquals("Por favor, insira um email válido!", toast());

        pedirSenha(home, "vistoriador@example.com");
        esperar(() -> home.getString(R.string.verifique_seu_email).equals(toast()));
        assertEquals(pedidos + 1, TestApp.backend().armazem().resetRequests.size());

        // An unknown address gets the server's error and adds no reset request.
        pedirSenha(home, "ninguem@example.com");
        esperar(() -> "E-mail não encontrado".equals(toast()));
        assertEquals(pedidos + 1, TestApp.backend().armazem().resetRequests.size());
    }

    /**
     * Clearing toasts first lets the waits see only the reply to this request.
     */
    private static void pedirSenha(HomeActivity home, String email) {
        ShadowToast.reset();
        home.findViewById(R.id.tv_esqueci_senha).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The typed address goes into the first EditText found in the dialog's window.
        campo(dialog.getWindow().getDecorView()).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void preCadastroAbreNavegador() {
        HomeActivity home = abrir();
        home.findViewById(R.id.tv_cadastrar).performClick();
        // The sign-up link must fire an ACTION_VIEW intent to the pre-registration page.
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://portal.example/pre-cadastro", i.getDataString());
    }
}

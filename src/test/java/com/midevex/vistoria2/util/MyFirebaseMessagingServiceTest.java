/*
 * Checks that a push token handed to MyFirebaseMessagingService is still readable after the stored
 * user is cleared, and that a later login through HomeActivity's form posts it to the backend. The
 * test starts the service, clears the user, reads the token back, fills in and submits the login
 * form, then polls the backend's store until the record kept under user id 10 carries that token.
 */
package com.midevex.vistoria2.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.midevex.vistoria2.R;
import com.midevex.vistoria2.TestApp;
import com.midevex.vistoria2.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push token Firebase hands over is kept, and the next login registers it with the server. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void guardaOTokenEOProximoLoginORegistra() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-push-1");
        PreferencesUtil.limparUsuario(app); // a logout keeps it
        assertEquals("token-push-1", MyFirebaseMessagingService.getFirebaseToken(app));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((EditText) home.findViewById(R.id.et_email)).setText("vistoriador@example.com");
        ((EditText) home.findViewById(R.id.et_senha)).setText("123456");
        home.findViewById(R.id.btn_entrar).performClick();
        JsonObject registro = null;
        // The login and the token post finish off the test thread, so the loop drains the main
        // looper and sleeps 50 ms, up to 200 times (about ten seconds), until the record for id 10
        // holds the expected token.
        for (int i = 0; i < 200 && (registro == null || !registro.get("token").getAsString().equals("token-push-1")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            // BackendStub.serve handles each request while holding the lock on this same store, so
            // reading under it never sees a half-written map.
            synchronized (TestApp.backend().armazem()) {
                registro = TestApp.backend().armazem().pushTokens.get(10L);
            }
        }
        assertEquals("token-push-1", registro.get("token").getAsString());
        // The backend copies plataforma from the posted JSON body as is, so this checks what the
        // app itself sent.
        assertEquals("MOBILE", registro.get("plataforma").getAsString());
    }
}

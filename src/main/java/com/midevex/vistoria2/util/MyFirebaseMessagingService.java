package com.midevex.vistoria2.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;

import static android.content.Context.MODE_PRIVATE;

/*
 * Serviço do Firebase que guarda o token de push recebido para ser enviado ao servidor no login.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Own preferences file, so PreferencesUtil.limparUsuario (logout) keeps the device token.
     */
    private static final String PREFERENCIAS_FIREBASE = "firebase";
    private static final String TOKEN = "token";

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        getSharedPreferences(PREFERENCIAS_FIREBASE, MODE_PRIVATE).edit().putString(TOKEN, token).commit();
    }

    /**
     * The last token given to onNewToken, or "empty" when none was received yet.
     */
    public static String getFirebaseToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCIAS_FIREBASE, MODE_PRIVATE);
        return sp.getString(TOKEN, "empty");
    }
}

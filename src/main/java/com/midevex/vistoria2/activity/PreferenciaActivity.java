package com.midevex.vistoria2.activity;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import androidx.appcompat.app.AppCompatActivity;

import com.midevex.vistoria2.R;

/*
 * Tela de preferências. As preferências de res/xml/preferencias.xml ficam nas
 * SharedPreferences padrão, onde PreferencesUtil.getEnvioWifi lê "foto_wifi".
 */
public class PreferenciaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Preferências");
        // Added only once; after a recreation the framework fragment manager restores it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PreferenciaFragment())
                    .commit();
        }
    }

    public static class PreferenciaFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferencias);
        }
    }
}

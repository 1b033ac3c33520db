/*
 * Only inflates activity_privacidade as its content, with no listeners, state or callbacks.
 */
package com.midevex.vistoria2.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.midevex.vistoria2.R;

/*
 * Arquivo da tela Politica de Privacidade.
 */
public class PrivacidadeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacidade);
    }

}

/*
 * Opens the email screen for one scheduling by placing an EmailFragment that gets the
 * ID_AGENDAMENTO extra as its argument.
 */
package com.midevex.vistoria2.activity;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.fragment.EmailFragment;

public class EmailActivity extends AppCompatActivity{

    private Integer idAgendamento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);

        idAgendamento = getIntent().getIntExtra("ID_AGENDAMENTO", 0);
        Log.d("######", "EmailActivity: " + idAgendamento);

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it. A missing extra is passed on as 0.
        if(savedInstanceState == null){
            EmailFragment fragment = new EmailFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("ID_AGENDAMENTO", idAgendamento);
            fragment.setArguments(arguments);
            this.getSupportFragmentManager().beginTransaction().add(R.id.email, fragment).commit();
        }
    }
}

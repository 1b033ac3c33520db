package com.midevex.vistoria2.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.fragment.AgendaDetalheFragment;

/**
 * Esta activity é ativa no celular. No tablet AgendaActivity terá o painel de detalhe do agendamento.
 */
public class AgendaDetalheActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_detalhe);

        // On recreation the fragment manager restores the fragment it had, so adding it again
        // would create a duplicate.
        if (savedInstanceState == null) {
            // inicializa o fragment com o agendamento selecionado.
            Bundle arguments = new Bundle();
            // A missing id becomes 0, which the fragment receives as the schedule id.
            arguments.putInt("ID_AGENDAMENTO",
                    getIntent().getIntExtra("ID_AGENDAMENTO", 0));
            AgendaDetalheFragment fragment = new AgendaDetalheFragment();
            fragment.setArguments(arguments);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.agenda_detalhe, fragment)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fade transition is applied after the back press finishes this activity, replacing
        // the default exit animation.
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}

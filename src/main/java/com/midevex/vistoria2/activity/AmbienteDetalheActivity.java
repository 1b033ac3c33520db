/*
 * Hosts the detail screen of one room, choosing a checklist fragment or a detail fragment from the
 * CHECKLIST extra and passing the intent extras to it as arguments. The fragment is tagged so that
 * onAmbienteSaved, the AddAmbienteDialog callback, can find it later. That callback updates the
 * fragment's arguments along with the title and the intent.
 */
package com.midevex.vistoria2.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.fragment.AddAmbienteDialog;
import com.midevex.vistoria2.fragment.AmbienteChecklistFragment;
import com.midevex.vistoria2.fragment.AmbienteDetalheFragment;

public class AmbienteDetalheActivity extends AppCompatActivity implements AddAmbienteDialog.Callback{

    Long idAmbiente, idAgendamento;
    String idAmbienteMobile, idVistoriaMobile;
    Boolean checklist;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ambiente_detalhe);
        Bundle arguments = new Bundle();
        idAmbiente = getIntent().getLongExtra("ID_AMBIENTE", 0L);
        idAgendamento = getIntent().getLongExtra("ID_AGENDAMENTO", 0L);
        idAmbienteMobile = getIntent().getStringExtra("ID_AMBIENTE_MOBILE");
        idVistoriaMobile = getIntent().getStringExtra("ID_VISTORIA_MOBILE");
        checklist = getIntent().getBooleanExtra("CHECKLIST", false);

        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation. The fields above are still re-read from the intent every time.
        if(savedInstanceState == null){
            arguments.putLong("ID_AMBIENTE", idAmbiente);
            arguments.putLong("ID_AGENDAMENTO", idAgendamento);
            arguments.putString("ID_AMBIENTE_MOBILE", idAmbienteMobile);
            arguments.putString("ID_VISTORIA_MOBILE", idVistoriaMobile);
            arguments.putString("AMBIENTE", getIntent().getStringExtra("AMBIENTE"));
            arguments.putString("COMPLEMENTO", getIntent().getStringExtra("COMPLEMENTO"));
            if(checklist){
                AmbienteChecklistFragment fragment = new AmbienteChecklistFragment();
                fragment.setArguments(arguments);
                getSupportFragmentManager().beginTransaction().add(R.id.ambiente_detalhe, fragment, "AMBIENTE_FRAGMENT_DETALHE").commit();
            }else {
                AmbienteDetalheFragment fragment = new AmbienteDetalheFragment();
                fragment.setArguments(arguments);
                getSupportFragmentManager().beginTransaction().add(R.id.ambiente_detalhe, fragment, "AMBIENTE_FRAGMENT_DETALHE").commit();
            }
        }

        // A null COMPLEMENTO adds nothing to the title, while an empty one adds a trailing space;
        // onAmbienteSaved also skips empty values.
        getSupportActionBar().setTitle(getIntent().getStringExtra("AMBIENTE")+
                (getIntent().getStringExtra("COMPLEMENTO") != null ? " "+ getIntent().getStringExtra("COMPLEMENTO"):""));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onAmbienteSaved(Long idAmbPadrao, String idAmbienteMobile, String ambiente, String complemento, boolean fechar) {
        if(fechar) {
            finish();
        }else{
            getSupportActionBar().setTitle(ambiente + (complemento != null && !complemento.isEmpty() ? " " + complemento : ""));
            // Writing the names back into the intent means a recreated activity reads the saved
            // names in onCreate instead of the ones it was started with. The fragment arguments
            // are updated for the same reason.
            getIntent().putExtra("AMBIENTE", ambiente);
            getIntent().putExtra("COMPLEMENTO", complemento);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("AMBIENTE_FRAGMENT_DETALHE");
            fragment.getArguments().putString("AMBIENTE", ambiente);
            fragment.getArguments().putString("COMPLEMENTO", complemento);
        }
    }
}

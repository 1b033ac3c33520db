/*
 * Shows a photo gallery for one room or for one damage. It adds a photo fragment chosen by the
 * tipoFoto extra and passes it the room, inspection and damage ids, with checklist always set to
 * true.
 */
package com.midevex.vistoria2.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.fragment.FotoAmbienteFragment;
import com.midevex.vistoria2.fragment.FotoDanoFragment;

public class GaleriaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_galeria);
        if(savedInstanceState == null){
            Bundle bundle = new Bundle();
            // idAmbienteVistoria is read as an int extra and widened to long, so it must be sent
            // as an int; a long extra would read as 0.
            bundle.putLong("idAmbienteVistoria",  getIntent().getIntExtra("idAmbienteVistoria", 0));
            bundle.putString("idAmbienteVistoriaMobile", getIntent().getStringExtra("idAmbienteVistoriaMobile"));
            bundle.putString("idVistoriaMobile", getIntent().getStringExtra("idVistoriaMobile"));
            bundle.putString("codigoDano", getIntent().getStringExtra("codigoDano"));
            bundle.putBoolean("checklist", true);

            int tipo = getIntent().getIntExtra("tipoFoto", 0);
            // tipoFoto 0 selects room photos and 1 selects damage photos; any other value adds no
            // fragment.
            if(tipo == 0){
                FotoAmbienteFragment fragment = new FotoAmbienteFragment();
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.galeria, fragment).commit();
            }
            if(tipo == 1){
                FotoDanoFragment fragment = new FotoDanoFragment();
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.galeria, fragment).commit();
            }
        }
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

}

/*
 * Hosts ImovelPesquisaFragment in the imovel_pesquisa container and closes itself as soon as
 * onVistoriaCriada is called.
 */
package com.midevex.vistoria2.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.fragment.AddImovelDialog;
import com.midevex.vistoria2.fragment.AddVistoriaDialog;
import com.midevex.vistoria2.fragment.ImovelPesquisaFragment;

public class ImovelPesquisaActivity extends AppCompatActivity implements AddVistoriaDialog.Callback, AddImovelDialog.Callback {

    /**
     * Método responsável por iniciar o fragmento ImovelPesquisaFragment
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imovel_pesquisa);
        // Added only on a fresh start. After recreation the fragment manager restores the
        // fragment, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            ImovelPesquisaFragment fragment = new ImovelPesquisaFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.imovel_pesquisa, fragment).commit();
        }
    }

    /**
     * Finishing returns to whichever screen started this one.
     */
    @Override
    public void onVistoriaCriada() {
        finish();
    }
}

/*
 * Hosts the company search screen by adding an EmpresaPesquisaFragment to its layout on first
 * creation. When the activity is recreated, the fragment manager restores that fragment instead of
 * adding a second one.
 */
package com.midevex.vistoria2.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.fragment.EmpresaPesquisaFragment;

public class EmpresaPesquisaActivity extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_empresa_pesquisa);

        if(savedInstanceState == null){
            EmpresaPesquisaFragment fragment = new EmpresaPesquisaFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.empresa_pesquisa, fragment).commit();
        }
    }
}

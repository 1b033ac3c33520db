/*
 * Picker screen: hosts ItemModeloPesquisaFragment and, when the fragment reports a choice through
 * onItemSelected, returns that id as "idItemModelo" with RESULT_OK and closes.
 */
package com.midevex.vistoria2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.fragment.ItemModeloPesquisaFragment;

public class ItemModeloPesquisaActivity extends AppCompatActivity implements ItemModeloPesquisaFragment.Callback {

    /**
     * Método responsável por iniciar o fragmento ItemModeloPesquisaFragment
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_modelo_pesquisa);
        // Added only on a fresh start, because after recreation the fragment manager already
        // restores it.
        if (savedInstanceState == null) {
            ItemModeloPesquisaFragment fragment = new ItemModeloPesquisaFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.item_modelo_pesquisa, fragment).commit();
        }
    }

    @Override
    public void onItemSelected(Long idItemModelo) {
        Intent intent = new Intent();
        // A Long is Serializable, so it goes in through that overload; getLongExtra still reads
        // it, and a null id reads back as the default.
        intent.putExtra("idItemModelo", idItemModelo);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}

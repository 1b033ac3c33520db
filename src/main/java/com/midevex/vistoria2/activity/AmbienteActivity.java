/*
 * Shows one room of an inspection as a tabbed pager: the intent extras identify the room, the
 * scheduling and the mobile ids, and onCreate passes them all to AmbientePageAdapter. Tabs are
 * built before the pager, with Divergência added only when the damage permission preference is set
 * and Foto Comparação only when the room has a comparison code linked to a comparison inspection.
 * getCodComparativo must run after idAmbienteVistoria is read, since its query is built from that
 * field. Swiping is turned off, so pages change only through tab selection.
 */
package com.midevex.vistoria2.activity;

import android.database.Cursor;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.adapter.AmbientePageAdapter;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.util.PreferencesUtil;
import com.google.android.material.tabs.TabLayout;

public class AmbienteActivity extends AppCompatActivity {

    private String ambiente;
    private String idAmbienteVistoriaMobile;
    private String idVistoriaMobile;
    private String codigoComparativo = null;
    private Long idAgendamento;
    private Long idAmbienteVistoria;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ambiente);

        Toolbar toolbar = findViewById(R.id.toolbar);

        ambiente = getIntent().getStringExtra("ambiente");
        toolbar.setTitle(ambiente);
        setSupportActionBar(toolbar);

        // Missing numeric extras default to 0, and getCodComparativo then uses that 0 as the row
        // id in its query.
        idAgendamento = getIntent().getLongExtra("idAgendamento", 0);
        idAmbienteVistoria = getIntent().getLongExtra("idAmbienteVistoria", 0);
        idAmbienteVistoriaMobile = getIntent().getStringExtra("idAmbienteVistoriaMobile");
        idVistoriaMobile = getIntent().getStringExtra("idVistoriaMobile");

        codigoComparativo = getCodComparativo();

        final TabLayout tabLayout = findViewById(R.id.tab_layout);

        tabLayout.addTab(tabLayout.newTab().setText("Item"));

        tabLayout.addTab(tabLayout.newTab().setText("Acessório"));
        tabLayout.addTab(tabLayout.newTab().setText("Mobília"));
        if(PreferencesUtil.getPermissaoDano(getApplicationContext())){
            tabLayout.addTab(tabLayout.newTab().setText("Divergência"));
        }
        tabLayout.addTab(tabLayout.newTab().setText("Foto"));
        // The code returned above is non-null only when this same query already matched. For a
        // null code, String.valueOf sends the text "null" as the query argument.
        if(temAmbienteComparacao(codigoComparativo)){
            tabLayout.addTab(tabLayout.newTab().setText("Foto Comparação"));
        }

        final ViewPager2 viewPager = findViewById(R.id.pager);
        viewPager.setUserInputEnabled(false);
        final AmbientePageAdapter adapter = new AmbientePageAdapter(this, getSupportFragmentManager(),
                getLifecycle(), idAgendamento, idAmbienteVistoria, idVistoriaMobile, idAmbienteVistoriaMobile, codigoComparativo, getResources().getBoolean(R.bool.isTablet));

        viewPager.setAdapter(adapter);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position is used directly as the page index, so the adapter's page order
                // has to match the conditional tab order above. For example, Foto is tab 3 without
                // the damage permission and tab 4 with it. Passing false jumps to the page without
                // a scroll animation.
                viewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * True when at least one room row has this comparison code and belongs to a vistoria with
     * comparacao=1.
     */
    private boolean temAmbienteComparacao(String codComparativo){
        String selection = "ambiente_vistoria.cod_comparativo=? " +
                "and vistoria.comparacao=1" ;
        String[] selectionArgs = new String[]{String.valueOf(codComparativo)};
        Cursor cursor = this.getContentResolver().query(VistoriaContract.AmbienteVistoriaEntry.buildAmbienteVistoriaCompletoUri(),
                null, selection, selectionArgs, null);

        boolean tem = cursor != null && cursor.moveToNext();
        if (cursor != null) {
            cursor.close();
        }
        return tem;
    }

    /**
     * Looks up the room row by its local id. It returns that row's cod_comparativo only when the
     * value is non-empty and temAmbienteComparacao confirms a comparison inspection; in every
     * other case it returns null.
     */
    private String getCodComparativo(){
        String selection = "ambiente_vistoria._id = "+ idAmbienteVistoria;
        Cursor cursor = this.getContentResolver().query(VistoriaContract.AmbienteVistoriaEntry.CONTENT_URI,
                null, selection, null, null);

        if(cursor != null  && cursor.moveToNext()){
            String codComparativo = cursor.getString(cursor.getColumnIndex("cod_comparativo"));
            cursor.close();
            // The first cursor is closed before temAmbienteComparacao opens its own, so only one
            // cursor is open at a time.
            if(codComparativo != null && !codComparativo.isEmpty() && temAmbienteComparacao(codComparativo)){
                return codComparativo;
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return null;
    }
}

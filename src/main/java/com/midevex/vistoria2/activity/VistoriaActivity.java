/*
 * Hosts one inspection screen. It reads the inspection identifiers and the checklist flag from the
 * launching intent and builds a tab strip whose tabs drive a ViewPager2 that cannot be swiped. On
 * devices with GPS it leads the user to grant location permission. Room selections and saves
 * arrive through the two fragment callbacks it implements. On tablets the chosen room's detail or
 * checklist fragment goes into a side pane, and on phones a separate detail activity is started.
 * The identifiers read in onCreate are forwarded to each detail screen, so onCreate must run
 * before any callback.
 */
package com.midevex.vistoria2.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.adapter.VistoriaPageAdapter;
import com.midevex.vistoria2.fragment.AddAmbienteDialog;
import com.midevex.vistoria2.fragment.AmbienteChecklistFragment;
import com.midevex.vistoria2.fragment.AmbienteDetalheFragment;
import com.midevex.vistoria2.fragment.AmbienteFragment;
import com.midevex.vistoria2.util.PreferencesUtil;
import com.google.android.material.tabs.TabLayout;

public class VistoriaActivity extends AppCompatActivity implements AmbienteFragment.Callback, AddAmbienteDialog.Callback {

    /**
     * Set once in onCreate. idAgendamento and idVistoriaMobile are only forwarded to the room
     * detail screen, while checklist also decides which detail fragment is used.
     */
    private Long idVistoria;
    private Long idAgendamento;
    private String idVistoriaMobile;
    private Boolean checklist;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vistoria);
        Toolbar tb = findViewById(R.id.toolbar);
        setSupportActionBar(tb);

        // Missing extras fall back to 0 and false, and idVistoriaMobile stays null when absent.
        idVistoria = getIntent().getLongExtra("idVistoria", 0);
        idAgendamento = (long) getIntent().getIntExtra("idAgendamento", 0);
        idVistoriaMobile = getIntent().getStringExtra("idVistoriaMobile");
        checklist = getIntent().getBooleanExtra("checklist", false);


        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // Tabs are added in a fixed order. Assinatura exists only with the signature permission,
        // so Dados Gerais and Medidor sit at index 2 and 3 with it and at 1 and 2 without it.
        tabLayout.addTab(tabLayout.newTab().setText("Ambiente"));
        if (PreferencesUtil.getPermissaoAssinatura(this.getApplicationContext())) {
            tabLayout.addTab(tabLayout.newTab().setText("Assinatura"));
        }
        tabLayout.addTab(tabLayout.newTab().setText("Dados Gerais"));
        tabLayout.addTab(tabLayout.newTab().setText("Medidor"));


        final ViewPager2 viewPager = findViewById(R.id.pager);
        // With swiping off, selecting a tab is the only way to change pages.
        viewPager.setUserInputEnabled(false);
        final VistoriaPageAdapter adapter = new VistoriaPageAdapter(this, getSupportFragmentManager(), getLifecycle(), idVistoria, getResources().getBoolean(R.bool.isTablet), checklist);
        viewPager.setAdapter(adapter);
        //When a tab is selected, show the corresponding page.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Get current tab position.
                int position = tab.getPosition();
                // The tab index is used directly as the page index, so the adapter's pages must
                // follow the same order as the tabs built above, including the optional signature
                // page.
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The location prompt runs only on devices that report a GPS feature.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            localizacaoFeatureDialog(this);
        }
    }


    @Override
    public void onItenSelected(Long id, String idMobile, String descricao, String complemento, boolean lista) {
        // On tablets the detail goes into the R.id.ambiente_detalhe pane of this layout, tagged
        // DETAIL_TAG so it can later be found, replaced or removed.
        if (getResources().getBoolean(R.bool.isTablet)) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // A null id clears the pane. When no detail fragment is present, the transaction is
            // never committed and nothing changes.
            if (id == null) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("DETAIL_TAG");
                if (fragment != null) {
                    ft.remove(fragment);
                    ft.commit();
                }
            } else {

                // TODO : Passar variáveis por construtor
                Bundle args = new Bundle();
                args.putLong("ID_AMBIENTE", id);
                args.putLong("ID_AGENDAMENTO", idAgendamento);
                args.putString("ID_AMBIENTE_MOBILE", idMobile);
                args.putString("ID_VISTORIA_MOBILE", idVistoriaMobile);
                args.putString("AMBIENTE", descricao);
                args.putString("COMPLEMENTO", complemento);

                // Only calls with lista set animate: a vertical slide in portrait, a reversed
                // horizontal slide in landscape.
                if (lista) {
                    if(getResources().getBoolean(R.bool.portrait)) {
                        ft.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_top);
                    } else {
                        ft.setCustomAnimations(R.anim.slide_in_reverse, R.anim.slide_out_reverse);
                    }
                }

                // The checklist flag from the intent picks the checklist fragment over the plain
                // detail fragment, and both receive the same arguments.
                if(checklist) {
                    AmbienteChecklistFragment detailFragment = new AmbienteChecklistFragment();
                    detailFragment.setArguments(args);
                    ft.replace(R.id.ambiente_detalhe, detailFragment, "DETAIL_TAG");
                } else {
                    AmbienteDetalheFragment detailFragment = new AmbienteDetalheFragment();
                    detailFragment.setArguments(args);
                    ft.replace(R.id.ambiente_detalhe, detailFragment, "DETAIL_TAG");
                }

                ft.commit();

            }
        } else {
            // On phones the same values go to AmbienteDetalheActivity as extras. CHECKLIST is
            // added because the fragment choice made on tablets cannot be made here.
            Intent intent = new Intent(this, AmbienteDetalheActivity.class);
            intent.putExtra("ID_AMBIENTE", id);
            intent.putExtra("ID_AGENDAMENTO", idAgendamento);
            intent.putExtra("ID_AMBIENTE_MOBILE", idMobile);
            intent.putExtra("ID_VISTORIA_MOBILE", idVistoriaMobile);
            intent.putExtra("AMBIENTE", descricao);
            intent.putExtra("COMPLEMENTO", complemento);
            intent.putExtra("CHECKLIST", checklist);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
    }

    private void localizacaoFeatureDialog(Context context) {
        // The explanatory dialog appears until the user taps Entendi once. That tap requests
        // permission and stores the flag, so later launches go straight to the request. Closing
        // the dialog any other way leaves the flag unset and makes no request.
        if (!PreferencesUtil.getFuncionalidadeLocalizacao(this)) {
            new AlertDialog.Builder(context)
                    .setTitle("Importante!")
                    .setMessage(getResources().getString(R.string.nova_funcionalidade_localizacao))
                    .setPositiveButton("Entendi", (dialog, which) -> {
                        solicitarPermissaoGPS();
                        PreferencesUtil.salvarFuncionalidadeLocalizacao(context);
                    })
                    .show();
        } else {
            solicitarPermissaoGPS();
        }
    }

    private void solicitarPermissaoGPS() {
        // Both permissions are requested together whenever either one is missing, with request
        // code 1.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    @Override
    public void onAmbienteSaved(Long id, String idMobile, String descricao, String complemento, boolean lista) {
        // Saves only act on tablets, where the saved room opens in the side pane with lista forced
        // to true so the slide animation plays.
        if(getResources().getBoolean(R.bool.isTablet)) {
            onItenSelected(id, idMobile, descricao, complemento, true);
        }
    }


}

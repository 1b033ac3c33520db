/*
 * Supplies the pages of an inspection screen to a ViewPager2. Each page is a new fragment whose
 * arguments carry the inspection id. Both the page count and the position-to-fragment mapping read
 * the signature permission from PreferencesUtil on every call, and that setting decides whether
 * the signature page exists.
 */
package com.midevex.vistoria2.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.midevex.vistoria2.fragment.AmbienteContainerFragment;
import com.midevex.vistoria2.fragment.AmbienteFragment;
import com.midevex.vistoria2.fragment.AssinaturaFragment;
import com.midevex.vistoria2.fragment.DadosGeraisFragment;
import com.midevex.vistoria2.fragment.MedidorFragment;
import com.midevex.vistoria2.util.PreferencesUtil;

public class VistoriaPageAdapter extends FragmentStateAdapter {
    Context context;
    /**
     * Passed to every page under the key "idVistoria".
     */
    private long idVistoria;
    private boolean isTablet;
    private boolean checklist;

    public VistoriaPageAdapter(Context context, FragmentManager fragmentManager, Lifecycle lifecycle, long idVistoria, boolean isTablet, boolean checklist) {
        super(fragmentManager, lifecycle);
        this.idVistoria = idVistoria;
        this.isTablet = isTablet;
        this.context = context;
        this.checklist = checklist;
    }

    @Override
    public Fragment createFragment(int position) {
        Bundle args = new Bundle();
        args.putLong("idVistoria", idVistoria);

        // Without signature permission the signature page is skipped
        if (!PreferencesUtil.getPermissaoAssinatura(context.getApplicationContext()) && position > 0) {
            // Shifting each later position up by one maps page 1 to DadosGeraisFragment and page 2
            // to MedidorFragment, while position 0 keeps the Ambiente page.
            position += 1;
        }

        switch (position) {
            case 0:
                // Only the Ambiente page receives the checklist flag. Tablets get the container
                // fragment and phones get AmbienteFragment directly.
                args.putBoolean("checklist", checklist);
                if (isTablet) {
                    AmbienteContainerFragment ambienteFragment = new AmbienteContainerFragment();
                    ambienteFragment.setArguments(args);
                    return ambienteFragment;
                } else {
                    AmbienteFragment ambienteFragment = new AmbienteFragment();
                    ambienteFragment.setArguments(args);
                    return ambienteFragment;
                }
            case 1:
                AssinaturaFragment assinaturaFragment = new AssinaturaFragment();
                assinaturaFragment.setArguments(args);
                return assinaturaFragment;
            case 2:
                DadosGeraisFragment dadosGeraisFragment = new DadosGeraisFragment();
                dadosGeraisFragment.setArguments(args);
                return dadosGeraisFragment;
            case 3:
                MedidorFragment medidorFragment = new MedidorFragment();
                medidorFragment.setArguments(args);
                return medidorFragment;
        }

        return null;
    }

    @Override
    public int getItemCount() {
        boolean permissaoAssinatura = PreferencesUtil.getPermissaoAssinatura(context.getApplicationContext());

        // With permission there are four pages (Ambiente, Assinatura, DadosGerais, Medidor).
        // Without it there are three, so createFragment never sees a position past the shifted
        // range.
        return permissaoAssinatura ? 4 : 3;
    }
}

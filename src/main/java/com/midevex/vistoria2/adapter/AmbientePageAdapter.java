/*
 * Creates the pages for one room's inspection: items, accessories, furniture, damage, room photos
 * and comparison photos, each a fragment given the same identifier arguments. The damage
 * permission stored in preferences sets the page count and, by shifting positions, which fragment
 * each position gets. Both methods therefore read the same flag, and they agree only while it
 * stays unchanged.
 */
package com.midevex.vistoria2.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.midevex.vistoria2.fragment.AcessorioFragment;
import com.midevex.vistoria2.fragment.DanoFragment;
import com.midevex.vistoria2.fragment.FotoAmbienteFragment;
import com.midevex.vistoria2.fragment.FotoComparacaoFragment;
import com.midevex.vistoria2.fragment.ItemFragment;
import com.midevex.vistoria2.fragment.MobiliaFragment;
import com.midevex.vistoria2.util.PreferencesUtil;

public class AmbientePageAdapter extends FragmentStateAdapter {

    /**
     * idAgendamento may be null, and the other values are passed unchanged to every page.
     */
    private final Long idAgendamento;
    String idVistoriaMobile;
    String idAmbienteVistoriaMobile;
    long idAmbienteVistoria;
    private final String codigoComparativo;

    boolean isTablet;
    Context context;

    public AmbientePageAdapter(Context context, FragmentManager fm, Lifecycle lifecycle, Long idAgendamento, long idAmbienteVistoria, String idVistoriaMobile, String idAmbienteVistoriaMobile, String codigoComparativo, boolean isTablet) {
        super(fm, lifecycle);
        this.idAgendamento = idAgendamento;
        this.idVistoriaMobile = idVistoriaMobile;
        this.idAmbienteVistoriaMobile = idAmbienteVistoriaMobile;
        this.idAmbienteVistoria = idAmbienteVistoria;
        this.codigoComparativo = codigoComparativo;
        this.isTablet = isTablet;
        this.context = context;

    }

    @Override
    public Fragment createFragment(int position) {
        Bundle args = new Bundle();

        // A null idAgendamento leaves the key out of the arguments instead of storing a
        // placeholder value.
        if(idAgendamento != null) {
            args.putLong("idAgendamento", idAgendamento);
        }
        args.putLong("idAmbienteVistoria", idAmbienteVistoria);
        args.putString("idAmbienteVistoriaMobile", idAmbienteVistoriaMobile);
        args.putString("idVistoriaMobile", idVistoriaMobile);
        args.putString("codigoComparativo", codigoComparativo);

        // Without damage permission the damage tab is skipped, and the pages after it move up one
        if (!PreferencesUtil.getPermissaoDano(context.getApplicationContext()) && position >= 3) {
            // Without the permission, position 3 becomes 4 (room photos) and 4 becomes 5
            // (comparison photos), while positions 0 to 2 stay the same.
            position++;
        }

        Fragment frag;

        switch (position) {
            case 0:
                frag = new ItemFragment();
                break;
            case 1:
                frag = new AcessorioFragment();
                break;
            case 2:
                frag = new MobiliaFragment();
                break;
            case 3:
                frag = new DanoFragment();
                break;
            case 4:
                frag = new FotoAmbienteFragment();
                break;
            case 5:
                frag = new FotoComparacaoFragment();
                break;
            // Positions outside 0 to 5 return null, and no arguments are set on it.
            default:
                frag = null;
                break;
        }
        if(frag != null) {
            frag.setArguments(args);
        }
        return frag;
    }

    @Override
    public int getItemCount() {
        // The page count must match the tabs built for the same permission. With it there are 6
        // pages, without it 5, the comparison page taking the damage page's place.
        if (PreferencesUtil.getPermissaoDano(context.getApplicationContext())) {
            return 6;
        }
        return 5;
    }

}

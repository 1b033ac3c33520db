/*
 * Hosts an AmbienteFragment declared in its layout and, on first creation, copies idVistoria and
 * checklist (false when absent) from its own arguments into that child's arguments bundle.
 */
package com.midevex.vistoria2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.midevex.vistoria2.R;

public class AmbienteContainerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ambiente_container, container, false);
        // On recreation the child keeps its restored arguments, so the copy is skipped.
        if (savedInstanceState == null) {
            AmbienteFragment ambienteFragment = (AmbienteFragment) getChildFragmentManager()
                    .findFragmentById(R.id.fragment);
            ambienteFragment.getArguments().putLong("idVistoria", getArguments().getLong("idVistoria"));
            ambienteFragment.getArguments().putBoolean("checklist", getArguments().getBoolean("checklist",false));
        }
        return view;
    }
}

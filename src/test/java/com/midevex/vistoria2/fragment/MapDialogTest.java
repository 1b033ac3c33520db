package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.fragment.AgendaDetalheFragmentTest.abrirDetalhe;
import static com.midevex.vistoria2.fragment.AgendaDetalheFragmentTest.agendamento;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.MapView;
import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.AgendaDetalheActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapDialogTest {

    /**
     * J23 as far as the host goes: the dialog opens with the schedule's address and its MapView. The map never
     * becomes ready without Google Play services, so no geocoding, marker or route button follows.
     */
    @Test
    public void abreMapaDoEndereco() {
        agendamento(100002, "2025-03-06T10:30:00-0300", "Avenida Paulista, 1000");
        AgendaDetalheActivity a = abrirDetalhe(100002);
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_map));
        shadowOf(Looper.getMainLooper()).idle();

        MapDialog d = (MapDialog) a.getSupportFragmentManager().findFragmentByTag("MAP_FRAGMENT");
        assertTrue(d.getDialog().isShowing());
        assertEquals("Avenida Paulista, 1000", d.getArguments().getString("endereco"));
        assertTrue(d.getDialog().findViewById(R.id.map) instanceof MapView);
        assertEquals(View.GONE, d.getDialog().findViewById(R.id.btn_rota).getVisibility());
    }
}

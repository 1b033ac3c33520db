package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.fragment.AgendaDetalheFragmentTest.*;
import static org.junit.Assert.*;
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

    /** The map, as far as the host goes: the dialog opens on the address with its MapView; without Play services the map never gets ready (no marker, no route). */
    @Test
    public void abreMapaDoEndereco() {
        agendamento(100002, null, "Avenida Paulista");
        AgendaDetalheActivity a = abrirDetalhe(100002);
        shadowOf(a).clickMenuItem(R.id.action_map);
        shadowOf(Looper.getMainLooper()).idle();
        MapDialog d = (MapDialog) a.getSupportFragmentManager().findFragmentByTag("MAP_FRAGMENT");
        assertTrue(d.getDialog().isShowing());
        assertEquals("Avenida Paulista", d.getArguments().getString("endereco"));
        assertTrue(d.getDialog().findViewById(R.id.map) instanceof MapView);
        assertEquals(View.GONE, d.getDialog().findViewById(R.id.btn_rota).getVisibility());

        // The screen goes to the background and comes back: the MapView is set up only once.
        MapView mapa = d.getDialog().findViewById(R.id.map);
        int filhos = mapa.getChildCount();
        android.app.Instrumentation i = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        i.callActivityOnPause(a);
        i.callActivityOnStop(a);
        i.callActivityOnRestart(a);
        i.callActivityOnStart(a);
        i.callActivityOnResume(a);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(filhos, mapa.getChildCount());
    }
}

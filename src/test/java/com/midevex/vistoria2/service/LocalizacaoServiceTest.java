package com.midevex.vistoria2.service;

import static com.midevex.vistoria2.fragment.AgendaDetalheFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.AgendaDetalheActivity;
import com.midevex.vistoria2.data.VistoriaContract.LocalizacaoEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LocalizacaoServiceTest {

    /** Started by the detail's button, it records a row for the open inspection; back on the detail it is stopped. */
    @Test
    public void registraLocalizacaoDaVistoriaAberta() {
        int timers = timers();
        agendamento(100002, null, "Avenida Paulista");
        AgendaDetalheActivity detalhe = abrirDetalhe(100002);
        detalhe.findViewById(R.id.fab).performClick();
        long idVistoria = shadowOf(detalhe).getNextStartedActivity().getLongExtra("idVistoria", 0);
        Intent pedido = shadowOf(detalhe.getApplication()).getNextStartedService();
        ServiceController<LocalizacaoService> servico = Robolectric.buildService(LocalizacaoService.class, pedido).create();
        assertEquals(Service.START_STICKY, servico.get().onStartCommand(pedido, 0, 1));
        // the first tick runs at once on the timer thread; the fused location never answers here, so 0, 0
        Cursor[] c = new Cursor[1];
        esperar(() -> (c[0] = detalhe.getContentResolver().query(LocalizacaoEntry.CONTENT_URI, null, null, null, null)).moveToFirst());
        assertEquals(idVistoria, c[0].getLong(c[0].getColumnIndex("id_vistoria")));
        assertEquals("0.0", c[0].getString(c[0].getColumnIndex("lat")));
        c[0].close();
        // a second start (the button tapped again) replaces the timer, so stopping leaves none running
        servico.get().onStartCommand(pedido, 0, 2);
        servico.destroy();
        esperar(() -> timers() == timers);
        Robolectric.buildActivity(AgendaDetalheActivity.class, detalhe.getIntent()).setup();
        assertEquals(LocalizacaoService.class.getName(), shadowOf(detalhe.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    private static int timers() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("Timer-")) n++;
        return n;
    }
}

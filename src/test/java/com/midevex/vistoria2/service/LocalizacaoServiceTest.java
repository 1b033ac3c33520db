package com.midevex.vistoria2.service;

import static com.midevex.vistoria2.fragment.AgendaDetalheFragmentTest.abrirDetalhe;
import static com.midevex.vistoria2.fragment.AgendaDetalheFragmentTest.agendamento;
import static com.midevex.vistoria2.fragment.AgendaDetalheFragmentTest.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.AgendaDetalheActivity;
import com.midevex.vistoria2.data.VistoriaContract.LocalizacaoEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LocalizacaoServiceTest {

    /** J77: started by the detail screen's button, it records a row for the open inspection; back on the detail it is stopped. */
    @Test
    public void registraLocalizacaoDaVistoriaAberta() {
        Application app = RuntimeEnvironment.getApplication();
        agendamento(100002, "2025-03-06T10:30:00-0300", "Avenida Paulista, 1000");
        AgendaDetalheActivity detalhe = abrirDetalhe(100002);
        detalhe.findViewById(R.id.fab).performClick();
        long idVistoria = shadowOf(detalhe).getNextStartedActivity().getLongExtra("idVistoria", 0);
        Intent pedido = shadowOf(app).getNextStartedService();

        ServiceController<LocalizacaoService> servico = Robolectric.buildService(LocalizacaoService.class, pedido).create();
        assertEquals(Service.START_STICKY, servico.get().onStartCommand(pedido, 0, 1));
        // the first tick runs at once on the timer thread; no location permission: the row carries 0, 0
        esperar(() -> count(app) > 0);
        try (Cursor c = app.getContentResolver().query(LocalizacaoEntry.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(idVistoria, c.getLong(c.getColumnIndex("id_vistoria")));
            assertEquals("0.0", c.getString(c.getColumnIndex("lat")));
            assertEquals("0.0", c.getString(c.getColumnIndex("long")));
            assertTrue(c.getString(c.getColumnIndex("data_sincronizacao")).length() > 0);
        }
        servico.destroy();

        Robolectric.buildActivity(AgendaDetalheActivity.class, detalhe.getIntent()).setup();
        assertEquals(LocalizacaoService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    private static int count(Application app) {
        try (Cursor c = app.getContentResolver().query(LocalizacaoEntry.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }
}

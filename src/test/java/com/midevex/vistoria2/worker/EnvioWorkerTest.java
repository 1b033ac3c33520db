/*
 * Runs one failed upload end to end: a logged-in user, a concluded ad-hoc inspection in the
 * content provider, a network reported as validated, and an EnviarService pass while the backend
 * cannot be reached. Afterwards it checks the sync message and retry count saved in preferences,
 * and finds EnvioWorker enqueued with a CONNECTED constraint. It then marks the constraints met
 * and expects the worker to succeed, start EnviarService exactly once and clear the enqueue flag.
 */
package com.midevex.vistoria2.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.work.Configuration;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.midevex.vistoria2.TestApp;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.service.EnviarService;
import com.midevex.vistoria2.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** A network failure during the upload enqueues EnvioWorker, which starts EnviarService again. */
@RunWith(RobolectricTestRunner.class)
public class EnvioWorkerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void falhaDeRedeEnfileiraOWorkerQueReiniciaOEnvio() throws Exception {
        TestApp.logar(app);
        // androidx.startup's provider does not set WorkManager up under Robolectric: its test
        // set-up, which runs the work when the test says its constraints are met.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // A concluded ad-hoc inspection (AddVistoriaDialog).
        ContentValues agendamento = new ContentValues();
        // The schedule is inserted with an explicit _id of 1 so that the inspection below can
        // refer to it through id_agendamento.
        agendamento.put("_id", 1);
        agendamento.put("avulsa", 1);
        agendamento.put("id_vistoriador", 10);
        agendamento.put("cor", "#1565C0");
        app.getContentResolver().insert(VistoriaContract.AgendamentoEntry.CONTENT_URI, agendamento);
        ContentValues vistoria = new ContentValues();
        vistoria.put("avulsa", 1);
        vistoria.put("id_agendamento", 1);
        vistoria.put("id_tipo_vistoria", 1);
        vistoria.put("id_vistoriador", 10);
        vistoria.put("id_empresa", 1);
        vistoria.put("id_imovel", 502);
        vistoria.put("id_mobile", "SEMREDE001");
        vistoria.put("concluido", 1);
        vistoria.put("comparacao", 0);
        app.getContentResolver().insert(VistoriaContract.VistoriaEntry.CONTENT_URI, vistoria);

        // The device is online (validated network, which the CONNECTED constraint asks for), but
        // the server cannot be reached.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capacidades = ShadowNetworkCapabilities.newInstance();
        shadowOf(capacidades).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capacidades).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The capabilities are attached to the active network, which is the one the CONNECTED
        // constraint and the service's connectivity check look at.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capacidades);
        // handleIntent calls onHandleIntent on the test thread, so the failed attempt and its
        // preferences are written before the assertions run.
        TestApp.semBackend(() -> Robolectric.buildIntentService(EnviarService.class, new Intent(app, EnviarService.class))
                .create().handleIntent().destroy());
        assertEquals("Não foi possível conectar com o servidor, verifique o sinal da sua internet",
                PreferencesUtil.getMensagemSincronizacao(app));
        assertEquals(1, PreferencesUtil.getWorkerRetry(app));

        // WorkManager tags every request with its worker's class name, so this tag finds the work
        // that EnviarService enqueued.
        WorkInfo trabalho = WorkManager.getInstance(app).getWorkInfosByTag(EnvioWorker.class.getName()).get().get(0);
        assertEquals(NetworkType.CONNECTED, trabalho.getConstraints().getRequiredNetworkType());
        WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(trabalho.getId());
        trabalho = WorkManager.getInstance(app).getWorkInfoById(trabalho.getId()).get();
        assertEquals(WorkInfo.State.SUCCEEDED, trabalho.getState());
        // getNextStartedService removes the intent from Robolectric's list of started services.
        // The null at the end therefore shows that the worker started EnviarService only once.
        Intent reinicio = shadowOf(app).getNextStartedService();
        assertEquals(EnviarService.class.getName(), reinicio.getComponent().getClassName());
        assertFalse(PreferencesUtil.getWorkerEnqueue(app));
        assertNull(shadowOf(app).getNextStartedService());
    }
}

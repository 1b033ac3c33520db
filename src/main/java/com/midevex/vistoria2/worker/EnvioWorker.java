package com.midevex.vistoria2.worker;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.midevex.vistoria2.service.EnviarService;
import com.midevex.vistoria2.util.MidevexUtil;
import com.midevex.vistoria2.util.PreferencesUtil;

/*
 * Worker que faz uma nova tentativa de envio das vistorias quando há conexão.
 */
public class EnvioWorker extends Worker {

    public EnvioWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Clears the enqueue flag first, so the next failed upload can queue another retry; the retry
     * count itself is kept by EnviarService. The service calls startForeground on API 26+, and
     * this runs in the background, hence startForegroundService.
     */
    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        PreferencesUtil.salvarWorkerEnqueue(context, false);

        if (!MidevexUtil.isServiceRunning(context, "com.midevex.vistoria2.service.EnviarService")) {
            Intent enviar = new Intent(context, EnviarService.class);
            ContextCompat.startForegroundService(context, enviar);
        }

        return Result.success();
    }
}

package com.midevex.vistoria2;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.entity.Usuario;
import com.midevex.vistoria2.util.PreferencesUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ThreadPoolExecutor;

import backend.BackendStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * The application under Robolectric (robolectric.properties): before the app's code first reaches
 * RestClient, the backend stand-in of stubs/backend runs on 127.0.0.1 and the "vistoria.api"
 * setting points the app at it (once per sandbox, as RestClient reads it once).
 */
public class TestApp extends Application {

    private static BackendStub backend;

    public static synchronized BackendStub backend() {
        if (backend == null) {
            backend = BackendStub.start(0);
            System.setProperty("vistoria.api", backend.url());
        }
        return backend;
    }

    /**
     * Runs the step with the stand-in stopped, then starts it again on the same port (the app's
     * base URL is read once) with the sessions it knew.
     */
    public static synchronized void semBackend(Runnable passo) {
        BackendStub parado = backend();
        parado.stop();
        try {
            passo.run();
        } finally {
            backend = BackendStub.start(porta(parado));
            backend.armazem().sessoes.putAll(parado.armazem().sessoes);
        }
    }

    private static int porta(BackendStub stub) {
        return Integer.parseInt(stub.url().replaceAll(".*:(\\d+)/.*", "$1"));
    }

    /**
     * The state a login leaves: a session of the stand-in's inspector (id 10, company 1, plan
     * as the stand-in has it) stored in the preferences.
     */
    public static Usuario logar(Context context) {
        Usuario usuario = new Usuario();
        usuario.setId(10L);
        usuario.setNome("Vistoriador Exemplo");
        usuario.setIdEmpresa(1L);
        usuario.setNomeEmpresa("Imobiliária Exemplo");
        usuario.setSituacaoEmpresa("GRATUITO");
        usuario.setNacionalidadeEmpresa("BRASIL");
        usuario.setEmpresaVistoria(false);
        usuario.setToken("token-de-teste");
        backend().armazem().sessoes.put(usuario.getToken(), usuario.getId());
        PreferencesUtil.salvarUsuario(context, usuario);
        return usuario;
    }

    /**
     * Idles the main looper until the loaders' background queries (androidx.loader's executor, a
     * library internal) have ended and their results are delivered.
     */
    public static void esperarCarregamentos() {
        try {
            java.lang.reflect.Field campo = Class.forName("androidx.loader.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
            campo.setAccessible(true);
            ThreadPoolExecutor carregamentos = (ThreadPoolExecutor) campo.get(null);
            for (int i = 0; i < 200; i++) {
                long feitos = carregamentos.getCompletedTaskCount(); // their results are posted before they count as done
                shadowOf(Looper.getMainLooper()).idle();
                if (feitos == carregamentos.getTaskCount()) return;
                Thread.sleep(10);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The database is reset after a test only once no loader still reads it. */
    @Override
    public void onTerminate() {
        esperarCarregamentos();
        super.onTerminate();
    }

    /** Each test starts from the stand-in's seed, on the port the sandbox's RestClient knows. */
    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (TestApp.class) {
            if (backend != null) {
                backend.stop();
                backend = BackendStub.start(porta(backend));
            }
        }
        backend();
    }

    /** Inserts a row through the provider, as the app does (column, value, ...); returns its id. */
    public static long inserir(Uri uri, Object... pares) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pares.length; i += 2) v.put((String) pares[i], pares[i + 1] == null ? null : String.valueOf(pares[i + 1]));
        return VistoriaContract.getIdFromUri(RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v));
    }

    public static int contar(Uri uri, String selection) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, null, null)) {
            return c.getCount();
        }
    }
}

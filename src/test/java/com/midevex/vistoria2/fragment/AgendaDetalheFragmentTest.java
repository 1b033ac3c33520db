package com.midevex.vistoria2.fragment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;

import com.midevex.vistoria2.data.VistoriaContract;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AgendaDetalheFragmentTest {

    /** Idles the main looper until the condition holds (network replies arrive on other threads); 10 s at most. */
    static void esperar(BooleanSupplier condicao) {
        long fim = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) return;
            if (System.currentTimeMillis() > fim) fail("tempo esgotado");
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Inserts a row through the provider, as sync or a screen would, and gives back its id. */
    static long inserir(Uri uri, Object... pares) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pares.length; i += 2) v.put((String) pares[i], String.valueOf(pares[i + 1]));
        return VistoriaContract.getIdFromUri(RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v));
    }
}

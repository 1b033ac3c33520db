package com.midevex.vistoria2.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.midevex.vistoria2.TestApp;
import com.midevex.vistoria2.activity.AmbienteActivity;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.data.VistoriaContract.*;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Test data of issue 8: a logged-in inspector and one room of schedule 100001, inserted through the provider as sync would. */
public final class SalaDeTeste {

    public static final long AG = 100001;
    public static long vistoria, sala;

    public static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    public static ContentResolver cr() {
        return ctx().getContentResolver();
    }

    public static long inserir(Uri uri, Object... pares) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pares.length; i += 2) v.put((String) pares[i], String.valueOf(pares[i + 1]));
        return VistoriaContract.getIdFromUri(cr().insert(uri, v));
    }

    public static int contar(Uri uri, String where) {
        try (Cursor c = cr().query(uri, null, where, null, null)) {
            return c.getCount();
        }
    }

    public static String valor(Uri uri, String coluna, String where) {
        try (Cursor c = cr().query(uri, null, where, null, "_id")) {
            return c.moveToFirst() ? c.getString(c.getColumnIndex(coluna)) : null;
        }
    }

    /** Login, catalogues, schedule 100001 with its vistoria and the room "Sala 1". */
    public static void criar() {
        TestApp.logar(ctx());
        inserir(AmbienteEntry.CONTENT_URI, "_id", 1, "descricao", "Sala", "id_empresa", 1, "ativo", 1);
        inserir(ItemEntry.CONTENT_URI, "_id", 4, "descricao", "Porta", "id_empresa", 1, "ativo", 1);
        inserir(MaterialEntry.CONTENT_URI, "_id", 3, "descricao", "Madeira", "id_empresa", 1, "ativo", 1);
        inserir(StatusEntry.CONTENT_URI, "_id", 2, "descricao", "Bom", "cor", "#1565C0", "id_empresa", 1, "ativo", 1);
        inserir(AgendamentoEntry.CONTENT_URI, "_id", AG, "id_vistoriador", 10, "id_empresa", 1, "status", "EM_ANDAMENTO");
        vistoria = inserir(VistoriaEntry.CONTENT_URI, "id_agendamento", AG, "id_mobile", "VIS01", "comparacao", 0, "id_vistoriador", 10);
        sala = inserir(AmbienteVistoriaEntry.CONTENT_URI, "id_vistoria", vistoria, "id_ambiente", 1, "complemento", "1",
                "cod_comparativo", "COD01", "id_mobile", "AMB01", "ordem", 1);
    }

    public static long item(String nome, Object... mais) {
        Object[] p = new Object[mais.length + 4];
        p[0] = "id_ambiente_vistoria"; p[1] = sala; p[2] = "outro_item"; p[3] = nome;
        System.arraycopy(mais, 0, p, 4, mais.length);
        return inserir(ItemAmbienteEntry.CONTENT_URI, p);
    }

    public static void plano(String situacao) {
        ctx().getSharedPreferences("usuario", Context.MODE_PRIVATE).edit().putString("situacao_empresa", situacao).commit();
    }

    public static void permissao(String chave) {
        ctx().getSharedPreferences("usuario", Context.MODE_PRIVATE).edit().putBoolean(chave, true).commit();
    }

    /** AmbienteActivity for the room, on the given tab. */
    public static AmbienteActivity abrirAmbiente(int aba) {
        Intent i = new Intent(ctx(), AmbienteActivity.class).putExtra("idAmbienteVistoria", sala).putExtra("idAgendamento", AG)
                .putExtra("idAmbienteVistoriaMobile", "AMB01").putExtra("idVistoriaMobile", "VIS01").putExtra("ambiente", "Sala 1");
        AmbienteActivity a = Robolectric.buildActivity(AmbienteActivity.class, i).setup().get();
        com.google.android.material.tabs.TabLayout tabs = a.findViewById(com.midevex.vistoria2.R.id.tab_layout);
        tabs.getTabAt(aba).select();
        idle();
        return a;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (at most 10 s). */
    public static boolean esperar(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            if (cond.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** The options-menu action, as the toolbar would deliver it. */
    public static void menu(Activity a, int id) {
        shadowOf(a).clickMenuItem(id);
        idle();
    }

    /**
     * Robolectric's ContentResolver does not pass a change of item_ambiente on to observers of its
     * child URI item_ambiente/completo (Android does), so the item loaders are told here.
     */
    public static void avisarItens() {
        cr().notifyChange(ItemAmbienteEntry.buildItemAmbienteCompletoUri(), null);
        idle();
    }

    /**
     * The host's microphone and speaker: Robolectric's AudioRecord shadow delivers 20 ms of a tone per
     * read (as a real microphone blocks), and MediaPlayer knows the example audio.
     */
    public static void microfone() {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int n, boolean blocking) {
                try { Thread.sleep(20); } catch (InterruptedException e) { return 0; }
                for (int i = off; i < off + n; i++) b[i] = (byte) (i % 32 * 4);
                return n;
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
    }

    /** Starts and, after a moment, ends a recording in an AI dialog; the WAV then goes to the stand-in. */
    public static void gravar(androidx.appcompat.app.AlertDialog d) throws InterruptedException {
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Thread.sleep(300);
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Title of the latest AppCompat alert dialog. */
    public static String titulo() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return ((android.widget.TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private SalaDeTeste() {}
}

/*
 * Abstract base of the room-screen tests. criar logs in and seeds, through the provider, the
 * catalog rows, schedule AG, its inspection and the room; it stores the ids in vistoria and sala.
 * linha adds child rows tied to that room. abrirAmbiente or abrirDetalhe then opens a screen into
 * tela, which menu, clicar and dlg read, so a screen must be opened before those are used. The
 * remaining helpers wait on loaders, act on dialogs, set the plan or read back values.
 */
package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.TestApp.inserir;
import static org.robolectric.Shadows.shadowOf;
import android.app.Dialog;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.*;
import androidx.appcompat.app.*;
import androidx.fragment.app.DialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.midevex.vistoria2.R;
import com.midevex.vistoria2.TestApp;
import com.midevex.vistoria2.activity.*;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.data.VistoriaContract.*;
import org.junit.Assert;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.util.function.BooleanSupplier;

/** Base of the room screens' tests: the seed inspector's room "Sala 1" (schedule 100001), inserted through the provider as sync would. */
@RunWith(RobolectricTestRunner.class)
public abstract class SalaDeTeste extends Assert {

    protected static final long AG = 100001;
    /**
     * Row ids from criar(); sala is the _id every linha() row links to.
     */
    protected long vistoria, sala;
    /**
     * The activity opened by abrirAmbiente or abrirDetalhe; null until one of them runs.
     */
    protected AppCompatActivity tela;

    protected static Context ctx() { return RuntimeEnvironment.getApplication(); }

    protected static ContentResolver cr() { return ctx().getContentResolver(); }

    /**
     * Reads the column as a string from the first matching row by _id, or returns null when
     * nothing matches.
     */
    protected static String valor(Uri uri, String coluna, String where) {
        try (Cursor c = cr().query(uri, null, where, null, "_id")) { return c.moveToFirst() ? c.getString(c.getColumnIndex(coluna)) : null; }
    }

    protected void criar() {
        TestApp.logar(ctx());
        // The catalog ids 1, 4, 2 and 3 are the values subclasses put in id_item, id_material and
        // id_status.
        inserir(AmbienteEntry.CONTENT_URI, "_id", 1, "descricao", "Sala", "id_empresa", 1, "ativo", 1);
        inserir(ItemEntry.CONTENT_URI, "_id", 4, "descricao", "Porta", "id_empresa", 1, "ativo", 1);
        inserir(StatusEntry.CONTENT_URI, "_id", 2, "descricao", "Bom", "cor", "#1565C0", "id_empresa", 1, "ativo", 1);
        inserir(MaterialEntry.CONTENT_URI, "_id", 3, "descricao", "Madeira", "id_empresa", 1, "ativo", 1);
        inserir(AgendamentoEntry.CONTENT_URI, "_id", AG, "id_vistoriador", 10, "id_empresa", 1, "status", "EM_ANDAMENTO", "cor", "#1565C0");
        // VIS01 and AMB01 are the mobile ids both screen openers pass as extras.
        vistoria = inserir(VistoriaEntry.CONTENT_URI, "id_agendamento", AG, "id_mobile", "VIS01", "comparacao", 0);
        sala = inserir(AmbienteVistoriaEntry.CONTENT_URI, "id_vistoria", vistoria, "id_ambiente", 1, "complemento", "1",
                "cod_comparativo", "COD01", "id_mobile", "AMB01", "ordem", 1);
    }

    /**
     * Prepends the room link to the pairs: linha(uri, "qtd", 1) calls inserir(uri,
     * "id_ambiente_vistoria", sala, "qtd", 1) and returns its result.
     */
    protected long linha(Uri uri, Object... mais) {
        Object[] p = new Object[mais.length + 2];
        p[0] = "id_ambiente_vistoria"; p[1] = sala;
        System.arraycopy(mais, 0, p, 2, mais.length);
        return inserir(uri, p);
    }

    /**
     * A String value is stored with putString, and any other value is cast to Boolean, so a number
     * here throws ClassCastException; commit() writes synchronously.
     */
    protected static void pref(String chave, Object v) {
        SharedPreferences.Editor e = ctx().getSharedPreferences("usuario", Context.MODE_PRIVATE).edit();
        (v instanceof String ? e.putString(chave, (String) v) : e.putBoolean(chave, (Boolean) v)).commit();
    }

    /**
     * AmbienteDetalheActivity reads upper-case extra keys, unlike AmbienteActivity's camelCase
     * ones.
     */
    protected void abrirDetalhe(boolean checklist) {
        tela = Robolectric.buildActivity(AmbienteDetalheActivity.class, new Intent().putExtra("ID_AMBIENTE", sala).putExtra("ID_AGENDAMENTO", AG)
                .putExtra("ID_AMBIENTE_MOBILE", "AMB01").putExtra("ID_VISTORIA_MOBILE", "VIS01").putExtra("AMBIENTE", "Sala")
                .putExtra("COMPLEMENTO", "1").putExtra("CHECKLIST", checklist)).setup().get();
        idle();
    }

    protected ListView abrirAmbiente(int aba) {
        tela = Robolectric.buildActivity(AmbienteActivity.class, new Intent().putExtra("idAmbienteVistoria", sala).putExtra("idAgendamento", AG).putExtra("idAmbienteVistoriaMobile", "AMB01")
                .putExtra("idVistoriaMobile", "VIS01").putExtra("ambiente", "Sala 1")).setup().get();
        return aba(aba);
    }

    /**
     * Fragment tag "f" plus the tab index is how the tests find a tab's fragment; if it is
     * missing, getView() throws.
     */
    protected ListView aba(int aba) {
        ((TabLayout) tela.findViewById(R.id.tab_layout)).getTabAt(aba).select();
        idle();
        return tela.getSupportFragmentManager().findFragmentByTag("f" + aba).getView().findViewById(R.id.list);
    }

    protected static void idle() { TestApp.esperarCarregamentos(); }

    protected static boolean esperar(BooleanSupplier cond) throws InterruptedException {
        // Up to 200 rounds of a 50 ms sleep plus idle (about 10 s); it returns the final check so
        // callers can assert on it.
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) { Thread.sleep(50); idle(); }
        return cond.getAsBoolean();
    }

    protected void menu(int id) { shadowOf(tela).clickMenuItem(id); idle(); }

    protected void clicar(int id) { tela.findViewById(id).performClick(); idle(); }

    /**
     * Passes the row view, the position and the adapter id the way a real tap does; child index
     * equals position only while the rows are on screen without scrolling.
     */
    protected static void tocar(ListView l, int i) { l.performItemClick(l.getChildAt(i), i, l.getItemIdAtPosition(i)); idle(); }

    /**
     * Returns null when no fragment has that tag, so callers can test whether a dialog is shown.
     */
    protected Dialog dlg(String tag) {
        DialogFragment f = (DialogFragment) tela.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.getDialog();
    }

    /**
     * The cast accepts only the androidx AlertDialog.
     */
    protected static void ok(Dialog d) { ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle(); }

    protected static void confirmar() { ok(ShadowDialog.getLatestDialog()); }

    protected static void por(Dialog d, int id, String texto) { ((TextView) d.findViewById(id)).setText(texto); }

    protected static String txt(Object v, int id) {
        View r = v instanceof Dialog ? ((Dialog) v).findViewById(id) : ((View) v).findViewById(id);
        // Non-breaking spaces become plain spaces, so expected strings can be typed normally.
        return ((TextView) r).getText().toString().replace('\u00a0', ' ');
    }

    protected static String toast() { return ShadowToast.getTextOfLatestToast(); }

    /**
     * The title of the latest dialog, such as "Funcionalidade Premium" when a paid action is
     * refused.
     */
    protected static String titulo() { return txt(ShadowDialog.getLatestDialog(), androidx.appcompat.R.id.alertTitle); }

    /** Reorder action (paid plan): drags the first row below the second, confirms, and gives the rows' new ordem. */
    protected String reordenar(String tag, Uri uri, long... ids) {
        // Requires an open screen and the paid plan; otherwise the tag lookup fails.
        menu(R.id.action_reordenar);
        ReordenarDialog d = (ReordenarDialog) tela.getSupportFragmentManager().findFragmentByTag(tag);
        androidx.recyclerview.widget.RecyclerView rv = d.getDialog().findViewById(R.id.recyclerView);
        // Moves position 0 to position 1, as the user's drag would, before OK saves.
        d.simpleCallback.onMove(rv, rv.findViewHolderForAdapterPosition(0), rv.findViewHolderForAdapterPosition(1));
        ok(d.getDialog());
        StringBuilder s = new StringBuilder();
        // Joins each id's ordem in argument order with spaces, for example "1 2"; an id with no
        // row shows up as "null".
        for (long id : ids) s.append(s.length() > 0 ? " " : "").append(valor(uri, "ordem", "_id = " + id));
        return s.toString();
    }

    /** Robolectric, unlike Android, does not pass a change of item_ambiente on to observers of item_ambiente/completo. */
    protected static void avisarItens() { cr().notifyChange(ItemAmbienteEntry.buildItemAmbienteCompletoUri(), null); idle(); }

    /** The host's microphone (AudioRecord shadow: 20 ms of samples per read) and the example audio for MediaPlayer. */
    protected static void microfone() {
        // Every source reports a 3000 ms duration.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int n, boolean blocking) {
                // The 20 ms sleep paces reads like a real microphone; an interrupted read returns
                // 0 bytes.
                try { Thread.sleep(20); } catch (InterruptedException e) { return 0; }
                // Fills the requested range with a repeating ramp: byte i becomes (i % 32) * 4,
                // from 0 to 124.
                for (int i = off; i < off + n; i++) b[i] = (byte) (i % 32 * 4);
                return n;
            }
        });
        // RECORD_AUDIO is granted so the recording can start without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
    }

    /** Starts a recording in an AI dialog and ends it a moment later; the WAV then goes to the stand-in. */
    protected static void gravar(Dialog d) throws InterruptedException { ok(d); Thread.sleep(300); ok(d); }
}

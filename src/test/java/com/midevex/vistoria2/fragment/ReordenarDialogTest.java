/*
 * Checks that reordering an inspection's rooms rewrites their ordem column. Three rooms are seeded
 * with ordem 1 to 3, and the paid plan is enabled. The test opens REORDENAR_AMBIENTE_FRAGMENT and
 * moves Banheiro onto Sala's place through the dialog's drag callback. After confirming, it checks
 * both the table order and the room grid.
 */
package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.activity.VistoriaActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.VistoriaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Dragging rooms into a new order rewrites ordem 1..n. */
@RunWith(RobolectricTestRunner.class)
public class ReordenarDialogTest {

    @Test
    public void arrastarEConfirmarReescreveAOrdem() {
        long id = vistoria();
        ambiente(id, "Sala", 1);
        ambiente(id, "Quarto", 2);
        ambiente(id, "Banheiro", 3);
        VistoriaActivity a = abrir(id, false).get();
        // The plan is read when the menu item is clicked, so setting it after the activity opens
        // is enough.
        a.getSharedPreferences("usuario", 0).edit().putString("situacao_empresa", "ATIVA").commit();
        GridView grade = a.findViewById(R.id.grid_ambiente);
        esperar(() -> grade.getChildCount() == 3);
        shadowOf(a).clickMenuItem(R.id.action_reordenar);
        idle();
        ReordenarDialog dialogo = (ReordenarDialog) a.getSupportFragmentManager().findFragmentByTag("REORDENAR_AMBIENTE_FRAGMENT");
        RecyclerView lista = dialogo.reordenarView;
        // The dialog's list loads asynchronously, so the test waits for all three rows before it
        // drags.
        esperar(() -> lista.getChildCount() == 3);
        assertEquals("Sala", texto(lista.getChildAt(0), R.id.tv_descricao));

        // what ItemTouchHelper calls while the user drags Banheiro over Sala
        dialogo.simpleCallback.onMove(lista, lista.findViewHolderForAdapterPosition(2), lista.findViewHolderForAdapterPosition(0));
        ((AlertDialog) dialogo.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the write and the grid reload finish before the checks.
        idle();
        // group_concat over rows sorted by ordem gives the saved order as one string.
        assertEquals("Banheiro,Quarto,Sala", sql("select group_concat(outro_ambiente) from (select * from ambiente_vistoria order by ordem)"));
        // The grid refreshes by itself, with Banheiro first.
        esperar(() -> "Banheiro".equals(texto(grade.getChildAt(0), R.id.tv_ambiente)));
    }
}

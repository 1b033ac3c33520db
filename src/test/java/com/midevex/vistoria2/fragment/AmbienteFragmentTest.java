/*
 * Tests of the room grid in VistoriaActivity on a phone, built on VistoriaActivityTest helpers
 * that create an inspection and its rooms and open the activity. One test checks the grid order,
 * the labels and the checked icon, and the intent sent when a room is tapped. The other checks the
 * two conditions the reorder menu action enforces before doing anything.
 */
package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.TestApp.inserir;
import static com.midevex.vistoria2.activity.VistoriaActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.*;
import com.midevex.vistoria2.data.VistoriaContract.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

/** The rooms on phone, and the free-plan gate of reordering them. */
@RunWith(RobolectricTestRunner.class)
public class AmbienteFragmentTest {

    @Test
    public void listaAmbientesEAbreOTocadoNoTelefone() {
        long id = vistoria();
        // Catalog room 5, Cozinha. The inspection room below refers to it, with complemento "1",
        // ordem 2 and an answered checklist.
        inserir(AmbienteEntry.CONTENT_URI, "_id", 5, "descricao", "Cozinha", "id_empresa", 1, "ativo", 1);
        inserir(AmbienteVistoriaEntry.CONTENT_URI, "id_vistoria", id, "id_ambiente", 5, "complemento", "1",
                "cor", "#4CAF50", "id_mobile", "K1", "ordem", 2, "situacao_checklist", 1);
        long sala = ambiente(id, "Sala", 1);
        VistoriaActivity a = abrir(id, true).get();
        GridView grade = a.findViewById(R.id.grid_ambiente);
        esperar(() -> grade.getChildCount() == 2);
        // Sala is listed before Cozinha, whose ordem is 2.
        assertEquals("Sala", texto(grade.getChildAt(0), R.id.tv_ambiente));
        // A catalog room's label is its description followed by the complemento.
        assertEquals("Cozinha 1", texto(grade.getChildAt(1), R.id.tv_ambiente));
        // The checked icon shows only for the room whose situacao_checklist is 1.
        assertFalse(grade.getChildAt(0).findViewById(R.id.iv_checked).isShown());
        assertTrue(grade.getChildAt(1).findViewById(R.id.iv_checked).isShown());

        clicarLinha(grade, 0);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(AmbienteDetalheActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(sala, intent.getLongExtra("ID_AMBIENTE", 0));
        assertEquals(100001, intent.getLongExtra("ID_AGENDAMENTO", 0));
        // The activity was opened with abrir(id, true), and the tapped room's intent carries
        // CHECKLIST true.
        assertTrue(intent.getBooleanExtra("CHECKLIST", false));
    }

    @Test
    public void reordenarSoNoPlanoPagoEComDoisAmbientes() {
        long id = vistoria();
        ambiente(id, "Sala", 1);
        VistoriaActivity a = abrir(id, false).get();
        GridView grade = a.findViewById(R.id.grid_ambiente);
        esperar(() -> grade.getChildCount() == 1);
        // On the free plan, reordering shows the indisponivel_gratuito message in a dialog.
        shadowOf(a).clickMenuItem(R.id.action_reordenar);
        idle();
        assertEquals(a.getString(R.string.indisponivel_gratuito), texto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));

        // paid plan, set by the test: one room is not enough (two open ReordenarDialog, see its test)
        a.getSharedPreferences("usuario", 0).edit().putString("situacao_empresa", "ATIVA").commit();
        shadowOf(a).clickMenuItem(R.id.action_reordenar);
        // With only one room, a toast is shown instead of the reorder dialog.
        assertEquals(a.getString(R.string.reordenar_item_aviso), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Tests of the signature tab of VistoriaActivity, built on VistoriaActivityTest helpers.
 * comAssinaturas creates an inspection with two signatures, and lista opens the Assinatura tab and
 * waits for both rows; both are static so other tests can use them. The first test checks that the
 * tab depends on the saved permission and how each signature's type is shown. The second runs the
 * delete mode from menu to confirmation.
 */
package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.TestApp.inserir;
import static com.midevex.vistoria2.activity.VistoriaActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.VistoriaActivity;
import com.midevex.vistoria2.data.VistoriaContract.*;
import com.midevex.vistoria2.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

/** List signatures and delete them. */
@RunWith(RobolectricTestRunner.class)
public class AssinaturaFragmentTest {

    /** Opens the inspection with two signatures, one typed by sync (id_tipo_assinatura), one by the app (text). */
    static VistoriaActivity comAssinaturas(boolean permissao) {
        long id = vistoria();
        // The permission is saved before the activity is built, since it decides whether the
        // Assinatura tab exists.
        PreferencesUtil.salvarPermissaoAssinatura(RuntimeEnvironment.getApplication(), permissao);
        // Signature types 2 and 3. João refers to type 2 by id, while Maria carries her type as
        // text.
        inserir(TipoAssinaturaEntry.CONTENT_URI, "_id", 2, "descricao", "Locador", "id_empresa", 1, "ativo", 1);
        inserir(TipoAssinaturaEntry.CONTENT_URI, "_id", 3, "descricao", "Locatário", "id_empresa", 1, "ativo", 1);
        inserir(AssinaturaEntry.CONTENT_URI, "descricao", "João", "id_tipo_assinatura", 2, "id_vistoria", id, "id_mobile", "JOAO0001");
        inserir(AssinaturaEntry.CONTENT_URI, "descricao", "Maria", "tipo_assinatura", "Locatário", "id_vistoria", id, "id_mobile", "MARIA001");
        return abrir(id, false).get();
    }

    static ListView lista(VistoriaActivity a) {
        // Opens the Assinatura tab and waits until both signatures are laid out.
        ListView lista = aba(a, "Assinatura", R.id.list);
        esperar(() -> lista.getChildCount() == 2);
        return lista;
    }

    @Test
    public void listaAssinaturasNaAbaQueSoExisteComPermissao() {
        VistoriaActivity sem = comAssinaturas(false);
        // Without the permission the activity has three tabs.
        assertEquals(3, ((TabLayout) sem.findViewById(R.id.tab_layout)).getTabCount());

        PreferencesUtil.salvarPermissaoAssinatura(sem, true);
        // A new activity for the same inspection, whose id comes from the first activity's
        // idVistoria extra, built after the permission is granted.
        VistoriaActivity a = abrir(sem.getIntent().getLongExtra("idVistoria", 0), false).get();
        assertEquals("Assinatura", ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(1).getText());
        ListView lista = lista(a);
        assertEquals("João", texto(lista.getChildAt(0), R.id.tv_descricao));
        // João's type id 2 is shown by its description, Locador.
        assertEquals("Locador", texto(lista.getChildAt(0), R.id.tv_tipo));
        assertEquals("Maria", texto(lista.getChildAt(1), R.id.tv_descricao));
        assertEquals("Locatário", texto(lista.getChildAt(1), R.id.tv_tipo));
    }

    @Test
    public void modoExcluirApagaAsSelecionadas() {
        VistoriaActivity a = comAssinaturas(true);
        ListView lista = lista(a);
        shadowOf(a).clickMenuItem(R.id.action_excluir);
        // Delete mode hides the tabs and shows the option bar. Apagar stays disabled until a row
        // is selected.
        assertEquals(View.GONE, a.findViewById(R.id.tab_layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_options).getVisibility());
        assertFalse(a.findViewById(R.id.tv_apagar).isEnabled());

        // Selects João, then confirms the deletion.
        clicarLinha(lista, 0);
        a.findViewById(R.id.tv_apagar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // group_concat over the remaining rows gives only "Maria".
        assertEquals("Maria", sql("select group_concat(descricao) from assinatura"));
        // After deletion the tabs return, and the list shrinks to one row.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tab_layout).getVisibility());
        esperar(() -> lista.getChildCount() == 1);
    }
}

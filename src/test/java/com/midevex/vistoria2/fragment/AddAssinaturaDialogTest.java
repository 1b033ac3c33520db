/*
 * Drives the signature dialog under Robolectric, on an activity built by
 * AssinaturaFragmentTest.comAssinaturas. The new-signature test walks through the media permission
 * request, the launch of AssinarActivity and the required type. Saving stores the row and renames
 * the drawing left in assinaturas/tmp after the row's id_mobile. The edit test renames an existing
 * signature and checks that the id_mobile values stay the same.
 */
package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.activity.VistoriaActivityTest.*;
import static com.midevex.vistoria2.fragment.AssinaturaFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.File;

/** Adding a signature with its drawing, and editing one. */
@RunWith(RobolectricTestRunner.class)
public class AddAssinaturaDialogTest {

    /**
     * Idles so the dialog fragment gets shown, then waits until the type spinner has loaded its
     * three entries.
     */
    private static AlertDialog dialogo(VistoriaActivity a) {
        idle();
        AlertDialog d = (AlertDialog) ((AddAssinaturaDialog) a.getSupportFragmentManager().findFragmentByTag("ADD_ASSINATURA_FRAGMENT")).getDialog();
        esperar(() -> ((Spinner) d.findViewById(R.id.s_tipo)).getCount() == 3);
        return d;
    }

    /**
     * Feeds one result back for the last recorded permission request, so it fits requests for a
     * single permission; the request is returned so the caller can check which permission was
     * asked.
     */
    private static ShadowActivity.PermissionsRequest responder(VistoriaActivity a, int resultado) {
        ShadowActivity.PermissionsRequest pedido = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{resultado});
        idle();
        return pedido;
    }

    @Test
    public void novaAssinaturaComDesenhoGuardaLinhaEImagem() throws Exception {
        VistoriaActivity a = comAssinaturas(true);
        aba(a, "Assinatura", R.id.fab_add).performClick();
        AlertDialog d = dialogo(a);

        // asks for the media permission; once granted, the signing screen opens
        d.findViewById(R.id.btn_assinar).performClick();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, responder(a, PackageManager.PERMISSION_GRANTED).requestedPermissions[0]);
        Intent aberta;
        do aberta = shadowOf(a).getNextStartedActivity(); while (aberta.getComponent() == null); // skips the permission requests
        assertEquals(AssinarActivity.class.getName(), aberta.getComponent().getClassName());

        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The spinner is still at its first entry, which counts as no type.
        assertEquals("O campo tipo assinatura é obrigatório", ShadowToast.getTextOfLatestToast());
        ((Spinner) d.findViewById(R.id.s_tipo)).setSelection(1);
        ((EditText) d.findViewById(R.id.et_nome)).setText("Ana");
        File tmp = new File(a.getExternalFilesDir("Vistoria"), "assinaturas/tmp");
        tmp.getParentFile().mkdirs();
        assertTrue(tmp.createNewFile()); // what AssinarActivity leaves
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(d.isShowing());
        assertEquals("Locador", sql("select tipo_assinatura from assinatura where descricao = 'Ana'"));
        String idMobile = sql("select id_mobile from assinatura where descricao = 'Ana'");
        assertFalse(tmp.exists());
        // Saving moved the temporary drawing to <id_mobile>.jpg in the same folder.
        assertTrue(new File(tmp.getParentFile(), idMobile + ".jpg").exists());
    }

    @Test
    public void tocarNaLinhaEditaAAssinatura() {
        VistoriaActivity a = comAssinaturas(true);
        clicarLinha(lista(a), 1);
        AlertDialog d = dialogo(a);
        EditText nome = d.findViewById(R.id.et_nome);
        assertEquals("Maria", nome.getText().toString());
        // Row 1 is Maria's signature, whose type sits at spinner position 2.
        assertEquals(2, ((Spinner) d.findViewById(R.id.s_tipo)).getSelectedItemPosition());

        nome.setText("Maria Silva");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Both rows keep their id_mobile, so renaming updates the row in place.
        assertEquals("JOAO0001,MARIA001", sql("select group_concat(id_mobile) from assinatura where descricao in ('João', 'Maria Silva')"));
    }
}

/*
 * Shows a dialog that creates or edits a signature record for an inspection, with a signer name, a
 * signature type and an optional signature image. The type spinner is filled by a loader that runs
 * raw SQL. When the first load finishes, the spinner is preselected from the arguments, and a
 * "tipoSelected" flag in the arguments stops that selection by id from running again. The image is
 * captured outside the dialog. The dialog deletes the shared "tmp" file before launching
 * AssinarActivity, and onResume displays whatever tmp file exists on return. On save, the record
 * is written through the ContentResolver, then the tmp file is renamed to a file named after the
 * record's id_mobile.
 */
package com.midevex.vistoria2.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.AssinarActivity;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.util.MidevexUtil;
import com.midevex.vistoria2.util.PreferencesUtil;

import java.io.File;

public class AddAssinaturaDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Id under which the signature-type cursor is registered with the LoaderManager; every loader
     * callback checks it.
     */
    private static final int TIPO_LOADER = 1;

    AppCompatEditText etNome;
    AppCompatSpinner tipoAssinaturaSpinner;
    Button btnAssinar;
    SimpleCursorAdapter tipoAdapter;
    ImageView ivAssinatura;

    /**
     * idVistoria is unboxed by putLong, so it must be non-null. Null optional values are left out
     * of the bundle, so later reads fall back to 0 for the longs and null for the strings. A
     * missing idAssinatura therefore means "insert".
     */
    public static AddAssinaturaDialog newInstance(Long idVistoria,
                                                  Long idAssinatura,
                                                  String idMobile,
                                                  String nome,
                                                  String tipoAssinatura,
                                                  Long idTipoAssinatura) {
        AddAssinaturaDialog f = new AddAssinaturaDialog();

        Bundle args = new Bundle();
        args.putLong("idVistoria", idVistoria);

        if (nome != null) args.putString("descricao", nome);
        if (idMobile != null) args.putString("idMobile", idMobile);
        if (idTipoAssinatura != null) args.putLong("idTipoAssinatura", idTipoAssinatura);
        if (tipoAssinatura != null) args.putString("tipoAssinatura", tipoAssinatura);
        if (idAssinatura != null) args.putLong("idAssinatura", idAssinatura);
        f.setArguments(args);

        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // The adapter starts with no cursor. onLoadFinished supplies one, and the spinner shows
        // each row's "descricao" column, with the row _id as the item id.
        tipoAdapter = new SimpleCursorAdapter(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                null,
                new String[]{"descricao"},
                new int[]{android.R.id.text1},
                0
        );


        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_add_assinatura, null);
        // The positive button gets a null listener here so that onStart can install its own click
        // handler; that handler dismisses the dialog only after validation passes.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("Assinatura | Cadastro")
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();

        etNome = view.findViewById(R.id.et_nome);
        tipoAssinaturaSpinner = view.findViewById(R.id.s_tipo);

        btnAssinar = view.findViewById(R.id.btn_assinar);
        ivAssinatura = view.findViewById(R.id.iv_assinatura);

        // These steps run only on first creation; after a configuration change the typed name, the
        // flag and an in-progress tmp signature are kept.
        if (savedInstanceState == null) {
            // Marks that the stored type has not been preselected yet; onLoadFinished sets it to
            // true after the first load.
            getArguments().putBoolean("tipoSelected", false);
            etNome.setText(getArguments().getString("descricao"));

            // limpa o tmp se já existe
            File tmpFile = getTmpFile();
            if (possuiPermissao() && tmpFile.exists()) {
                tmpFile.delete();
            }
        }
        tipoAssinaturaSpinner.setAdapter(tipoAdapter);

        btnAssinar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                solicitarPermissao();
            }
        });

        ivAssinatura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                solicitarPermissao();
            }
        });


        // Starts or reconnects to the type loader; the results arrive in onLoadFinished.
        getLoaderManager().initLoader(TIPO_LOADER, null, this);

        return alertDialog;
    }

    /**
     * Opens the signature screen if the permission for this SDK level is already granted.
     * Otherwise it asks for WRITE_EXTERNAL_STORAGE below API 33 (request code 2) or
     * READ_MEDIA_IMAGES from API 33 (request code 1).
     */
    private void solicitarPermissao() {
        if (possuiPermissao()) {
            abrirAssinar();
        } else {
            if (Build.VERSION.SDK_INT < 33 && ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            } else if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {

                // Asked through the fragment, so the result reaches onRequestPermissionsResult below.
                requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                        1);
            }
        }
    }

    /**
     * Checks the same SDK-dependent permission that solicitarPermissao requests. Several file
     * operations in this class are gated on it.
     */
    private boolean possuiPermissao() {
        if (Build.VERSION.SDK_INT < 33) {
            return ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    ==
                    PackageManager.PERMISSION_GRANTED;
        }

        return ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_MEDIA_IMAGES)
                ==
                PackageManager.PERMISSION_GRANTED;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, the READ_MEDIA_IMAGES request made through this fragment, is
        // handled here. Granting it opens the signature screen straight away.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                abrirAssinar();
            } else {

                Toast.makeText(getActivity(), "Para assinar é necessário aceitar a permissão solicitada", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Deleting the tmp file first means that, when onResume runs again, any tmp file found came
     * from this signing session and not an earlier one.
     */
    private void abrirAssinar() {
        // tira o tmp se já existe
        File tmpFile = getTmpFile();

        if (tmpFile.exists()) {
            tmpFile.delete();
        }

        Intent abrirIntent = new Intent(getContext(), AssinarActivity.class);
        startActivity(abrirIntent);
    }

    /**
     * For example, idMobile "ab12cd34" gives <base>/assinaturas/ab12cd34.jpg.
     */
    private File getImageFile(String idMobile) {
        return new File(getBasePath() + File.separator + "assinaturas" + File.separator + idMobile + ".jpg");
    }

    /**
     * Single shared scratch file with no extension; it holds an unsaved signature until
     * salvarAssinatura renames it.
     */
    private File getTmpFile() {
        return new File(getBasePath() + File.separator + "assinaturas" + File.separator + "tmp");
    }

    /**
     * Below Android R (API 30) the path is the public DCIM/Vistoria folder. From R onward it is
     * the app-specific external files directory "Vistoria".
     */
    public String getBasePath() {
        String basePath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM) + File.separator + "Vistoria";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            basePath = getContext().getExternalFilesDir("Vistoria").getPath();

        }
        return basePath;
    }


    /**
     * Chooses what the image area shows each time the dialog resumes, including on return from the
     * signature screen. An unsaved tmp signature wins. Next comes the stored image for an existing
     * record, which is checked only when idMobile is set and the permission is held. Otherwise the
     * "sign" button is shown instead of the image.
     */
    @Override
    public void onResume() {
        super.onResume();
        String idMobile = getArguments().getString("idMobile");

        File file = getImageFile(idMobile);

        File tmpFile = getTmpFile();

        if (tmpFile.exists()) {
            ivAssinatura.setImageBitmap(BitmapFactory.decodeFile(tmpFile.getPath()));

            btnAssinar.setVisibility(View.GONE);
            ivAssinatura.setVisibility(View.VISIBLE);
        } else {
            if (possuiPermissao() && idMobile != null && file.exists()) {
                ivAssinatura.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));

                btnAssinar.setVisibility(View.GONE);
                ivAssinatura.setVisibility(View.VISIBLE);
            } else {
                btnAssinar.setVisibility(View.VISIBLE);
                ivAssinatura.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dialog buttons exist only once the dialog has been created and shown, so the OK listener is
     * replaced here. Setting it on the button itself keeps the dialog open when validation fails.
     */
    @Override
    public void onStart() {
        super.onStart();
        final AlertDialog alertDialog = (AlertDialog) getDialog();
        alertDialog.setCanceledOnTouchOutside(false);
        Button ok = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salvarAssinatura();
            }
        });
    }

    /**
     * Checks run in order: a type must be chosen, where id 0 is the "Selecione..." placeholder
     * row; the name must not be blank; and the chosen id must resolve to a type description. The
     * description text is stored in "tipo_assinatura", not the type id.
     */
    private void salvarAssinatura() {
        if (tipoAssinaturaSpinner.getSelectedItemId() == 0) {
            Toast.makeText(getActivity(), "O campo tipo assinatura é obrigatório", Toast.LENGTH_LONG).show();
        } else if (etNome.getText() != null && etNome.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "O campo nome é obrigatório", Toast.LENGTH_LONG).show();
        } else if (getTipoAssinaturaString(tipoAssinaturaSpinner.getSelectedItemId()) == null) {
            Toast.makeText(getActivity(), "O campo tipo assinatura é obrigatório", Toast.LENGTH_LONG).show();
        } else {
            ContentValues contentValues = new ContentValues();

            contentValues.put("descricao", etNome.getText().toString());

            String tipoAssinaturaString = getTipoAssinaturaString(tipoAssinaturaSpinner.getSelectedItemId());
            if (tipoAssinaturaString != null) {
                contentValues.put("tipo_assinatura", tipoAssinaturaString);
            }

            Long idAssinatura = getArguments().getLong("idAssinatura");

            String idMobile = getArguments().getString("idMobile");

            // A positive idAssinatura updates that row. Otherwise a new row is inserted with a
            // fresh 8-character id_mobile token, which also names the image file.
            if (idAssinatura > 0) {
                String selection = "_id = " + idAssinatura;

                getActivity()
                        .getContentResolver()
                        .update(VistoriaContract.AssinaturaEntry.CONTENT_URI,
                                contentValues,
                                selection,
                                null);
            } else {

                idMobile = MidevexUtil.gerarToken(8);
                contentValues.put("id_vistoria", getArguments().getLong("idVistoria"));
                contentValues.put("id_mobile", idMobile);

                getActivity()
                        .getContentResolver()
                        .insert(VistoriaContract.AssinaturaEntry.CONTENT_URI,
                                contentValues);
            }

            // The image is moved only after the database write, using the idMobile of the updated
            // or newly inserted row. An older image with the same name is deleted first so the
            // renamed tmp file takes its place.
            File tmpFile = getTmpFile();

            if (possuiPermissao() && tmpFile.exists()) {
                File imageFile = getImageFile(idMobile);

                if (imageFile.exists()) {
                    imageFile.delete();
                }

                tmpFile.renameTo(imageFile);
            }

            getDialog().dismiss();
        }
    }

    /**
     * The SQL is passed as the selection to the CONTENT_URI_NATIVE provider. A placeholder row
     * with _id 0 and ordem 1 is unioned with the company's active types at ordem 2, so the
     * placeholder always sorts first and the types follow alphabetically.
     */
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {

        if (id != TIPO_LOADER)
            return null;

        String query = "select 0 as _id, 'Selecione...' as descricao, 1 as ordem " +
                "union select _id, descricao, 2 from tipo_assinatura " +
                "where (id_empresa = " + PreferencesUtil.getIdEmpresa(getActivity().getApplicationContext()) + " and ativo = 1)";

        // Keeps the record's current type in the list even if it is inactive or belongs to another
        // company. For example, idTipoAssinatura 7 appends " or _id = 7" to the where clause.
        if (getArguments().getLong("idTipoAssinatura") > 0) {
            query += " or _id = " + getArguments().getLong("idTipoAssinatura");
        }

        query += " order by ordem, descricao";

        return new CursorLoader(getActivity(), VistoriaContract.CONTENT_URI_NATIVE,
                null, query, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == TIPO_LOADER) {
            tipoAdapter.swapCursor(data);

            // On the first load the stored type is matched by id. After tipoSelected is set, later
            // loads fall through to matching by the stored description string, if there is one.
            selectTipoAssinatura(getArguments().getLong("idTipoAssinatura"),
                    getArguments().getString("tipoAssinatura"));
            getArguments().putBoolean("tipoSelected", true);
        }
    }

    /**
     * Loops over the spinner's current rows, so it must run after the cursor has been swapped in.
     * The first match wins; if nothing matches, the selection is left unchanged.
     */
    private void selectTipoAssinatura(Long idTipoAssinatura, String tipoAssinatura) {

        if (idTipoAssinatura > 0 && !getArguments().getBoolean("tipoSelected")) {
            long itemId;

            for (int i = 0; i < tipoAssinaturaSpinner.getCount(); i++) {
                itemId = tipoAssinaturaSpinner.getItemIdAtPosition(i);

                if (itemId == idTipoAssinatura) {

                    tipoAssinaturaSpinner.setSelection(i);
                    break;
                }
            }
        } else if (tipoAssinatura != null) {

            for (int i = 0; i < tipoAssinaturaSpinner.getCount(); i++) {
                String tipoAssinaturaString = getTipoAssinaturaString(tipoAssinaturaSpinner.getItemIdAtPosition(i));

                if (tipoAssinaturaString != null && tipoAssinaturaString.equals(tipoAssinatura)) {
                    tipoAssinaturaSpinner.setSelection(i);
                    break;
                }
            }
        }

    }

    /**
     * Looks up one signature type by _id in the TipoAssinaturaEntry table and returns its
     * "descricao" from the first row. It returns null when the cursor is null or empty, and it
     * always closes the cursor.
     */
    private String getTipoAssinaturaString(Long id) {

        String tipoString = null;

        Cursor cursor = getActivity()
                .getContentResolver()
                .query(VistoriaContract.TipoAssinaturaEntry.CONTENT_URI,
                        null,
                        "_id = " + id,
                        null,
                        null);

        if (cursor != null && cursor.moveToNext()) {
            tipoString = cursor.getString(cursor.getColumnIndex("descricao"));
        }

        if (cursor != null) {
            cursor.close();
        }

        return tipoString;
    }

    /**
     * Drops the adapter's reference to the cursor the loader is about to close.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (loader.getId() == TIPO_LOADER) {
            tipoAdapter.swapCursor(null);
        }
    }
}

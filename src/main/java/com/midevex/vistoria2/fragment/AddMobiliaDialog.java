/*
 * Shows a dialog with quantity and description fields that either updates an existing mobilia row
 * or inserts a new one for an ambiente. newInstance stores the ids and initial values in the
 * arguments, and onCreateDialog prefills the fields from them. onStart replaces the OK button's
 * handler so that failed validation in salvarMobilia keeps the dialog open. An idMobilia above
 * zero means update by _id. Otherwise the row is inserted with the next ordem from
 * getMaxOrdemMobilia.
 */
package com.midevex.vistoria2.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.util.MidevexUtil;

public class AddMobiliaDialog extends DialogFragment {

    AppCompatEditText etQtd;
    AppCompatEditText etDescricao;

    /**
     * Only idAmbienteVistoria is required and must not be null, since it is unboxed. Null optional
     * values are left out of the arguments, and reading them later yields 0 or null.
     */
    public static AddMobiliaDialog newInstance(Long idAmbienteVistoria, Long idMobilia, Long qtd, String descricao) {
        AddMobiliaDialog fragment = new AddMobiliaDialog();
        Bundle args = new Bundle();
        args.putLong("idAmbienteVistoria", idAmbienteVistoria);
        if (qtd != null) args.putLong("qtd", qtd);
        if (descricao != null) args.putString("descricao", descricao);
        if (idMobilia != null) args.putLong("idMobilia", idMobilia);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        View mView = getActivity().getLayoutInflater().inflate(R.layout.fragment_add_acessorio_mobilia, null);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Mobilia | Cadastro")
                .setView(mView)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}
                }).create();

        etQtd = mView.findViewById(R.id.et_quantidade);
        etDescricao = mView.findViewById(R.id.et_descricao);

        // Fields are prefilled only on first creation, so text that was restored after a
        // configuration change is not overwritten.
        if (savedInstanceState == null) {
            // getLong returns 0 for a missing key, so a null or zero quantity leaves the field
            // empty instead of showing 0.
            if (getArguments().getLong("qtd") > 0)
                etQtd.setText(String.valueOf(getArguments().getLong("qtd")));
            etDescricao.setText(getArguments().getString("descricao"));
        }

        return dialog;

    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        dialog.setCanceledOnTouchOutside(false);
        Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salvarMobilia();
            }
        });

    }

    private Integer getMaxOrdemMobilia(long idAmbiente) {

        Integer maxOrdem = null;
        String whereMax = "id_ambiente_vistoria = " +  idAmbiente + " and ordem" +
                " = (select max(ordem) from mobilia where id_ambiente_vistoria = " + idAmbiente +")";
        // Same maximum-order lookup as for items, but on the mobilia table. It returns null when
        // the ambiente has no mobilia or the top row's ordem is null.
        Cursor mobiliaCursor = getActivity().getContentResolver().query(VistoriaContract.MobiliaEntry.CONTENT_URI, null, whereMax, null,
                "ordem DESC");
        if (mobiliaCursor.moveToNext() && !mobiliaCursor.isNull(mobiliaCursor.getColumnIndex("ordem"))) {
            maxOrdem = mobiliaCursor.getInt(mobiliaCursor.getColumnIndex("ordem"));
        }
        mobiliaCursor.close();

        return maxOrdem;

    }

    private void salvarMobilia() {

        // Both fields must hold more than whitespace. On failure a toast is shown and the method
        // returns before dismiss, so the user can correct the input.
        if (etQtd.getText() != null  && etQtd.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "O campo quantidade é obrigatório", Toast.LENGTH_LONG).show();
            return;
        } else if (etDescricao.getText() != null && etDescricao.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "O campo derscrição é obrigatório", Toast.LENGTH_LONG).show();
            return;
        }

        ContentValues values = new ContentValues();
        // The quantity is stored as the raw text typed in the field, without parsing it.
        values.put("quantidade", etQtd.getText().toString());
        values.put("descricao", etDescricao.getText().toString());

        // getLong yields 0 when newInstance received no idMobilia, so zero selects the insert
        // branch.
        Long idMobilia = getArguments().getLong("idMobilia");
        if (idMobilia > 0) {
            String where = "_id = " +  idMobilia;
            getActivity().getContentResolver().update(VistoriaContract.MobiliaEntry.CONTENT_URI, values, where, null);
        } else {
            // Only new rows get the ambiente link, a checklist flag, a token from
            // MidevexUtil.gerarToken(10) and an ordem. An update changes just quantity and
            // description.
            values.put("id_ambiente_vistoria", getArguments().getLong("idAmbienteVistoria"));
            values.put("cod_comparativo", MidevexUtil.gerarToken(10));
            values.put("situacao_checklist", true);

            Integer maxOrdem = getMaxOrdemMobilia(getArguments().getLong("idAmbienteVistoria"));
            if (maxOrdem != null)
                values.put("ordem", (maxOrdem + 1));

            getActivity().getContentResolver().insert(VistoriaContract.MobiliaEntry.CONTENT_URI, values);
        }


        getDialog().dismiss();

    }

}

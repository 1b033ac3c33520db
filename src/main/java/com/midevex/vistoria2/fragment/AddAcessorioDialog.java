/*
 * Shows a dialog that creates or edits one acessorio row of an ambiente through the content
 * provider. newInstance packs the ids and current values into arguments, and onCreateDialog builds
 * and prefills the form. onStart takes over the OK button so that salvarAcessorio can validate
 * before the dialog closes. Saving updates the row when an acessorio id was given; otherwise it
 * inserts a new row placed after the highest ordem of that ambiente.
 */
package com.midevex.vistoria2.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.util.MidevexUtil;

public class AddAcessorioDialog extends DialogFragment {

    AppCompatEditText etDescricao;
    AppCompatEditText etQtd;

    /**
     * Null arguments are left out of the bundle, so later getLong calls read 0 for them. An absent
     * idAcessorio therefore means insert mode.
     */
    public static AddAcessorioDialog newInstance(Long idAmbienteVistoria, Long idAcessorio, Long qtd, String descricao){
        AddAcessorioDialog f = new AddAcessorioDialog();
        Bundle args = new Bundle();
        args.putLong("idAmbienteVistoria", idAmbienteVistoria);
        if (qtd!=null){
            args.putLong("qtd", qtd);
        }
        if (descricao!=null){
            args.putString("descricao", descricao);
        }
        if (idAcessorio!=null){
            args.putLong("idAcessorio", idAcessorio);
        }
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.fragment_add_acessorio_mobilia, null);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Acessório | Cadastro")
                .setView(layout)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // nothing to do; the dialog closes on its own
                    }
                })
                .create();


        etQtd = layout.findViewById(R.id.et_quantidade);
        etDescricao = layout.findViewById(R.id.et_descricao);
        // Fields are prefilled only on first creation, because after recreation they restore what
        // the user typed. A qtd of 0, or a missing one, leaves the field empty.
        if (savedInstanceState == null) {
            if (this.getArguments().getLong("qtd") > 0){
                etQtd.setText(String.valueOf(this.getArguments().getLong("qtd")));
            }
            etDescricao.setText(this.getArguments().getString("descricao"));
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog d = (AlertDialog) getDialog();
        d.setCanceledOnTouchOutside(false);
        // After super.onStart has shown the dialog, its buttons exist and can be fetched here.
        Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salvarAcessorio();
            }
        });
    }

    /**
     * Returns the largest ordem among this ambiente's acessorios, or null when it has none or that
     * value is null. The subquery finds the max, and only the first matching row is read.
     */
    private Integer getMaxOrdemAcessorio(long idAmbienteVistoria){
        String selection = "id_ambiente_vistoria = " + idAmbienteVistoria +
                " and ordem = (select max(ordem) from acessorio where id_ambiente_vistoria = " + idAmbienteVistoria + ")";

        Cursor cursor = getActivity().getContentResolver().query(VistoriaContract.AcessorioEntry.CONTENT_URI, null, selection, null, "ordem DESC");

        Integer nextOrdem = null;
        if (cursor.moveToNext() && !cursor.isNull(cursor.getColumnIndex("ordem"))){
            nextOrdem = cursor.getInt(cursor.getColumnIndex("ordem"));
        }
        cursor.close();

        return nextOrdem;
    }

    private void salvarAcessorio() {

        // Quantity is checked before description, so only the first blank field is reported.
        // Whitespace-only text counts as blank, and the dialog stays open without saving.
        if (etQtd.getText() != null && etQtd.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "O campo quantidade é obrigatório", Toast.LENGTH_LONG).show();
        } else if (etDescricao.getText() != null && etDescricao.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "O campo derscrição é obrigatório", Toast.LENGTH_LONG).show();
        } else {
            ContentValues entity = new ContentValues();

            entity.put("quantidade", etQtd.getText().toString());
            entity.put("descricao", etDescricao.getText().toString());

            Long idAcessorio = this.getArguments().getLong("idAcessorio");
            // Edit mode changes only quantity and description; ambiente, token, checklist flag and
            // ordem stay as they were.
            if (idAcessorio > 0){
                String selectionArgs = "_id = " + idAcessorio;
                getActivity().getContentResolver().update(VistoriaContract.AcessorioEntry.CONTENT_URI, entity, selectionArgs, null);
            } else {
                entity.put("id_ambiente_vistoria", this.getArguments().getLong("idAmbienteVistoria"));
                entity.put("cod_comparativo", MidevexUtil.gerarToken(10));
                entity.put("situacao_checklist", true);

                // For example, if the ambiente's acessorios reach ordem 3, the new one gets 4.
                // With no acessorios, ordem is left out of the insert.
                Integer nextOrdem = getMaxOrdemAcessorio(this.getArguments().getLong("idAmbienteVistoria"));
                if (nextOrdem != null){
                    entity.put("ordem", nextOrdem+1);
                }

                getActivity().getContentResolver().insert(VistoriaContract.AcessorioEntry.CONTENT_URI, entity);
            }

            this.getDialog().dismiss();
        }
    }
}

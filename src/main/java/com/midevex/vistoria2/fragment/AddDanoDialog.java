/*
 * Shows a dialog that creates or edits a damage ("divergência") entry for one room of an
 * inspection. The description field autocompletes from "dano" suggestions, and picking a
 * suggestion fills in its value. The value field is formatted as money while typing, and the
 * responsible party is chosen from the TipoResponsavel enum. Saving updates the row when the
 * arguments carry a positive idDano, and inserts a new row for the room otherwise.
 */
package com.midevex.vistoria2.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.adapter.AutocompleteCursorAdapter;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.entity.Dano;
import com.midevex.vistoria2.entity.TipoResponsavel;
import com.midevex.vistoria2.util.MoneyTextWatcher;

public class AddDanoDialog extends DialogFragment {

    AutocompleteCursorAdapter danoAdapter;
    AppCompatAutoCompleteTextView etDescricao;
    AppCompatEditText etValor;
    AppCompatEditText etObservacao;
    AppCompatSpinner sResponsavel;

    /**
     * Code of the damage being edited, copied from the arguments. It is written only when a new
     * row is inserted.
     */
    private String codigoDano;

    /**
     * dano must be non-null and idAmbienteVistoria is unboxed, so both are required. Null fields
     * of dano are left out of the bundle, and a missing idDano reads back as 0, which selects
     * insert on save.
     */
    public static AddDanoDialog newInstance(Long idAmbienteVistoria, String idVistoriaMobile, String idAmbienteVistoriaMovile, Dano dano) {
        AddDanoDialog f = new AddDanoDialog();

        Bundle args = new Bundle();
        args.putString("idVistoriaMobile", idVistoriaMobile);
        args.putString("idAmbienteVistoriaMobile", idAmbienteVistoriaMovile);
        args.putLong("idAmbienteVistoria", idAmbienteVistoria);

        if (dano.getValor() != null) args.putLong("valor", dano.getValorInt());
        if (dano.getDescricao() != null) args.putString("descricao", dano.getDescricao());
        if (dano.getResponsavel() != null) args.putString("responsavel", dano.getResponsavel());
        if (dano.getObservacao() != null) args.putString("observacao", dano.getObservacao());
        if (dano.getId() != null) args.putLong("idDano", dano.getId());
        if (dano.getCodigo() != null) args.putString("codigoDano", dano.getCodigo());
        f.setArguments(args);

        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_add_dano, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("Divergência | Cadastro")
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();

        // The adapter starts with no cursor; AutocompleteCursorAdapter is given the "dano"
        // argument and supplies the suggestion rows.
        danoAdapter = new AutocompleteCursorAdapter(getActivity(),
                null,
                "dano",
                0);

        codigoDano = getArguments().getString("codigoDano");

        etDescricao = view.findViewById(R.id.et_descricao);
        sResponsavel = view.findViewById(R.id.s_responsavel);
        // The spinner lists TipoResponsavel.values(), so spinner positions follow the enum's
        // declaration order.
        sResponsavel.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, TipoResponsavel.values()));
        etObservacao = view.findViewById(R.id.et_obs);
        etValor = view.findViewById(R.id.et_valor);
        etValor.addTextChangedListener(new MoneyTextWatcher(etValor));

        if (savedInstanceState == null) {
            String responsavel = getArguments().getString("responsavel");

            // A missing or zero value leaves the field empty. The stored number is set as text and
            // then passes through the MoneyTextWatcher attached above.
            if (getArguments().getLong("valor") > 0) {
                etValor.setText(String.valueOf(getArguments().getLong("valor")));
            }

            etDescricao.setText(getArguments().getString("descricao"));
            // Maps the stored name to a spinner position: null or "NULL" gives 0, "INQUILINO"
            // gives 1, and any other value gives 2.
            sResponsavel.setSelection(responsavel == null || responsavel.equals("NULL") ? 0 : (responsavel.equals("INQUILINO") ? 1 : 2));
            etObservacao.setText(getArguments().getString("observacao"));
        }

        etDescricao.setAdapter(danoAdapter);

        etDescricao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The item is the suggestion cursor positioned on the clicked row; its "valor"
                // column prefills the value, and focus moves there so the user can adjust it.
                Cursor cursor = (Cursor) danoAdapter.getItem(position);

                etValor.setText(String.valueOf(cursor.getLong(cursor.getColumnIndex("valor"))));

                etValor.requestFocus();
            }
        });

        return alertDialog;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * The OK listener is replaced here, after the buttons exist, so the dialog stays open when the
     * description is blank.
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
                salvarDano();
            }
        });
    }

    private void salvarDano() {

        if (etDescricao.getText() != null && etDescricao.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "O campo descrição é obrigatório", Toast.LENGTH_LONG).show();
        } else {
            ContentValues contentValues = new ContentValues();

            // Only digits are kept, so "1.234,56" is stored as "123456". An empty field leaves
            // "valor" out of the ContentValues, so an update does not change the stored value.
            if (etValor.getText() != null && !etValor.getText().toString().trim().isEmpty()) {
                contentValues.put("valor", etValor.getText().toString().replaceAll("\\D", ""));
            }

            contentValues.put("descricao", etDescricao.getText().toString());
            // The responsible party is stored as the enum constant's name.
            contentValues.put("responsavel", ((TipoResponsavel) sResponsavel.getSelectedItem()).name());
            contentValues.put("observacao", etObservacao.getText().toString());

            Long idDano = getArguments().getLong("idDano");

            // A positive idDano updates that row. Otherwise a new row is linked to the room
            // through id_ambiente_vistoria and gets the code passed in at creation.
            if (idDano > 0) {
                String selection = "_id = " + idDano;

                getActivity()
                        .getContentResolver()
                        .update(VistoriaContract.DanoAmbienteEntry.CONTENT_URI,
                                contentValues,
                                selection,
                                null);
            } else {

                contentValues.put("id_ambiente_vistoria", getArguments().getLong("idAmbienteVistoria"));
                contentValues.put("codigo", codigoDano);

                getActivity()
                        .getContentResolver()
                        .insert(VistoriaContract.DanoAmbienteEntry.CONTENT_URI,
                                contentValues);
            }
            getDialog().dismiss();
        }
    }
}

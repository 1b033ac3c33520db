/*
 * A dialog that collects an e-mail, a responsible party and a content type, and inserts them as
 * one row for the agendamento id passed through newInstance. onCreateDialog builds the view and
 * fills both spinners. onStart then wires the OK button, and salvarEmail validates the input and
 * writes it. The three view fields are set in onCreateDialog and read later in salvarEmail, so
 * salvarEmail relies on onCreateDialog having run first.
 */
package com.midevex.vistoria2.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.entity.ConteudoTermo;
import com.midevex.vistoria2.entity.TipoResponsavel;

/*
 * Cadastro de um e-mail que recebe o termo da vistoria do agendamento.
 */
public class AddEmailDialog extends DialogFragment {

    /**
     * View references bound in onCreateDialog; they stay null until it runs.
     */
    AppCompatEditText etEmail;
    AppCompatSpinner sResponsavel;
    AppCompatSpinner sConteudo;

    public static AddEmailDialog newInstance(int idAgendamento) {
        AddEmailDialog f = new AddEmailDialog();

        Bundle args = new Bundle();
        // Stored as an int and read back with getInt under the same key in salvarEmail, so both
        // sides must keep that type and key.
        args.putInt("idAgendamento", idAgendamento);
        f.setArguments(args);

        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Inflated with no parent because the dialog supplies the window, so the root's layout
        // params are not applied.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_add_email, null);
        // The positive button gets no listener here; onStart takes over its clicks so the dialog
        // closes only when salvarEmail saves.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("E-mail | Cadastro")
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();

        etEmail = view.findViewById(R.id.et_email);
        // Both spinners show the enum values in declaration order, NULL first as the default.
        sResponsavel = view.findViewById(R.id.s_responsavel);
        // The spinner shows each constant's toString, while getSelectedItem still returns the enum
        // constant that salvarEmail casts back.
        sResponsavel.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, TipoResponsavel.values()));
        sConteudo = view.findViewById(R.id.s_conteudo);
        sConteudo.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, ConteudoTermo.values()));

        return alertDialog;
    }

    /**
     * The OK listener is set here, after the buttons exist, so an invalid e-mail keeps the dialog
     * open.
     */
    @Override
    public void onStart() {
        super.onStart();
        final AlertDialog alertDialog = (AlertDialog) getDialog();
        // Touching outside no longer closes the dialog, so typed input is not lost that way.
        alertDialog.setCanceledOnTouchOutside(false);
        // By onStart the dialog has been shown, so getButton returns the real button here.
        Button ok = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salvarEmail();
            }
        });
    }

    /**
     * Inserts the row; EmailFragment's loader refreshes through the provider's notifyChange. The
     * enum names are stored, "NULL" included.
     */
    private void salvarEmail() {

        // getText may be null; it then becomes an empty string, which the pattern below rejects.
        String email = etEmail.getText() == null ? "" : etEmail.getText().toString().trim();

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            // On failure nothing is saved and the dialog stays open for correction.
            Toast.makeText(getActivity(), "Informe um e-mail válido", Toast.LENGTH_LONG).show();
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("email", email);
            contentValues.put("id_agendamento", getArguments().getInt("idAgendamento"));
            contentValues.put("responsavel", ((TipoResponsavel) sResponsavel.getSelectedItem()).name());
            contentValues.put("conteudo", ((ConteudoTermo) sConteudo.getSelectedItem()).name());

            getActivity()
                    .getContentResolver()
                    .insert(VistoriaContract.EmailEntry.CONTENT_URI, contentValues);

            // Dismissed only after the insert call has returned.
            getDialog().dismiss();
        }
    }
}

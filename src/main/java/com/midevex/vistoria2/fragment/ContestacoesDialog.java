/*
 * Builds a read-only dialog that lists the contested entries of one room of an inspection,
 * filtered by entry type. newInstance stores the room id, type and appointment id in the
 * arguments. onCreateDialog inflates the layout, fills it through loadData and picks a title from
 * the type. loadData reads the room's comparison code, asks getIdComparacao which inspection of
 * the appointment to search, and adds one text view per matching contestation. All provider
 * queries run synchronously on the calling thread.
 */
package com.midevex.vistoria2.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract;

public class ContestacoesDialog extends DialogFragment {
    private LinearLayout llAmbientesContestados;
    /**
     * Type codes passed as "tipo": 1 for items, 2 for accessories, 3 for furniture; they choose
     * the title and the non-null id column filter.
     */
    private final int ITEM = 1;
    private final int ACESSORIO = 2;
    private final int MOBILIA = 3;
    public ContestacoesDialog() {
        // Required empty public constructor
    }

    /**
     * All three arguments must be non-null, because putLong and putInt unbox them and a null would
     * throw NullPointerException.
     */
    public static ContestacoesDialog newInstance(Long idAmbienteVistoria, Integer tipo, Long idAgendamento) {
        ContestacoesDialog myDialogFragment = new ContestacoesDialog();

        Bundle bundleArguments = new Bundle();
        bundleArguments.putLong("idAmbienteVistoria", idAmbienteVistoria);
        bundleArguments.putInt("tipo", tipo);
        bundleArguments.putLong("idAgendamento", idAgendamento);
        myDialogFragment.setArguments(bundleArguments);

        return myDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle arguments = getArguments();
        int tipo = arguments.getInt("tipo");

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_contestacoes, null);

        llAmbientesContestados = view.findViewById(R.id.ll_ambientes_contestados);

        // loadData must run after llAmbientesContestados is found, because it clears and fills
        // that container.
        loadData(tipo);

        // Any type other than 2 or 3 keeps the items title.
        String titulo = "Itens contestados";
        if (tipo == MOBILIA)
            titulo = "Mobílias contestadas";
        else if (tipo == ACESSORIO)
            titulo = "Acessórios contestados";

        // return the AlertDialog
        return new AlertDialog.Builder(getActivity())
                .setTitle(titulo)
                .setView(view)
                .setPositiveButton("Fechar", (dialog, id) -> {

                })
                .create();
    }

    /**
     * The container is cleared first, so calling this again redraws the list instead of appending
     * to it.
     */
    public void loadData(int tipo){
        long id = getArguments().getLong("idAmbienteVistoria");

        llAmbientesContestados.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        String where = "ambiente_vistoria._id = " + id;

        Cursor cursor = getActivity().getContentResolver().query(VistoriaContract.AmbienteVistoriaEntry.CONTENT_URI, null, where, null, null);


        // If the room row is not found nothing is listed; this cursor is closed at the end either
        // way.
        if (cursor != null && cursor.moveToNext()){

            // The room's comparison code links its contestations; it is quoted as text in the
            // selection, while the inspection id is appended as a number.
            String codComparativo = cursor.getString(cursor.getColumnIndex("cod_comparativo"));
            String selection = "codigoComparacaoAmbienteVistoria='" + codComparativo + "' and "
                    + "id_vistoria=" + getIdComparacao();

            // Each type keeps only rows whose matching id column is set; a type outside 1 to 3
            // adds no filter and lists every contestation of the room.
            if (tipo == ITEM){
                selection += " and id_item_ambiente IS NOT NULL";
            }

            if (tipo == ACESSORIO){
                selection += " and id_acessorio IS NOT NULL";
            }

            if (tipo == MOBILIA){
                selection += " and id_mobilia IS NOT NULL";
            }

            String orderBy =
                    "nome_ambiente_vistoria IS NULL DESC, " + //Primeiro os que não têm nome_ambiente_vistoria
                            "nome_ambiente_vistoria DESC, " +
                            "case when nome = 'Outro' then 0 else 1 end, " + //Coloca "Outro" antes dos demais
                            "id_item_ambiente IS NOT NULL DESC, " + //Depois são trazidos os itens, depois os acessórios e por fim as mobílias
                            "id_item_ambiente ASC, " +
                            "id_acessorio IS NOT NULL DESC, " +
                            "id_acessorio ASC, " +
                            "id_mobilia IS NOT NULL DESC, " +
                            "id_mobilia ASC";

            Cursor cursorContestados = getActivity().getContentResolver().query(VistoriaContract.ContestacaoEntry.CONTENT_URI, null, selection, null, orderBy);

            if (cursorContestados != null){
                Resources r = getActivity().getResources();
                // Each contestation becomes one entry that starts with "- " and its name, followed
                // by the description and the refusal comment only when they are non-empty.
                while (cursorContestados.moveToNext()) {
                    String nomeItem = cursorContestados.getString(cursorContestados.getColumnIndex("nome"));
                    if (nomeItem == null)
                        nomeItem = "Outro";

                    String text = "- " + nomeItem;

                    String descricaoContestacao = cursorContestados.getString(cursorContestados.getColumnIndex("descricao"));
                    String comentario = cursorContestados.getString(cursorContestados.getColumnIndex("comentario"));

                    if (descricaoContestacao != null && !descricaoContestacao.isEmpty()){
                        text += "\nDescrição da contestaçao: \n" + descricaoContestacao;
                    }

                    if (comentario != null && !comentario.isEmpty()){
                        text += "\nComentário da recusa: \n" + comentario;
                    }

                    TextView tv = (TextView) inflater.inflate(R.layout.text_view_label, llAmbientesContestados, false);
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
                    // Sets a 9dp left margin converted to pixels for the current screen; at
                    // density 2.0 that is 18 pixels.
                    marginParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9f, r.getDisplayMetrics());
                    tv.setText(text);
                    llAmbientesContestados.addView(tv);
                }

                cursorContestados.close();
            }
        }
        if (cursor != null)
            cursor.close();
    }

    /**
     * Splits the appointment's inspections by the comparacao column: null or 0 marks the base
     * inspection, any other value the comparison one, and the last row of each kind wins. The
     * comparison id is returned only when both kinds exist, otherwise the base id. For rows (10,
     * comparacao 0) and (11, comparacao 1) it returns 11; for row 10 alone it returns 10; for row
     * 11 alone it returns null.
     */
    private Long getIdComparacao(){
        Cursor cursorVistoria = getActivity().getContentResolver().query(
                VistoriaContract.VistoriaEntry.CONTENT_URI,
                null,
                "id_agendamento = " + getArguments().getLong("idAgendamento"),
                null,
                null);

        Long idComparacao = null;
        Long id = null;

        while(cursorVistoria.moveToNext()){
            int cComparacao = cursorVistoria.getColumnIndex("comparacao");

            if (cursorVistoria.isNull(cComparacao) || cursorVistoria.getInt(cComparacao) == 0)
                id = cursorVistoria.getLong(cursorVistoria.getColumnIndex("_id"));
            else
                idComparacao = cursorVistoria.getLong(cursorVistoria.getColumnIndex("_id"));
        }

        cursorVistoria.close();

        return id == null || idComparacao == null ? id : idComparacao;
    }
}

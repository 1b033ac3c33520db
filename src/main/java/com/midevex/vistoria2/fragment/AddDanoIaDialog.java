/*
 * Specialises AddItemIaDialog through three hooks: the title, the endpoint and salvarResposta.
 * salvarResposta turns the server's JSON list into one provider insert per damage. The room id
 * travels in the fragment arguments set by newInstance and is read back for every row, so the
 * dialog must be created through newInstance.
 */
package com.midevex.vistoria2.fragment;

import android.content.ContentValues;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.entity.DanoAmbiente;
import com.midevex.vistoria2.entity.TipoResponsavel;
import com.midevex.vistoria2.rest.RestClient;
import com.midevex.vistoria2.util.MidevexUtil;

import java.math.BigDecimal;
import java.util.List;

/**
 * Damage by voice: AddItemIaDialog's recording and upload, sent to RestClient.EXTRAIR_DANO_AUDIO;
 * each damage returned is inserted into the room.
 */
public class AddDanoIaDialog extends AddItemIaDialog {

    public static AddDanoIaDialog newInstance(long idAmbienteVistoria) {
        AddDanoIaDialog fragment = new AddDanoIaDialog();
        Bundle args = new Bundle();
        args.putLong("idAmbienteVistoria", idAmbienteVistoria);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTitulo() {
        return "Cadastre divergência com IA (Beta)";
    }

    @Override
    protected String getEndpoint() {
        return RestClient.EXTRAIR_DANO_AUDIO;
    }

    /**
     * valor comes in reais and is stored in cents, as SincronizarService does; the 6-character
     * codigo is what DanoAdapter gives rows without one.
     */
    @Override
    protected void salvarResposta(String json) {

        // The TypeToken keeps the List element type for Gson. An empty JSON array inserts nothing
        // and only closes the dialog.
        List<DanoAmbiente> danos = new Gson().fromJson(json, new TypeToken<List<DanoAmbiente>>() {}.getType());

        for (DanoAmbiente dano : danos) {

            ContentValues values = new ContentValues();
            values.put("id_ambiente_vistoria", getArguments().getLong("idAmbienteVistoria"));
            values.put("descricao", dano.getDescricao());
            values.put("observacao", dano.getObservacao());
            if (dano.getValor() != null) {
                // intValue drops any fraction of a cent, e.g. 12.345 reais gives 1234.
                values.put("valor", dano.getValor().multiply(new BigDecimal(100)).intValue());
            }
            // A missing responsavel is stored as the enum name "NULL", the same default the
            // spinners start on.
            values.put("responsavel", dano.getResponsavel() != null ? dano.getResponsavel() : TipoResponsavel.NULL.name());
            values.put("codigo", MidevexUtil.gerarToken(6));

            // Each damage is inserted separately, not as one batch, and the dialog is dismissed
            // only after the loop has ended.
            getActivity().getContentResolver().insert(VistoriaContract.DanoAmbienteEntry.CONTENT_URI, values);
        }

        getDialog().dismiss();
    }
}

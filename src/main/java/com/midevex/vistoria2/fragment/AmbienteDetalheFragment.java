/*
 * Shows one ambiente of a vistoria as four labelled sections: items, acessórios, mobília and
 * danos. Each section comes from its own CursorLoader filtered by id_ambiente_vistoria and is
 * drawn as label rows in its own LinearLayout; a section and its header are hidden when it has no
 * rows. The ids come from the fragment arguments read in onCreateView, and onActivityCreated
 * starts the loaders after that, so every selection already holds them. The button opens
 * AmbienteActivity with the same ids. The options menu edits, replicates or deletes the ambiente,
 * and deletion clears files, child rows, the ambiente row and gallery rows in turn.
 */
package com.midevex.vistoria2.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.AmbienteActivity;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.entity.Acessorio;
import com.midevex.vistoria2.entity.ItemAmbiente;
import com.midevex.vistoria2.entity.Mobilia;
import com.midevex.vistoria2.entity.TipoResponsavel;
import com.midevex.vistoria2.listener.DragTouchListener;
import com.midevex.vistoria2.util.MidevexUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Acts as the LoaderCallbacks for all four loaders, and onLoadFinished tells them apart by the
 * loader id.
 */
public class AmbienteDetalheFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Only forwarded to AmbienteActivity, never used in a query here.
     */
    private Long idAgendamento;
    private TextView tvNomeAmbiente;
    private TextView tvItem;
    private TextView tvAcessorio;
    private TextView tvMobilia;
    private TextView tvDano;
    private LinearLayout llItem;
    private LinearLayout llAcessorio;
    private LinearLayout llMobilia;
    private LinearLayout llDano;
    private FloatingActionButton fabAddEntrar;
    /**
     * The numeric row id used in every loader selection and every delete except the gallery one.
     * With a non-null bundle that lacks the key, getLong yields 0.
     */
    private Long idAmbienteVistoria;
    /**
     * The text id that names the ambiente's media folder and filters gallery rows.
     */
    private String idAmbienteMobile;
    /**
     * The text id of the parent folder under the base path, also used to filter gallery rows.
     */
    private String idVistoriaMobile;
    /**
     * The four ids must stay distinct, since onCreateLoader and onLoadFinished both switch on
     * them.
     */
    private static final int ITEM_LOADER = 1;
    private static final int ACESSORIO_LOADER = 2;
    private static final int MOBILIA_LOADER = 3;
    private static final int DANO_LOADER = 4;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_ambiente_detalhe, container, false);
        // Without this, onCreateOptionsMenu is never called and the edit, delete and replicate
        // actions do not appear.
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        // When there are no arguments, all four ids stay null.
        if (args != null) {
            idAmbienteVistoria = args.getLong("ID_AMBIENTE");
            idAgendamento =  args.getLong("ID_AGENDAMENTO");
            idAmbienteMobile = args.getString("ID_AMBIENTE_MOBILE");
            idVistoriaMobile = args.getString("ID_VISTORIA_MOBILE");
        }

        tvNomeAmbiente = rootView.findViewById(R.id.tv_nome_ambiente);
        fabAddEntrar = rootView.findViewById(R.id.fab_entrar);
        tvItem = rootView.findViewById(R.id.tv_item_label);
        tvAcessorio = rootView.findViewById(R.id.tv_acessorio_label);
        tvMobilia = rootView.findViewById(R.id.tv_mobilia_label);
        tvDano = rootView.findViewById(R.id.tv_dano_label);
        llItem = rootView.findViewById(R.id.ll_item);
        llAcessorio = rootView.findViewById(R.id.ll_acessorio);
        llMobilia = rootView.findViewById(R.id.ll_mobilia);
        llDano = rootView.findViewById(R.id.ll_dano);

        // The button has both a drag touch listener and a click listener, so a tap still reaches
        // onClick.
        fabAddEntrar.setOnTouchListener(new DragTouchListener(fabAddEntrar.getX(), fabAddEntrar.getY()));
        fabAddEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hands the same ids, plus the display name built from the arguments, to
                // AmbienteActivity under different key names than the ones this fragment reads.
                Intent intent = new Intent(getActivity(), AmbienteActivity.class);

                intent.putExtra("idAmbienteVistoria", idAmbienteVistoria);
                intent.putExtra("idAgendamento", idAgendamento);
                intent.putExtra("idAmbienteVistoriaMobile", idAmbienteMobile);
                intent.putExtra("idVistoriaMobile", idVistoriaMobile);
                intent.putExtra("ambiente", getNomeAmbiente());
                startActivity(intent);
                // getActivity() is used without a check because a click can only arrive while the
                // fragment is attached.
                getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

            }
        });

        // Only tablet layouts fill and show the name label here; otherwise it keeps the visibility
        // set in the layout.
        if (getResources().getBoolean(R.bool.isTablet)) {
            tvNomeAmbiente.setVisibility(View.VISIBLE);
            tvNomeAmbiente.setText(getNomeAmbiente());
        }

        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, @Nullable Bundle bundle) {

        // Shared by the danos, acessórios and mobília loaders. For example, idAmbienteVistoria 42
        // gives "id_ambiente_vistoria = 42".
        String selection = "id_ambiente_vistoria = " + idAmbienteVistoria;

        switch (loaderId) {

            // Danos are listed by _id only, while acessórios and mobília sort by ordem first.
            case DANO_LOADER:
                return new CursorLoader(
                        getActivity(),
                        VistoriaContract.DanoAmbienteEntry.CONTENT_URI,
                        null,
                        selection,
                        null,
                        "_id"
                );


            // Rows with the same ordem fall back to _id, so their order stays stable between
            // reloads.
            case ACESSORIO_LOADER:
                return new CursorLoader(
                        getActivity(),
                        VistoriaContract.AcessorioEntry.CONTENT_URI,
                        null,
                        selection,
                        null,
                        "ordem, _id"
                );

            case MOBILIA_LOADER:
                return new CursorLoader(
                        getActivity(),
                        VistoriaContract.MobiliaEntry.CONTENT_URI,
                        null,
                        selection,
                        null,
                        "ordem, _id"
                );

            case ITEM_LOADER:
                // only top-level items; sub-items are loaded per parent in onLoadFinished
                selection = "id_ambiente_vistoria = " + idAmbienteVistoria +
                        " AND (is_subitem = 0 OR is_subitem is null) ";

                // Each row sorts by ordem, or by its parent id when ordem is null, or by its own
                // _id when both are null, with _id breaking ties. For example, rows (ordem 3),
                // (ordem null, pai 2) and (both null, _id 9) get keys 3, 2 and 9 and come out as
                // the second, first and third.
                String orderBy = "COALESCE(COALESCE(item_ambiente.ordem,item_ambiente.id_item_pai), item_ambiente._id), " +
                        "item_ambiente._id";

                return new CursorLoader(
                        getActivity(),
                        VistoriaContract.ItemAmbienteEntry.buildItemAmbienteCompletoUri(),
                        null,
                        selection,
                        null,
                        orderBy
                );

            // Only the four ids started in onActivityCreated ever reach this switch.
            default:
                return null;
        }

    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // The inflater is taken from the activity on each delivery, so this needs the fragment to
        // be attached.
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            // Each loader delivers on its own and in any order, and each case only touches its own
            // header and container.
            switch (loader.getId()) {

                case DANO_LOADER: {

                    // When the cursor is null or has no rows, both the header and the container
                    // are hidden, and break leaves the switch without building rows.
                    if (cursor == null || cursor.getCount() == 0) {
                        llDano.setVisibility(View.GONE);
                        tvDano.setVisibility(View.GONE);
                        break;
                    }

                    tvDano.setVisibility(View.VISIBLE);
                    llDano.setVisibility(View.VISIBLE);
                    // onLoadFinished runs again whenever the loader delivers new data, so old rows
                    // are cleared first to avoid showing them twice.
                    llDano.removeAllViews();
                    // The count is at least one here, so moving to the first row and then using
                    // do-while handles every row, including the first.
                    cursor.moveToFirst();
                    do {

                        // Inflating with the parent gives the row its layout params. It is
                        // attached by the addView call at the end of the loop.
                        RelativeLayout view = (RelativeLayout)
                                inflater
                                        .inflate(R.layout.dano_view_labels,
                                                llDano,
                                                false);

                        ((TextView) view.findViewById(R.id.tv_dano_desc))
                                .setText(
                                        "- " +
                                                cursor.getString(
                                                        cursor.getColumnIndex("descricao")
                                                )
                                );

                        // A null valor shows a dash placeholder instead of an amount.
                        if(!cursor.isNull(cursor.getColumnIndex("valor"))){

                            // valor is stored in cents
                            BigDecimal valorFormatado = BigDecimal.valueOf(cursor.getInt(cursor.getColumnIndex("valor"))/100.0);
                            // Always prints two decimals and groups thousands, using the default
                            // locale's separators. For example, valor 123456 becomes 1234.56,
                            // shown as "R$ 1.234,56" in a Brazilian Portuguese locale or "R$
                            // 1,234.56" in an English one.
                            DecimalFormat moneyFormat = new DecimalFormat("###,##0.00");

                            ((TextView) view.findViewById(R.id.tv_dano_valor))
                                    .setText(
                                            "R$ " +
                                                    moneyFormat.format(valorFormatado));

                        }else{
                            ((TextView) view.findViewById(R.id.tv_dano_valor))
                                    .setText(
                                            "---------");
                        }

                        if(!cursor.isNull(cursor.getColumnIndex("responsavel"))){

                            // valueOf needs the stored text to match a TipoResponsavel constant
                            // name exactly.
                            TipoResponsavel tipoResponsavel = TipoResponsavel.valueOf(cursor.getString(cursor.getColumnIndex("responsavel")));

                            // The NULL constant is treated like a SQL null: the responsável line
                            // is hidden instead of printed.
                            if(!tipoResponsavel.equals(TipoResponsavel.NULL)) {
                                ((TextView) view.findViewById(R.id.tv_dano_responsavel))
                                        .setText(
                                                "Responsável: " +
                                                        tipoResponsavel);
                            }else {
                                // Hidden views keep the row compact. Each row is freshly inflated,
                                // so no visibility carries over between rows.
                                view.findViewById(R.id.tv_dano_responsavel).setVisibility(View.GONE);
                            }
                        }else {
                            view.findViewById(R.id.tv_dano_responsavel).setVisibility(View.GONE);
                        }

                        // A null observação hides its line instead of printing "obs: null".
                        if(!cursor.isNull(cursor.getColumnIndex("observacao"))){

                            ((TextView) view.findViewById(R.id.tv_dano_obs))
                                    .setText(
                                            "obs: " +
                                                    cursor.getString(
                                                            cursor.getColumnIndex("observacao")
                                                    )
                                    );
                        }else{
                            view.findViewById(R.id.tv_dano_obs).setVisibility(View.GONE);
                        }

                        // The row is only added after all its fields are filled.
                        llDano.addView(view);

                    } while (cursor.moveToNext());

                    break;
                }

                case MOBILIA_LOADER: {

                    // Same empty handling as the danos section, applied to the mobília views.
                    if (cursor == null || cursor.getCount() == 0) {
                        llMobilia.setVisibility(View.GONE);
                        tvMobilia.setVisibility(View.GONE);
                        break;
                    }

                    tvMobilia.setVisibility(View.VISIBLE);
                    llMobilia.setVisibility(View.VISIBLE);
                    llMobilia.removeAllViews();
                    cursor.moveToFirst();

                    do {

                        TextView view = (TextView)
                                inflater
                                        .inflate(R.layout.text_view_label,
                                                llMobilia,
                                                false);


                        // A Mobilia object is built only to produce the display text from
                        // quantidade and descricao.
                        Mobilia mobilia = new Mobilia();
                        mobilia.setQuantidade(cursor.getInt(cursor.getColumnIndex("quantidade")));
                        mobilia.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
                        view.setText("- "+mobilia.getTexto());
                        llMobilia.addView(view);

                    } while (cursor.moveToNext());

                    break;
                }


                case ACESSORIO_LOADER: {
                    // Same empty handling, applied to the acessório views.
                    if (cursor == null || cursor.getCount() == 0) {
                        llAcessorio.setVisibility(View.GONE);
                        tvAcessorio.setVisibility(View.GONE);
                        break;
                    }

                    tvAcessorio.setVisibility(View.VISIBLE);
                    llAcessorio.setVisibility(View.VISIBLE);
                    llAcessorio.removeAllViews();
                    cursor.moveToFirst();

                    do {

                        TextView view = (TextView)
                                inflater
                                        .inflate(R.layout.text_view_label,
                                                llAcessorio,
                                                false);

                        // An Acessorio object is built only to produce the display text from
                        // quantidade and descricao.
                        Acessorio acessorio = new Acessorio();
                        acessorio.setQuantidade(cursor.getInt(cursor.getColumnIndex("quantidade")));
                        acessorio.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));

                        view.setText("- "+acessorio.getTexto());
                        llAcessorio.addView(view);

                    } while (cursor.moveToNext());

                    break;
                }

                case ITEM_LOADER: {

                    // The loader returns only top-level items, so an ambiente with no parent items
                    // hides this whole section.
                    if (cursor == null || cursor.getCount() == 0) {
                        tvItem.setVisibility(View.GONE);
                        llItem.setVisibility(View.GONE);
                        break;
                    }

                    tvItem.setVisibility(View.VISIBLE);
                    llItem.setVisibility(View.VISIBLE);
                    llItem.removeAllViews();
                    cursor.moveToFirst();

                    do {

                        // Reads the fields of the current row of the loader cursor.
                        ItemAmbiente itemAmbiente = new ItemAmbiente(cursor);
                        // The list starts empty so the loop below can add to it even when no
                        // children exist.
                        itemAmbiente.setItensAmbientesFilhos(new ArrayList<ItemAmbiente>());

                        // This query runs inside onLoadFinished, once for every top-level row,
                        // against the same URI with a filter on the parent's id.
                        String selectionItensFilhos =
                                "id_item_pai = " + itemAmbiente.getId();

                        Cursor cursorFilhos = getActivity().getContentResolver()
                                .query(VistoriaContract.ItemAmbienteEntry.buildItemAmbienteCompletoUri(), null,
                                        selectionItensFilhos, null, "item_ambiente._id");

                        // A new cursor starts before the first row, so moveToNext alone visits
                        // every child in _id order.
                        while (cursorFilhos.moveToNext()){
                            itemAmbiente.getItensAmbientesFilhos().add(new ItemAmbiente(cursorFilhos));
                        }
                        // The loader does not manage this cursor, so it is closed here right after
                        // its rows are copied.
                        cursorFilhos.close();
                        TextView view = (TextView)
                                inflater
                                        .inflate(R.layout.text_view_label,
                                                llItem,
                                                false);

                        // The children list is filled before this call, so getTextoCompleto can
                        // use both the parent and its children.
                        view.setText("- "+ itemAmbiente.getTextoCompleto());
                        llItem.addView(view);

                    } while (cursor.moveToNext());

                    break;
                }
            }
    }

    /**
     * Nothing to release, because no loader cursor is kept: its rows are copied into TextViews at
     * delivery.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    /**
     * The loaders start here, after onCreateView has set the ids that onCreateLoader puts into its
     * selections. On recreation, initLoader reuses existing loaders and delivers their last data
     * again.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        LoaderManager.getInstance(this).initLoader(ITEM_LOADER, null, this);
        LoaderManager.getInstance(this).initLoader(ACESSORIO_LOADER, null, this);
        LoaderManager.getInstance(this).initLoader(MOBILIA_LOADER, null, this);
        LoaderManager.getInstance(this).initLoader(DANO_LOADER, null, this);
        super.onActivityCreated(savedInstanceState);
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The fragment's own menu file is added to whatever menu the host has already built.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_ambiente_detalhe, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Returning true consumes the handled actions, and false lets other handlers see anything
        // else.
        switch (item.getItemId()) {

            case R.id.action_editar:
                editarAmbiente();
                return true;

            case R.id.action_excluir:
                confirmDeleteAmbiente();
                return true;

            case R.id.action_replicar:
                replicarAmbiente();
                return true;
            default:
                return false;
        }
    }



    /**
     * Opens the same dialog and tag as replicarAmbiente, but passes this ambiente's ids and texts
     * in the middle four positions and leaves the first and last null.
     */
    private void editarAmbiente() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        AddAmbienteDialog addAmbienteDialog = AddAmbienteDialog.newInstance(null,
                idAmbienteVistoria, idAmbienteMobile, getAmbiente(), getComplemento(), null);
        addAmbienteDialog.show(fm, "ADD_AMBIENTE_FRAGMENT");
    }



    /**
     * Passes only idAmbienteVistoria, in the last position; every other argument is null.
     */
    private void replicarAmbiente() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        AddAmbienteDialog addAmbienteDialog = AddAmbienteDialog.newInstance(null,
                null, null, null, null, idAmbienteVistoria);
        addAmbienteDialog.show(fm, "ADD_AMBIENTE_FRAGMENT");
    }

    /**
     * Deletion happens only through the positive button. The negative button does nothing, so the
     * dialog just closes.
     */
    private void confirmDeleteAmbiente() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.excluir))
                .setMessage(getResources().getString(R.string.excluir_ambiente)+" "+getNomeAmbiente())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        excluirAmbiente();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Deletes the media folder first, then the item, mobília, acessório and dano rows, then the
     * ambiente row, and finally the gallery rows. The confirmation toast and closing the screen
     * come last.
     */
    private void excluirAmbiente() {



        // For example, idVistoriaMobile "v1" and idAmbienteMobile "a1" give "<base>/v1/a1".
        String ambientePath = getBasePath()+File.separator+
                idVistoriaMobile +File.separator+
                idAmbienteMobile;

        File ambienteFolder = new File(ambientePath);

        MidevexUtil.deleteFileRecursive(ambienteFolder);

        // The same filter is reused for all four child tables.
        String selection = "id_ambiente_vistoria = "+idAmbienteVistoria;
        getActivity().getContentResolver().delete(
                VistoriaContract.ItemAmbienteEntry.CONTENT_URI,
                selection,
                null
        );

        getActivity().getContentResolver().delete(
                VistoriaContract.MobiliaEntry.CONTENT_URI,
                selection,
                null
        );

        getActivity().getContentResolver().delete(
                VistoriaContract.AcessorioEntry.CONTENT_URI,
                selection,
                null
        );

        getActivity().getContentResolver().delete(
                VistoriaContract.DanoAmbienteEntry.CONTENT_URI,
                selection,
                null
        );

        // The ambiente row is matched by its own _id, unlike the child tables, which point to it
        // through id_ambiente_vistoria.
        selection = "_id = "+idAmbienteVistoria;
        getActivity().getContentResolver().delete(
                VistoriaContract.AmbienteVistoriaEntry.CONTENT_URI,
                selection,
                null
        );

        deleteMediaDatabase(idVistoriaMobile,idAmbienteMobile);



        Toast.makeText(getActivity(),
                getResources().getString(R.string.ambiente_excluido_sucesso),
                Toast.LENGTH_LONG).show();

        // On phones this screen shows only the detail, so the activity is closed with a fade. On
        // tablets the activity stays open.
        if(!getResources().getBoolean(R.bool.isTablet)) {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

    }

    /**
     * Gallery rows are matched by the text ids, quoted as strings, rather than by the numeric row
     * id.
     */
    private void deleteMediaDatabase(String idVistoriaMobile, String idAmbienteMobile) {

        // For example, "v1" and "a1" give "id_vistoria = 'v1' and id_ambiente_vistoria = 'a1'".
        String selection = "id_vistoria = '"+idVistoriaMobile+"' and "+
                "id_ambiente_vistoria = '"+idAmbienteMobile+"'";

        getActivity().getContentResolver()
                .delete(VistoriaContract.FotoGaleriaEntry.CONTENT_URI,
                        selection,
                        null);
    }

    /**
     * Joins the name and complemento with a space. For example, "Sala" and "2" give "Sala 2", and
     * a null complemento gives just "Sala".
     */
    private String getNomeAmbiente(){
        String ambiente = getAmbiente();
        String complemento = getComplemento();
        return ambiente+(complemento == null?"":" "+complemento);
    }


    /**
     * Reads the argument on every call instead of caching it, so edits to the arguments bundle
     * would show up.
     */
    private String getAmbiente() {
        return getArguments().getString("AMBIENTE");
    }


    private String getComplemento() {
        return getArguments().getString("COMPLEMENTO");
    }

    /**
     * Before Android R, the base is the public DCIM folder plus "Vistoria". From R on, it is the
     * app's own external files directory named "Vistoria".
     */
    public String getBasePath() {
        String path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM) +
                File.separator+ "Vistoria";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            path = getContext().getExternalFilesDir("Vistoria").getPath();
        }
        return path;
    }

}

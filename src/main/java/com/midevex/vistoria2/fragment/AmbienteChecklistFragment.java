/*
 * Shows one room of an inspection as a checklist of items, accessories, furniture and damages, and
 * writes each answer back through the content provider. Four loaders, started in
 * onActivityCreated, all query rows tied to idAmbiente; onLoadFinished rebuilds the matching
 * section from scratch whenever a cursor arrives. The add*Lista methods build the rows and keep
 * per-section totals and answered counts in shared fields. A done or undone tap raises the
 * answered count when its row was not answered yet, and calls checkAmbiente, which marks the room
 * row complete once every section is fully answered. The options menu opens the photo gallery,
 * replicates, edits or deletes the room, and deleting also removes the room's photo folder.
 */
package com.midevex.vistoria2.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.AmbienteActivity;
import com.midevex.vistoria2.activity.GaleriaActivity;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.entity.Acessorio;
import com.midevex.vistoria2.entity.Dano;
import com.midevex.vistoria2.entity.ItemAmbiente;
import com.midevex.vistoria2.entity.Mobilia;
import com.midevex.vistoria2.entity.TipoResponsavel;
import com.midevex.vistoria2.listener.DragTouchListener;
import com.midevex.vistoria2.util.MidevexUtil;
import com.midevex.vistoria2.util.PreferencesUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class AmbienteChecklistFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Filled from the arguments in onCreateView; they stay null when there are no arguments, and
     * Bundle.getLong gives 0 for a missing key.
     */
    private Long idAmbiente;
    private Long idAgendamento;
    private TextView tvNomeAmbiente;
    private FloatingActionButton fabAddEntrar;
    private LinearLayout llItem;
    private LinearLayout llAcessorio;
    private LinearLayout llMobilia;
    private LinearLayout llDano;
    private TextView tvItem;
    private TextView tvAcessorio;
    private TextView tvMobilia;
    private TextView tvDano;
    private ImageView ivAddDano;

    /**
     * Loader ids; onCreateLoader and onLoadFinished switch on them to tell the four sections
     * apart.
     */
    private static final int ITEM_LOADER = 1;
    private static final int ACESSORIO_LOADER = 2;
    private static final int MOBILIA_LOADER = 3;
    private static final int DANO_LOADER = 4;

    /**
     * String ids that name the photo folder deleted in excluirAmbiente and are passed on to the
     * dialogs and activities.
     */
    private String idAmbienteVistoriaMobile;
    private String idVistoriaMobile;

    /**
     * Per-section totals and answered counts, reset in onLoadFinished and raised by the add*Lista
     * methods and their button listeners; checkAmbiente compares each total with its answered
     * count.
     */
    private int qtdItens;
    private int qtdAcessorio;
    private int qtdMobilia;
    private int qtdItensChecked;
    private int qtdAcessorioChecked;
    private int qtdMobiliaChecked;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ambiente_checklist, container, false);

        // Without this call onCreateOptionsMenu is never invoked, so the photo, replicate, edit
        // and delete actions would not appear.
        setHasOptionsMenu(true);

        final Bundle arguments = getArguments();
        if (arguments != null) {
            idAmbiente = arguments.getLong("ID_AMBIENTE");
            idAgendamento = arguments.getLong("ID_AGENDAMENTO");
            idAmbienteVistoriaMobile = arguments.getString("ID_AMBIENTE_MOBILE");
            idVistoriaMobile = arguments.getString("ID_VISTORIA_MOBILE");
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
        ivAddDano = rootView.findViewById(R.id.iv_add_dano);

        // The button can be dragged and clicked; the listener is given the button's X and Y at the
        // time the view is created.
        fabAddEntrar.setOnTouchListener(new DragTouchListener(fabAddEntrar.getX(), fabAddEntrar.getY()));
        fabAddEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the room screen with the same ids this fragment got, plus the display name
                // built by getNomeAmbiente.
                Intent intent = new Intent(getActivity(), AmbienteActivity.class);
                intent.putExtra("idAmbienteVistoria", idAmbiente);
                intent.putExtra("idAgendamento", idAgendamento);
                intent.putExtra("idAmbienteVistoriaMobile", idAmbienteVistoriaMobile);
                intent.putExtra("idVistoriaMobile", idVistoriaMobile);
                intent.putExtra("ambiente", getNomeAmbiente());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });

        ivAddDano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a damage is allowed only when the stored company status is exactly
                // "ATIVA" or "TESTE"; any other value shows the premium notice.
                String situacaoEmpresa = PreferencesUtil.getSituacaoEmpresa(getActivity().getApplicationContext());
                if (situacaoEmpresa.equals("ATIVA") || situacaoEmpresa.equals("TESTE")) {
                    final FragmentManager fm = getActivity().getSupportFragmentManager();
                    // A fresh Dano means the dialog creates a new damage rather than editing one.
                    AddDanoDialog addDanoDialog = AddDanoDialog.newInstance(idAmbiente, idVistoriaMobile, idAmbienteVistoriaMobile, new Dano());
                    addDanoDialog.show(fm, "ADD_DANO_FRAGMENT_CHECKLIST");
                } else {
                    showPremiumDialog();
                }
            }
        });

        // On phones the room name is not shown in this view; only the tablet layout shows it.
        if (getResources().getBoolean(R.bool.isTablet)) {
            tvNomeAmbiente.setVisibility(View.VISIBLE);
            tvNomeAmbiente.setText(getNomeAmbiente());
        }

        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // All four loaders share this filter, so every section lists only rows that belong to this
        // room.
        String selection = "id_ambiente_vistoria = " + idAmbiente;

        switch (id) {
            case ITEM_LOADER:
                // Only top-level items are loaded here; sub-items are fetched per parent in
                // onLoadFinished and drawn right under it.
                selection += " AND (is_subitem = 0 OR is_subitem is null) ";
                // The sort key is ordem when set, else id_item_pai, else the row's own _id, with
                // _id breaking ties. An item with no ordem and id_item_pai 7 therefore sorts next
                // to an item whose key is 7.
                return new CursorLoader(
                        getActivity(),
                        VistoriaContract.ItemAmbienteEntry.buildItemAmbienteCompletoUri(),
                        null,
                        selection,
                        null,
                        "COALESCE(COALESCE(item_ambiente.ordem,item_ambiente.id_item_pai), item_ambiente._id)"
                                + ", item_ambiente._id"
                );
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
            case DANO_LOADER:
                return new CursorLoader(
                        getActivity(),
                        VistoriaContract.DanoAmbienteEntry.CONTENT_URI,
                        null,
                        selection,
                        null,
                        "_id"
                );
            default:
                // Only the four ids above are ever passed to initLoader.
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each loaded section is rebuilt from an empty container, so a cursor that is delivered
        // again does not duplicate rows.
        switch (loader.getId()) {
            case ITEM_LOADER:

                // The counters are reset before the rows are rebuilt because addItemLista adds to
                // them for every row, parents and sub-items alike.
                qtdItens = 0;
                qtdItensChecked = 0;
                // An empty or missing cursor hides both the section label and its list, so nothing
                // is shown for a room with no items.
                if (data == null || data.getCount() == 0) {
                    tvItem.setVisibility(View.GONE);
                    llItem.setVisibility(View.GONE);
                } else {
                    tvItem.setVisibility(View.VISIBLE);
                    llItem.setVisibility(View.VISIBLE);
                    llItem.removeAllViews();
                    // moveToFirst is needed before the do-while, which reads the current row first
                    // and only then advances.
                    data.moveToFirst();
                    do {
                        ItemAmbiente itemAmbiente = new ItemAmbiente(data);
                        itemAmbiente.setItensAmbientesFilhos(new ArrayList<ItemAmbiente>());

                        addItemLista(itemAmbiente, false);

                        // The children of each parent are queried synchronously with the content
                        // resolver, ordered by _id, and added right after their parent so they
                        // appear indented below it.
                        String selection = "id_item_pai = " + itemAmbiente.getId();
                        Cursor cItemAmbienteFilho = getActivity().getContentResolver().query(
                                VistoriaContract.ItemAmbienteEntry.buildItemAmbienteCompletoUri()
                                , null
                                , selection
                                , null
                                , "item_ambiente._id");
                        while (cItemAmbienteFilho.moveToNext()) {
                            ItemAmbiente itemAmbienteFilho = new ItemAmbiente(cItemAmbienteFilho);

                            addItemLista(itemAmbienteFilho, true);
                        }
                        // The child cursor is not managed by a loader, so it has to be closed here
                        // after each parent.
                        cItemAmbienteFilho.close();
                    } while (data.moveToNext());

                }
                break;

            case ACESSORIO_LOADER:

                qtdAcessorio = 0;
                qtdAcessorioChecked = 0;
                if (data == null || data.getCount() == 0) {
                    llAcessorio.setVisibility(View.GONE);
                    tvAcessorio.setVisibility(View.GONE);

                } else {
                    tvAcessorio.setVisibility(View.VISIBLE);
                    llAcessorio.setVisibility(View.VISIBLE);
                    llAcessorio.removeAllViews();
                    data.moveToFirst();

                    do {
                        Acessorio acessorio = new Acessorio();
                        acessorio.setId(data.getLong(data.getColumnIndex("_id")));
                        acessorio.setQuantidade(data.getInt(data.getColumnIndex("quantidade")));
                        acessorio.setDescricao(data.getString(data.getColumnIndex("descricao")));
                        // A NULL situacao_checklist leaves the flag unset, which addAcessorioLista
                        // treats as not yet answered; any non-zero value means done.
                        if (!data.isNull(data.getColumnIndex("situacao_checklist"))) {
                            acessorio.setSituacaoChecklist(data.getInt(data.getColumnIndex("situacao_checklist")) == 0 ? false : true);
                        }
                        addAcessorioLista(acessorio);

                    } while (data.moveToNext());
                }
                break;

            case MOBILIA_LOADER:

                qtdMobilia = 0;
                qtdMobiliaChecked = 0;
                if (data == null || data.getCount() == 0) {
                    llMobilia.setVisibility(View.GONE);
                    tvMobilia.setVisibility(View.GONE);
                } else {
                    tvMobilia.setVisibility(View.VISIBLE);
                    llMobilia.setVisibility(View.VISIBLE);
                    llMobilia.removeAllViews();
                    data.moveToFirst();

                    do {
                        Mobilia mobilia = new Mobilia();
                        mobilia.setId(data.getLong(data.getColumnIndex("_id")));
                        mobilia.setQuantidade(data.getInt(data.getColumnIndex("quantidade")));
                        mobilia.setDescricao(data.getString(data.getColumnIndex("descricao")));
                        // Same rule as for accessories: NULL means unanswered, 0 means rejected,
                        // any other value means accepted.
                        if (!data.isNull(data.getColumnIndex("situacao_checklist"))) {
                            mobilia.setSituacaoChecklist(data.getInt(data.getColumnIndex("situacao_checklist")) == 0 ? false : true);
                        }
                        addMobiliaLista(mobilia);
                    } while (data.moveToNext());
                }
                break;

            case DANO_LOADER:
                // Old damage rows are cleared before the empty check, so deleting the last damage
                // also empties the list; this section has no label to hide.
                llDano.removeAllViews();

                if (data == null || data.getCount() == 0) {
                    return;
                }

                data.moveToFirst();

                do {
                    Dano dano = new Dano();
                    dano.setId(data.getLong(data.getColumnIndex("_id")));
                    // The value is stored as an integer in hundredths; addDanoLista divides by 100
                    // to show it as currency.
                    dano.setValorInt(data.getInt(data.getColumnIndex("valor")));
                    dano.setDescricao(data.getString(data.getColumnIndex("descricao")));
                    dano.setObservacao(data.getString(data.getColumnIndex("observacao")));
                    dano.setResponsavel(data.getString(data.getColumnIndex("responsavel")));
                    dano.setCodigo(data.getString(data.getColumnIndex("codigo")));

                    addDanoLista(dano);
                } while (data.moveToNext());
                break;
            default:
                break;
        }
    }


    private void showPremiumDialog() {
        // The only button has an empty handler; clicking it just dismisses the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle("Funcionalidade Premium")
                .setMessage(getResources().getString(R.string.indisponivel_gratuito))
                .setPositiveButton("Entendi", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Builds one checklist row for a top-level item or a sub-item and appends it to llItem,
     * counting it in qtdItens and, if already answered, in qtdItensChecked.
     */
    private void addItemLista(final ItemAmbiente itemAmbiente, boolean isSubItem) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated against llItem without attaching, so the row gets that parent's layout params
        // but is added only at the end of this method.
        LinearLayout layoutItem = (LinearLayout) layoutInflater.inflate(
                R.layout.row_simple_checklist
                , llItem
                , false
        );
        TextView tvDescricao = ((TextView) layoutItem.findViewById(R.id.tv_descricao));
        // The row text comes from the item's own gerarTexto, which is given the same item.
        tvDescricao.setText(itemAmbiente.gerarTexto(itemAmbiente));

        final ImageView ivUndone = layoutItem.findViewById(R.id.iv_undone);
        final ImageView ivDone = layoutItem.findViewById(R.id.iv_done);

        ivDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter is raised (only for a row not answered yet) and checkAmbiente runs
                // before this item's row is written; the room row is marked complete only when
                // every section's answered count has reached its total.
                if (itemAmbiente.getSituacaoChecklist() == null)
                    qtdItensChecked++;
                itemAmbiente.setSituacaoChecklist(true);
                checkAmbiente();

                ContentValues situacao = new ContentValues();
                // Accepting stores true for this item's row, matched by its _id.
                situacao.put("situacao_checklist", true);
                String selectionItem = "_id = " + itemAmbiente.getId();
                getActivity().getContentResolver().update(
                        VistoriaContract.ItemAmbienteEntry.CONTENT_URI
                        , situacao
                        , selectionItem
                        , null
                );
            }
        });

        ivUndone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemAmbiente.getSituacaoChecklist() == null)
                    qtdItensChecked++;
                itemAmbiente.setSituacaoChecklist(false);
                checkAmbiente();

                ContentValues situacao = new ContentValues();
                // Rejecting stores false and then opens abrirModal, which makes the user register
                // a damage or edit the item.
                situacao.put("situacao_checklist", false);
                String selectionItem = "_id = " + itemAmbiente.getId();
                getActivity().getContentResolver().update(
                        VistoriaContract.ItemAmbienteEntry.CONTENT_URI
                        , situacao
                        , selectionItem
                        , null
                );

                abrirModal(itemAmbiente);
            }
        });

        // A null situation means unanswered: the row counts toward the total, no button is
        // highlighted and the answered count is not raised.
        qtdItens++;
        if (itemAmbiente.getSituacaoChecklist() != null) {
            qtdItensChecked++;

            // Accepted rows highlight the done button in green; rejected rows highlight the undone
            // button in red.
            if (itemAmbiente.getSituacaoChecklist()) {
                ivDone.setBackgroundColor(getActivity().getResources().getColor(R.color.green));
            } else {
                ivUndone.setBackgroundColor(getActivity().getResources().getColor(R.color.red));
            }
        }
        if (isSubItem) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tvDescricao.getLayoutParams();
            // Sub-items get a 30dp left margin converted to pixels for the current screen, for
            // example 60 px at a density of 2.0, plus a tinted background.
            params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getActivity().getResources().getDisplayMetrics());

            layoutItem.setBackgroundColor(getActivity().getResources().getColor(R.color.light_blue_translucid));
        }
        llItem.addView(layoutItem);
    }

    /**
     * Builds one furniture row the same way addItemLista does, without sub-items or indentation,
     * counting it in qtdMobilia.
     */
    private void addMobiliaLista(final Mobilia mobilia) {

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout layoutMobilia = (LinearLayout) layoutInflater.inflate(
                R.layout.row_simple_checklist
                , llMobilia
                , false
        );
        ((TextView) layoutMobilia.findViewById(R.id.tv_descricao)).setText(mobilia.getTexto());

        final ImageView ivUndone = layoutMobilia.findViewById(R.id.iv_undone);
        final ImageView ivDone = layoutMobilia.findViewById(R.id.iv_done);

        ivDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting raises qtdMobiliaChecked if the row was not answered yet, checks room
                // completion, then stores true on this furniture row.
                if (mobilia.getSituacaoChecklist() == null)
                    qtdMobiliaChecked++;
                mobilia.setSituacaoChecklist(true);
                checkAmbiente();

                ContentValues situacao = new ContentValues();
                situacao.put("situacao_checklist", true);
                String selectionItem = "_id = " + mobilia.getId();
                getActivity().getContentResolver().update(
                        VistoriaContract.MobiliaEntry.CONTENT_URI
                        , situacao
                        , selectionItem
                        , null
                );
            }
        });

        ivUndone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mobilia.getSituacaoChecklist() == null)
                    qtdMobiliaChecked++;
                mobilia.setSituacaoChecklist(false);
                checkAmbiente();

                ContentValues situacao = new ContentValues();
                situacao.put("situacao_checklist", false);
                String selectionItem = "_id = " + mobilia.getId();
                getActivity().getContentResolver().update(
                        VistoriaContract.MobiliaEntry.CONTENT_URI
                        , situacao
                        , selectionItem
                        , null
                );

                // After a rejection the furniture dialog opens with this row's id, quantity and
                // description, so the entry can be corrected.
                final FragmentManager fm = getActivity().getSupportFragmentManager();
                AddMobiliaDialog addMobiliaDialog = AddMobiliaDialog.newInstance(idAmbiente, mobilia.getId(), mobilia.getQuantidade().longValue(), mobilia.getDescricao());
                addMobiliaDialog.show(fm, "ADD_MOBILIA_FRAGMENT_CHECKLIST");
            }
        });

        // Counted in the total on every build; counted as answered only when its situation is not
        // null.
        qtdMobilia++;
        if (mobilia.getSituacaoChecklist() != null) {
            qtdMobiliaChecked++;

            if (mobilia.getSituacaoChecklist()) {
                ivDone.setBackgroundColor(getActivity().getResources().getColor(R.color.green));
            } else {
                ivUndone.setBackgroundColor(getActivity().getResources().getColor(R.color.red));
            }
        }

        llMobilia.addView(layoutMobilia);
    }

    /**
     * Builds one accessory row exactly like addMobiliaLista, but against llAcessorio and the
     * accessory counters.
     */
    private void addAcessorioLista(final Acessorio acessorio) {

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout layoutItem = (LinearLayout) layoutInflater.inflate(
                R.layout.row_simple_checklist
                , llAcessorio
                , false
        );
        ((TextView) layoutItem.findViewById(R.id.tv_descricao)).setText(acessorio.getTexto());

        final ImageView ivUndone = layoutItem.findViewById(R.id.iv_undone);
        final ImageView ivDone = layoutItem.findViewById(R.id.iv_done);

        ivDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (acessorio.getSituacaoChecklist() == null)
                    qtdAcessorioChecked++;
                acessorio.setSituacaoChecklist(true);
                checkAmbiente();

                ContentValues situacao = new ContentValues();
                situacao.put("situacao_checklist", true);
                String selectionItem = "_id = " + acessorio.getId();
                getActivity().getContentResolver().update(
                        VistoriaContract.AcessorioEntry.CONTENT_URI
                        , situacao
                        , selectionItem
                        , null
                );
            }
        });

        // Rejecting stores false, then opens the accessory dialog already filled with this
        // accessory's id, quantity and description.
        ivUndone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (acessorio.getSituacaoChecklist() == null)
                    qtdAcessorioChecked++;
                acessorio.setSituacaoChecklist(false);
                checkAmbiente();

                ContentValues situacao = new ContentValues();
                situacao.put("situacao_checklist", false);
                String selectionItem = "_id = " + acessorio.getId();
                getActivity().getContentResolver().update(
                        VistoriaContract.AcessorioEntry.CONTENT_URI
                        , situacao
                        , selectionItem
                        , null
                );

                final FragmentManager fm = getActivity().getSupportFragmentManager();
                // The quantity is passed as a long because that is the type newInstance takes.
                AddAcessorioDialog addAcessorioDialog = AddAcessorioDialog.newInstance(idAmbiente, acessorio.getId(), acessorio.getQuantidade().longValue(), acessorio.getDescricao());
                addAcessorioDialog.show(fm, "ADD_ACESSORIO_FRAGMENT");
            }
        });

        // Each accessory adds one to the total; it counts as answered only if its situation was
        // loaded as non-null.
        qtdAcessorio++;
        if (acessorio.getSituacaoChecklist() != null) {
            qtdAcessorioChecked++;

            if (acessorio.getSituacaoChecklist()) {
                ivDone.setBackgroundColor(getActivity().getResources().getColor(R.color.green));
            } else {
                ivUndone.setBackgroundColor(getActivity().getResources().getColor(R.color.red));
            }
        }

        llAcessorio.addView(layoutItem);
    }

    /**
     * Builds one damage row with description, value, responsible party and note, and opens it for
     * editing on click.
     */
    private void addDanoLista(final Dano dano) {

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout layoutItem = (RelativeLayout) layoutInflater.inflate(
                R.layout.row_dano_checklist
                , llDano
                , false
        );

        ((TextView) layoutItem.findViewById(R.id.tv_dano_desc)).setText(dano.getDescricao());

        // A value of 0 or less shows dashes instead of a price.
        if (dano.getValorInt() > 0) {
            // Hundredths become currency: 123456 becomes 1234.56 and, with the pattern below,
            // prints as "R$ 1,234.56" using the default locale's grouping and decimal signs.
            BigDecimal valorDecimal = BigDecimal.valueOf((double) dano.getValorInt() / 100);
            DecimalFormat df = new DecimalFormat("###,##0.00");
            ((TextView) layoutItem.findViewById(R.id.tv_dano_valor)).setText("R$ " + df.format(valorDecimal));
        } else {
            ((TextView) layoutItem.findViewById(R.id.tv_dano_valor)).setText("---------");
        }

        // The stored text must match a TipoResponsavel constant name exactly, since Enum.valueOf
        // throws otherwise; a null responsible maps to the NULL constant.
        TipoResponsavel tipoResponsavel = dano.getResponsavel() != null ? TipoResponsavel.valueOf(dano.getResponsavel()) : TipoResponsavel.NULL;

        // For the NULL constant the responsible line is hidden rather than left blank.
        if (!tipoResponsavel.equals(TipoResponsavel.NULL)) {
            ((TextView) layoutItem.findViewById(R.id.tv_dano_responsavel)).setText("Responsável: " + tipoResponsavel);
        } else {
            layoutItem.findViewById(R.id.tv_dano_responsavel).setVisibility(View.GONE);
        }

        // A note that is null or empty hides the note line.
        if (dano.getObservacao() != null && !dano.getObservacao().isEmpty()) {
            ((TextView) layoutItem.findViewById(R.id.tv_dano_obs)).setText("obs: " + dano.getObservacao());
        } else {
            layoutItem.findViewById(R.id.tv_dano_obs).setVisibility(View.GONE);
        }

        layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FragmentManager fm = getActivity().getSupportFragmentManager();
                // The existing Dano is passed so the dialog edits this damage rather than creating
                // a new one.
                AddDanoDialog addDanoDialog = AddDanoDialog.newInstance(idAmbiente, idVistoriaMobile, idAmbienteVistoriaMobile, dano);
                addDanoDialog.show(fm, "ADD_DANO_FRAGMENT_CHECKLIST");
            }
        });

        llDano.addView(layoutItem);
    }

    /**
     * Marks this room's row complete once, in every section, the answered count equals the number
     * of rows; a section with no rows counts as complete because 0 equals 0. The method only ever
     * writes true and never clears the flag.
     */
    public void checkAmbiente() {

        if (qtdItens == qtdItensChecked && qtdAcessorio == qtdAcessorioChecked && qtdMobilia == qtdMobiliaChecked) {
            ContentValues situacao = new ContentValues();
            situacao.put("situacao_checklist", true);
            String selectionItem = "_id = " + idAmbiente;
            getActivity().getContentResolver().update(
                    VistoriaContract.AmbienteVistoriaEntry.CONTENT_URI
                    , situacao
                    , selectionItem
                    , null
            );
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Each loader is started once here; initLoader reuses a loader that already exists with
        // the same id instead of creating a new one.
        LoaderManager.getInstance(this).initLoader(ITEM_LOADER, null, this);
        LoaderManager.getInstance(this).initLoader(ACESSORIO_LOADER, null, this);
        LoaderManager.getInstance(this).initLoader(MOBILIA_LOADER, null, this);
        LoaderManager.getInstance(this).initLoader(DANO_LOADER, null, this);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_ambiente_checklist, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returning true marks the menu action as handled here; any other item returns false so
        // other handlers can take it.
        switch (item.getItemId()) {
            case R.id.action_foto:
                abrirFoto();
                return true;
            case R.id.action_replicar:
                replicarAmbiente();
                return true;
            case R.id.action_editar:
                editarAmbiente();
                return true;
            case R.id.action_excluir:
                excluirAmbiente();
                return true;
            default:
                break;
        }

        return false;
    }

    /**
     * Shown after an item is rejected; the user can't cancel it and has to pick one of the two
     * buttons.
     */
    private void abrirModal(final ItemAmbiente item) {
        final FragmentManager fm = getActivity().getSupportFragmentManager();
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i){
                    case DialogInterface.BUTTON_POSITIVE:
                        // The positive button opens a blank damage dialog for this room.
                        AddDanoDialog addDanoDialog = AddDanoDialog.newInstance(idAmbiente, idVistoriaMobile, idAmbienteVistoriaMobile, new Dano());
                        addDanoDialog.show(fm, "ADD_DANO_FRAGMENT_CHECKLIST");
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // The negative button opens the item dialog with the item and its parent
                        // id, so the rejected item can be edited.
                        AddItemDialog addItemDialog = AddItemDialog.newInstance(idAmbiente, item.getIdItemPai(), null, item);
                        addItemDialog.show(fm, "ADD_ITEM_FRAGMENT_CHECKLIST");
                        break;
                    default:
                        break;
                }
            }
        };

        new AlertDialog.Builder(getContext())
                .setTitle("Rejeitado")
                .setMessage("Para prosseguir, selecione uma das opções abaixo")
                .setPositiveButton("Cadastrar Divergência", dialogClickListener)
                .setNegativeButton("Editar Item", dialogClickListener)
                .setCancelable(false)
                .show();
    }

    private void abrirFoto() {
        // Opens the gallery with both the numeric room id and the string ids.
        Intent intent = new Intent(getActivity(), GaleriaActivity.class);
        intent.putExtra("idAmbienteVistoria", idAmbiente);
        intent.putExtra("idAmbienteVistoriaMobile", idAmbienteVistoriaMobile);
        intent.putExtra("idVistoriaMobile", idVistoriaMobile);
        startActivity(intent);
    }

    private void editarAmbiente() {
        final FragmentManager fm = getActivity().getSupportFragmentManager();
        // Editing passes the room's id, its string id and its current name parts from the
        // arguments.
        AddAmbienteDialog addAmbienteDialog = AddAmbienteDialog.newInstance(null, idAmbiente, idAmbienteVistoriaMobile, getAmbiente(), getComplemento(), null);
        addAmbienteDialog.show(fm, "ADD_AMBIENTE_FRAGMENT");
    }

    private void replicarAmbiente() {
        final FragmentManager fm = getActivity().getSupportFragmentManager();
        // Replicating passes only this room's id, in the last position, and leaves every other
        // argument null.
        AddAmbienteDialog addAmbienteDialog = AddAmbienteDialog.newInstance(null, null, null, null, null, idAmbiente);
        addAmbienteDialog.show(fm, "ADD_AMBIENTE_FRAGMENT");
    }

    private void excluirAmbiente() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.excluir))
                .setMessage(getResources().getString(R.string.excluir_ambiente) + " " + getNomeAmbiente())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The room's photo folder sits under the base path as <vistoria id>/<room
                        // id>, using the string ids; it is deleted recursively before any rows are
                        // removed.
                        String path = getBasePath() + File.separator + idVistoriaMobile + File.separator + idAmbienteVistoriaMobile;
                        MidevexUtil.deleteFileRecursive(new File(path));

                        // Item, furniture, accessory and damage rows are all removed by their
                        // id_ambiente_vistoria.
                        String selectionByAmbiente = "id_ambiente_vistoria = " + String.valueOf(idAmbiente);
                        getActivity().getContentResolver().delete(
                                VistoriaContract.ItemAmbienteEntry.CONTENT_URI
                                , selectionByAmbiente
                                , null
                        );
                        getActivity().getContentResolver().delete(
                                VistoriaContract.MobiliaEntry.CONTENT_URI
                                , selectionByAmbiente
                                , null
                        );
                        getActivity().getContentResolver().delete(
                                VistoriaContract.AcessorioEntry.CONTENT_URI
                                , selectionByAmbiente
                                , null
                        );
                        getActivity().getContentResolver().delete(
                                VistoriaContract.DanoAmbienteEntry.CONTENT_URI
                                , selectionByAmbiente
                                , null
                        );

                        // The room row itself is deleted last, after all the rows that belong to
                        // it.
                        String selectionAmbiente = "_id = " + String.valueOf(idAmbiente);
                        getActivity().getContentResolver().delete(
                                VistoriaContract.AmbienteVistoriaEntry.CONTENT_URI
                                , selectionAmbiente
                                , null
                        );

                        Toast.makeText(getActivity(), getResources().getString(R.string.ambiente_excluido_sucesso), Toast.LENGTH_LONG).show();
                        // On phones this fragment's activity is closed after the delete; on
                        // tablets the activity stays open.
                        if (!getResources().getBoolean(R.bool.isTablet)) {
                            getActivity().finish();
                            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                }).show();
    }

    private String getNomeAmbiente() {
        String ambiente = getAmbiente();
        String complemento = getComplemento();

        // The complement is added after one space when present: "Sala" and "2" give "Sala 2", and
        // a null complement gives just "Sala".
        return ambiente + (complemento == null ? "" : " " + complemento);
    }

    private String getAmbiente() {
        // Read from the arguments on every call, not cached in a field.
        return getArguments().getString("AMBIENTE");
    }

    private String getComplemento() {
        return getArguments().getString("COMPLEMENTO");
    }

    /**
     * Root folder for photos: "Vistoria" under the shared DCIM folder, or, from API level 30 (R)
     * on, the app's own external files folder named "Vistoria".
     */
    public String getBasePath() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                + File.separator + "Vistoria";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            path = getContext().getExternalFilesDir("Vistoria").getPath();
        }

        return path;
    }
}

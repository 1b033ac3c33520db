/*
 * Shows a dialog for adding or editing one item of a room inspection, or a subitem under a parent
 * item, and saves it through the ContentResolver into the item_ambiente table. newInstance packs
 * the room, optional parent and existing values into the arguments Bundle, which later code reads
 * back and also uses to hold shared state such as the statusSelected flag. onCreateDialog builds
 * the form, links the four autocomplete fields in a focus chain and starts the status loader,
 * whose raw SQL fills the state spinner. A chosen template item fills the form through
 * preencheItem, and the positive button, rewired in onStart, calls salvarItem to either update or
 * insert.
 */
package com.midevex.vistoria2.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.ItemModeloPesquisaActivity;
import com.midevex.vistoria2.adapter.AutocompleteCursorAdapter;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.data.VistoriaContract.CorEntry;
import com.midevex.vistoria2.data.VistoriaContract.ItemAmbienteEntry;
import com.midevex.vistoria2.data.VistoriaContract.ItemEntry;
import com.midevex.vistoria2.data.VistoriaContract.ItemModeloEntry;
import com.midevex.vistoria2.data.VistoriaContract.MaterialEntry;
import com.midevex.vistoria2.data.VistoriaContract.PinturaEntry;
import com.midevex.vistoria2.data.VistoriaContract.StatusEntry;
import com.midevex.vistoria2.entity.Estado;
import com.midevex.vistoria2.entity.ItemAmbiente;
import com.midevex.vistoria2.util.MidevexUtil;
import com.midevex.vistoria2.util.PreferencesUtil;

public class AddItemDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Each autocomplete adapter is created with no cursor in onCreateDialog and attached to its
     * own text view; they are not handed to the loader in this class.
     */
    AutocompleteCursorAdapter itemAdapter;
    AutocompleteCursorAdapter materialAdapter;
    AutocompleteCursorAdapter pinturaAdapter;
    AutocompleteCursorAdapter corAdapter;
    /**
     * Fed by STATUS_LOADER through onLoadFinished and cleared in onLoaderReset; each spinner row
     * shows the descricao column and its row id is the status _id.
     */
    SimpleCursorAdapter statusAdapter;

    /**
     * Loader id passed to initLoader and checked in all three loader callbacks.
     */
    private static final int STATUS_LOADER = 4;

    ImageButton btnPreencherItem;

    AppCompatEditText etQtd;

    AppCompatAutoCompleteTextView itemComplete;

    AppCompatAutoCompleteTextView materialComplete;

    AppCompatAutoCompleteTextView pinturaComplete;

    AppCompatAutoCompleteTextView corComplete;

    AppCompatSpinner statusSpinner;

    AppCompatEditText etComplemento;

    ScrollView scrollView;

    /**
     * Lets the spinner's first selection event, fired when the adapter first fills, pass without
     * scrolling; every later selection scrolls down and focuses the complement field.
     */
    boolean flagStatus = false;

    /**
     * Registered as a field initializer so the launcher exists before the fragment is started, as
     * the Activity Result API requires; a RESULT_OK result carrying data fills the form from the
     * chosen template.
     */
    ActivityResultLauncher<Intent> pesquisarItemModelo = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                
                if (data != null) {
                    // A missing idItemModelo extra reads as 0, which makes preencheItem find no row
                    // and do nothing.
                    long id = data.getExtras().getLong("idItemModelo");
                    preencheItem(id);
                }
            }
        }
    });

    /**
     * Only keys for non-null inputs are written, so later reads of missing keys get 0 or null:
     * with no idItemPai the title stays Item and salvarItem inserts a top-level item.
     */
    public static AddItemDialog newInstance(Long idAmbienteVistoria, Long idItemPai, Integer ordemPai, ItemAmbiente itemAmbiente) {
        AddItemDialog addItemDialog = new AddItemDialog();
        Bundle args = new Bundle();
        args.putLong("idAmbienteVistoria", idAmbienteVistoria);

        if (idItemPai != null) {
            args.putLong("idItemPai", idItemPai);
            // ordemPai is stored only together with idItemPai, so a parent order without a parent
            // is dropped.
            if (ordemPai != null) {
                args.putInt("ordemPai", ordemPai);
            }
        }

        if (itemAmbiente != null) {
            args.putLong("id", itemAmbiente.getId());
            // The quantity is narrowed to int and stored as a long; onCreateDialog fills the field
            // only when this value is above 0.
            args.putLong("qtd", itemAmbiente.getQuantidade().intValue());
            args.putString("item", itemAmbiente.getOutroItem());
            args.putString("material", itemAmbiente.getOutroMaterial());
            args.putString("pintura", itemAmbiente.getOutraPintura());
            args.putString("cor", itemAmbiente.getOutraCor());
            args.putLong("idStatus", itemAmbiente.getIdStatus());
            args.putString("estado", itemAmbiente.getEstado());
            args.putString("complemento", itemAmbiente.getComplemento());
        }

        addItemDialog.setArguments(args);
        return addItemDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title becomes "Item | Cadastro" or, when a parent id above 0 was given, "Subitem |
        // Cadastro".
        String titulo = "Item";

        if (getArguments().getLong("idItemPai") > 0) {
            titulo = "Subitem";
        }

        itemAdapter = new AutocompleteCursorAdapter(getActivity(), null, "item", 0);
        materialAdapter = new AutocompleteCursorAdapter(getActivity(), null, "material", 0);
        pinturaAdapter = new AutocompleteCursorAdapter(getActivity(), null, "pintura", 0);
        corAdapter = new AutocompleteCursorAdapter(getActivity(), null, "cor", 0);
        statusAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, null,
                new String[] {"descricao"},
                new int[] { android.R.id.text1}, 0);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_add_item, null);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(titulo.concat(" | Cadastro"))
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        // Lets the window shrink when the keyboard opens so the lower fields stay reachable in the
        // scroll view.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        etQtd = view.findViewById(R.id.et_quantidade);
        btnPreencherItem = view.findViewById(R.id.btn_preencher);
        itemComplete = view.findViewById(R.id.actv_item);
        materialComplete = view.findViewById(R.id.actv_material);
        pinturaComplete = view.findViewById(R.id.actv_pintura);
        corComplete = view.findViewById(R.id.actv_cor);
        statusSpinner = view.findViewById(R.id.s_estado);
        etComplemento = view.findViewById(R.id.et_complemento);

        // Values are copied from the arguments only on first creation; after recreation the
        // restored views keep what the user had typed.
        if (savedInstanceState == null) {
            // Reset so the first status load selects by the stored status id rather than by the
            // estado text.
            getArguments().putBoolean("statusSelected", false);

            // An existing item is being edited, so the template search button is hidden.
            if (getArguments().getLong("id") > 0) {
                btnPreencherItem.setVisibility(View.GONE);
            }

            etQtd.requestFocus();

            if (getArguments().getLong("qtd") > 0) {
                etQtd.setText(String.valueOf(getArguments().getLong("qtd")));
            }
            itemComplete.setText(getArguments().getString("item"));
            materialComplete.setText(getArguments().getString("material"));
            pinturaComplete.setText(getArguments().getString("pintura"));
            corComplete.setText(getArguments().getString("cor"));
            etComplemento.setText(getArguments().getString("complemento"));
        }

        // Picking a suggestion moves focus to the next field in order item, material, pintura,
        // cor, complemento.
        itemComplete.setAdapter(itemAdapter);
        itemComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                materialComplete.requestFocus();
            }
        });
        materialComplete.setAdapter(materialAdapter);
        materialComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pinturaComplete.requestFocus();
            }
        });
        pinturaComplete.setAdapter(pinturaAdapter);
        pinturaComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                corComplete.requestFocus();
            }
        });
        corComplete.setAdapter(corAdapter);
        corComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                etComplemento.requestFocus();
            }
        });

        scrollView = view.findViewById(R.id.scroll_view);
        statusSpinner.setAdapter(statusAdapter);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // mantém a tela no topo como default
                if (!flagStatus) {
                    flagStatus = true;
                }
                else {
                    // Posted so the scroll runs after the spinner change has been laid out.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });

                    etComplemento.requestFocus();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnPreencherItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPesquisarDialog();
            }
        });

        // With an already running loader of this id, initLoader reuses it and its last cursor is
        // delivered again.
        getLoaderManager().initLoader(STATUS_LOADER, null, this);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // botão positivo customizado para evitar que ele feche o diálogo automaticamente
        final AlertDialog dialog = (AlertDialog) getDialog();
        // Keeps an outside tap from discarding the typed values.
        dialog.setCanceledOnTouchOutside(false);
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarItem();
            }
        });
    }

    private void showPesquisarDialog() {
        pesquisarItemModelo.launch(new Intent(getActivity(), ItemModeloPesquisaActivity.class));
    }

    /**
     * Returns the largest ordem among the items of one room, or null when the room has no items or
     * that ordem is null; the subquery picks the maximum and the outer query returns the rows
     * having it. With ordens 1, 2 and 5 it returns 5, and salvarItem gives the new item 6.
     */
    public Integer getMaxOrdemItemAmbiente(long idAmbienteVistoria) {
        String[] projection = null;

        String selection = "id_ambiente_vistoria = " + idAmbienteVistoria +
                " and ordem = (select max(ordem) from item_ambiente where id_ambiente_vistoria = " + idAmbienteVistoria + ")";

        Cursor c = getActivity().getContentResolver().query(ItemAmbienteEntry.CONTENT_URI, projection, selection, null, "ordem DESC");
        Integer ordem = null;

        // Only the first row is read, since any row matching the subquery carries the same ordem.
        if (c.moveToNext()) {
            int indexOrdem = c.getColumnIndex("ordem");
            if (!c.isNull(indexOrdem)) {
               ordem = c.getInt(indexOrdem);
            }
        }

        c.close();
        return ordem;
    }

    /**
     * Builds one ContentValues from the form and writes it with update or insert, then closes the
     * dialog; a blank item text shows a toast and leaves the dialog open with its values.
     */
    private void salvarItem() {
        if (itemComplete.getText() == null || !itemComplete.getText().toString().trim().isEmpty()) {
            ContentValues valores = new ContentValues();
            // The quantity is stored as the raw text of the field, so an empty field stores an
            // empty string.
            valores.put("qtd", etQtd.getText().toString());
            valores.put("complemento", etComplemento.getText().toString());

            // Each of the four fields is matched by exact descricao within the company from
            // PreferencesUtil: a match stores its _id and nulls the free-text column, no match
            // stores the text and nulls the id. Typing Porta when an item row 12 has that
            // description gives id_item 12 and outro_item null.
            String selectionItem = "descricao = ? AND id_empresa = ?";
            String[] selectionArgsItem = { itemComplete.getText().toString(), String.valueOf(PreferencesUtil.getIdEmpresaStatic(getActivity().getApplicationContext())) };
            Cursor cursorItem = getActivity().getContentResolver().query(ItemEntry.CONTENT_URI, null, selectionItem, selectionArgsItem, null);

            if (cursorItem.moveToFirst()) {
                valores.putNull("outro_item");
                valores.put("id_item", cursorItem.getLong(cursorItem.getColumnIndex("_id")));
            } else {
                valores.putNull("id_item");
                valores.put("outro_item", itemComplete.getText().toString());
            }
            cursorItem.close();

            String selectionMaterial = "descricao = ? AND id_empresa = ?";
            String[] selectionArgsMaterial = { materialComplete.getText().toString(), String.valueOf(PreferencesUtil.getIdEmpresaStatic(getActivity().getApplicationContext())) };
            Cursor cursorMaterial = getActivity().getContentResolver().query(MaterialEntry.CONTENT_URI, null, selectionMaterial, selectionArgsMaterial, null);
            if (cursorMaterial.moveToFirst()) {
                valores.putNull("outro_material");
                valores.put("id_material", cursorMaterial.getLong(cursorMaterial.getColumnIndex("_id")));
            } else {
                valores.putNull("id_material");
                valores.put("outro_material", materialComplete.getText().toString());
            }
            cursorMaterial.close();

            String selectionPintura = "descricao = ? AND id_empresa = ?";
            String[] selectionArgsPintura = { pinturaComplete.getText().toString(), String.valueOf(PreferencesUtil.getIdEmpresaStatic(getActivity().getApplicationContext())) };
            Cursor cursorPintura = getActivity().getContentResolver().query(PinturaEntry.CONTENT_URI, null, selectionPintura, selectionArgsPintura, null);
            if (cursorPintura.moveToFirst()) {
                valores.putNull("outra_pintura");
                valores.put("id_pintura", cursorPintura.getLong(cursorPintura.getColumnIndex("_id")));
            } else {
                valores.putNull("id_pintura");
                valores.put("outra_pintura", pinturaComplete.getText().toString());
            }
            cursorPintura.close();

            String selectionCor = "descricao = ? AND id_empresa = ?";
            String[] selectionArgsCor = { corComplete.getText().toString(), String.valueOf(PreferencesUtil.getIdEmpresaStatic(getActivity().getApplicationContext())) };
            Cursor cursorCor = getActivity().getContentResolver().query(CorEntry.CONTENT_URI, null, selectionCor, selectionArgsCor, null);
            if (cursorCor.moveToFirst()) {
                valores.putNull("outra_cor");
                valores.put("id_cor", cursorCor.getLong(cursorCor.getColumnIndex("_id")));
            } else {
                valores.putNull("id_cor");
                valores.put("outra_cor", corComplete.getText().toString());
            }
            cursorCor.close();

            // The spinner's selected row id is turned back into a description and colour; a null
            // Estado or missing parts store nulls so an edit clears old values.
            Estado estado = getEstado(statusSpinner.getSelectedItemId());
            if (estado != null) {
                if (estado.getDescricao() != null)
                    valores.put("estado", estado.getDescricao());
                else
                    valores.putNull("estado");

                if (estado.getCor() != null)
                    valores.put("estado_cor", estado.getCor());
                else
                    valores.putNull("estado_cor");

            } else {
                valores.putNull("estado");
                valores.putNull("estado_cor");
            }

            // An id above 0 means the dialog was opened for an existing row, which is updated by
            // _id; the room, parent, order and checklist fields are written only on insert.
            Long id = getArguments().getLong("id");

            if (id > 0) {
                String selection = "_id = " + id;
                getActivity().getContentResolver().update(ItemAmbienteEntry.CONTENT_URI, valores, selection, null);
            } else {
                // Room, comparison token and checklist flag are set only for new rows, so editing
                // never changes them.
                valores.put("id_ambiente_vistoria", getArguments().getLong("idAmbienteVistoria"));
                valores.put("cod_comparativo", MidevexUtil.gerarToken(10));
                valores.put("situacao_checklist", true);

                // A subitem takes its parent's ordem when it is above 0, so it sorts with its
                // parent, and is marked with id_item_pai and is_subitem 1.
                Long idItemPai = getArguments().getLong("idItemPai");
                if (idItemPai > 0) {
                    int ordem = getArguments().getInt("ordemPai");
                    if (ordem > 0) {
                        valores.put("ordem", ordem);
                    }
                    valores.put("id_item_pai", idItemPai);
                    valores.put("is_subitem", 1);
                } else {
                    // A top-level item goes after the current last item; in an empty room no ordem
                    // is put at all.
                    Integer ordemMax = getMaxOrdemItemAmbiente(getArguments().getLong("idAmbienteVistoria"));

                    if (ordemMax != null) {
                        valores.put("ordem", ordemMax + 1);
                    }
                }
                getActivity().getContentResolver().insert(ItemAmbienteEntry.CONTENT_URI, valores);
            }

            // Closed only here, after the write, which is why the positive button was rewired in
            // onStart.
            getDialog().dismiss();
        } else {
            Toast.makeText(getActivity(), "O campo item é obrigatório", Toast.LENGTH_LONG).show();
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {

        // Returns a loader only for STATUS_LOADER; any other id returns null.
        if (id == STATUS_LOADER) {
            // The whole SQL statement is passed as the selection of CONTENT_URI_NATIVE. A
            // placeholder row with _id 0 and ordem 1 sorts first, ahead of the company's active
            // statuses with ordem 2.
            String selection =  "select 0 as _id, 'Selecione...' as descricao, 1 as ordem " +
                    "union " +
                    "select _id, descricao, 2 " +
                    "from status where (id_empresa = " + PreferencesUtil.getIdEmpresaStatic(getActivity().getApplicationContext()) + " and ativo = 1)";

            // The item's current status is added even when inactive or from another company, so an
            // edit can still show it.
            if (getArguments().getLong("idStatus") > 0) {
                selection += " or _id = " + getArguments().getLong("idStatus");
            }

            if (getArguments().getString("estado") != null) {
                // A status whose description matches the saved estado text ignoring case is also
                // included; apostrophes are doubled to stay valid inside the SQL literal.
                selection += " or lower(descricao) = '" + getArguments().getString("estado").toLowerCase().replace("'", "''") + "'";
                // When no status row at all has that description, a synthetic row with _id
                // 9999999999 and ordem 3 carries the saved text; getEstado recognises that id and
                // returns the text without a query.
                selection += " union select 9999999999 as _id, '" + getArguments().getString("estado").replace("'", "''") +
                        "' as descricao, 3 as ordem " +
                        " where not exists (" +
                        "   select 1 from status" +
                        "   where lower(descricao) = '" + getArguments().getString("estado").toLowerCase().replace("'", "''") + "')";
            }

            // The ordem column puts the placeholder first, real statuses next and the synthetic
            // row last, each group sorted by description.
            selection += " order by ordem, descricao";

            return new CursorLoader(getActivity(), VistoriaContract.CONTENT_URI_NATIVE, null, selection, null, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == STATUS_LOADER) {
            // swapCursor leaves closing the old cursor to the loader that owns it.
            statusAdapter.swapCursor(cursor);
            // Runs on every delivery, so a reload reapplies the selection rule below.
            selectStatus(getArguments().getLong("idStatus"), getArguments().getString("estado"));

            // After the first load, later deliveries skip matching by status id and match only by
            // the estado text.
            getArguments().putBoolean("statusSelected", true);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (loader.getId() == STATUS_LOADER) {
            statusAdapter.swapCursor(null);
        }
    }

    /**
     * Selects the spinner row for a saved state: by exact row id while statusSelected is still
     * false, otherwise, or when the id is 0, by estado text ignoring case. With no match the
     * selection is left as it was.
     */
    private void selectStatus(Long idStatus, String estado) {
        if (idStatus > 0 && !getArguments().getBoolean("statusSelected")) {
            // The first position whose row id equals idStatus wins.
            for (int i = 0; i < statusSpinner.getCount(); i++){
                if (statusSpinner.getItemIdAtPosition(i) == idStatus) {
                    statusSpinner.setSelection(i);
                    break;
                }
            }
        } else if (estado != null) {
            for (int i = 0; i < statusSpinner.getCount(); i++){
                // Each position costs a status query through getEstado, except the synthetic row,
                // whose text comes from the arguments.
                Estado e = getEstado(statusSpinner.getItemIdAtPosition(i));

                if (e != null && e.getDescricao() != null && e.getDescricao().toLowerCase().equals(estado.toLowerCase())) {
                    statusSpinner.setSelection(i);
                    break;
                }

            }
        }

    }

    /**
     * Loads one template row by _id and copies its fields into the form, then selects its state;
     * when no row matches nothing is changed.
     */
    private void preencheItem(long id) {
        ContentResolver resolver = getActivity().getContentResolver();

        String selection = "_id = " + id;
        Cursor c = resolver.query(ItemModeloEntry.CONTENT_URI, null, selection, null, null);

        if (c != null && c.moveToNext()) {
            int qtd = c.getInt(c.getColumnIndex("quantidade"));
            String item = c.getString(c.getColumnIndex("item"));
            String material = c.getString(c.getColumnIndex("material"));
            String pintura = c.getString(c.getColumnIndex("pintura"));
            String cor = c.getString(c.getColumnIndex("cor"));
            String compemento = c.getString(c.getColumnIndex("complemento"));
            Long idEstado = c.getLong(c.getColumnIndex("id_estado"));
            String estado = c.getString(c.getColumnIndex("estado"));

            // A quantity of 0 or less clears the field instead of showing 0.
            if (qtd > 0) {
                etQtd.setText(String.valueOf(qtd));
            } else {
                etQtd.setText("");
            }

            itemComplete.setText(item);
            materialComplete.setText(material);
            pinturaComplete.setText(pintura);
            corComplete.setText(cor);
            etComplemento.setText(compemento);

            // Reset so selectStatus tries the template's state id before falling back to its text.
            getArguments().putBoolean("statusSelected", false);
            selectStatus(idEstado, estado);
        }
        if (c != null)
            c.close();
    }

    /**
     * Returns the description and colour for a spinner row id. The synthetic id gives the estado
     * text from the arguments with no colour; any other id, including the placeholder 0, is looked
     * up in status, and null is returned when no row matches.
     */
    private Estado getEstado(Long idStatus) {
        if (idStatus.longValue() == 9999999999L) {
            Estado e = new Estado();
            e.setDescricao(getArguments().getString("estado"));
            return e;
        } else {
            ContentResolver resolver = getActivity().getContentResolver();

            String selection = "_id = " + idStatus;
            Cursor c = resolver.query(StatusEntry.CONTENT_URI, null, selection, null, null);

            // Only the first matching row is read, and the cursor is closed on both paths before
            // returning.
            if (c != null && c.moveToNext()) {

                Estado e = new Estado();
                e.setDescricao(c.getString(c.getColumnIndex("descricao")));
                e.setCor(c.getString(c.getColumnIndex("cor")));
                c.close();

                return e;
            } else {
                if (c != null)
                    c.close();
                return null;
            }
        }
    }
}

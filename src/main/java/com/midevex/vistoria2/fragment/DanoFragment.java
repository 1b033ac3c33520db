/*
 * Shows the damage entries of one inspected room in a list and lets the user add, edit,
 * bulk-delete and attach photos to them. onCreateView reads the room and inspection ids from the
 * arguments bundle and wires the list and buttons to a single DanoAdapter. onActivityCreated then
 * starts a CursorLoader whose rows, filtered by the numeric room id, are swapped into that
 * adapter. Tapping a row opens AddDanoDialog filled from the cursor, while the options menu or the
 * cancel text toggles a delete mode in which taps collect ids that excluirDano removes through the
 * content resolver. The adapter calls back through addFoto, which checks storage or media
 * permission before opening GaleriaActivity.
 */
package com.midevex.vistoria2.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.GaleriaActivity;
import com.midevex.vistoria2.adapter.DanoAdapter;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.entity.Dano;
import com.midevex.vistoria2.listener.DragTouchListener;
import com.midevex.vistoria2.util.PreferencesUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Serves both as the callback for its own cursor loader and as the DanoAdapter callback that
 * receives photo requests for a single damage entry.
 */
public class DanoFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, DanoAdapter.Callback {
     // --------------------- ## ATRIBUTOS ## ---------------------

   private static final int REQUEST_MIC_PERMISSION = 2;


    /**
     * Numeric room id taken from the arguments. It filters the loader query and is passed to both
     * add dialogs. It is also passed to the gallery, narrowed to int.
     */
    long idAmbienteVistoria;

    /**
     * String identifiers from the arguments, forwarded unchanged to AddDanoDialog and
     * GaleriaActivity.
     */
    private String idVistoriaMobile;
    private String idAmbienteVistoriaMobile;

    private ListView listView;
    private DanoAdapter danoAdapter;
    private TextView tvNoContent;
    private TextView tvCancelar;
    private TextView tvApagar;
    /**
     * Bar holding the cancel and delete actions; it is visible only while the adapter is in delete
     * mode.
     */
    private LinearLayout llOptions;
    private FloatingActionButton fabAdd;
    private FloatingActionButton fabAddIa;
    /**
     * Loader id passed to initLoader. The loader callbacks below do not check it, as this fragment
     * runs a single loader.
     */
    private static final int DANO_LOADER = 0;

    // --------------------- ## É AQUI QUE TUDO COMEÇA ## ---------------------

    public DanoFragment() {
        // Starts with an empty bundle so getArguments() is non-null when onCreateView reads from
        // it; callers fill this bundle before the fragment is shown.
        this.setArguments(new Bundle());

    }
    // --------------------- ## MÉTODOS DE LIFECYCLE ## ---------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Created without a cursor; rows arrive when onLoadFinished swaps in the loader's cursor.
        // This fragment is passed as the callback that receives addFoto.
        danoAdapter = new DanoAdapter(getActivity(), null, 0, this);

        View rootView = inflater.inflate(R.layout.fragment_item_ambiente_ia, container, false);
        // Needed for onCreateOptionsMenu to be called, which supplies the action that switches
        // delete mode.
        setHasOptionsMenu(true);

        idVistoriaMobile = getArguments().getString("idVistoriaMobile");
        idAmbienteVistoriaMobile = getArguments().getString("idAmbienteVistoriaMobile");
        // Bundle.getLong gives 0 when the key is absent, and that 0 would then be used in the
        // loader's id_ambiente_vistoria filter.
        idAmbienteVistoria = this.getArguments().getLong("idAmbienteVistoria");

        tvCancelar = rootView.findViewById(R.id.tv_cancelar);
        tvApagar = rootView.findViewById(R.id.tv_apagar);
        llOptions = rootView.findViewById(R.id.ll_options);
        // Delete mode starts off, so its action bar stays hidden until changeDeleteComponents
        // turns it on.
        llOptions.setVisibility(View.GONE);

        fabAdd = rootView.findViewById(R.id.fab_add);
        fabAdd.setOnTouchListener(new DragTouchListener(fabAdd.getX(), fabAdd.getY()));
        fabAdd.setOnTouchListener(new DragTouchListener(fabAdd.getX(), fabAdd.getY()));

        fabAddIa = rootView.findViewById(R.id.fab_add_ia);

        // The second add button is shown only when the saved preference allows it; its listeners
        // are attached below either way.
        if (!PreferencesUtil.getPermissaoCadastrarItemIa(getActivity())) {
            fabAddIa.setVisibility(View.GONE);
        }

        fabAddIa.setOnTouchListener(new DragTouchListener(fabAddIa.getX(), fabAddIa.getY()));

        listView = rootView.findViewById(R.id.list);
        listView.setAdapter(danoAdapter);

        tvNoContent =  (TextView) rootView.findViewById(R.id.tv_no_content);
        tvNoContent.setText(getResources().getString(R.string.sem_dano));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In delete mode a tap only updates the adapter's selected ids, and delete stays
                // enabled while at least one id is held. Outside delete mode the tap opens the
                // edit dialog instead.
                if(danoAdapter.getDelete()){
                    danoAdapter.putId(id);
                    danoAdapter.notifyDataSetChanged();
                    if(danoAdapter.getIdSize() > 0){
                        tvApagar.setEnabled(true);
                    }else{
                        tvApagar.setEnabled(false);
                    }

                }else{

                    // The adapter item at this position is the cursor moved to the tapped row, so
                    // the column reads below come from that row.
                    Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                    Long idDano = cursor.getLong(cursor.getColumnIndex("_id"));
                    String desc = cursor.getString(cursor.getColumnIndex("descricao"));
                    String responsavel = cursor.getString(cursor.getColumnIndex("responsavel"));
                    String observacao = cursor.getString(cursor.getColumnIndex("observacao"));
                    String codigoDano = cursor.getString(cursor.getColumnIndex("codigo"));

                    // valor stays null when the column is SQL NULL, since getInt alone would
                    // return 0 and hide the difference; abrirModal later maps null to 0 anyway.
                    Integer valor = null;
                    if (!cursor.isNull(cursor.getColumnIndex("valor"))){
                        valor = cursor.getInt(cursor.getColumnIndex("valor"));
                    }

                    abrirModal(idDano, desc, valor, responsavel, observacao, codigoDano);
                }

            }
        });



        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String situacaoEmpresa = PreferencesUtil.getSituacaoEmpresa(getActivity().getApplicationContext());

                // Only a saved company situation of ATIVA or TESTE may add entries; any other
                // value shows the premium notice instead.
                if (situacaoEmpresa.equals("ATIVA") || situacaoEmpresa.equals("TESTE")) {
                    // All nulls build a Dano with no id, so the dialog opens for a new entry.
                    abrirModal(null, null, null, null, null, null);
                } else {
                    showPremiumDialog();
                }
            }
        });

        fabAddIa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Verificar se a permissão do microfone está concedida

                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        // Solicitar permissão de uso do microfone, se ainda não concedida
                        requestMicPermissionIfNeeded();
                    } else {
                        // Reached only when RECORD_AUDIO is already granted. After a fresh grant
                        // the user must tap again, because onRequestPermissionsResult only shows a
                        // toast.
                        abrirModalIa();
                    }
            }
        });

        tvApagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                excluirDano();
            }
        });

        tvCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves delete mode through the same toggle that the menu action uses.
                changeDeleteComponents();
            }
        });

        return rootView;
    }

    /**
     * Packs the row values into a Dano and hands it to AddDanoDialog with the three ids; idDano is
     * null when creating and a row id when editing. A null valor becomes 0, so a missing value and
     * a value of 0 reach the dialog the same way.
     */
    private void abrirModal(Long idDano, String desc, Integer valor, String responsavel, String observacao, String codigoDano) {
        Dano dano = new Dano();
        dano.setId(idDano);
        dano.setDescricao(desc);
        dano.setValorInt(valor != null ? valor :0);
        dano.setResponsavel(responsavel);
        dano.setObservacao(observacao);
        dano.setCodigo(codigoDano);

        FragmentManager manager = getActivity().getSupportFragmentManager();
        AddDanoDialog dialog = AddDanoDialog.newInstance(idAmbienteVistoria, idVistoriaMobile, idAmbienteVistoriaMobile, dano);
        // The manual dialog and AddDanoIaDialog are shown under this same tag on the activity's
        // fragment manager.
        dialog.show(manager, "ADD_DANO_FRAGMENT");
    }

    /**
     * Opens AddDanoIaDialog, which receives only the numeric room id and not the string ids that
     * the manual dialog gets.
     */
    private void abrirModalIa() {

        FragmentManager manager = getActivity().getSupportFragmentManager();
        AddDanoIaDialog dialog = AddDanoIaDialog.newInstance(idAmbienteVistoria);
        dialog.show(manager, "ADD_DANO_FRAGMENT");
    }

    /**
     * Tells the user the feature is unavailable for the current company situation; the empty
     * listener leaves the button to just dismiss the dialog.
     */
    private void showPremiumDialog() {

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
     * Runtime permission requests exist only from API 23; on older versions RECORD_AUDIO is
     * granted at install, so nothing is asked.
     */
    private void requestMicPermissionIfNeeded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        REQUEST_MIC_PERMISSION);
            }
        }
    }

    /**
     * Opens the gallery at once when the permission for this API level is held. Otherwise it only
     * sends the request and returns, so the gallery opens on a later call after access is granted.
     */
    private void solicitarPermissao(String codigoDano) {

        // Se não possuir a permissão então deve ser solicitada para uso
        if (!possuiPermissao()) {
            // Below API 33 the gallery needs WRITE_EXTERNAL_STORAGE, and from 33 on it needs
            // READ_MEDIA_IMAGES. The two branches exclude each other, so exactly one permission is
            // requested.
            if (Build.VERSION.SDK_INT < 33) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Solicitar permissão
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                }
            }

            if (Build.VERSION.SDK_INT >= 33) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                    // Solicitar permissão
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 1);
                }
            }

        } else {
            this.abrirGaleria(codigoDano);
            return;
        }
    }

    /**
     * Chooses the same permission per API level as solicitarPermissao, so both agree on what
     * counts as granted.
     */
    private boolean possuiPermissao() {
        if (Build.VERSION.SDK_INT < 33) {
            return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 1 is the READ_MEDIA_IMAGES request; an empty grantResults array means the request
        // was interrupted, and it is treated like a denial.
        if (requestCode == 1) {
            if (grantResults.length <= 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(),
                        "Para selecionar fotos da galeria é necessário aceitar as permissões solicitadas",
                        Toast.LENGTH_LONG)
                        .show();
            }
        }

        // Granting or denying the microphone only produces a toast; the dialog is not opened from
        // here.
        if (requestCode == REQUEST_MIC_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "Permissão concedida", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Permissão de microfone é necessária", Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void abrirGaleria(String codigoDano) {

        Intent intent = new Intent(getActivity(), GaleriaActivity.class);
        // Math.toIntExact throws ArithmeticException if the room id exceeds the int range, so the
        // extra is always an exact int.
        intent.putExtra("idAmbienteVistoria", Math.toIntExact(idAmbienteVistoria));
        intent.putExtra("idAmbienteVistoriaMobile", idAmbienteVistoriaMobile);
        intent.putExtra("idVistoriaMobile", idVistoriaMobile);
        // Ties the gallery to the entry whose code the adapter reported through addFoto.
        intent.putExtra("codigoDano", codigoDano);
        intent.putExtra("tipoFoto", 1);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so idAmbienteVistoria is already read when onCreateLoader
        // builds its selection. On recreation, initLoader reuses an existing loader instead of
        // creating a new one.
        getLoaderManager().initLoader(DANO_LOADER, null, this);
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

            // Selects every column of this room's damage rows, ordered by _id, with the long id
            // concatenated into the selection text.
            return new CursorLoader(this.getActivity(), VistoriaContract.DanoAmbienteEntry.CONTENT_URI,
                    null,
                    "id_ambiente_vistoria = " + idAmbienteVistoria,
                    null,
                    "_id");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        danoAdapter.swapCursor(data);

        // The empty-state text is shown only when the query returned zero rows.
        if (data.getCount()>0){
            tvNoContent.setVisibility(View.GONE);
        }else{
            tvNoContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor the loader is releasing, so the list stops
        // reading from it.
        danoAdapter.swapCursor(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates the menu resource whose action_excluir item toggles delete mode.
        inflater.inflate(R.menu.menu_acessorio_mobilia, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_excluir) {
            changeDeleteComponents();
            return true;
        }
        // Returning false leaves items other than action_excluir to other handlers.
        return false;
    }

    /**
     * changeDelete flips the adapter's mode and returns the new state. Entering the mode hides the
     * host activity's tab layout and the add button. Leaving it restores both and disables delete
     * until ids are picked again.
     */
    public void changeDeleteComponents(){
        boolean show = danoAdapter.changeDelete();
        danoAdapter.notifyDataSetChanged();
        if (show){
            getActivity().findViewById(R.id.tab_layout).setVisibility(View.GONE);

            llOptions.setVisibility(View.VISIBLE);
            fabAdd.setVisibility(View.GONE);
        }else{
            getActivity().findViewById(R.id.tab_layout).setVisibility(View.VISIBLE);
            tvApagar.setEnabled(false);
            llOptions.setVisibility(View.GONE);
            fabAdd.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Asks for confirmation, then deletes every selected id in a single call whose where clause
     * wraps the adapter's id string in _id in (...). Afterwards it leaves delete mode.
     */
    private void excluirDano() {
        new AlertDialog.Builder(getActivity())

                .setTitle(getResources().getString(R.string.excluir))
                .setMessage(getResources().getString(R.string.excluir_dano))

                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // continue with delete
                        String idsString = danoAdapter.getIdsString();
                        String where = "_id in (" + idsString + ")";
                        getActivity().getContentResolver().delete(VistoriaContract.DanoAmbienteEntry.CONTENT_URI, where, null);
                        // Toggling back out of delete mode resets the selection controls and shows
                        // the tabs and the add button again.
                        changeDeleteComponents();
                    }
                })

                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })

                .show();
    }

    /**
     * Called by DanoAdapter with an entry's code when a photo is requested; all permission
     * handling goes through solicitarPermissao.
     */
    @Override
    public void addFoto(String codigoDano) {
        solicitarPermissao(codigoDano);
    }
}

/*
 * Shows the photos and videos of one room of an inspection in a grid, using database rows filtered
 * by the room id and joined onto a folder path built from the base path, the inspection id and the
 * room id. New photos come from an in-app camera activity, the system camera (through a temporary
 * file) or the gallery picker. Imported images are turned upright from their EXIF tag, scaled
 * down, saved as JPEG and then given a row with the next order number. A delete mode lets the user
 * select items, and a FileObserver on the room folder plus reloads in onResume keep the grid in
 * step with the disk. Accounts whose status is neither "ATIVA" nor "TESTE" are held to 10 items
 * and cannot reorder.
 */
package com.midevex.vistoria2.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.CameraActivityX;
import com.midevex.vistoria2.activity.GaleriaFullActivity;
import com.midevex.vistoria2.adapter.GaleriaAdapter;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.listener.DragTouchListener;
import com.midevex.vistoria2.util.BitmapTools;
import com.midevex.vistoria2.util.MidevexUtil;
import com.midevex.vistoria2.util.PreferencesUtil;
import com.midevex.vistoria2.util.ScalingUtilities;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class FotoAmbienteFragment extends Fragment {

    /**
     * Static, so only the most recent fragment's observer is kept; it is created in onStart,
     * started in onResume and stopped in onPause.
     */
    public static FileObserver observer;

    private GaleriaAdapter galeriaAdapter;

    private GridView gridView;
    private TextView tvNoImage;

    /**
     * Set from the arguments in onCreateView and used both to filter database rows and to build
     * the folder path, so every query and path depends on onCreateView having run first.
     */
    String idVistoriaMobile;
    String idAmbienteVistoriaMobile;

    private TextView tvCancelar;
    private TextView tvApagar;
    private LinearLayout llOptions;
    private FloatingActionButton fabAdd;

    /**
     * Set when the reorder dialog opens so that the next reloadList replaces the list even though
     * the count has not changed; reloadList clears it every time.
     */
    private boolean reordenar = false;

    /**
     * When true, delete mode leaves the host activity's tab layout alone.
     */
    boolean checklist;

    public FotoAmbienteFragment() {

        // An empty Bundle means getArguments() is not null even when the caller passes no
        // arguments; missing keys then read as null ids and a false checklist.
        setArguments(new Bundle());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_galeria, container, false);
        setHasOptionsMenu(true);

        idAmbienteVistoriaMobile = getArguments().getString("idAmbienteVistoriaMobile");
        idVistoriaMobile = getArguments().getString("idVistoriaMobile");
        checklist = getArguments().getBoolean("checklist",false);

        tvNoImage = view.findViewById(R.id.tv_no_image);
        tvCancelar = view.findViewById(R.id.tv_cancelar);
        tvApagar = view.findViewById(R.id.tv_apagar);
        llOptions = view.findViewById(R.id.ll_options);
        llOptions.setVisibility(View.GONE);

        fabAdd = view.findViewById(R.id.fab_add);
        // The listener receives the button's coordinates at inflation time, before layout has run.
        fabAdd.setOnTouchListener(new DragTouchListener(fabAdd.getX(), fabAdd.getY()));

        gridView = view.findViewById(R.id.grid);
        // Each entry is a full file path, and the query runs on the main thread.
        List<String> fotos = listMediaDatabaseString();
        galeriaAdapter = new GaleriaAdapter(getActivity(), fotos);
        gridView.setAdapter(galeriaAdapter);

        // The same empty or non-empty visibility switch is repeated in reloadList.
        if (!fotos.isEmpty()) {
            //Foi passada uma lista de imagens
            tvNoImage.setVisibility(View.INVISIBLE);
            gridView.setVisibility(View.VISIBLE);
        } else {
            tvNoImage.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.INVISIBLE);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // In delete mode a tap hands the item to the adapter's delete selection, and
                // Delete stays enabled only while that selection holds at least one item.
                if(galeriaAdapter.getDelete()) {
                    galeriaAdapter.putFotoDelete(galeriaAdapter.getItem(position));
                    galeriaAdapter.notifyDataSetChanged();
                    tvApagar.setEnabled(galeriaAdapter.getFotoDeleteSize()>0 ? true : false);
                } else {
                    // Outside delete mode the full-screen viewer opens at the tapped position; it
                    // is launched through rotateImage so the paths it returns can have their
                    // cached thumbnails cleared.
                    Intent galeriaFullActivity = new Intent(getActivity(), GaleriaFullActivity.class);
                    galeriaFullActivity.putExtra("idVistoriaMobile", idVistoriaMobile);
                    galeriaFullActivity.putExtra("idAmbienteVistoriaMobile", idAmbienteVistoriaMobile);
                    galeriaFullActivity.putExtra("position", position);
                    rotateImage.launch(galeriaFullActivity);
                    getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }
            }
        });

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                solicitarPermissaoCamera();
            }
        });

        tvApagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                excluirFoto();
            }
        });

        tvCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDeleteComponents();
            }
        });

        // Only the "atualizarGaleria" action on the "result" key is handled; a bundle without an
        // action, or with any other action, is ignored.
        getParentFragmentManager().setFragmentResultListener("result", this, (requestKey, result) -> {
            String action = result.getString("action");
            if(action != null) {
                if(action.equals("atualizarGaleria")) {
                    atualizarGaleria();
                }
            }
        });

        //Registra no banco de dados os arquivos já existentes na pasta do ambiente
        migrarMidiasExistentes();

        return view;
    }

    /**
     * Stops with a toast if the device has no camera. Below API 33 it checks only the camera and
     * write-storage permissions, but its request also asks for RECORD_AUDIO. From API 33 it checks
     * camera, audio and both media-read permissions. Requests use code 1, whose result in
     * onRequestPermissionsResult opens the camera when granted.
     */
    private void solicitarPermissaoCamera() {
        if (!getActivity().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Toast.makeText(getActivity(),"Este dispositivo não possui câmera",Toast.LENGTH_LONG).show();
            return;
        }

        // API 33 is where READ_MEDIA_IMAGES and READ_MEDIA_VIDEO take the place of the broad
        // storage permissions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {

            if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{
                        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 1);
            } else {
                abrirCamera();
            }

        } else {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{
                        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO
                }, 1);
            } else {
                abrirCamera();
            }
        }
    }

    /**
     * Below API 33 it asks for write storage under code 2. From API 33 it asks only when both
     * media permissions are missing, so having either one already granted opens the gallery.
     */
    private void solicitarPermissaoGaleria() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {

            if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 2);
            } else {
                abrirGaleria();
            }

        } else {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{
                        Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO
                }, 2);
            } else {
                abrirGaleria();
            }
        }
    }

    private void showReordenarDialog(){
        // The flag is set before the dialog is shown so that the reload that follows a reorder
        // swaps in the new order even with the same count.
        reordenar = true;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        ReordenarFotoDialog dialogFragment = ReordenarFotoDialog.newInstance(idVistoriaMobile, idAmbienteVistoriaMobile);
        dialogFragment.show(fm, "REORDENAR_FOTO_FRAGMENT");
    }

    private void showPremiumDialog(){
        // Informational only; the single button just closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle("Funcionalidade Premium")
                .setMessage(getResources().getString(R.string.limite_foto_gratuito))
                .setPositiveButton("Entendi", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * For code 1 the first two results must both be granted; in both camera request arrays these
     * are CAMERA and RECORD_AUDIO. Code 2 needs only its first result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    abrirCamera();

                } else {
                    Toast.makeText(getActivity(),"Para usar a função câmera é necessário aceitar as permissões solicitadas",Toast.LENGTH_LONG).show();
                }

                break;
            }
            case 2: {
                // If request is cancelled, the result arrays are empty.
                // Only the first result (write storage, or READ_MEDIA_IMAGES from API 33) counts
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    abrirGaleria();

                } else {
                    Toast.makeText(getActivity(),"Para selecionar fotos da galeria é necessário aceitar as permissões solicitadas",Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * Does nothing when the account has reached its limit, because permiteEnviarFoto then shows
     * the premium dialog itself. Otherwise it offers two cameras.
     */
    private void abrirCamera() {

        if (permiteEnviarFoto()) {
            final CharSequence[] options = {"A câmera do app", "A câmera do smartphone"};
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Qual câmera deseja utilizar?");

            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setItems(options, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int item) {

                    // The choice is found by comparing the tapped label with the same literals as
                    // in options, so renaming a label in one place without the other leaves that
                    // choice doing nothing.
                    if (options[item].equals("A câmera do app")) {

                        Intent intent = new Intent(getActivity(), CameraActivityX.class);
                        intent.putExtra("idAmbienteVistoriaMobile", idAmbienteVistoriaMobile);
                        intent.putExtra("idVistoriaMobile", idVistoriaMobile);
                        // The in-app camera gets the current row count, and it is started without
                        // a result callback; its new files reach the grid through the
                        // FileObserver's CLOSE_WRITE events or the reload in onResume.
                        intent.putExtra("quantidadeFotos", getQuantidadeFotos());

                        startActivity(intent);
                    } else if (options[item].equals("A câmera do smartphone")) {
                        abrirCameraNativa();
                    }
                }
            });
            builder.show();
        }
    }

    private void abrirCameraNativa() {
            // The camera writes into temp.jpg directly under the base path, not inside the room
            // folder, so the room's FileObserver does not react to it. The FileProvider authority
            // is the package name plus ".provider", and the result callback rebuilds the same URI.
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(),
                    getContext().getApplicationContext().getPackageName() + ".provider",
                    new File(getBasePath() + File.separator + "temp.jpg")
            ));
            nativeCameraResult.launch(takePictureIntent);
    }

    private void abrirGaleria() {
        if (permiteEnviarFoto()) {
            Intent pickImageIntent = new Intent();
            pickImageIntent.setType("image/*");
            pickImageIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            pickImageIntent.setAction(Intent.ACTION_PICK);
            pickImageRequest.launch(Intent.createChooser(pickImageIntent, "Selecione uma ou mais fotos"));
        }
    }

    /**
     * On RESULT_OK the temp file is imported as a new photo with a timestamped name and then
     * deleted, and the camera is launched again. The user keeps shooting until cancelling, which
     * returns a result other than RESULT_OK and ends the loop.
     */
    ActivityResultLauncher<Intent> nativeCameraResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    importImages(FileProvider.getUriForFile(getContext(),
                            getContext().getApplicationContext().getPackageName() + ".provider",
                            new File(getBasePath() + File.separator + "temp.jpg")
                    ));

                    //Remover o arquivo temp.jpg
                    File temp = new File(getBasePath() + File.separator + "temp.jpg");
                    if (temp.exists()) temp.delete();

                    //Solicitar a abertura da câmera do smartphone novamente
                    abrirCameraNativa();
                }
            }
    );

    /**
     * A multiple selection arrives in ClipData and a single pick in getData. The limit is
     * rechecked before each item: a limited account with 8 rows that picks 5 images imports 2
     * (count becomes 9, then 10), then sees the premium dialog on the third and stops.
     */
    ActivityResultLauncher<Intent> pickImageRequest = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            if (!permiteEnviarFoto()) return;
                            importImages(clipData.getItemAt(i).getUri());
                        }
                    } else {
                        importImages(data.getData());
                    }
                }
            }
    );

    ActivityResultLauncher<Intent> rotateImage = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        ArrayList<String> listaPath = data.getStringArrayListExtra("LISTA");
                        for(String foto: listaPath) {
                            Picasso.get().invalidate("file://"+foto);
                        }
                        galeriaAdapter.notifyDataSetChanged();
                    }
                }
            }
    );

    //Menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Supplies the pick, reorder and delete actions that onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_galeria_reordenar, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reorder needs an "ATIVA" or "TESTE" status and at least 2 rows; delete mode is entered
        // only when the adapter holds items. Unknown ids return false so other handlers can take
        // them.
        switch (item.getItemId()) {
            case R.id.action_pick:
                solicitarPermissaoGaleria();
                return true;
            case R.id.action_reordenar_midia:
                String situacaoEmpresa = PreferencesUtil.getSituacaoEmpresa(getActivity().getApplicationContext());
                if(situacaoEmpresa.equals("ATIVA") || situacaoEmpresa.equals("TESTE")) {
                    if(getQuantidadeFotos() >= 2) {
                        showReordenarDialog();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.reordenar_foto_aviso), Toast.LENGTH_LONG).show();
                    }
                } else {
                    showPremiumDialog();
                }
                return true;
            case R.id.action_excluir:
                if(galeriaAdapter.getFotos().size() > 0) {
                    changeDeleteComponents();
                }
                return true;
        }

        return false;
    }

    public void changeDeleteComponents() {
        // The adapter flips its delete mode and returns the new state; the adapter is redrawn
        // first so selection markers appear or vanish along with the controls.
        boolean delete = galeriaAdapter.changeDelete();
        galeriaAdapter.notifyDataSetChanged();

        if(delete) {
            if(!checklist) {
                getActivity().findViewById(R.id.tab_layout).setVisibility(View.GONE);
            }
            llOptions.setVisibility(View.VISIBLE);
            fabAdd.setVisibility(View.GONE);
        } else {
            if(!checklist) {
                getActivity().findViewById(R.id.tab_layout).setVisibility(View.VISIBLE);
            }
            // Leaving delete mode disables Delete, so the next session starts disabled until an
            // item is selected.
            tvApagar.setEnabled(false);
            llOptions.setVisibility(View.GONE);
            fabAdd.setVisibility(View.VISIBLE);
        }
    }

    private void excluirFoto() {
        // After confirmation each selected file is deleted, and its row is removed only when the
        // file deletion returned true, so a file that could not be deleted stays listed. Delete
        // mode is then closed and the list reloaded; the observer's DELETE events may also trigger
        // reloads.
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.excluir))
                .setMessage(getResources().getString(R.string.excluir_foto))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    for(String foto: galeriaAdapter.getFotosDelete()) {
                        File file = new File(foto);
                        boolean deleted = file.delete();
                        if(deleted) {
                            // Rows are matched by file name alone, without the room or inspection
                            // ids.
                            deleteMediaDatabase(file.getName());
                        }
                    }
                    changeDeleteComponents();
                    reloadList();
                }
                )
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                })
                .show();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The same folder layout as listMediaDatabaseString and getOutputMediaFile; the observer
        // watches only this folder, not subfolders.
        String path = getBasePath()+ File.separator + idVistoriaMobile + File.separator + idAmbienteVistoriaMobile;

        observer = new FileObserver(path) {
            // set up a file observer to watch this directory
            @Override
            public void onEvent(int event, String file) {
                // The event is compared with == so only plain CLOSE_WRITE or DELETE events count.
                // onEvent runs on the observer's own background thread, which is why the reload is
                // posted to the UI thread.
                if(event == FileObserver.CLOSE_WRITE || event == FileObserver.DELETE) {
                    getActivity().runOnUiThread(() -> {
                        reloadList();
                    });
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading before watching picks up anything written while the fragment was paused, such
        // as shots from the in-app camera activity.
        reloadList();
        observer.startWatching();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops watching so hidden fragments do not reload on file events.
        observer.stopWatching();
    }

    /**
     * A non-empty result replaces the adapter's list only when its size differs or a reorder was
     * requested. For example, adapter 5 and query 6 swaps the list; adapter 5 and query 5 swaps it
     * only with reordenar set. An empty result always clears the grid and shows the empty label.
     */
    private void reloadList() {
        List<String> fotos = listMediaDatabaseString();

        if(!fotos.isEmpty()) {
            if (galeriaAdapter.getCount() != fotos.size() || reordenar) {
                galeriaAdapter.setFotos(fotos);
                galeriaAdapter.notifyDataSetChanged();

                tvNoImage.setVisibility(View.INVISIBLE);
                gridView.setVisibility(View.VISIBLE);
            }
        } else {
            galeriaAdapter.setFotos(fotos);
            galeriaAdapter.notifyDataSetChanged();

            tvNoImage.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.INVISIBLE);
        }

        reordenar = false;
    }

    /**
     * Only accounts whose status is neither "ATIVA" nor "TESTE" are limited: a row count of 9
     * still allows one more, and 10 shows the premium dialog and returns false.
     */
    private boolean permiteEnviarFoto() {
        //Bloquear o envio a partir de 10 fotos para empresas gratuitas
        String situacaoEmpresa = PreferencesUtil.getSituacaoEmpresa(getActivity().getApplicationContext());
        if(!(situacaoEmpresa.equals("ATIVA") || situacaoEmpresa.equals("TESTE"))) {
            if(getQuantidadeFotos() >= 10) {
                showPremiumDialog();
                return false;
            }
        }

        return true;
    }

    /**
     * The EXIF rotation is read from a separate stream before the full bitmap is decoded. Any
     * IOException is only logged, so the user gets no message.
     */
    private void importImages(Uri path) {
        try {
            Integer rotate = getImageRotate(path);

            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), path);
            if (rotate != null) {
                bitmap = BitmapTools.rotate(bitmap, rotate);
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // Halves both sides while either half would still exceed 1500. A 4000x3000 image
            // becomes 2000x1500 and stops; a 3000x2000 image is not halved at all, since 3000/2 is
            // exactly 1500.
            while ((width / 2) > 1500 || (height / 2) > 1500) {
                width = width / 2;
                height = height / 2;
            }

            // FIT scaling keeps the aspect ratio inside the target size.
            Bitmap novaImagem = ScalingUtilities.createScaledBitmap(bitmap, width, height, ScalingUtilities.ScalingLogic.FIT, Bitmap.Config.ARGB_8888);

            File mediaFile = getOutputMediaFile(idVistoriaMobile, idAmbienteVistoriaMobile);
            // A null file means the room folder could not be created.
            if (mediaFile == null) {
                Toast.makeText(getActivity(), "Não foi possível criar ou acessar a pasta de fotos do Vistoria", Toast.LENGTH_LONG).show();
                return;
            }

            FileOutputStream out = null;

            out = new FileOutputStream(mediaFile);
            // Quality 100 is the highest JPEG setting; the row is inserted only after compress has
            // written to the file.
            novaImagem.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            insertMediaDatabase(mediaFile.getName(), true);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the EXIF orientation to degrees: 90, 180 and 270 keep their values, and every other
     * tag, including a missing one, gives 0. It returns null only if opening or reading the stream
     * throws, which importImages treats as no rotation. The stream is always closed in finally.
     */
    public Integer getImageRotate(Uri uri) {
        Integer rotate = null;
        InputStream in = null;
        try {
            in = getActivity().getContentResolver().openInputStream(uri);

            ExifInterface exif = new ExifInterface(in);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;

                default:
                    rotate = 0;
                    break;
            }

        } catch (IOException e) {
            // Handle any errors
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }

        return rotate;
    }

    /**
     * Create a File for saving an image
     */
    public File getOutputMediaFile(String vistoriaMobile, String ambienteVistoriaMobile) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(getBasePath()
                + File.separator + vistoriaMobile
                + File.separator + ambienteVistoriaMobile);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // Creates the inspection and room folders together; if creation fails the caller gets
            // null.
            if (!mediaStorageDir.mkdirs()) {
                Log.e("GaleriaFragment", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss.SSS").format(new Date());
        File mediaFile;
            // The name carries the time down to milliseconds, so sorting these names by text, as
            // migrarMidiasExistentes does, puts them in the order they were taken.
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");

        return mediaFile;
    }

    /**
     * Below API 30 (R) files go to a folder under the public DCIM directory. From API 30 they go
     * to the app-specific external files directory, which is removed on uninstall. Files left in
     * DCIM by an older install are not read from API 30 on.
     */
    public String getBasePath() {
        String basePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Vistoria";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            basePath = getContext().getExternalFilesDir("Vistoria").getPath();
        }

        return basePath;
    }

    /**
     * Counts database rows, not files on disk, and runs a full query on every call.
     */
    private int getQuantidadeFotos() {
        return listMediaDatabaseString().size();
    }

    /**
     * The database stores only file names; full paths are rebuilt here.
     */
    private List<String> listMediaDatabaseString() {
        List<String> list = new ArrayList<String>();
        String[] projection = {"nome"};
        String selection = "id_ambiente_vistoria = ?";
        String[] selectionArgs = {String.valueOf(idAmbienteVistoriaMobile)};

        Uri uri = VistoriaContract.FotoGaleriaEntry.CONTENT_URI;
        // Sorting tipo descending puts "VIDEO" rows before "FOTO" rows, each group in ascending
        // ordem. The filter uses only the room id, while the path also uses the inspection id.
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, selection, selectionArgs, "tipo desc, ordem asc");

        while (cursor.moveToNext()) {
            list.add(getBasePath()
                    + File.separator + idVistoriaMobile
                    + File.separator + idAmbienteVistoriaMobile
                    + File.separator + cursor.getString(cursor.getColumnIndex("nome")));
        }
        cursor.close();

        return list;
    }

    private void insertMediaDatabase(String nome, boolean isFoto){
        ContentValues contentValues = new ContentValues();
        // Reads the room id from the arguments, which holds the same value as the field set in
        // onCreateView.
        contentValues.put("id_ambiente_vistoria", getArguments().getString("idAmbienteVistoriaMobile"));
        contentValues.put("id_vistoria", idVistoriaMobile);
        contentValues.put("nome", nome);
        contentValues.put("tipo", isFoto ? "FOTO" : "VIDEO");
        // The next order is the room's maximum plus one: an empty room gives 1, and rows with
        // ordem 1 to 3 give 4.
        contentValues.put("ordem", getMaxOrder(getArguments().getString("idAmbienteVistoriaMobile")) + 1);
        contentValues.put("data",  MidevexUtil.formataData("yyyy-MM-dd'T'HH:mm:ssZ", new Date()));

        // New rows always start with enviada set to 0.
        contentValues.put("enviada", 0);
        getActivity().getContentResolver().insert(VistoriaContract.FotoGaleriaEntry.CONTENT_URI, contentValues);
    }

    private void deleteMediaDatabase(String nome){
        String selection = "nome = ?";
        String[] selectionArgs = {nome};
        getActivity().getContentResolver().delete(VistoriaContract.FotoGaleriaEntry.CONTENT_URI,selection,selectionArgs);
    }

    /**
     * Used only by the migration, which clears the room's rows before inserting them again from
     * the folder.
     */
    private void deleteAllMediaAmbienteDatabase(){
        String selection = "id_vistoria = ? and id_ambiente_vistoria = ?";
        String[] selectionArgs = {String.valueOf(idVistoriaMobile), String.valueOf(idAmbienteVistoriaMobile)};
        getActivity().getContentResolver().delete(VistoriaContract.FotoGaleriaEntry.CONTENT_URI,selection,selectionArgs);
    }

    private Integer getMaxOrder(String idAmbienteVistoriaMobile){
        // The subquery names the foto_galeria table directly, so it must match the table behind
        // the provider's URI. Both placeholders are bound to the same room id.
        String selection = "id_ambiente_vistoria = ? and ordem = " +
         "(select max(ordem) from foto_galeria " +
                 "where id_ambiente_vistoria = ?)";
        String[] selectionArgs = {String.valueOf(idAmbienteVistoriaMobile), String.valueOf(idAmbienteVistoriaMobile)};

        Cursor cursor = getActivity().getContentResolver().query(VistoriaContract.FotoGaleriaEntry.CONTENT_URI, null, selection, selectionArgs, "ordem DESC");

        // Stays 0 when the room has no rows or the top ordem is null.
        int order = 0;
        if(cursor.moveToNext() && !cursor.isNull(cursor.getColumnIndex("ordem"))){
            order = cursor.getInt(cursor.getColumnIndex("ordem"));
        }
        cursor.close();

        return order;
    }

    /**
     * Runs only when the folder holds more entries than the room has rows, for example 5 files and
     * 3 rows. It then deletes all the room's rows and inserts one per file in sorted name order,
     * so order numbers become 1..n by name and any earlier custom order is lost. Directories count
     * toward the comparison but are never inserted.
     */
    private void migrarMidiasExistentes(){
        String path = getBasePath()+ File.separator + idVistoriaMobile + File.separator + idAmbienteVistoriaMobile;
        File directory = new File(path);
        File[] files = directory.listFiles();
        if (files != null && files.length > 0 && files.length > getQuantidadeFotos()) {
            deleteAllMediaAmbienteDatabase();
            Arrays.sort(files);
            for (File item : files) {
                if (item.isFile()) {
                    boolean isFoto = false;
                    // The pattern splits at the last dot only: "IMG_a.b.mp4" gives "IMG_a.b" and
                    // "mp4". Only an mp4 extension, in any case, is stored as a video; everything
                    // else becomes a photo.
                    String[] extensao = item.getName().split("\\.(?=[^\\.]+$)"); //Pegar a extensão do arquivo
                    if (!extensao[1].equalsIgnoreCase("mp4")) {
                        isFoto = true;
                    }
                    insertMediaDatabase(item.getName(), isFoto);
                }
            }
        }
    }

    public void atualizarGaleria(){
        // Posting to the UI thread lets this be called from any thread, such as the fragment
        // result listener.
        getActivity().runOnUiThread(() -> {
            reloadList();
        });
    }
}

/*
 * Shows the photos saved for one damage item of an inspection as a grid, and lets the user add
 * photos from a camera or the gallery, open them full screen, or select and delete them. Photos
 * are plain JPEG files in the folder base
 * path/idVistoriaMobile/idAmbienteVistoriaMobile/codigoDano, and that folder is the only shared
 * state: every path lists it, writes into it or deletes from it, then reloads the adapter from
 * disk. Imported images go through one pipeline in importImages: EXIF rotation, downscaling, then
 * a timestamped file. A FileObserver on the same folder reloads the grid when files are written or
 * deleted elsewhere, for example by the in-app camera.
 */
package com.midevex.vistoria2.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.CameraActivityX;
import com.midevex.vistoria2.activity.GaleriaFullActivity;
import com.midevex.vistoria2.adapter.GaleriaAdapter;
import com.midevex.vistoria2.listener.DragTouchListener;
import com.midevex.vistoria2.util.BitmapTools;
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

public class FotoDanoFragment extends Fragment {
    private GridView gridView;
    private GaleriaAdapter galeriaAdapter;
    private TextView tvNoImage;
    private FloatingActionButton fabAdd;
    private TextView tvCancelar;
    private TextView tvApagar;
    private LinearLayout llOptions;

    /**
     * Static, so one watcher is shared by all instances; it is rebuilt in onStart, started in
     * onResume and stopped in onPause.
     */
    public static FileObserver observer;
    
    /**
     * The three ids below name the folder levels under the base path, read from the arguments in
     * onCreateView.
     */
    String idVistoriaMobile;
    String idAmbienteVistoriaMobile;
    String codigoDano;
    boolean checklist;

    /**
     * Gives the fragment an empty Bundle so getArguments() in onCreateView is never null; callers
     * put the ids and the checklist flag into it before the view is created.
     */
    public FotoDanoFragment(){
        setArguments(new Bundle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_galeria, container, false);

        setHasOptionsMenu(true);

        idAmbienteVistoriaMobile = getArguments().getString("idAmbienteVistoriaMobile");
        idVistoriaMobile = getArguments().getString("idVistoriaMobile");
        codigoDano = getArguments().getString("codigoDano");
        // Absent keys leave the ids null and checklist false; checklist decides whether delete
        // mode may touch the activity's tab layout.
        checklist = getArguments().getBoolean("checklist", false);

        tvNoImage = view.findViewById(R.id.tv_no_image);
        tvCancelar = view.findViewById(R.id.tv_cancelar);
        tvApagar = view.findViewById(R.id.tv_apagar);
        llOptions = view.findViewById(R.id.ll_options);

        llOptions.setVisibility(View.GONE);

        fabAdd = view.findViewById(R.id.fab_add);
        // The drag listener gets the button's position at inflate time, before layout has placed
        // it.
        fabAdd.setOnTouchListener(new DragTouchListener(fabAdd.getX(), fabAdd.getY()));
        gridView = view.findViewById(R.id.grid);

        List<String> fotos = listarImagens();

        galeriaAdapter = new GaleriaAdapter(getActivity(), fotos);

        gridView.setAdapter(galeriaAdapter);

        // The empty-state text and the grid are mutually exclusive; reloadList keeps the same rule
        // later.
        if (!fotos.isEmpty()) {
            tvNoImage.setVisibility(View.INVISIBLE);
            gridView.setVisibility(View.VISIBLE);
        } else {
            tvNoImage.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.INVISIBLE);
        }

        // In delete mode a tap passes the tapped path to the adapter's selection and enables
        // Apagar only while the selection is not empty; otherwise it opens the full-screen gallery
        // at that index.
        gridView.setOnItemClickListener((adapterView, view1, i, l) -> {
            if (galeriaAdapter.getDelete()) {
                galeriaAdapter.putFotoDelete(galeriaAdapter.getItem(i));
                galeriaAdapter.notifyDataSetChanged();
                if (galeriaAdapter.getFotoDeleteSize() > 0) {
                    tvApagar.setEnabled(true);
                } else {
                    tvApagar.setEnabled(false);
                }
            } else {
                // Chamar tela fullscreen
                Intent intent = new Intent(getActivity(), GaleriaFullActivity.class);

                intent.putExtra("idVistoriaMobile", idVistoriaMobile);
                intent.putExtra("idAmbienteVistoriaMobile", idAmbienteVistoriaMobile);
                intent.putExtra("codigoDano", codigoDano);
                intent.putExtra("position", i);

                // Launched through rotateImage so that the paths returned by the full-screen
                // screen can have their cached thumbnails invalidated.
                rotateImage.launch(intent);

                getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });

        fabAdd.setOnClickListener(v -> {
            solicitarPermissaoCamera();
        });

        tvApagar.setOnClickListener(v -> excluirFoto());

        tvCancelar.setOnClickListener(v -> {
            changeDeleteComponents();
        });

        return view;
    }

    /**
     * Below API 33 (TIRAMISU) CAMERA and WRITE_EXTERNAL_STORAGE are checked and RECORD_AUDIO is
     * requested with them; from API 33 CAMERA and READ_MEDIA_IMAGES are required. All requests use
     * code 1, and the camera chooser opens only when nothing is missing.
     */
    private void solicitarPermissaoCamera() {
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Toast.makeText(getActivity(), "Este dispositivo não possui câmera", Toast.LENGTH_LONG).show();
            return;
        }
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                || (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}, 1);
        } else {
            abrirCamera();
        }
    }

    /**
     * Same version split for the gallery, with one permission per branch and request code 2.
     */
    private void solicitarPermissaoGaleria() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 2);
        } else {
            abrirGaleria();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only the first two results are checked: CAMERA plus RECORD_AUDIO below API 33,
                // or CAMERA plus READ_MEDIA_IMAGES from API 33. WRITE_EXTERNAL_STORAGE, third in
                // the older request, is not looked at here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    abrirCamera();
                } else {
                    Toast.makeText(getActivity(), "Para usar a função câmera é necessário aceitar as permissões solicitadas", Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                // A galeria solicita uma única permissão
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    abrirGaleria();
                } else {
                    Toast.makeText(getActivity(), "Para selecionar fotos da galeria é necessário aceitar as permissões solicitadas", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void abrirCamera() {
        // The dialog branches by comparing the chosen label with these strings, so a label edited
        // here must match in onClick.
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

                if (options[item].equals("A câmera do app")) {
                    Intent intent = new Intent(getActivity(), CameraActivityX.class);
                    intent.putExtra("idAmbienteVistoriaMobile", idAmbienteVistoriaMobile);
                    intent.putExtra("idVistoriaMobile", idVistoriaMobile);
                    intent.putExtra("codigoDano", codigoDano);
                    // The in-app camera gets the current number of files on disk, counted fresh by
                    // getQuantidadeFotos.
                    intent.putExtra("quantidadeFotos", getQuantidadeFotos());
                    startActivity(intent);
                } else if (options[item].equals("A câmera do smartphone")) {
                    abrirCameraNativa();
                }
            }
        });
        builder.show();
    }

    /**
     * Each successful capture imports temp.jpg into the damage folder, deletes it and at once
     * opens the camera again, so the user can shoot photo after photo; cancelling ends the loop
     * because nothing is done unless the result is RESULT_OK.
     */
    ActivityResultLauncher<Intent> nativeCameraResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {

                    // The URI has to be built the same way as in abrirCameraNativa, same authority
                    // and file, so the content resolver reads the file the camera just wrote.
                    importImages(FileProvider.getUriForFile(getContext(),
                            getContext().getApplicationContext().getPackageName() + ".provider",
                            new File(getBasePath() + File.separator + "temp.jpg")));

                    // temp.jpg lives in the base folder, outside any damage folder, so it never
                    // appears in the grid; deleting it leaves the next capture a fresh target.
                    File temp = new File(getBasePath() + File.separator + "temp.jpg");
                    if (temp.exists()) {
                        temp.delete();
                    }

                    abrirCameraNativa();
                }
            }
    );

    private void abrirCameraNativa() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture is written to the FileProvider URI of base path/temp.jpg, with authority
        // package name + ".provider".
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(),
                getContext().getApplicationContext().getPackageName() + ".provider",
                new File(getBasePath() + File.separator + "temp.jpg")));
        nativeCameraResult.launch(takePictureIntent);
    }

    /**
     * With several images picked the URIs arrive in ClipData; with one only, some pickers fill
     * just getData, so both are handled. Each URI is imported separately and gets its own
     * timestamped file.
     */
    ActivityResultLauncher<Intent> pickImageRequest = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();

                    ClipData clipData = data.getClipData();

                    if (clipData != null) {
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            importImages(clipData.getItemAt(i).getUri());
                        }
                    } else {
                        importImages(data.getData());
                    }
                }
            }
    );

    private void abrirGaleria() {
        Intent intent = new Intent();
        intent.setType("image/*");
        // EXTRA_ALLOW_MULTIPLE only asks for multi-select; the result handler works with either
        // reply.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setAction(Intent.ACTION_PICK);

        pickImageRequest.launch(Intent.createChooser(intent, "Selecione uma ou mais fotos"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_galeria, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_pick:
                solicitarPermissaoGaleria();
                return true;
            case R.id.action_excluir:
                // Delete mode is entered or left only while the adapter holds at least one photo.
                if (galeriaAdapter.getFotos().size() > 0)
                    changeDeleteComponents();
                return true;
            default:
                return false;
        }
    }

    ActivityResultLauncher<Intent> rotateImage = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        ArrayList<String> lista = result.getData().getStringArrayListExtra("LISTA");

                        for (String item : lista) {
                            Picasso.get().invalidate("file://" + item);
                        }

                        galeriaAdapter.notifyDataSetChanged();
                    }
                }
            }
    );

    /**
     * Flips the adapter's delete mode and sets the controls to match: in delete mode the options
     * bar shows and the add button and the activity's tab_layout hide; leaving it brings them back
     * and disables Apagar until something is selected again.
     */
    public void changeDeleteComponents() {
        boolean delete = galeriaAdapter.changeDelete();

        galeriaAdapter.notifyDataSetChanged();

        if (delete) {
            // When checklist is true the activity's tab_layout is never touched.
            if (!checklist) {
                getActivity().findViewById(R.id.tab_layout).setVisibility(View.GONE);
            }
            llOptions.setVisibility(View.VISIBLE);
            fabAdd.setVisibility(View.GONE);
        } else {
            if (!checklist) {
                getActivity().findViewById(R.id.tab_layout).setVisibility(View.VISIBLE);
            }
            tvApagar.setEnabled(false);
            llOptions.setVisibility(View.GONE);
            fabAdd.setVisibility(View.VISIBLE);
        }
    }

    private void excluirFoto() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.excluir))
                .setMessage(getResources().getString(R.string.excluir_foto))
                .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                    // Each selected path is removed straight from disk; the result of File.delete
                    // is not checked, so a file that could not be removed comes back in the
                    // reload.
                    for (String foto : galeriaAdapter.getFotosDelete()) {
                        File file = new File(foto);
                        file.delete();
                    }
                    changeDeleteComponents();

                    // Leaving delete mode comes first so the adapter is back in normal mode when
                    // the list is rebuilt from disk.
                    reloadList();
                })
                .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
                })
                .show();
    }

    private List<String> listarImagens() {
        // The damage folder path; getOutputMediaFile and onStart build the same string and must
        // keep it in step.
        String path = getBasePath() + File.separator + idVistoriaMobile + File.separator + idAmbienteVistoriaMobile + File.separator + codigoDano;
        File directory = new File(path);
        // listFiles returns null when the folder does not exist yet, and that gives an empty list.
        File[] fotos = directory.listFiles();

        //Ordena os arquivos para ser mostrado na grade da forma correta
        if (fotos != null && fotos.length > 0) {
            // File comparison goes by path, and names like IMG_20240101_120000.000.jpg are
            // zero-padded timestamps, so sorting by name also sorts by time taken.
            Arrays.sort(fotos);
        }

        List<String> list = new ArrayList<>();

        if (fotos != null && fotos.length > 0) {
            for (File foto : fotos) {
                list.add(foto.getAbsolutePath());
            }
        }

        return list;
    }


    @Override
    public void onStart() {
        super.onStart();

        // The base folder must exist before any temp.jpg capture or import writes beneath it.
        createRootFolder();

        String path = getBasePath() + File.separator + idVistoriaMobile + File.separator + idAmbienteVistoriaMobile + File.separator + codigoDano;

        // Only CLOSE_WRITE, a finished write, and DELETE trigger a reload; FileObserver calls
        // onEvent on its own thread, so the reload is moved to the UI thread.
        observer = new FileObserver(path) {
            @Override
            public void onEvent(int event, String file) {
                if (event == FileObserver.CLOSE_WRITE || event == FileObserver.DELETE) {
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
        // Reloading on resume picks up files added while the fragment was paused and the observer
        // was stopped.
        reloadList();

        observer.startWatching();
    }

    @Override
    public void onPause() {
        super.onPause();

        observer.stopWatching();
    }

    /**
     * The adapter is replaced only when the file count differs from what it holds, or when the
     * folder is empty. A change that keeps the count, such as an image rewritten in place, is left
     * to the Picasso invalidation in rotateImage.
     */
    private void reloadList() {
        List<String> list = listarImagens();

        if (!list.isEmpty()) {
            if (galeriaAdapter.getCount() != list.size()) {
                galeriaAdapter.setFotos(list);
                galeriaAdapter.notifyDataSetChanged();

                tvNoImage.setVisibility(View.INVISIBLE);
                gridView.setVisibility(View.VISIBLE);
            }
        } else {
            galeriaAdapter.setFotos(list);
            galeriaAdapter.notifyDataSetChanged();

            tvNoImage.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.INVISIBLE);
        }
    }

    /* Importa as imagens conforme a Uri da foto/galeria informada */
    private void importImages(Uri data) {
        try {
            // Read before decoding, because the decoded bitmap carries no EXIF data; null means
            // the EXIF read failed and no rotation is done.
            Integer rotacao = getImageRotate(data);

            // Decodes at full resolution, before any scaling.
            Bitmap bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data);

            if (rotacao != null) {
                // Any non-null angle is applied, including 0 for a normal or flipped orientation.
                bm = BitmapTools.rotate(bm, rotacao);
            }

            int w = bm.getWidth();
            int h = bm.getHeight();

            // Halves both sides together, keeping the aspect ratio, while either side is at least
            // 3002 pixels. Example: 4000x3000 halves once to 2000x1500, then 1000 and 750 no
            // longer pass the test, so 2000x1500 is kept.
            while (w / 2 > 1500 || h / 2 > 1500) {
                w /= 2;
                h /= 2;
            }

            // FIT scaling to the halved size; the output always uses ARGB_8888.
            bm = ScalingUtilities.createScaledBitmap(bm, w, h, ScalingUtilities.ScalingLogic.FIT, Bitmap.Config.ARGB_8888);

            // codigoDano is not passed in; getOutputMediaFile reads it from the field.
            File fotoFile = getOutputMediaFile(idVistoriaMobile, idAmbienteVistoriaMobile);

            if (fotoFile == null) {
                Toast.makeText(getActivity(), "Não foi possível criar ou acessar a pasta de fotos do Vistoria", Toast.LENGTH_LONG).show();
                return;
            }

            try (FileOutputStream fos = new FileOutputStream(fotoFile)) {
                // JPEG at quality 100, and the stream is closed by try-with-resources. An
                // IOException anywhere in the import is only printed, so the image is skipped with
                // no message to the user.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the EXIF orientation to 90, 180 or 270 degrees; normal, undefined, flipped and
     * transposed values fall to the default of 0. Returns null only when opening or reading the
     * stream throws IOException.
     */
    public Integer getImageRotate(Uri imagem) {

        Integer rotate = null;
        InputStream in = null;
        try {
            in = getActivity().getContentResolver().openInputStream(imagem);
            ExifInterface exif = new ExifInterface(in);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotationDegree = 0;

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationDegree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationDegree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationDegree = 270;
                    break;
            }
            rotate = rotationDegree;

        } catch (IOException e) {

        } finally {
            // The stream is closed on every path, and a failure while closing is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return rotate;
    }

    /** Create a File for saving an image */
    public File getOutputMediaFile(String idVistoriaMobile, String idAmbienteVistoriaMobile) {
        // Creates the damage folder on demand and returns null only when mkdirs fails, which
        // importImages turns into a toast.
        File mediaStorageDir = new File(getBasePath() + File.separator + idVistoriaMobile + File.separator + idAmbienteVistoriaMobile + File.separator + codigoDano);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.e("FotoDanoFragment", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss.SSS").format(new Date());
        File mediaFile;

        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");

        return mediaFile;
    }

    /**
     * From API 30 (R) the app-specific external folder Vistoria/danos is used; below that,
     * DCIM/Vistoria/danos in public storage. BASE_PATH is built on every call but returned only
     * below API 30.
     */
    public String getBasePath() {
        final String BASE_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                + File.separator
                + "Vistoria"
                + File.separator
                + "danos";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // getExternalFilesDir can return null when external storage is unavailable.
            return getContext().getExternalFilesDir("Vistoria").getPath() + File.separator + "danos";
        }
        return BASE_PATH;
    }

    private void createRootFolder() {
        File mediaStorageDir = new File(getBasePath());
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.e("FotoDanoFragment", "failed to create directory");
            }
        }
    }

    /**
     * Counts the files on disk rather than the adapter, so it is correct even before a reload.
     */
    private int getQuantidadeFotos() {
        return listarImagens().size();
    }
}

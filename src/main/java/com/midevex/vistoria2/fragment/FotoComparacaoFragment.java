/*
 * Shows a grid of comparison-photo thumbnails kept in a folder per inspection and environment, and
 * fills that folder from the server. On view creation it lists the local thumbnails. When the
 * comparison schedule id is positive, it either fetches the photo list over REST (if the folder is
 * absent) or goes straight to the stored rows. Fetched metadata is upserted into the Foto content
 * provider, and each row with no local thumbnail file is queued on the system DownloadManager; a
 * completion broadcast then reloads the grid. A ".nomedia" file marks that the server returned no
 * photos and blocks further fetches, while the shared erro flag halts queuing after a failure.
 */
package com.midevex.vistoria2.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.midevex.vistoria2.BuildConfig;
import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.GaleriaFullActivity;
import com.midevex.vistoria2.adapter.GaleriaAdapter;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.entity.Foto;
import com.midevex.vistoria2.entity.Usuario;
import com.midevex.vistoria2.rest.RestClient;
import com.midevex.vistoria2.util.PreferencesUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FotoComparacaoFragment extends Fragment {

    private GridView gridView;
    private TextView tvApagar, tvCancelar, tvNoImage;
    private LinearLayout llOptions;
    private ProgressBar progressbar;
    private GaleriaAdapter galeriaAdapter;
    private FloatingActionButton fabAdd;
    /**
     * Id of the most recently enqueued download; the receiver ignores every broadcast while this
     * is still 0, that is, before this fragment has queued anything.
     */
    private long downloadId;
    /**
     * Set by any failure path and cleared by a successful fetch or download; while true,
     * processaListaFotos and baixarThumb queue nothing.
     */
    private boolean erro = false;
    /**
     * Row limit for the provider query, raised by passo each time scrolling reaches it, so the
     * limit goes 36, 72, 108 and so on.
     */
    public int offset = 36;
    public final int passo = 36;

    String idAmbienteVistoriaMobile, idVistoriaMobile, codigoComparativo;
    Long idAmbienteVistoria, idAgendamentoComparacao;
    File pastaDestino;
    boolean checklist;
    private DownloadManager dm;

    /**
     * Starts with an empty Bundle so getArguments() is not null in onCreateView when no caller
     * supplied arguments; missing keys then read as null strings, 0 and false.
     */
    public FotoComparacaoFragment() {
        setArguments(new Bundle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_galeria, container, false);
        setHasOptionsMenu(true);

        idAmbienteVistoriaMobile = getArguments().getString("idAmbienteVistoriaMobile");
        idVistoriaMobile = getArguments().getString("idVistoriaMobile");
        codigoComparativo = getArguments().getString("codigoComparativo");
        // getLong returns 0 for an absent key, so these Long fields are never null here; the later
        // check effectively tests for a positive schedule id.
        idAmbienteVistoria = getArguments().getLong("idAmbienteVistoria");
        idAgendamentoComparacao = getArguments().getLong("idAgendamento");

        pastaDestino = new File(getBasePath() + File.separator + idVistoriaMobile + File.separator + idAmbienteVistoriaMobile);
        checklist = getArguments().getBoolean("checklist", false);

        fabAdd = view.findViewById(R.id.fab_add);
        fabAdd.setVisibility(View.INVISIBLE);

        tvNoImage = view.findViewById(R.id.tv_no_image);
        // Placeholder that stays until a list, a no-image text or an error message replaces it.
        tvNoImage.setText("Aguarde...");
        tvCancelar = view.findViewById(R.id.tv_cancelar);
        tvApagar = view.findViewById(R.id.tv_apagar);

        llOptions = view.findViewById(R.id.ll_options);
        llOptions.setVisibility(View.GONE);

        gridView = view.findViewById(R.id.grid);
        progressbar = view.findViewById(R.id.progressbar_galeria);

        // The adapter starts from the thumbnails already on disk, before any network work, so
        // previously downloaded photos show at once.
        List<String> listaImagens = listarImagens();
        galeriaAdapter = new GaleriaAdapter(getActivity(), listaImagens);
        gridView.setAdapter(galeriaAdapter);

        // Opens the full-screen gallery at the tapped position; edited files come back through
        // rotateImage.
        gridView.setOnItemClickListener((parent, v, position, id) -> {
            Intent intent = new Intent(getActivity(), GaleriaFullActivity.class);
            intent.putExtra("idVistoriaMobile", idVistoriaMobile);
            intent.putExtra("idAgendamentoComparacao", idAgendamentoComparacao);
            intent.putExtra("idAmbienteVistoriaMobile", idAmbienteVistoriaMobile);
            intent.putExtra("position", position);
            rotateImage.launch(intent);
            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        });

        // From Tiramisu on, the exported flag is passed so the DownloadManager completion
        // broadcast, which comes from another process, is delivered; older releases take no flag.
        // The matching unregister is in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(downloadReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            getContext().registerReceiver(downloadReceiver, filter);
        }

        if (!listaImagens.isEmpty()) {
            tvNoImage.setVisibility(View.INVISIBLE);
            gridView.setVisibility(View.VISIBLE);
        } else {
            // An existing .nomedia marker means the server already reported no comparison photos,
            // so that text replaces the waiting placeholder.
            if (existeNoMedia()){
                tvNoImage.setText(getResources().getString(R.string.no_image_comparacao));
            }
            tvNoImage.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.INVISIBLE);
        }

        // Network loading only runs for a positive schedule id; permissions are requested without
        // waiting for the user's answer.
        if (idAgendamentoComparacao != null && idAgendamentoComparacao > 0) {
            solicitarPermissaoGaleria();
            inicializarFotos();
        }

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pages in more rows when the last visible index reaches offset: with
                // firstVisibleItem 30 and visibleItemCount 6, 36 >= 36, so offset becomes 72 and
                // ShowProgress re-queries with LIMIT 72. Rows already on disk are skipped, so only
                // new thumbnails are queued.
                if (firstVisibleItem + visibleItemCount >= offset) {
                    offset = offset + passo;
                    new ShowProgress().execute();
                }
            }
        });
        return view;
    }

    ActivityResultLauncher<Intent> rotateImage = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        List<String> listaImagens = data.getStringArrayListExtra("LISTA");
                        for (String foto : listaImagens) {
                            Picasso.get().invalidate("file://" + foto);
                        }
                        galeriaAdapter.notifyDataSetChanged();
                    }
                }
            });

    /**
     * Both the delete and pick actions of the shared gallery menu are hidden, which leaves these
     * comparison photos read-only here.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_galeria, menu);

        MenuItem itemExcluir = menu.findItem(R.id.action_excluir);
        MenuItem itemPick = menu.findItem(R.id.action_pick);

        itemExcluir.setVisible(false);
        itemPick.setVisible(false);
    }

    /**
     * Reads the thumb subfolder; listFiles returns null when the folder does not exist, which
     * yields an empty list. Files sort by pathname, so "10.jpg" comes before "2.jpg".
     */
    private List<String> listarImagens() {
        String path = pastaDestino + File.separator + "thumb";

        File[] files = new File(path).listFiles();

        if (files != null && files.length > 0) {
            Arrays.sort(files);
        }

        List<String> listaImagens = new ArrayList<>();
        if (files != null && files.length > 0) {
            for (File foto : files) {
                listaImagens.add(foto.getAbsolutePath());
            }
        }
        return listaImagens;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(downloadReceiver);
    }

    /**
     * Initialized with the fragment so it exists before onCreateView registers the receiver with
     * it.
     */
    IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

    /**
     * Hears every DownloadManager completion on the device, not only this fragment's. A success
     * reloads the grid on the UI thread. A failure sets erro, and for failed rows COLUMN_REASON
     * holds either an HTTP status or an ERROR_ constant. Values of 1 or less and 404 are not
     * reported.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (downloadId <= 0) {
                return;
            }

            // The status is read for the download that this broadcast reports, which may be an
            // earlier thumbnail than the last one enqueued.
            Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId)));

            // No row means the download was removed before this broadcast was handled, so it is
            // treated as cancelled.
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    getActivity().runOnUiThread(() -> reloadList());
                    erro = false;
                } else {
                    erro = true;
                    if (reason > 1 && reason != 404)
                        exibeMensagens("Ocorreu algum problema ao baixar as fotos de comparação. Código: " + reason);
                }
            } else {
                erro = true;
                exibeMensagens("O download foi cancelado");
            }
            cursor.close();
        }
    };

    /**
     * Rebuilds the grid only when the file count differs from the adapter's: with 5 shown and 6 on
     * disk the list is replaced, and with 6 and 6 nothing changes. An empty folder picks the
     * no-comparison text if .nomedia exists, otherwise the server-connection text.
     */
    private void reloadList() {
        List<String> listaImagens = listarImagens();
        if (!listaImagens.isEmpty()) {
            if (galeriaAdapter.getCount() != listaImagens.size()) {
                galeriaAdapter.setFotos(listaImagens);
                galeriaAdapter.notifyDataSetChanged();
                tvNoImage.setVisibility(View.INVISIBLE);
                gridView.setVisibility(View.VISIBLE);
            }
        } else {
            if (existeNoMedia()) {
                tvNoImage.setText(getResources().getString(R.string.no_image_comparacao));
            } else {
                tvNoImage.setText(getResources().getString(R.string.no_image_conexao_servidor));
            }
            galeriaAdapter.setFotos(listaImagens);
            galeriaAdapter.notifyDataSetChanged();
            tvNoImage.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * An existing folder means an earlier fetch already created it (through criaPastaThumb or
     * mkdirs), so the REST call is skipped and the stored provider rows are used instead.
     */
    private synchronized void inicializarFotos() {
        if (!pastaDestino.exists()) {
            baixarListaFotos();
        } else {
            processaListaFotos();
        }
    }

    /**
     * Below Tiramisu it asks for write storage access (request code 2); from Tiramisu on it asks
     * for image and video media access (request code 1).
     */
    private void solicitarPermissaoGaleria() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_IMAGES)
                    != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}, 1);
            }
        }
    }

    /**
     * The .nomedia check stops a repeat fetch once the server has answered with an empty list. The
     * token, empresa and versao headers built here are sent again on every thumbnail download.
     */
    private void baixarListaFotos() {
        if (existeNoMedia()) {
            return;
        }

        String urlLista = "foto/" + idAgendamentoComparacao + "/" + codigoComparativo;

        Usuario usuario = PreferencesUtil.getUsuario(getActivity().getApplicationContext());
        long empresa = PreferencesUtil.getIdEmpresaStatic(getActivity().getApplicationContext());

        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", usuario.getToken());
        headers.put("empresa", String.valueOf(empresa));
        headers.put("versao", String.valueOf(BuildConfig.VERSION_CODE));

        RestClient.get(getActivity(), urlLista, headers, null,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        // The fragment may be detached by the time the response arrives;
                        // getContext() is then null and the body is ignored.
                        if (response != null && getContext() != null) {
                            try {
                                Gson gson = new Gson();
                                Foto[] dados = gson.fromJson(new String(response), Foto[].class);
                                List<Foto> listaFoto = Arrays.asList(dados);

                                // An empty array writes the .nomedia marker, which also reloads
                                // the grid into the no-comparison state, and from then on every
                                // fetch returns early.
                                if (listaFoto.size() < 1) {
                                    criaNoMedia();
                                } else {
                                    for (Foto foto : listaFoto) {
                                        ContentValues values = new ContentValues();
                                        values.put("_id", foto.getId());
                                        values.put("id_vistoria_sistema", foto.getIdVistoria());
                                        values.put("id_ambiente_vistoria", idAmbienteVistoria);
                                        values.put("codigo_comparacao", foto.getCodigoComparacao());
                                        values.put("chave", foto.getChave());
                                        values.put("tipo", foto.getTipo());

                                        // Upsert keyed by the server photo id: if the row URI
                                        // already has a row it is updated, otherwise a new row is
                                        // inserted.
                                        Uri uri = VistoriaContract.FotoEntry.buildFotoUri(foto.getId());
                                        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);

                                        if (cursor.moveToNext()) {
                                            getContext().getContentResolver().update(VistoriaContract.FotoEntry.CONTENT_URI,
                                                    values, "_id=" + foto.getId(), null);
                                        } else {
                                            getContext().getContentResolver().insert(VistoriaContract.FotoEntry.CONTENT_URI, values);
                                        }

                                        cursor.close();
                                    }
                                    // Creating thumb also creates pastaDestino, so the next
                                    // inicializarFotos goes straight to processaListaFotos.
                                    criaPastaThumb();
                                }
                                erro = false;
                            } catch (Exception e) {
                                erro = true;
                                Log.e("FotoComparacaoFragment", "Erro Pesquisar Foto Ambiente", e);
                                exibeMensagens("Ocorreu algum problema ao buscar as fotos de comparação.");
                            }
                        }
                    }

                    // Stays silent for status codes of 1 or less, 404 or an empty body; a null
                    // body is reported as a server-connection problem.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        erro = true;
                        if (getContext() == null) return;
                        if (responseBody != null) {
                            if (statusCode > 1 && statusCode != 404 && !new String(responseBody).isEmpty()) {
                                exibeMensagens(statusCode + "  " + new String(responseBody));
                            }
                        } else {
                            exibeMensagens(getResources().getString(R.string.no_image_conexao_servidor));
                        }
                    }

                    // Runs after both success and failure; processaListaFotos then returns early
                    // when erro is set or .nomedia exists, so downloads are only queued after a
                    // successful, non-empty fetch.
                    @Override
                    public void onFinish() {
                        Log.d("FotoComparacaoFragment", "esconder loader");
                        processaListaFotos();
                    }

                    @Override
                    public boolean getUseSynchronousMode() {
                        return false;
                    }
                });
    }

    /**
     * Reads this environment's rows ordered by id, with the limit carried in the sort string:
     * offset 72 gives "_id LIMIT 72". Each row is handed to baixarThumb, which skips rows whose
     * file already exists.
     */
    private void processaListaFotos() {
        if (erro || existeNoMedia() || getContext() == null) {
            return;
        }

        String whereClause = "id_ambiente_vistoria = " + idAmbienteVistoria;

        Cursor cursor = getContext().getContentResolver().query(VistoriaContract.FotoEntry.CONTENT_URI,
                null, whereClause, null, "_id LIMIT " + offset);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                Long id = cursor.getLong(cursor.getColumnIndex("_id"));
                String nomeArquivo = cursor.getString(cursor.getColumnIndex("chave"));
                String tipo = cursor.getString(cursor.getColumnIndex("tipo"));

                baixarThumb(id, nomeArquivo, pastaDestino, tipo);
            }
            cursor.close();
        }
    }

    private void baixarThumb(Long id, String arquivo, File pasta, String tipo) {
        String fileExt = ".jpg";
        // A "VIDEO" type gets .mp4, while any other type, including null, gets .jpg; id 15 of type
        // VIDEO maps to thumb/15.mp4.
        if (tipo != null && tipo.equals("VIDEO")) {
            fileExt = ".mp4";
        }

        String caminhoArquivo = pasta + "/thumb/" + id + fileExt;
        File arquivoThumb = new File(caminhoArquivo);

        // Existing files are not downloaded again, which is what keeps repeated paging queries
        // cheap.
        if (!erro && !arquivoThumb.exists()) {
            if (!pasta.exists()) {
                boolean folderCreated = pasta.mkdirs();
                // A failed folder creation sets erro, so the remaining rows in this pass and later
                // pages queue nothing.
                if (!folderCreated) {
                    erro = true;
                    exibeMensagens("Não foi possível criar uma pasta para salvar as fotos de comparação. Verifique as permissões e tente novamente.");
                } else {
                    // The server path is foto/{schedule}/{comparison code}/{id}/{chave}/thumb, and
                    // the file goes to the matching thumb/{id}{ext} under pastaDestino.
                    downloadManager(RestClient.getAbsoluteUrl("foto") + "/" + idAgendamentoComparacao + "/" + codigoComparativo + "/" + id + "/" + arquivo + "/thumb", "/thumb/" + id + fileExt);
                }
            } else {
                downloadManager(RestClient.getAbsoluteUrl("foto") + "/" + idAgendamentoComparacao + "/" + codigoComparativo + "/" + id + "/" + arquivo + "/thumb", "/thumb/" + id + fileExt);
            }
        }
    }

    /**
     * Each call replaces dm and downloadId, so both refer to the last request only. The receiver
     * still queries the id carried by each broadcast, and dm must already be set before any
     * broadcast arrives.
     */
    private void downloadManager(String url, String caminhoArquivo) {
        Usuario usuario = PreferencesUtil.getUsuario(getActivity().getApplicationContext());
        long empresa = PreferencesUtil.getIdEmpresaStatic(getActivity().getApplicationContext());

        dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri urlDownload = Uri.parse(url);
        DownloadManager.Request requestDownload = new DownloadManager.Request(urlDownload);
        // Downloads over Wi-Fi or mobile data, but not while roaming; caminhoArquivo starts with
        // "/" and is appended straight to pastaDestino.
        requestDownload.setAllowedOverRoaming(false).setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
                        DownloadManager.Request.NETWORK_MOBILE).setTitle("Midevex Vistoria")
                .setDescription("Baixando fotos da comparação...").setDestinationUri(Uri.fromFile(new File(pastaDestino + caminhoArquivo)));

        requestDownload.addRequestHeader("token", usuario.getToken());
        requestDownload.addRequestHeader("empresa", String.valueOf(empresa));
        requestDownload.addRequestHeader("versao", String.valueOf(BuildConfig.VERSION_CODE));

        downloadId = dm.enqueue(requestDownload);
    }

    /**
     * Called from the receiver and the HTTP callbacks, so the UI work is posted to the UI thread;
     * the message shows both in the placeholder text and in a long toast.
     */
    private void exibeMensagens(String msg) {
        getActivity().runOnUiThread(() -> {
            tvNoImage.setText(msg);
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        });
    }

    /**
     * The .nomedia file doubles as the marker for "server has no comparison photos" for this
     * environment.
     */
    private boolean existeNoMedia() {
        File noMedia = new File(pastaDestino + File.separator + ".nomedia");
        return noMedia.exists();
    }

    private void criaNoMedia() {
        File noMedia = new File(pastaDestino + File.separator + ".nomedia");
        try {
            // The thumb folder is created first so that the parent directories exist before
            // createNewFile; the grid reloads only when the marker file is newly created.
            criaPastaThumb();
            boolean created = noMedia.createNewFile();
            if (created) {
                getActivity().runOnUiThread(() -> reloadList());
            }
        } catch (IOException e) {
            Log.e("FotoComparacaoFragment", "Não foi possível criar o arquivo .nomedia ", e);
        }
    }

    private void criaPastaThumb() {
        File pasta = new File(pastaDestino + File.separator + "thumb");
        if (!pasta.exists()) {
            // A failure is only reported; erro is left unchanged.
            boolean folderCreated = pasta.mkdirs();
            if (!folderCreated) {
                exibeMensagens("Não foi possível criar uma pasta para salvar as fotos de comparação");
            }
        }
    }

    /**
     * Shows the spinner, waits 500 ms off the UI thread, then on the UI thread re-runs
     * processaListaFotos with the already raised offset and hides the spinner. Each scroll that
     * reaches offset starts one task.
     */
    class ShowProgress extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            processaListaFotos();
            progressbar.setVisibility(View.GONE);
        }
    }

    /**
     * From Android R on, it uses the app-specific external folder Vistoria/Comparacoes; on older
     * releases, it uses the public DCIM/Vistoria/Comparacoes path, which is computed on every
     * call.
     */
    public String getBasePath() {
        String deprecatedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                + File.separator + "Vistoria" + File.separator + "Comparacoes";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return getContext().getExternalFilesDir("Vistoria").getPath() + File.separator + "Comparacoes";
        } else {
            return deprecatedPath;
        }
    }
}

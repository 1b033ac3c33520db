/*
 * Shows a ViewPager of comparison media, one page per path in the list, where each image or mp4 is
 * kept in a local folder or fetched from the server into it. Images missing locally are fetched
 * with an authenticated Picasso, saved as files, then reloaded from disk. An mp4 is queued on the
 * system DownloadManager, and the broadcast receiver hands the finished file to setVideo. One
 * VideoView, plus the video flag and posicaoAtual, is shared by the page-change listener, setVideo
 * and the receiver, so playback follows whichever page is selected. Image pages get drag and
 * pinch-zoom through viewTransformation.
 */
package com.midevex.vistoria2.adapter;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.midevex.vistoria2.BuildConfig;
import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.GaleriaFullActivity;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.entity.Usuario;
import com.midevex.vistoria2.rest.RestClient;
import com.midevex.vistoria2.util.PreferencesUtil;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ComparacaoImagePageAdapter extends PagerAdapter implements MediaPlayer.OnCompletionListener{
    Context mContext;
    LayoutInflater mLayoutInflater;
    ViewPager pager;
    List<String> imagens;
    File pastaDestinoComparacao;
    long idAgendamentoComparacao;
    private ProgressBar progressbar;
    /**
     * Set on ACTION_UP and ACTION_OUTSIDE so that later ACTION_MOVE events are ignored until the
     * next ACTION_DOWN.
     */
    private boolean isOutSide;
    /**
     * Index of the selected page, written by onPageSelected and read by setVideo to decide whether
     * the video should play.
     */
    int posicaoAtual= 0;
    /**
     * Offset between the view's position and the finger's raw screen position at ACTION_DOWN, so a
     * drag keeps the touch point under the finger.
     */
    private float xCoOrdinate, yCoOrdinate;
    /**
     * Only one VideoView reference is held: each mp4 page that is built replaces it.
     */
    private VideoView vw;
    private DownloadManager dm;
    /**
     * Becomes true once any mp4 page has been built, which enables video handling in
     * onPageSelected and setVideo.
     */
    private boolean video = false;
    /**
     * Set when a video download fails or is cancelled; processaVideo then stops starting new
     * downloads.
     */
    private boolean erro = false;
    private boolean isDownloading = false;
    /**
     * Zero until baixarVideo enqueues a request; the receiver uses it to find its own download
     * among all completion broadcasts.
     */
    private long downloadId;
    float[] lastEvent = null;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Gesture mode for viewTransformation, one of NONE, DRAG or ZOOM.
     */
    private int mode = NONE;
    private PointF start = new PointF();
    private PointF mid = new PointF();
    /**
     * Finger spacing from the previous zoom step; each move scales by newDist / oldDist and then
     * replaces it.
     */
    float oldDist = 1f;

    /**
     * Removes every "/thumb" in the stored path, e.g. "a/thumb/12.jpg" becomes "a/12.jpg", so
     * pages use the full-size file name.
     */
    public String getItemAtPosition(int position) { return imagens.get(position).replace("/thumb",""); }
    @Override public int getCount() { return imagens.size(); }
    @Override public boolean isViewFromObject(View view, Object object) { return view.equals(object); }
    @Override public Object instantiateItem(ViewGroup container, int position) { return createItem(container,position); }
    /**
     * Returning POSITION_NONE makes the ViewPager rebuild every page when the data set changes.
     */
    @Override public int getItemPosition(Object object) { return POSITION_NONE; }

    IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

    // Shows the comparison video once the DownloadManager finishes fetching it
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The broadcast carries no check of its own here; the stored downloadId is queried
            // instead, and nothing happens before a download was queued.
            if(downloadId <= 0) return;
            final DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            final Cursor cursor = dm.query(query);
            // An empty cursor means the download entry no longer exists, which is reported as a
            // cancelled download.
            if(cursor.moveToFirst()) {
                final int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                final int motivoIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                final int statusDownload = cursor.getInt(statusIndex);
                final int motivoDownload = cursor.getInt(motivoIndex);
                if(statusDownload == DownloadManager.STATUS_SUCCESSFUL) {
                    // On success the local URI is turned into a file path and the video is played
                    // only if that file really exists.
                    String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if(uriString != null) {
                        final File file = new File(Uri.parse(uriString).getPath());
                        if(file.exists()) {
                            setVideo(file.getAbsolutePath());
                            erro = false;
                        }
                    }
                } else {
                    erro = true;
                    // Failure reasons of 0 or 1, and the value 404, do not produce a toast, but
                    // erro is still set.
                    if(motivoDownload > 1 && motivoDownload != 404) {
                        Toast.makeText(mContext, "Ocorreu algum problema ao baixar o vídeo da comparação. Código: " + motivoDownload, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                erro = true;
                Toast.makeText(mContext, "O download foi cancelado", Toast.LENGTH_LONG).show();
            }
            // Hides the spinner in every case once a matching query was run.
            progressbar.setVisibility(View.GONE);
        }
    };

    public ComparacaoImagePageAdapter(Context context, List<String> imagens, File pastaDestinoComparacao, long idAgendamentoComparacao, ViewPager pager) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.pager = pager;
        this.imagens = imagens;
        this.idAgendamentoComparacao = idAgendamentoComparacao;
        this.pastaDestinoComparacao = pastaDestinoComparacao;
        // API 33 and above use the overload with an export flag; older versions use the plain
        // registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(downloadReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(downloadReceiver, filter);
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            // Starts the shared VideoView when the new page is an mp4 and otherwise rewinds and
            // hides it. This runs only after an mp4 page has been built.
            @Override public void onPageSelected(int position) {
                posicaoAtual = position;
                if (video) {
                    if(getItemAtPosition(posicaoAtual).endsWith(".mp4")) {
                        vw.start();
                        vw.setVisibility(View.VISIBLE);
                    } else {
                        vw.seekTo(0);
                        vw.setVisibility(View.GONE);
                    }
                }
            }
            @Override public void onPageScrollStateChanged(int state) {}
        });

    }

    /**
     * Builds one page from the path's file name, which must look like "<numeric id>.<ext>". For
     * example "…/thumb/57.jpg" becomes "…/57.jpg", giving id 57 and extensao "jpg". A name without
     * a dot or with a non-numeric id throws here.
     */
    private Object createItem(ViewGroup container, int position) {
        View imgLayout = mLayoutInflater.inflate(R.layout.item_galeria_full, container, false);
        View videoLayout = mLayoutInflater.inflate(R.layout.fragment_video_player,container,false);
        // The spinner lives in the hosting activity, so mContext must be a GaleriaFullActivity.
        progressbar = ((GaleriaFullActivity)mContext).findViewById(R.id.progressbar_galeria);
        String file = getItemAtPosition(position);
        String midia = file.substring(file.lastIndexOf('/') + 1);
        Long id = Long.parseLong(midia.split("\\.")[0]);
        String extensao = midia.split("\\.")[1];

        // Any path not ending in "mp4" is treated as an image.
        if (!file.endsWith("mp4")) {
            ImageView imageView = imgLayout.findViewById(R.id.imagem);
            imgLayout.findViewById(R.id.iv_brush).setVisibility(View.INVISIBLE);
            imgLayout.findViewById(R.id.iv_rotate_left).setVisibility(View.INVISIBLE);
            imgLayout.findViewById(R.id.iv_rotate_right).setVisibility(View.INVISIBLE);
            // Consumes every touch so that drag and zoom act on the image itself.
            imageView.setOnTouchListener((v, event) -> {
                ImageView view = (ImageView) v;
                view.bringToFront();
                viewTransformation(view, event);
                return true;
            });

            if (!midiaExiste(pastaDestinoComparacao, id, "." + extensao)) {
                // The photo's key is read from the Foto table. If there is no row, chave stays
                // empty and the URL ends in "/".
                String selecao = "_id=" + id;
                Cursor foto = mContext.getContentResolver().query(VistoriaContract.FotoEntry.CONTENT_URI, null, selecao, null, null);
                String chave = "";
                if (foto != null && foto.moveToNext()) {
                    chave = foto.getString(foto.getColumnIndex("chave"));
                    foto.close();
                }
                // URL shape: <base>/foto/<idAgendamentoComparacao>/0/<id>/<chave>.
                String downloadUrl = RestClient.getAbsoluteUrl("foto") + "/" + idAgendamentoComparacao + "/" + 0 + "/" + id + "/" + chave;
                // Picasso holds a Target only weakly, so the page's image view keeps it until the image arrives.
                com.squareup.picasso.Target alvo = picassoImageTarget(imageView, pastaDestinoComparacao, id + "." + extensao);
                imageView.setTag(alvo);
                getPicasso(mContext).load(downloadUrl).into(alvo);
            } else {
                // A local copy exists, so the default Picasso loads it with no network or auth
                // headers.
                File imgFile = new File(pastaDestinoComparacao, id + "." + extensao);
                Picasso.get().load(imgFile).into(imageView);
            }
            container.addView(imgLayout);
            return imgLayout;
        } else {
            // Video page: it becomes the single shared VideoView, and completion rewinds it
            // through onCompletion.
            video = true;
            vw = videoLayout.findViewById(R.id.vidvw);
            vw.setOnCompletionListener(this);
            vw.setOnPreparedListener(mp -> {
                // The media controller is attached only when the player reports a video size, so
                // it is anchored to a view that is already laid out.
                mp.setOnVideoSizeChangedListener((mediaPlayer, i, i1) -> {
                    MediaController mediaController = new MediaController(mContext, false);
                    vw.setMediaController(mediaController);
                    mediaController.setAnchorView(vw);
                });
            });
            // A download is started only when the file is missing and no download is in flight;
            // otherwise the item's own path is given to setVideo.
            if(!midiaExiste(pastaDestinoComparacao, id, "." + extensao) && !isDownloading) {
                processaVideo(pastaDestinoComparacao, id, "." + extensao);
            } else {
                setVideo(file);
            }
        }

        // Only the video branch reaches this point, because the image branch returns earlier.
        container.addView(videoLayout);
        return videoLayout;
    }

    private boolean midiaExiste(File pasta, Long id, String extensao) {
        // extensao must include the leading dot, e.g. pasta + "/57" + ".mp4".
        File midia = new File(pasta + "/" + id + extensao);
        return midia.exists();
    }

    /**
     * Whether playback starts depends on the currently selected page, not on the page that asked
     * for the video.
     */
    public void setVideo(String URLPath) {
        Uri uri = Uri.parse(URLPath);
        vw.setVideoURI(uri);
        if(video && getItemAtPosition(posicaoAtual).endsWith(".mp4")) {
            vw.start();
            vw.setVisibility(View.VISIBLE);
        } else {
            vw.seekTo(0);
            vw.setVisibility(View.GONE);
        }
    }

    private void processaVideo(File pasta, Long id, String extensao) {
        // After a failed or cancelled download, no further video download is attempted.
        if (erro) return;
        String videoUrl = null;
        String selecao = "_id=" + id;
        Cursor foto = mContext.getContentResolver().query(VistoriaContract.FotoEntry.CONTENT_URI, null, selecao, null, null);
        if (foto != null && foto.moveToNext()) {
            // The "chave" column is used as the last segment of the download URL. Without a
            // matching row nothing is queued.
            videoUrl = foto.getString(foto.getColumnIndex("chave"));
            baixarVideo(id, videoUrl, pasta, extensao);
            foto.close();
        }
    }

    private void baixarVideo(Long id, String chave, File pasta,String extensao) {
        // Returns early only when an error is set and the extension is not mp4, so mp4 downloads
        // still go ahead after an error.
        if (erro && !extensao.endsWith("mp4")) return;

        String downloadUrl = RestClient.getAbsoluteUrl("foto") + "/" + idAgendamentoComparacao + "/" + 0 + "/" + id + "/" + chave;
        Usuario usuario = PreferencesUtil.getUsuario(mContext.getApplicationContext());
        long idEmpresa = PreferencesUtil.getIdEmpresaStatic(mContext.getApplicationContext());

        // Kept in a field because the broadcast receiver queries the same DownloadManager.
        dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request( uri );

        request
                .setAllowedOverRoaming(false)
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setTitle("Midevex Vistoria")
                .setDescription("Baixando fotos da comparação...")
                .setDestinationUri(Uri.fromFile(new File(pasta + "/" + id + extensao)));

        // Sends the same token, empresa and versao headers that getPicasso adds for image
        // requests.
        request.addRequestHeader("token", usuario.getToken());
        request.addRequestHeader("empresa", String.valueOf(idEmpresa));
        request.addRequestHeader("versao", String.valueOf(BuildConfig.VERSION_CODE));
        progressbar.setVisibility(View.VISIBLE);
        isDownloading = true;
        // Stored so that downloadReceiver can match the completion broadcast to this request.
        downloadId = dm.enqueue(request);

    }

    /**
     * Builds a Picasso target that writes the downloaded bitmap to pastaDestino/imageName on a
     * background thread. It then reloads that file into imageView on the UI thread, so the image
     * is served from disk afterwards.
     */
    private com.squareup.picasso.Target picassoImageTarget(final ImageView imageView, final File pastaDestino, final String imageName) {
        return new com.squareup.picasso.Target() {

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                progressbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                new Thread(
                        () -> {
                            final File file = new File(pastaDestino, imageName);
                            FileOutputStream ostream = null;
                            try {
                                ostream = new FileOutputStream(file);
                                // PNG is lossless, so the quality value of 100 has no effect, and
                                // the bytes are PNG whatever extension imageName has.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    if (ostream != null) {
                                        ostream.close();
                                    }
                                    ((GaleriaFullActivity) mContext).runOnUiThread(() -> {
                                        progressbar.setVisibility(View.GONE);
                                        Picasso.get().load(file).into(imageView);
                                    });
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                ).start();

            }

            @Override
            public void onBitmapFailed(Exception error, Drawable errorDrawable) {
                // An error message ending in "504" gets a connectivity message; anything else
                // shows the raw error text.
                if (error.getMessage() != null && error.getMessage().endsWith("504")) {
                    Toast.makeText(mContext, "Não foi possível conectar com o servidor, verifique sua conexão com a internet", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "Não foi possivel baixar uma das fotos. " + error.getMessage(), Toast.LENGTH_LONG).show();
                }
                isDownloading = false;
                progressbar.setVisibility(View.GONE);
            }

        };
    }

    /**
     * Builds a new OkHttpClient and Picasso on each call. The interceptor adds the token, company
     * id and app version code to every request, and the user's token is read once when the client
     * is built.
     */
    private Picasso getPicasso(final Context context) {
        Usuario usuario = PreferencesUtil.getUsuario(context);
        long idEmpresa = PreferencesUtil.getIdEmpresaStatic(mContext.getApplicationContext());
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request originalRequest = chain.request();
                    Request newRequest = originalRequest.newBuilder()
                            .addHeader("token", usuario.getToken())
                            .addHeader("empresa", String.valueOf(idEmpresa))
                            .addHeader("versao", String.valueOf(BuildConfig.VERSION_CODE))
                            .build();
                    return chain.proceed(newRequest);
                }).build();
        OkHttp3Downloader downloader = new OkHttp3Downloader(client);
        return new Picasso.Builder(context).downloader(downloader).build();
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The removed object is cast to RelativeLayout, so the roots of both page layouts must be
        // RelativeLayouts.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Rewinds to the start when playback ends, so the next start replays from the beginning.
        vw.seekTo(0);
    }

    /**
     * Single- and two-finger gesture handling. A drag moves the view by raw screen coordinates. A
     * pinch multiplies the current scale by the change in finger spacing: oldDist 100, newDist 120
     * and scaleX 1.0 give 1.2, and oldDist becomes 120 for the next step.
     */
    private void viewTransformation(View view, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                xCoOrdinate = view.getX() - event.getRawX();
                yCoOrdinate = view.getY() - event.getRawY();

                start.set(event.getX(), event.getY());
                isOutSide = false;
                mode = DRAG;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // Zoom starts only when the two fingers are more than 10 px apart, which also
                // keeps the later ratio away from a near-zero divisor.
                if (oldDist > 10f) {
                    midPoint(mid, event);
                    mode = ZOOM;
                }

                lastEvent = new float[4];
                lastEvent[0] = event.getX(0);
                lastEvent[1] = event.getX(1);
                lastEvent[2] = event.getY(0);
                lastEvent[3] = event.getY(1);
                break;
            case MotionEvent.ACTION_OUTSIDE:
                isOutSide = true;
                mode = NONE;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_UP:
                if (mode == DRAG) {
                    float dx = event.getX() - start.x;
                    float dy = event.getY() - start.y;
                }
                isOutSide = true;
                mode = NONE;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isOutSide) {
                    if (mode == DRAG) {
                        // A duration of 0 moves the view at once, in step with the finger.
                        view.animate().x(event.getRawX() + xCoOrdinate).y(event.getRawY() + yCoOrdinate).setDuration(0).start();
                    }
                    // Zoom is applied only while exactly two pointers are down.
                    if (mode == ZOOM && event.getPointerCount() == 2) {
                        float newDist = spacing(event);
                        if (newDist > 10f) {
                            float scale = (newDist / oldDist) * view.getScaleX();
                            view.setScaleX(scale);
                            view.setScaleY(scale);
                            oldDist = newDist;
                        }
                    }
                }
                break;
        }
    }
    /**
     * The distance is truncated to a whole number, e.g. offsets 3 and 4 give 5.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (int) Math.sqrt(x * x + y * y);
    }

    /**
     * Writes the average of the two pointers' coordinates into the given point instead of
     * allocating a new one.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
}

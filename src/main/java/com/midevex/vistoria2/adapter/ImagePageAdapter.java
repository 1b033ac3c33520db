/*
 * Pages through a list of file paths full screen. Paths ending in "mp4" become ExoPlayer video
 * pages; all others become images the user can drag, pinch-zoom, rotate or open in the brush
 * editor. The pager listener, setPrimaryItem and destroyItem together pause, rewind and release
 * players, so off-screen videos don't keep playing. Rotation rewrites the file and records its
 * path in imagensAlteradas. getItemPosition returning POSITION_NONE then makes
 * notifyDataSetChanged rebuild every page from disk. Drag and zoom state lives in adapter fields
 * shared by all image pages.
 */
package com.midevex.vistoria2.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.exifinterface.media.ExifInterface;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.GaleriaFullActivity;
import com.midevex.vistoria2.activity.ImageBrushActivity;
import com.midevex.vistoria2.util.BitmapTools;
import com.midevex.vistoria2.util.ScalingUtilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImagePageAdapter extends PagerAdapter {
    Context mContext;
    LayoutInflater mLayoutInflater;
    ViewPager pager;
    /**
     * Index of the page last selected, set by the pager listener; 0 until a selection happens.
     */
    int posicaoAtual = 0;
    boolean video = false;

    List<String> imagens;

    PlayerView playerView;
    /**
     * Holds only the most recently created video player. Earlier ones are reached through their
     * page's PlayerView in setPrimaryItem and destroyItem.
     */
    ExoPlayer player;

    /**
     * The two pointers' coordinates at ACTION_POINTER_DOWN, stored as x0, x1, y0, y1, and set to
     * null when a gesture ends.
     */
    float[] lastEvent = null;
    //Variaveis usadas na movimentação de imagens

    // We can be in one of these 3 states
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * One gesture state for every image page, valid because only one page is touched at a time.
     */
    private int mode = NONE;

    // Remember some things for zooming
    private PointF start = new PointF();
    private PointF mid = new PointF();
    float oldDist = 1f;
    /**
     * Offset between the view's position and the finger's raw screen position, captured at
     * ACTION_DOWN and added back on every move.
     */
    private float xCoOrdinate, yCoOrdinate;
    private boolean isOutSide;

    /**
     * A set, so an image rotated several times is recorded once.
     */
    private Set<String> imagensAlteradas = new HashSet<>();


    public ImagePageAdapter(Context context, List<String> imagens, ViewPager pager) {
        this.mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.pager = pager;
        this.imagens = imagens;

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // onPageScrolled fires repeatedly during a swipe. Pausing and seeking to 0 here
                // stops the latest video and rewinds it as soon as the user starts leaving it.
                if (player != null) {
                    player.pause();
                    player.seekTo(0);
                }
            }

            @Override
            public void onPageSelected(int i) {
                posicaoAtual = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

    }

    public String getItemAtPosition(int index) {
        return imagens.get(index);
    }

    @Override
    public int getCount() {
        return imagens.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own root view.
        return view.equals(object);
    }


    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // Both layouts are inflated on every call; only the one matching the path's type is added
        // to the container.
        final View viewImagem = mLayoutInflater.inflate(R.layout.item_galeria_full, container, false);
        View viewVideo = mLayoutInflater.inflate(R.layout.fragment_video_player_new, container, false);

        // Chosen by suffix alone: "x.mp4" is a video, and so is any path ending in lowercase
        // "mp4"; everything else is an image.
        if (!getItemAtPosition(position).endsWith("mp4")) {
            final ImageView imageView = viewImagem.findViewById(R.id.imagem);
            final ImageView ivBrush = viewImagem.findViewById(R.id.iv_brush);
            final ImageView ivRotateLeft = viewImagem.findViewById(R.id.iv_rotate_left);
            final ImageView ivRotateRight = viewImagem.findViewById(R.id.iv_rotate_right);

            //Permite movimentar a imagem
            imageView.setOnTouchListener((v, event) -> {
                // Returning true consumes the whole gesture, so the image receives the move and
                // pointer events that drag and zoom need.
                ImageView view = ((ImageView) v);
                view.bringToFront();
                viewTransformation(view, event);
                return true;
            });

            if (!new File(imagens.get(position)).exists()) {
                return viewImagem;
            }

            // Decoded once per page build; the rotate buttons capture this bitmap.
            Bitmap bitmap = ScalingUtilities.decodeFile(imagens.get(position), ScalingUtilities.ScalingLogic.FIT, Bitmap.Config.ARGB_8888);

            imageView.setImageBitmap(bitmap);
            container.addView(viewImagem);

            //Abre uma view para editar a imagem
            ivBrush.setOnClickListener(v -> {
                // The editor receives the path under "imagem". The context must be a
                // GaleriaFullActivity or the tap throws ClassCastException; the result returns
                // there under GALERIA_FULL_ACTIVITY.
                Intent intent = new Intent(mContext, ImageBrushActivity.class);
                intent.putExtra("imagem", getItemAtPosition(position));
                ((GaleriaFullActivity) mContext).startActivityForResult(intent, GaleriaFullActivity.GALERIA_FULL_ACTIVITY);
            });

            ivRotateLeft.setOnClickListener(v -> {
                rotacionar(bitmap, imagens.get(position), -90);
            });

            ivRotateRight.setOnClickListener(v -> {
                rotacionar(bitmap, imagens.get(position), 90);
            });

            return viewImagem;
        }

        video = true;

        MediaItem mediaItem = MediaItem.fromUri(getItemAtPosition(position));
        player = new ExoPlayer.Builder(mContext).build();
        player.setMediaItem(mediaItem);
        player.prepare();
        player.play();
        playerView = viewVideo.findViewById(R.id.exoplayer_view);
        playerView.setPlayer(player);
        playerView.setShowRewindButton(false);
        playerView.setShowFastForwardButton(false);
        playerView.setShowPreviousButton(false);
        playerView.setShowNextButton(false);
        player.setMediaItem(mediaItem);
        player.prepare();
        player.play();
        container.addView(viewVideo);

        return viewVideo;
    }

    /**
     * Rotates the page's captured bitmap by angle degrees with BitmapTools.rotate and writes it as
     * PNG over the same path; PNG is lossless, so 100 has no effect. The path is then recorded.
     * notifyDataSetChanged, with POSITION_NONE, rebuilds the pages so the new file is decoded
     * again. Any exception is only logged, and the path is then left unrecorded.
     */
    private void rotacionar(Bitmap bitmap, String caminho, int angle) {
        try {
            Uri imageUri = Uri.fromFile(new File(caminho));
            OutputStream fos = mContext.getContentResolver().openOutputStream(imageUri);
            bitmap = BitmapTools.rotate(bitmap, angle);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

            imagensAlteradas.add(caminho);

            notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("###ERRO ROTACIONAR", "Não foi possível rotacionar a imagem");
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This cast requires both page layouts to have a RelativeLayout root.
        container.removeView((RelativeLayout) object);
        // Image pages have no exoplayer_view, so only a destroyed video page's player is released.
        PlayerView pagina = ((View) object).findViewById(R.id.exoplayer_view);
        if (pagina != null && pagina.getPlayer() != null) {
            pagina.getPlayer().release();
        }
    }

    /**
     * Only the shown page may play: a video page preloaded beside it, or one swiped away, is paused.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        for (int i = 0; i < container.getChildCount(); i++) {
            PlayerView outra = container.getChildAt(i).findViewById(R.id.exoplayer_view);
            if (container.getChildAt(i) != object && outra != null && outra.getPlayer() != null) {
                outra.getPlayer().pause();
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Every notifyDataSetChanged thus destroys and re-creates all live pages; this is how a
        // rotated image reappears with its new pixels.
        return POSITION_NONE;
    }

    public Set<String> getImagensAlteradas() {
        return imagensAlteradas;
    }

    private void viewTransformation(View view, MotionEvent event) {
        // Masking drops the pointer-index bits that ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // carry, leaving just the action.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Example: a view at x 50 touched at raw x 200 stores -150; when the finger
                // reaches 260, the move case places the view at 110.
                xCoOrdinate = view.getX() - event.getRawX();
                yCoOrdinate = view.getY() - event.getRawY();

                start.set(event.getX(), event.getY());
                isOutSide = false;
                mode = DRAG;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // Fingers closer than 10 px don't enter zoom, so later scale ratios never divide
                // by a near-zero distance.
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

            case MotionEvent.ACTION_UP:

                if (mode == DRAG) {
                    float dx = event.getX() - start.x;
                    float dy = event.getY() - start.y;
                }
                isOutSide = true;
                mode = NONE;
                lastEvent = null;

            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_MOVE:
                // isOutSide is cleared only by ACTION_DOWN, so moves after the gesture ends are
                // ignored.
                if (!isOutSide) {
                    if (mode == DRAG) {
                        view.animate().x(event.getRawX() + xCoOrdinate).y(event.getRawY() + yCoOrdinate).setDuration(0).start();
                    }
                    if (mode == ZOOM && event.getPointerCount() == 2) {
                        float newDist = spacing(event);
                        if (newDist > 10f) {
                            // Scaling is incremental: with oldDist 100, newDist 120 and scaleX
                            // 1.0, the scale becomes 1.2, and oldDist moves to 120 for the next
                            // step.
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
     * Euclidean distance between the first two pointers, truncated to a whole number: points (0,0)
     * and (3,4) give 5.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (int) Math.sqrt(x * x + y * y);
    }

    /**
     * Stores the average of the first two pointers: (0,0) and (10,20) give (5,10).
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }


    /**
     * Maps the EXIF orientation of the file behind imageUri to degrees: 90, 180 or 270, or 0 for
     * normal and any other value. Returns null when opening or reading throws IOException. The
     * stream is closed in every case.
     */
    private Integer getImageRotate(Uri imageUri) {
        InputStream in = null;
        Integer rotation = null;
        try {

            in = mContext.getContentResolver().openInputStream(imageUri);
            ExifInterface bitmapFile = new ExifInterface(in);

            int orientation = bitmapFile.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    rotation = 0;
                    break;
            }
        } catch (IOException e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }

        return rotation;
    }
}

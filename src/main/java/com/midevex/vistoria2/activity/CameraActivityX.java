/*
 * Full-screen CameraX screen that captures photos and short clips into a folder per inspection,
 * room and optional damage code, then records each kept file as a gallery row through a content
 * provider. Photo mode binds ImageCapture with Preview. The mode switch arms video, and the
 * shutter then starts a 16-second CountDownTimer whose first tick rebinds the camera with
 * VideoCapture and starts recording. The timer ending, the stop button or closing the screen ends
 * the clip, keeps or deletes it and rebinds photo mode. Plan status from preferences caps photos
 * and videos, while sensor listeners rotate icons and set capture rotation.
 */
package com.midevex.vistoria2.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceOrientedMeteringPointFactory;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.FallbackStrategy;
import androidx.camera.video.FileOutputOptions;
import androidx.camera.video.Quality;
import androidx.camera.video.QualitySelector;
import androidx.camera.video.Recorder;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoCapture;
import androidx.camera.video.VideoRecordEvent;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.util.BitmapTools;
import com.midevex.vistoria2.util.MidevexUtil;
import com.midevex.vistoria2.util.PreferencesUtil;
import com.midevex.vistoria2.util.ScalingUtilities;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Holds the capture state shared by the click handlers, the clip timer and the CameraX callbacks.
 * All of them run on the main thread except three: photo rewriting and focus-result logging, which
 * go to the single-thread service, and file deletion, which runs on its own thread.
 */
public class CameraActivityX extends AppCompatActivity {

    private final String TAG = "CameraXActivity";

    private PreviewView previewView;
    /**
     * Rebuilt by every bind; the video path reads its target rotation for VideoCapture.
     */
    Preview preview;
    /**
     * Active clip created by startCameraForVideo; pause, resume and stop in pressButtonCamera and
     * stopRecordingVideo act on it.
     */
    Recording recording;
    Recorder recorder;
    /**
     * Obtained once by initializeCameraProvider and reused; each later bind first unbinds all use
     * cases from it.
     */
    ProcessCameraProvider cameraProvider;
    /**
     * Set only by startCameraForPhoto; the flash button and the orientation listener update it,
     * and the orientation listener skips it while it is still null.
     */
    ImageCapture imageCapture;
    CameraSelector cameraSelector;

    private ImageButton ibClose, ibFlash, ibStop, ibRatio, ibFotografar;
    private RelativeLayout rlShutter;
    private SwitchCompat switchOnOff;
    private LinearLayout llSeletor;
    private TextView tvSwitchVideo, tvSwitchFoto, txTempo;

    /**
     * Drawable ids indexed by the persisted flash value: 0 auto, 1 on, 2 off, the same mapping
     * getFlashMode turns into ImageCapture modes.
     */
    private List<Integer> flashsModeImg;
    /**
     * Indexed by ratio: 0 shows 16:9 and 1 shows 4:3, matching getAspectRatio.
     */
    private List<Integer> ratioImg;
    private List<Integer> orientationImg;

    /**
     * Shutter icons: 0 is the photo button, 1 is video idle or paused, 2 is recording (pause
     * symbol).
     */
    private List<Integer> buttonCamImg;

    /**
     * Indexes into the icon lists above, loaded from and saved to preferences so they survive
     * restarts.
     */
    private int ratio, orientation, flash;
    /**
     * nomeArquivo is the absolute path of the clip being recorded. It is set when a clip starts
     * and reset to "" when it stops, so the close button's length check only cancels a clip in
     * progress.
     */
    private String idVistoriaMobile, idAmbienteVistoriaMobile, nomeArquivo;
    CountDownTimer countDownTimer;
    /**
     * Timer ticks seen in the current clip, counted across pauses. updateCounter shows it,
     * stopRecordingVideo compares it with 3, and stopCounter resets it.
     */
    private int counter;
    /**
     * Photos already in the room, taken from the intent extra; permiteEnviarFoto adds one per
     * shutter press for plans other than ATIVA and TESTE.
     */
    private int quantidadeFotos;
    /**
     * Damage code from the intent. Any non-null value hides the mode selector and skips gallery
     * rows; six or more characters also blocks video and moves files under a danos folder.
     */
    private String codigoDano;

    private OrientationEventListener mOrientationListener;

    /**
     * Sensor orientation copied at each shutter press.
     */
    private int mOrientationOnShot = 0;

    /**
     * Orientation class from the accelerometer listener: 90 portrait, 180 landscape right, 270
     * inverted, 0 landscape left.
     */
    private int mSensorOrientation = 90;
    /**
     * Surface rotation constant (0 to 3) last computed by the orientation listener.
     */
    private int rotation = 0;

    //controle dos círculos de captura
    private boolean isRecording = false;
    /**
     * isRecording and isPause are set from the recorder's Start, Pause and Resume events, so they
     * change only after CameraX reports them; stopRecordingVideo clears both. isVideo marks video
     * mode on the switch.
     */
    private boolean isPause = false;
    private boolean isVideo = false;

    //Rotaciona a tela
    private SensorManager mSensorManager;
    private SensorEventListener mSensorEventListener;
    /**
     * Current icon angle in degrees; each rotation animation starts from it.
     */
    private float mRotation = 0f;
    /**
     * A single worker thread, so queued photo rewrites run one at a time in capture order; it also
     * receives focus results.
     */
    public final ExecutorService service = Executors.newSingleThreadExecutor();
    /**
     * Time left on the clip timer at its last tick; a resume builds a fresh timer with this
     * remainder.
     */
    private long milissegundosRestantes = 0L;

    /**
     * Turns accelerometer gravity into one of four poses using a ±5 threshold on x (values[0]) and
     * y (values[1]). Held upright, x≈0 and y≈9.8 gives portrait; x≈9.8 and y≈0 gives landscape
     * left. A tilt that fits no branch, such as x=6 and y=6, keeps the defaults and counts as
     * portrait.
     */
    private class Listener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            final float curRotation = mRotation;
            int currentRotation = 0;
            int sensorOrientation = 90;
            if (event.values[0] < 5 && event.values[0] > -5 && event.values[1] > 5) {
                //retrato
                currentRotation = 0;
                sensorOrientation = 90;
            } else if (event.values[0] < -5 && event.values[1] < 5 && event.values[1] > -5) {
                //landscape direita
                sensorOrientation = 180;
                // Coming from inverted (270), 270 is used instead of -90 so the icons take the
                // short 90° turn rather than spinning three quarters of the way round.
                if (mSensorOrientation <= 180) {
                    currentRotation = -90;
                } else {
                    currentRotation = 270;
                }
            } else if (event.values[0] < 5 && event.values[0] > -5 && event.values[1] < -5) {
                //invertido
                currentRotation = 180;
                sensorOrientation = 270;
            } else if (event.values[0] > 5 && event.values[1] < 5 && event.values[1] > -5) {
                //landscape esquerda
                currentRotation = 90;
                sensorOrientation = 0;
            }

            // State is updated and the icons animated only when the angle class changes, so steady
            // readings do not restart the animation.
            if (mRotation != currentRotation) {
                mSensorOrientation = sensorOrientation;
                mRotation = currentRotation;
                rotacionaView(curRotation, mRotation);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }


    /**
     * Views and extras are read before loadUiActions, which needs them. The sensor listener is
     * only created here; onResume registers it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camerax);


        previewView = findViewById(R.id.camera_preview);
        ibClose = findViewById(R.id.ib_close);
        ibFlash = findViewById(R.id.ib_flash);
        ibStop = findViewById(R.id.ib_stop);
        rlShutter = findViewById(R.id.rl_shutter);
        ibRatio = findViewById(R.id.ib_ratio);
        txTempo = findViewById(R.id.txTempo);
        ibFotografar = findViewById(R.id.ib_fotografar);
        switchOnOff = findViewById(R.id.switchOnOff);
        tvSwitchVideo = findViewById(R.id.tvSwitchVideo);
        tvSwitchFoto = findViewById(R.id.tvSwitchFoto);
        llSeletor = findViewById(R.id.ll_seletor);


        idVistoriaMobile = getIntent().getStringExtra("idVistoriaMobile");
        idAmbienteVistoriaMobile = getIntent().getStringExtra("idAmbienteVistoriaMobile");
        quantidadeFotos = getIntent().getIntExtra("quantidadeFotos", 0);
        codigoDano = getIntent().getStringExtra("codigoDano");

        loadUiActions();
        initOrientationChange();

        mSensorEventListener = new Listener();
        mSensorManager = (SensorManager) getApplicationContext().getSystemService(SENSOR_SERVICE);

        // Plan status must be known before any capture: TESTE allows one video per room, GRATUITO
        // none, and any other status keeps the default of five.
        situacaoEmpresa =  PreferencesUtil.getSituacaoEmpresa(getApplicationContext());
        if(situacaoEmpresa.equals("TESTE")){
            limitVideo = 1;
        }else if(situacaoEmpresa.equals("GRATUITO")){
            limitVideo = 0;
        }

        //Testando permissoes
        if (allPermissionsGranted()) {
            // With permissions already held the camera binds now; otherwise binding waits for
            // onRequestPermissionsResult.
            startCameraForPhoto();
        } else {
            // From Android 13 the storage permissions are replaced by media read permissions, so
            // the request list depends on the SDK level. Audio is asked for separately when a clip
            // starts.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(this,
                        REQUIRED_PERMISSIONS,
                        REQUEST_CODE_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(this,
                        REQUIRED_PERMISSIONS_33,
                        REQUEST_CODE_PERMISSION);
            }
        }
    }

    /**
     * Wires the buttons and restores flash and ratio from preferences. It runs before the camera
     * binds, so getFlashMode and getAspectRatio already see the saved indexes.
     */
    private void loadUiActions() {

        ibFotografar.setOnClickListener(view -> {

            pressButtonCamera();

        });

        ibStop.setOnClickListener(view -> {
            stopCounter(false);
        });

        ibClose.setOnClickListener(v -> {
            // A path is set only while a clip exists; cancelling deletes that clip silently before
            // the screen closes.
            if(nomeArquivo != null && nomeArquivo.length() > 1){
                stopCounter(true);
            }
            finish();
        });

        ibFlash.setOnClickListener(view -> {
            // Cycles 0, 1, 2 and back: from 2 (off), (2 + 1) % 3 gives 0 (auto). The new mode is
            // applied to the bound ImageCapture at once and then saved.
            flash = (flash + 1) % flashsModeImg.size();
            ibFlash.setImageResource(flashsModeImg.get(flash));
            imageCapture.setFlashMode(getFlashMode());
            PreferencesUtil.salvarFlash(getApplicationContext(),flash);
        });

        orientation = PreferencesUtil.getOrientation(getApplicationContext());
        orientationImg = new ArrayList<>();

        orientationImg.add(R.drawable.ic_photo_rotation);
        orientationImg.add(R.drawable.ic_photo_port);
        orientationImg.add(R.drawable.ic_photo_land);

        ratio = PreferencesUtil.getAspectRatio(getApplicationContext());
        ratioImg = new ArrayList<>();
        ratioImg.add(R.drawable.icon_aspect_16_9);
        ratioImg.add(R.drawable.icon_aspect_4_3);

        ibRatio.setImageResource(ratioImg.get(ratio));
        ibRatio.setOnClickListener(view -> {
            adjustRatio();
        });

        flash = PreferencesUtil.getFlash(getApplicationContext());
        flashsModeImg = new ArrayList<>();
        flashsModeImg.add(R.drawable.flash_auto);
        flashsModeImg.add(R.drawable.flash_on);
        flashsModeImg.add(R.drawable.flash_off);

        ibFlash.setImageResource(flashsModeImg.get(flash));

        buttonCamImg = new ArrayList<>();
        buttonCamImg.add(R.drawable.camera_button);
        buttonCamImg.add(R.drawable.notification_circle);
        buttonCamImg.add(android.R.drawable.ic_media_pause);

        // Checked means photo mode. Turning to video only changes the icons and isVideo, and only
        // after the limit check; the camera stays bound for photos until the first timer tick.
        // When the limit is reached, re-checking the switch calls this listener again with true,
        // which rebinds photo mode.
        switchOnOff.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                tvSwitchVideo.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
                tvSwitchFoto.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.white));
                ibFotografar.setImageResource(buttonCamImg.get(0));
                startCameraForPhoto();
            } else {
                if(permiteEnviarVideo()) {
                    tvSwitchVideo.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.white));
                    tvSwitchFoto.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
                    ibFotografar.setImageResource(buttonCamImg.get(1));
                    isVideo = true;
                }else{
                    switchOnOff.setChecked(true);
                }
            }
        });

        // The mode selector is hidden whenever a damage code is present.
        if (codigoDano != null) {
            llSeletor.setVisibility(View.GONE);
        }

        //novo modelo diálogo
        if(!PreferencesUtil.getFuncionalidadeVideo(getApplicationContext())){
            // Shown until the user taps the positive button, which saves the flag; damage codes of
            // six or more characters never see it.
            if(codigoDano == null || codigoDano.length() < 6){
                newFeatureDialog(this);
            }

        }

    }
    //início da captura de video
    private void pressButtonCamera() {
        // Shutter state machine. In photo mode it captures if the plan allows. In video mode, an
        // idle press arms a 16 s timer whose first tick starts the clip. A press while recording
        // pauses the recorder and cancels the timer, keeping the last remainder. A press while
        // paused resumes and builds a new timer from that remainder, flagged so its ticks do not
        // start a new clip.
        if (isVideo) {
            if(!isRecording) {
                // 16000 ms at 1000 ms steps ticks once at once and then about once a second, so
                // the display runs from 0:00 to 0:15.
                createCountDownTimer(16000L, false);
                countDownTimer.start();
            } else {
                if(!isPause) {
                    recording.pause();
                    ibFotografar.setImageResource(buttonCamImg.get(1));
                    countDownTimer.cancel();
                } else {
                    recording.resume();
                    ibFotografar.setImageResource(buttonCamImg.get(2));
                    createCountDownTimer(milissegundosRestantes, true);
                    countDownTimer.start();
                }
            }
        } else {
            if(permiteEnviarFoto()){
                takePicture();
            }
        }
    }

    //cria um temporizador para video
    //boolean indica se chamado pelo pause
    private void createCountDownTimer(long time, boolean chamadoPorPause) {
        // Each tick stores the time left, shows the count, then increments it. Fresh timers
        // (chamadoPorPause false) call startRecordingVideo on every tick. Once the Start event has
        // set isRecording, later ticks only re-disable the controls. On finishing, the clip is
        // stopped and judged unless the recorder is paused.
        countDownTimer = new CountDownTimer(time, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                milissegundosRestantes = millisUntilFinished;
                if (!chamadoPorPause) {
                    startRecordingVideo();
                }

                updateCounter();

                counter++;
            }

            @Override
            public void onFinish() {
                if(!isPause) {
                    stopCounter(false);
                }
            }
        };
    }

    /**
     * Formats counter as m:ss with the minute fixed at 0 and the value capped at 15: 7 gives 0:07,
     * 12 gives 0:12 and 20 gives 0:15.
     */
    private void updateCounter() {
        int counter15 = Math.min(counter, 15);
        txTempo.setText(counter15 < 10 ? "0:0" + counter15 : "0:" + counter15 );
    }

    /**
     * Required below Android 13: camera plus external storage.
     */
    private final String[] REQUIRED_PERMISSIONS =  {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * Required from Android 13: camera plus media read permissions.
     */
    private final String[] REQUIRED_PERMISSIONS_33 =  {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO
    };

    // método para o celular executar o som do obturador
    private void soundShutter() {
        // Plays the shutter sound only when the notification stream volume is above 0, so a
        // silenced phone captures quietly.
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION) > 0) {
            MediaActionSound sound = new MediaActionSound();
            sound.play(MediaActionSound.SHUTTER_CLICK);
        }
    }

    /**
     * Shared by the startup request and the audio request in startCameraForVideo, so both answers
     * arrive in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_PERMISSION = 10;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Re-checks the full list instead of reading grantResults, so an answer to the audio
        // request also rebinds photo mode when the base permissions are held.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            if (allPermissionsGranted()) {

                // Posting to the preview view defers binding until the current callback has
                // returned on the main thread.
                previewView.post(() -> {

                    startCameraForPhoto();
                });

            } else {
                Toast.makeText(this, "Aceite as permissões para abrir a camera!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //Testando permissões
    private boolean allPermissionsGranted() {

        // Checks only the list for the running SDK level and stops at the first denied entry;
        // audio is in neither list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            for (String permission : REQUIRED_PERMISSIONS) {
                int result = ContextCompat.checkSelfPermission(getBaseContext(), permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            for (String permission : REQUIRED_PERMISSIONS_33) {
                int result = ContextCompat.checkSelfPermission(getBaseContext(), permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * The first call blocks on the provider future on the calling thread; if that fails,
     * cameraProvider stays null. Later calls reuse the provider and unbind every use case, so the
     * next bindToLifecycle replaces the photo or video setup instead of adding to it.
     */
    private void initializeCameraProvider() {
        if (cameraProvider != null) {
            cameraProvider.unbindAll();

        } else {
            ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
            try {
                cameraProvider = cameraProviderFuture.get();
            } catch (ExecutionException | InterruptedException e) {
                Log.e(TAG, "initializeCameraProvider: error " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Tap to focus. When the finger lifts, raw screen coordinates are normalised against the
     * display size. Autofocus is aimed at the tap, auto exposure at a point 10 px down and right
     * of it, and both cancel after 5 s. On a 1080x2340 display, a tap at (540, 1170) gives the
     * centre point (0.5, 0.5). The listener returns true, so the preview consumes every touch. The
     * result is awaited on service only to log failures.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initFocus(Camera camera) {
        previewView.setOnTouchListener((v, event) -> {
            CameraControl cameraControl = camera.getCameraControl();

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;

            if (event.getAction() == MotionEvent.ACTION_UP) {

                float x = event.getRawX();
                float y = event.getRawY();

                SurfaceOrientedMeteringPointFactory factory =
                        new SurfaceOrientedMeteringPointFactory(width, height);
                MeteringPoint point = factory.createPoint(x, y);
                MeteringPoint point2 = factory.createPoint(x+10, y+10);
                FocusMeteringAction action = new FocusMeteringAction
                        .Builder(point, FocusMeteringAction.FLAG_AF)
                        .addPoint(point2, FocusMeteringAction.FLAG_AE)
                        .setAutoCancelDuration(5, TimeUnit.SECONDS)
                        .build();
                ListenableFuture<FocusMeteringResult> future = cameraControl.startFocusAndMetering(action);
                future.addListener(() -> {
                    try {
                        FocusMeteringResult result = future.get();
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }, service);
            }
            return true;
        });
    }

    // define parâmetros para tirar fotos
    private void startCameraForPhoto() {

        // Resets to photo mode: hides the stop button, checks the switch and clears isVideo before
        // rebinding. The preview is fitted and aligned to the start with the saved ratio.
        // ImageCapture uses the matching portrait resolution, full JPEG quality and the saved
        // flash mode.
        ibStop.setVisibility(View.GONE);
        switchOnOff.setChecked(true);
        isVideo = false;
        initializeCameraProvider();

        preview = new Preview.Builder()
                .setTargetAspectRatio(getAspectRatio())
                .build();

        previewView.setScaleType(PreviewView.ScaleType.FIT_START);
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

        // ImageCapture
        imageCapture = new ImageCapture
                .Builder()
                .setTargetResolution(getResolution())
                .setJpegQuality(100)
                .setFlashMode(getFlashMode())
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .build();

        // Binding to the activity lifecycle lets CameraX open and close the camera with the
        // activity; the returned Camera feeds tap to focus and the flash check.
        Camera camera = cameraProvider.bindToLifecycle(this, cameraSelector, imageCapture, preview);

        initFocus(camera);

        // caso o celular não tenha flash, exibe o ícone de flash desligado
        if (!camera.getCameraInfo().hasFlashUnit()) {
            // Only the icon changes; the saved flash index stays as it was.
            ibFlash.setImageResource(flashsModeImg.get(2));
        }
    }

    /**
     * Portrait-ordered sizes for the two ratios: 1080/1440 is 3:4 and 1080/1920 is 9:16.
     */
    private Size getResolution() {
        if(getAspectRatio() == AspectRatio.RATIO_4_3) {
            return new Size(1080, 1440); //4x3 to 3x4
        }
        return new Size(1080, 1920); //16x9 to 9x16
    }

    // salva foto no armazenamento
    private void takePicture() {
        // Order of steps: pick the file first and stop with a toast if the folder cannot be made;
        // then lock the controls and play the sound; then save. The save callback runs on the main
        // thread and hands the rotation rewrite and gallery insert to service, so the success
        // toast can appear before the row exists. On error, only a log entry and a toast follow.
        mOrientationOnShot = mSensorOrientation;

        File fileOutput = getOutputMediaFile(idVistoriaMobile, idAmbienteVistoriaMobile, codigoDano, true);
        if (fileOutput == null) {
            Toast.makeText(this, "Não foi possível criar ou acessar a pasta de fotos do Vistoria", Toast.LENGTH_SHORT).show();
            return;
        }
        runOnUiThread(() -> {disableItemsForPhoto();
                soundShutter();}
        );
        ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions
                .Builder(fileOutput)
                .build();

        imageCapture.takePicture(outputFileOptions, ContextCompat.getMainExecutor(this), new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {

                service.submit(()->{
                    //corrige a rotação da imagem de acordo com o exif
                    processPhoto(fileOutput);

                });

                runOnUiThread(() -> {
                            enableItemsForPhoto();
                            Toast.makeText(CameraActivityX.this, "Foto salva com sucesso", Toast.LENGTH_SHORT).show();
                        }
                );

            }

            @Override
            public void onError(@NonNull ImageCaptureException exception) {
                Log.e(TAG, "takePicture: onError " + exception.getMessage());
                Toast.makeText(CameraActivityX.this, "Não foi possível salvar a foto. " + exception.getMessage(), Toast.LENGTH_SHORT).show();
                if(exception.getCause() != null) {
                    exception.getCause().printStackTrace();
                }
            }
        });
    }

    // alterna a proporção da câmera quando o botão de proporção é clicado
    private void adjustRatio() {
        // Toggles between 0 and 1, saves the value and rebinds photo mode so the new ratio and
        // resolution take effect; this also returns the switch to photo.
        ratio = (ratio + 1) % ratioImg.size();
        ibRatio.setImageResource(ratioImg.get(ratio));
        PreferencesUtil.salvarAspectRatio(getApplicationContext(),ratio);
        startCameraForPhoto();
    }

    // desabilitar ícones enquanto a foto é capturada
    private void disableItemsForPhoto() {
        // Shows the shutter overlay and blocks the shutter, close button and mode switch while a
        // photo is being written.
        rlShutter.setVisibility(View.VISIBLE);

        ibFotografar.setEnabled(false);
        ibFotografar.setClickable(false);

        ibClose.setEnabled(false);
        ibClose.setClickable(false);

        switchOnOff.setEnabled(false);
        switchOnOff.setClickable(false);
    }

    /**
     * Undoes disableItemsForPhoto once the save callback reports success.
     */
    private void enableItemsForPhoto() {
        rlShutter.setVisibility(View.GONE);

        ibFotografar.setEnabled(true);
        ibFotografar.setClickable(true);

        ibClose.setEnabled(true);
        ibClose.setClickable(true);

        switchOnOff.setEnabled(true);
        switchOnOff.setClickable(true);
    }

    /**
     * Hides the mode controls and locks flash and ratio for the length of a clip, going through
     * runOnUiThread.
     */
    private void disableItemsForVideo() {
        runOnUiThread(() -> {
            switchOnOff.setVisibility(View.GONE);

            llSeletor.setVisibility(View.GONE);

            ibFlash.setEnabled(false);
            ibFlash.setClickable(false);

            ibRatio.setEnabled(false);
            ibRatio.setClickable(false);
        });


    }

    /**
     * Reverse of disableItemsForVideo, called when a clip ends or audio is denied; it shows the
     * mode selector again.
     */
    private void enableItemsForVideo() {
        runOnUiThread(() -> {
            switchOnOff.setVisibility(View.VISIBLE);

            ibFlash.setEnabled(true);
            ibFlash.setClickable(true);

            llSeletor.setVisibility(View.VISIBLE);

            ibRatio.setEnabled(true);
            ibRatio.setClickable(true);
        });

    }

    /**
     * Plan status from preferences; TESTE, GRATUITO and ATIVA select the photo and video limits.
     */
    String situacaoEmpresa = null;
    //inicia a câmera de vídeo, exceto para danos
    private void startVideo() {
        // Codes of six or more characters never record: the timer is cancelled before a clip
        // starts. Otherwise the camera is rebound for video only when no clip is running, so
        // repeated ticks do not restart it.
        if (codigoDano != null && codigoDano.length() >= 6) {
            if (!isRecording) {
                countDownTimer.cancel();
            }
        } else {
            if(!isRecording) {
                startCameraForVideo();
            }
        }
    }

    public void startCameraForVideo() {
        // Shows the pause icon and stop button first, then needs both a writable .mp4 path and
        // audio permission. Without audio, the timer is cancelled and photo mode is restored. With
        // both, the photo use cases are unbound, Preview plus VideoCapture are bound, and
        // recording starts into the path saved in nomeArquivo.
        ibFotografar.setImageResource(buttonCamImg.get(2));
        ibStop.setVisibility(View.VISIBLE);
        File fileOutput = getOutputMediaFile(idVistoriaMobile, idAmbienteVistoriaMobile, codigoDano, false);
        if (fileOutput == null) {
            Toast.makeText(this, "Não foi possível criar ou acessar a pasta de fotos do Vistoria", Toast.LENGTH_SHORT).show();
            return;
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Para gravar vídeos é necessário permitir a gravação de áudio!", Toast.LENGTH_LONG).show();
            countDownTimer.cancel();
            // Back to photo mode with the controls shown again, and audio asked for the next clip.
            enableItemsForVideo();
            startCameraForPhoto();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_PERMISSION);
            return;
        }

        nomeArquivo = fileOutput.getAbsolutePath();

        initializeCameraProvider();

        preview = new Preview.Builder()
                .setTargetAspectRatio(getAspectRatio())
                .build();

        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

        // Tries the preferred qualities in order. If none is supported, it falls back from SD,
        // trying lower qualities first and then higher ones.
        QualitySelector qualitySelector = QualitySelector.fromOrderedList(
                getQuality(),
                FallbackStrategy.lowerQualityOrHigherThan(Quality.SD)
        );

        recorder = new Recorder.Builder()
                .setQualitySelector(qualitySelector)
                .build();


        VideoCapture videoCapture = VideoCapture.withOutput(recorder);
        // Video rotation is taken from the new Preview at bind time; the orientation listener does
        // not update it.
        videoCapture.setTargetRotation(preview.getTargetRotation());

        Camera camera =   cameraProvider.bindToLifecycle(this, cameraSelector, videoCapture, preview);

        // liga a lanterna se o flash estiver ativado
        if (camera.getCameraInfo().hasFlashUnit() && flash == 1) {
            // The torch lights only for flash index 1 (on); auto and off both leave it dark.
            camera.getCameraControl().enableTorch(true);
        }

        FileOutputOptions fileOutputOptions = new FileOutputOptions.Builder(fileOutput).build();

        // Recorder events arrive on the main thread and drive isRecording and isPause, which
        // pressButtonCamera and stopRecordingVideo read.
        recording = recorder.prepareRecording(this, fileOutputOptions)
                .withAudioEnabled()
                .start(ContextCompat.getMainExecutor(this),
                        videoRecordEvent -> {
                            if (videoRecordEvent instanceof VideoRecordEvent.Start) {
                                isRecording = true;
                                isPause = false;
                            } else if (videoRecordEvent instanceof VideoRecordEvent.Pause) {
                                isPause = true;
                            } else if (videoRecordEvent instanceof VideoRecordEvent.Resume) {
                                isPause = false;
                            }
                        }
                );
        txTempo.setVisibility(View.VISIBLE);

    }

    // Iniciar gravação do vídeo
    private void startRecordingVideo() {
        // The plan limit is checked only while no clip is running; a running clip passes straight
        // to startVideo. When the limit is hit, permiteEnviarVideo shows the dialog and the timer
        // stops.
        if(isRecording  || permiteEnviarVideo()) {
            disableItemsForVideo();
            startVideo();
        } else {
            countDownTimer.cancel();
        }
    }

    private void stopRecordingVideo(boolean cancelar) {
        // Does nothing unless a clip is running. More than 3 ticks without cancel keeps the file
        // and adds a VIDEO row; otherwise the file is deleted, with a toast only for a clip that
        // was too short. Stopping after ticks at 0, 1, 2 and 3 s leaves counter at 4 and keeps the
        // clip; after only 3 ticks it is dropped.
        if(isRecording) {
            txTempo.setVisibility(View.GONE);
            if(counter > 3 && !cancelar) {
                Toast.makeText(CameraActivityX.this, "Vídeo salvo com sucesso", Toast.LENGTH_LONG).show();
                insertMediaDatabase(new File(nomeArquivo).getName(), false);
            } else {
                deleteFile(new File(nomeArquivo));
                if(!cancelar){
                    Toast.makeText(CameraActivityX.this, "Vídeo muito pequeno para ser salvo. Tente novamente!" , Toast.LENGTH_LONG).show();
                }
            }
            // Afterwards the recorder is stopped, the flags and path cleared, the controls
            // restored and photo mode rebound.
            recording.stop();
            isRecording = false;
            isPause = false;
            // An empty path makes the close button skip the cancel.
            nomeArquivo = "";
            enableItemsForVideo();
            startCameraForPhoto();

        }
    }

    private void stopCounter(boolean cancelar) {
        // The stop runs before counter is reset, because stopRecordingVideo reads counter to
        // decide whether the clip is long enough. counter is reset only when a timer exists.
        stopRecordingVideo(cancelar);

        if(countDownTimer != null) {
            this.counter = 0;
            countDownTimer.cancel();
        }
    }

    private int getAspectRatio() {
        // Ratio index 1 gives 4:3; 0 and any other value give 16:9.
        if(ratio == 1) {
            return AspectRatio.RATIO_4_3;
        }
        return AspectRatio.RATIO_16_9;
    }

    private int getFlashMode() {
        // Maps flash index 0 to auto, 1 to on, and 2 or anything else to off.
        int retorno = ImageCapture.FLASH_MODE_OFF;
        switch (flash) {
            case 0: {
                retorno = ImageCapture.FLASH_MODE_AUTO;
                break;
            }
            case 1: {
                retorno = ImageCapture.FLASH_MODE_ON;
                break;
            }
            case 2:
            default:
                retorno = ImageCapture.FLASH_MODE_OFF;
                break;
        }
        return retorno;
    }

    private LinkedList<Quality> getQuality() {
        // Reads the resolution preference and lists qualities from best to worst: "FHD" gives FHD,
        // HD, SD; "HD" gives HD, SD; "SD" or any other value gives SD only.
        String resolucao = PreferencesUtil.getResolucaoVideo(getApplicationContext());
        LinkedList<Quality> listQuality = new LinkedList<>();
        switch (resolucao) {
            case "HD": {
                listQuality.add(Quality.HD);
                listQuality.add(Quality.SD);
                break;
            }
            case "FHD":{
                listQuality.add(Quality.FHD);
                listQuality.add(Quality.HD);
                listQuality.add(Quality.SD);
                break;
            }
            case "SD":
            default: {
                listQuality.add(Quality.SD);
                break;
            }
        }
        return listQuality;
    }
    //diálogo para comunicar que tem uma funcionalidade
    private void newFeatureDialog(Context context) {
        // The flag is saved only from the positive button, so dismissing the dialog any other way
        // shows it again the next time the screen opens.
        new AlertDialog.Builder(context)
                .setTitle("Novidade!")
                .setMessage(getResources().getString(R.string.nova_funcionalidade_video))

                .setPositiveButton("Vamos lá", (dialog, which) -> {

                    PreferencesUtil.salvarFuncionalidadeVideo(getApplicationContext());

                }).show();
    }

    //diálogo premium limite de fotos batidas para conta gratuita
    private void showPremiumDialog(Context context) {
        // Confirming closes the camera screen.
        new AlertDialog.Builder(context)
                .setTitle("Funcionalidade Premium")
                .setMessage(getResources().getString(R.string.limite_foto_gratuito))

                .setPositiveButton("Entendi", (dialog, which) -> {
                    finish();
                }).show();
    }

    private void showLimitVideoDialog(Context context){
        String mensagem;
        // The message is chosen by plan; the last one matches the default limit of five videos per
        // room. The button only dismisses the dialog.
        if("TESTE".equals(situacaoEmpresa)) {
            mensagem = "Enquando usuário de teste, só é possível realizar 1 vídeo por ambinete, contrate um plano para liberar mais";
        }else if("GRATUITO".equals(situacaoEmpresa)){
            mensagem = "Não é possível realizar vídeos no plano gratuito, contrate um plano para utilizar essa incrível funcionalidade ";
        }else{
            mensagem = "Só é possível enviar até cinco vídeos por ambiente. Caso deseje substituir algum vídeo, volte para a tela fotos e exclua um vídeo";
        }

        new AlertDialog.Builder(context)
                .setTitle("Você atingiu o limite de vídeos")
                .setMessage(mensagem)
                .setPositiveButton("Entendi", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }


    private boolean permiteEnviarVideo() {

        // Shows the limit dialog as a side effect when it refuses.
        if (atingiuLimiteVideo(idVistoriaMobile, idAmbienteVistoriaMobile, codigoDano)) {
            showLimitVideoDialog(this);
            return false;
        } else {
            return true;
        }
    }

    private boolean permiteEnviarFoto() {

        // Only plans other than ATIVA and TESTE are counted. The count rises on every press,
        // including a refused one: starting from 9, the next press makes 10 and is allowed, and
        // the one after makes 11 and opens the premium dialog.
        if (!(situacaoEmpresa.equals("ATIVA") || situacaoEmpresa.equals("TESTE"))) {
            quantidadeFotos++;
            if (quantidadeFotos > 10) {
                showPremiumDialog(this);
                return false;
            }
        }

        return true;
    }

    //gira e salva imagem com mais qualidade
    private void processPhoto(File file) {
        // Runs on service after CameraX has written the file. The EXIF orientation is read before
        // the file is overwritten and mapped to 90, 180 or 270; anything else, including normal,
        // gives 0. The decoded bitmap is rotated by that angle and written back to the same path
        // as JPEG quality 100, so the rotation now lives in the pixels. The gallery row is
        // inserted only after a successful write; any exception is logged and leaves no row.
        FileOutputStream fos = null;

        try {
            ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());

            Bitmap bitmap;
            bitmap = ScalingUtilities.decodeFile(
                    file.getAbsolutePath(), ScalingUtilities.ScalingLogic.FIT,
                    Bitmap.Config.ARGB_8888);

            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            int rotationAngle = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270;
                    break;
            }

            Bitmap bitmapRotate = BitmapTools.rotate(bitmap, rotationAngle);

            fos = new FileOutputStream(file);
            bitmapRotate.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            bitmapRotate.recycle();
            insertMediaDatabase(file.getName(),true);

        } catch (Exception e) {
            Log.e(TAG, "Erro ao gerar arquivo: " + e.getMessage());
        } finally {
            // The stream is closed even after a failure.
            try {
                if(fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "Erro ao fechar output: " + e.getMessage());
            }
        }
    }

    private void deleteFile(File file) {
        // A null file is ignored. The path is copied into a new File and deleted on its own thread
        // if it still exists; the delete result is not checked.
        if(file == null) {
            return;
        }
        //cria uma referencia ao arquivo para depois exclui-lo por uma thread
        File toDelete = new File(file.getAbsolutePath());

        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                if (toDelete.exists()) {
                    toDelete.delete();
                }

            }
        };

        thread.start();
    }

    /**
     * Videos allowed per room folder: 5 by default, set in onCreate to 1 for TESTE and 0 for
     * GRATUITO.
     */
    int limitVideo = 5;
    private boolean atingiuLimiteVideo(String idVistoria, String idAmbiente, String dano) {

        // GRATUITO is refused outright, whatever the folder holds.
        if("GRATUITO".equals(situacaoEmpresa)){
            return true;
        }
        String caminhoDanos = ((dano != null && dano.length() > 0) ? File.separator + dano : "");
        // File collapses the extra separator before caminhoDanos, so this is the same folder
        // getOutputMediaFile writes to.
        File pastaDestino = new File(getBasePath() + File.separator + idVistoria + File.separator + idAmbiente + File.separator + caminhoDanos);

        int videos = 0;
        // A missing folder lists as null and counts as zero videos.
        File[] files = pastaDestino.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    // Splits at the last dot only, because names carry a dot before the
                    // milliseconds: AV_<time>.<ms>.mp4 yields mp4. Counting stops once the limit
                    // is reached; with a limit of 1, a single .mp4 already returns true.
                    String extensao = file.getName().split("\\.(?=[^\\.]+$)")[1];
                    if ("mp4".equalsIgnoreCase(extensao)) {
                        videos += 1;
                        if (videos >= limitVideo) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    // cria foto ou vídeo
    public File getOutputMediaFile(String idVistoria, String idAmbiente, String dano, boolean ehFoto) {

        // The path is base/idVistoria/idAmbiente plus /dano for any non-empty code. The folder is
        // created when missing, and null is returned if that fails. Only the File object is built
        // here; the capture use case writes the file. Names carry the time to the millisecond:
        // IMG_ with .jpg for photos, AV_ with .mp4 for clips.
        String caminhoDanos = ((dano != null && dano.length() > 0) ? File.separator + dano : "");
        File pastaDestino = new File(getBasePath() + File.separator + idVistoria + File.separator + idAmbiente + caminhoDanos);

        if (!pastaDestino.exists()) {
            if (!pastaDestino.mkdirs()) {
                Log.e(TAG, "getOutputMediaFile: failed to create directory");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss.SSS").format(new Date());
        File mediaFile;
        if (ehFoto) {
            mediaFile = new File(pastaDestino.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else {
            mediaFile = new File(pastaDestino.getPath() + File.separator + "AV_" + timeStamp + ".mp4");
        }

        return mediaFile;
    }

    public String getBasePath() {
        // From Android 11, files go to the app's own external Vistoria folder; before that, to
        // DCIM/Vistoria in public storage. Damage codes of six or more characters add a danos
        // level, so such a code maps to base/danos/idVistoria/idAmbiente/code.
        String caminhoDanos = ((codigoDano != null && codigoDano.length() >= 6) ? File.separator + "danos" : "");
        String publicPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) +
                File.separator+"Vistoria"+caminhoDanos;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return getExternalFilesDir("Vistoria").getPath() +caminhoDanos;
        } else {
            return publicPath;
        }
    }

    // método para trabalhar com tela cheia
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Reapplies the immersive full-screen flags each time the window regains focus. The
            // flags are separate bits, so adding them gives the same result as OR-ing them.
            getWindow().getDecorView().setSystemUiVisibility(
                    View
                    .SYSTEM_UI_FLAG_LAYOUT_STABLE + // View permanece quieto
                    View
                    .SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION + // oculta navigation bar
                    View
                    .SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN + // esconde status bar
                    View
                    .SYSTEM_UI_FLAG_HIDE_NAVIGATION + // esconde botões de navegação
                    View
                    .SYSTEM_UI_FLAG_FULLSCREEN + // esconde status bar
                    View
                    .SYSTEM_UI_FLAG_IMMERSIVE_STICKY); // mantém o modo imersivo
        }
    }

    //anima a rotação dos botões de flash e proporção
    private void rotacionaView(float fromDegress, float toDegress) {
        // Rotates the flash and ratio buttons about their centres over 500 ms, from the old angle
        // to the new one. fillAfter keeps them at the end angle, because the animation does not
        // change the views' real rotation. One animation object is shared by both buttons.
        RotateAnimation anim = new RotateAnimation(fromDegress, toDegress,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        anim.setDuration(500);
        anim.setRepeatCount(0);
        anim.setFillAfter(true);
        anim.setFillEnabled(true);

        ibFlash.startAnimation(anim);
        ibRatio.startAnimation(anim);
    }

    //Configura o listener para rotacionar a camera
    private void initOrientationChange() {

        //ajusta configuração ao rotacionar a tela
        mOrientationListener = new OrientationEventListener(getApplicationContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Maps device degrees to Surface rotation constants for ImageCapture: 45 to 135
                // gives 3 (270), above 135 to 225 gives 2, above 225 to 315 gives 1, and
                // everything else gives 0. A phone turned to 90 degrees gives 3. Readings are
                // ignored while the device lies flat.
                if (orientation == ORIENTATION_UNKNOWN) return;

                rotation = 0;
                if (orientation >= 45 && orientation <= 135) {
                    rotation = 3;
                } else if (orientation > 135 && orientation <= 225) {
                    rotation = 2;
                } else if (orientation > 225 && orientation <= 315) {
                    rotation = 1;
                }

                // a câmera ainda pode não ter sido iniciada
                if (imageCapture != null) {
                    // Clips do not use this value; they take their rotation from the preview at
                    // bind time.
                    imageCapture.setTargetRotation(rotation);
                }
            }
        };
    }

    private void insertMediaDatabase(String nome, boolean ehFoto){
        // Rows are written only when no damage code is set. Each new file gets order max + 1 for
        // its room, an ISO-style date with zone offset, and enviada 0. Photos reach this from
        // service, clips from the main thread.
        if(codigoDano == null) {
            ContentValues values = new ContentValues();
            values.put("id_ambiente_vistoria", idAmbienteVistoriaMobile);
            values.put("id_vistoria", idVistoriaMobile);
            values.put("nome", nome);
            values.put("tipo", ehFoto ? "FOTO":"VIDEO");
            values.put("ordem", getMaxOrder(idAmbienteVistoriaMobile)+1);
            values.put("data", MidevexUtil.formataData("yyyy-MM-dd'T'HH:mm:ssZ", new Date()));
            values.put("enviada", 0);
            getContentResolver().insert(VistoriaContract.FotoGaleriaEntry.CONTENT_URI, values);
        }
    }

    private Integer getMaxOrder(String idAmbienteMobile) {
        int maxOrder = 0;
        // Selects the room's rows whose ordem equals the room maximum and reads the first one. No
        // rows, or a null ordem, give 0, so a room's first file gets order 1.
        String selection = "id_ambiente_vistoria = ?";
        selection += " and ordem = (select max(ordem) from foto_galeria where id_ambiente_vistoria = ?)";
        String[] selectionArgs = {String.valueOf(idAmbienteMobile), String.valueOf(idAmbienteMobile)};
        String orderBy = "ordem DESC";
        Cursor cursor = getContentResolver().query(VistoriaContract.FotoGaleriaEntry.CONTENT_URI, null, selection, selectionArgs, orderBy);
        if (cursor.moveToNext() && (!cursor.isNull(cursor.getColumnIndex("ordem")))) {
            maxOrder = cursor.getInt(cursor.getColumnIndex("ordem"));
        }
        cursor.close();
        return maxOrder;
    }
    @Override
    protected void onResume() {
        super.onResume();

        try{
            // The accelerometer listener is active only between onResume and onPause; registration
            // errors are logged rather than thrown.
            mSensorManager.registerListener(mSensorEventListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL
            );

        } catch (Exception e) {
            Log.e(TAG, "Error resuming camera: ", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(mSensorEventListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The orientation listener runs only between onStart and onStop.
        mOrientationListener.enable();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mOrientationListener.disable();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A clip timer still running when the screen closes (back key) must not tick or finish on it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}

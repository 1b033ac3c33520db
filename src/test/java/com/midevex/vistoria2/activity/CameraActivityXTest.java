/*
 * Builds one back camera, id "0", with full hardware level, 90° sensor orientation, flash and
 * three output sizes. It also registers AVC and AAC encoders, so CameraX can bind preview,
 * ImageCapture and its video Recorder under Robolectric. Tests open CameraActivityX for inspection
 * V1, room A1 and a given photo count, idle the looper, then check several behaviours. These are
 * flash and aspect choices persisted in the "usuario" preferences, the video switch and its timer,
 * the fallback when audio is denied, and sensor listeners over the lifecycle. The free, trial and
 * damage-photo rules are checked too. tearDown shuts the shared provider after every test.
 */
package com.midevex.vistoria2.activity;

import static com.midevex.vistoria2.fragment.FotoAmbienteFragmentTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.camera.core.ImageCapture;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.TestApp;
import com.midevex.vistoria2.data.VistoriaContract.FotoGaleriaEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;
import java.time.Duration;

/**
 * Photo and video with CameraX on the host's camera stand-in: a phone-sized display and a
 * back camera with flash (Robolectric's camera, codec and display shadows), plus the free-plan gates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CameraActivityXTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the preferences file the activity reads and writes, as the tests show:
     * funcionalidade_video, situacao_empresa, flash and ratio.
     */
    final SharedPreferences prefs = app.getSharedPreferences("usuario", 0);
    /**
     * Matches the V1 and A1 extras that tela passes, so this is the folder the screen creates and
     * checks for videos.
     */
    final File pasta = new File(app.getExternalFilesDir("Vistoria"), "V1/A1");

    @Before
    public void setUp() {
        TestApp.logar(app);
        // Granting up front keeps permission prompts out of the way. One test denies RECORD_AUDIO
        // again on purpose.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics s = shadowOf(cc);
        s.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        s.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        s.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[]{CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        s.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        s.set(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE, CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME);
        s.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        StreamConfigurationMapBuilder m = StreamConfigurationMapBuilder.newBuilder();
        // 1920×1080 (16:9) and 1440×1080 (4:3) let the ratio button pick a different capture size.
        // Each size is offered for the default, JPEG and YUV_420_888 formats.
        for (Size z : new Size[]{new Size(1920, 1080), new Size(1440, 1080), new Size(640, 480)}) {
            m.addOutputSize(z).addOutputSize(0x21 /* BLOB: JPEG */, z).addOutputSize(android.graphics.ImageFormat.YUV_420_888, z);
        }
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, m.build());
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", cc);
        // The phone's encoders, which CameraX's Recorder looks up.
        codec("avc", MediaFormat.createVideoFormat("video/avc", 1920, 1080), CodecProfileLevel.AVCProfileHigh, CodecProfileLevel.AVCLevel41);
        codec("aac", MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), CodecProfileLevel.AACObjectLC, 0);
    }

    /**
     * Registers one encoder in ShadowMediaCodecList, with a single profile and level. Audio passes
     * level 0.
     */
    static void codec(String nome, MediaFormat f, int perfil, int nivel) {
        CodecProfileLevel p = new CodecProfileLevel();
        p.profile = perfil;
        p.level = nivel;
        CodecCapabilitiesBuilder c = CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true).setMediaFormat(f).setProfileLevels(new CodecProfileLevel[]{p});
        // Video encoders also declare COLOR_FormatSurface, since the recorder feeds video through
        // an input Surface. Audio codecs get no color format.
        if (f.getString(MediaFormat.KEY_MIME).startsWith("video")) c.setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface});
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(nome).setIsEncoder(true).setCapabilities(c.build()).build());
    }

    /** CameraX's provider is process-wide; each test starts it anew on its own camera. */
    @After
    public void tearDown() throws Exception {
        ProcessCameraProvider.getInstance(app).get().shutdownAsync();
    }

    static void passar(int ms) {
        // idleFor advances the looper's clock by ms and runs the delayed tasks that fall due, such
        // as the recording timer's ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Returns just the activity. Use tela when the test must drive lifecycle steps itself.
     */
    CameraActivityX abrir(int quantidadeFotos, String codigoDano) {
        return tela(quantidadeFotos, codigoDano).get();
    }

    ActivityController<CameraActivityX> tela(int quantidadeFotos, String codigoDano) {
        Intent i = new Intent(app, CameraActivityX.class).putExtra("idVistoriaMobile", "V1")
                .putExtra("idAmbienteVistoriaMobile", "A1").putExtra("quantidadeFotos", quantidadeFotos);
        // codigoDano is added only when non-null, so ordinary photos have no such extra at all.
        if (codigoDano != null) i.putExtra("codigoDano", codigoDano);
        ActivityController<CameraActivityX> c = Robolectric.buildActivity(CameraActivityX.class, i).setup();
        // Lets CameraX's asynchronous binding finish before any assertion reads imageCapture or
        // the controls.
        idle();
        return c;
    }

    static String titulo() {
        // alertTitle is the title view inside an AppCompat AlertDialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    static String mensagem() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static int icone(View v) {
        // getCreatedFromResId returns the drawable resource the button's image came from, so icons
        // can be compared with R.drawable ids.
        return shadowOf(((ImageButton) v).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void fotoComFlashEProporcaoQuePersistem() {
        // With the video flag already true, the screen opens without the "Novidade!" announcement,
        // which videoDoModoAoGravador triggers by leaving the flag unset.
        prefs.edit().putBoolean("funcionalidade_video", true).commit();
        CameraActivityX a = abrir(0, null);
        // The default aspect gives the 16:9 size, 1920×1080.
        assertEquals(new Size(1920, 1080), a.imageCapture.getResolutionInfo().getResolution());
        assertEquals(R.drawable.flash_off, icone(a.findViewById(R.id.ib_flash)));

        // Each tap moves flash one step: off, then auto, then on. The saved value is CameraX's
        // mode constant, where ON is 1, so the third tap below stores 2 (OFF) and completes the
        // cycle.
        a.findViewById(R.id.ib_flash).performClick();
        assertEquals(ImageCapture.FLASH_MODE_AUTO, a.imageCapture.getFlashMode());
        a.findViewById(R.id.ib_flash).performClick();
        assertEquals(ImageCapture.FLASH_MODE_ON, a.imageCapture.getFlashMode());
        assertEquals(1, prefs.getInt("flash", -1));
        // One tap switches to 4:3. It saves ratio 1 and rebinds capture at 1440×1080.
        a.findViewById(R.id.ib_ratio).performClick();
        assertEquals(1, prefs.getInt("ratio", -1));
        assertEquals(new Size(1440, 1080), a.imageCapture.getResolutionInfo().getResolution());
        a.finish();

        // A new screen must restore the icons, the flash mode and the capture size from the saved
        // preferences.
        CameraActivityX b = abrir(0, null);
        assertEquals(R.drawable.flash_on, icone(b.findViewById(R.id.ib_flash)));
        assertEquals(R.drawable.icon_aspect_4_3, icone(b.findViewById(R.id.ib_ratio)));
        assertEquals(ImageCapture.FLASH_MODE_ON, b.imageCapture.getFlashMode());
        assertEquals(new Size(1440, 1080), b.imageCapture.getResolutionInfo().getResolution());
        b.findViewById(R.id.ib_flash).performClick();
        assertEquals(2, prefs.getInt("flash", -1));

        b.findViewById(R.id.ib_fotografar).performClick();
        // One second lets the capture request and its UI changes post on the main looper.
        passar(1000);
        // The shot is asked of CameraX: the screen locks under the shutter overlay in the room's folder.
        assertEquals(View.VISIBLE, b.findViewById(R.id.rl_shutter).getVisibility());
        assertFalse(b.findViewById(R.id.ib_fotografar).isEnabled());
        assertTrue(pasta.isDirectory());
        // Host limit: the PreviewView gets no Surface, so the capture session is never configured and
        // no image is saved (no onImageSaved, no EXIF pass, no foto_galeria row).
        try (android.database.Cursor c = app.getContentResolver().query(FotoGaleriaEntry.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void videoDoModoAoGravador() {
        // ATIVA lifts the video limits. With funcionalidade_video unset, the first-use
        // announcement opens, and its positive button stores the flag as true.
        prefs.edit().putString("situacao_empresa", "ATIVA").commit();
        CameraActivityX a = abrir(0, null);
        assertEquals("Novidade!", titulo());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs.getBoolean("funcionalidade_video", false));

        ((CompoundButton) a.findViewById(R.id.switchOnOff)).setChecked(false);
        assertEquals(R.drawable.notification_circle, icone(a.findViewById(R.id.ib_fotografar)));
        a.findViewById(R.id.ib_fotografar).performClick();
        // 1500 ms is past one tick of the timer, so the counter reads 0:01.
        passar(1500);
        // The timer started the clip: controls locked, stop and counter shown, a Recording on AV_<ts>.mp4.
        assertEquals(View.GONE, a.findViewById(R.id.ll_seletor).getVisibility());
        assertFalse(a.findViewById(R.id.ib_flash).isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ib_stop).getVisibility());
        assertEquals("0:01", ((TextView) a.findViewById(R.id.txTempo)).getText().toString());
        assertNotNull(a.recording);
        // Host limit: the Recorder's encoder refuses the host's input surface ("not a PersistentSurface"),
        // so no Start event comes and no .mp4 is written; closing leaves nothing behind.
        a.findViewById(R.id.ib_close).performClick();
        assertTrue(a.isFinishing());
        // Lists only .mp4 names in the room folder.
        assertEquals(0, pasta.list((d, n) -> n.endsWith(".mp4")).length);

        // Reopening with the flag now true must add no shown dialog, which proves the announcement
        // appears only once.
        int dialogos = ShadowDialog.getShownDialogs().size();
        abrir(0, null);
        assertEquals("Novidade! shows once", dialogos, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void videoSemAudio_pedeAPermissaoEVoltaAoModoFoto() {
        // Overrides only the audio grant from setUp; the camera stays allowed.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        prefs.edit().putString("situacao_empresa", "ATIVA").putBoolean("funcionalidade_video", true).commit();
        CameraActivityX a = abrir(0, null);
        ((CompoundButton) a.findViewById(R.id.switchOnOff)).setChecked(false);
        a.findViewById(R.id.ib_fotografar).performClick();
        // After the denial the screen goes back to photo mode: a toast, the selector and switch
        // visible and checked, stop hidden, flash enabled. It also asks for the audio permission
        // again.
        passar(1500);
        assertEquals("Para gravar vídeos é necessário permitir a gravação de áudio!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_seletor).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.switchOnOff).getVisibility());
        assertTrue(((CompoundButton) a.findViewById(R.id.switchOnOff)).isChecked());
        assertEquals(View.GONE, a.findViewById(R.id.ib_stop).getVisibility());
        assertTrue(a.findViewById(R.id.ib_flash).isEnabled());
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** The accelerometer is listened to only while the screen is shown; closing it mid-clip stops the clip's timer. */
    @Test
    public void sensorSoNaTelaEClipeParaAoFechar() {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Adds an accelerometer to the shadow SensorManager so the activity has a sensor to
        // register listeners on.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        prefs.edit().putString("situacao_empresa", "ATIVA").putBoolean("funcionalidade_video", true).commit();
        ActivityController<CameraActivityX> c = tela(0, null);
        // The orientation listener (start to stop) plus the icons' rotation listener (resume to pause).
        assertEquals(2, shadowOf(sm).getListeners().size());
        c.pause();
        assertEquals(1, shadowOf(sm).getListeners().size());
        c.resume();
        assertEquals(2, shadowOf(sm).getListeners().size());

        ((CompoundButton) c.get().findViewById(R.id.switchOnOff)).setChecked(false);
        c.get().findViewById(R.id.ib_fotografar).performClick();
        passar(1500);
        assertNotNull(c.get().recording);
        // Drives the screen all the way to destroyed, then advances 5 s. The counter stays at 0:01
        // if the clip's timer was stopped.
        c.pause().stop().destroy();
        passar(5000);
        // The clip's timer no longer ticks (each tick would bind the camera to the closed screen).
        assertEquals("0:01", ((TextView) c.get().findViewById(R.id.txTempo)).getText().toString());
    }

    @Test
    public void planoGratuito_limiteDeDezFotos() {
        prefs.edit().putBoolean("funcionalidade_video", true).commit();
        // A photo count of 10 reaches the free-plan limit. The shutter opens the premium dialog
        // instead of the shutter overlay, and its positive button closes the screen.
        CameraActivityX a = abrir(10, null);
        a.findViewById(R.id.ib_fotografar).performClick();
        idle();
        assertEquals("Funcionalidade Premium", titulo());
        assertEquals(View.GONE, a.findViewById(R.id.rl_shutter).getVisibility());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void regrasDeVideo_gratuitoTesteEDanos() throws Exception {
        prefs.edit().putBoolean("funcionalidade_video", true).commit();
        // With no situacao_empresa saved, the free plan applies. Choosing video shows the limit
        // dialog and the switch flips back to photo.
        CameraActivityX a = abrir(0, null);
        CompoundButton modo = a.findViewById(R.id.switchOnOff);
        modo.setChecked(false);
        assertEquals("Você atingiu o limite de vídeos", titulo());
        assertTrue(mensagem().contains("plano gratuito"));
        assertTrue(modo.isChecked());
        a.finish();

        // "TESTE": one clip per room folder.
        prefs.edit().putString("situacao_empresa", "TESTE").commit();
        // One existing AV_1.mp4 in the room folder uses up the trial's single clip, so video is
        // refused again.
        pasta.mkdirs();
        new File(pasta, "AV_1.mp4").createNewFile();
        CameraActivityX t = abrir(0, null);
        ((CompoundButton) t.findViewById(R.id.switchOnOff)).setChecked(false);
        assertTrue(mensagem().contains("1 vídeo"));
        assertTrue(((CompoundButton) t.findViewById(R.id.switchOnOff)).isChecked());
        t.finish();

        // Damage photos: no mode selector.
        CameraActivityX d = abrir(0, "DANO01");
        assertEquals(View.GONE, d.findViewById(R.id.ll_seletor).getVisibility());
    }
}

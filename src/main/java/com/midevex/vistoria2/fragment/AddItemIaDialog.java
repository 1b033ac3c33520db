/*
 * Records up to 59 seconds of microphone audio in a dialog, wraps it as a WAV file, posts it to a
 * server endpoint, and stores the returned list of items as item_ambiente rows for the ambiente
 * given to newInstance. The positive button toggles recording. startAudioRecording opens an
 * AudioRecord and a background thread that copies PCM bytes into audioStream, while a main-thread
 * timer shows the elapsed time. stopRecord is reached from the button or from the timer. It
 * disables the buttons and calls stopAudioRecording, which ends the thread, adds the header and
 * sends the bytes. The HTTP callback moves back to the main thread, and a successful body goes
 * through salvarResposta and salvarItens, which insert the rows and dismiss the dialog.
 */
package com.midevex.vistoria2.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.midevex.vistoria2.BuildConfig;
import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.entity.ItemAmbienteIA;
import com.midevex.vistoria2.entity.Usuario;
import com.midevex.vistoria2.rest.RestClient;
import com.midevex.vistoria2.util.MidevexUtil;
import com.midevex.vistoria2.util.PreferencesUtil;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AddItemIaDialog extends DialogFragment {
    ScrollView scrollView;
    /**
     * Created on each recording start; stopAudioRecording or onDestroy stops, releases and nulls
     * it.
     */
    private AudioRecord audioRecord;
    private Thread recordingThread; // Thread para gravação
    /**
     * Written on the main thread and polled by the recording thread's loop; setting it to false
     * ends that loop.
     */
    private boolean isRecording = false;
    /**
     * These three settings must agree with addWavHeader, which hardcodes 1 channel and 16 bits and
     * reads sampleRate, so changing one here needs the same change there.
     */
    private final int sampleRate = 16000;
    private final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Minimum buffer size for the settings above, used both for the AudioRecord and for the
     * thread's read buffer.
     */
    private int bufferSize;
    /**
     * Collects the raw PCM read by the recording thread until stopAudioRecording turns it into the
     * request body.
     */
    private ByteArrayOutputStream audioStream;
    private AppCompatTextView mainText;
    private AppCompatTextView timerText;
    private Button playButton;
    /**
     * Plays the bundled sample clip; created in onCreateDialog and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private long startTime;
    /**
     * Bound to the main looper, so the timer runnable can touch views and call stopRecord
     * directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Redraws mm:ss from startTime each second. For example, 75,400 ms elapsed gives 75 s, shown
     * as 01:15.
     */
    private Runnable updateTimerRunnable = new Runnable() {
        @Override
        public void run() {
            long elapsedTime = System.currentTimeMillis() - startTime;
            int seconds = (int) (elapsedTime / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;

            String timeText = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
            timerText.setText(timeText);

            // Recording stops on its own once 59 s have passed. At that point the runnable is not
            // posted again, so the timer ends without an explicit removeCallbacks.
            if (elapsedTime >= 59000)
                stopRecord();
            else
                handler.postDelayed(this, 1000); // Atualiza a cada segundo
        }
    };

    /**
     * The id must not be null, since it is unboxed into the Bundle. salvarItens reads it back from
     * the arguments.
     */
    public static AddItemIaDialog newInstance(Long idAmbienteVistoria) {
        AddItemIaDialog fragment = new AddItemIaDialog();
        Bundle args = new Bundle();
        args.putLong("idAmbienteVistoria", idAmbienteVistoria);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        View mView = getActivity().getLayoutInflater().inflate(R.layout.fragment_add_item_ia, null);

        // The positive button gets a null listener here and a real one in onStart, so clicking it
        // does not dismiss the dialog on its own.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getTitulo())
                .setView(mView)
                .setPositiveButton(getResources().getString(R.string.iniciar_gravacao), null)
                .setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
                    // The empty listener still lets the cancel button dismiss the dialog through
                    // AlertDialog's default behaviour.
                    public void onClick(DialogInterface dialog, int id) {}
                }).create();

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        scrollView = mView.findViewById(R.id.scroll_view);
        mainText = mView.findViewById(R.id.main_text);
        timerText = mView.findViewById(R.id.timer_text);
        playButton = mView.findViewById(R.id.btn_audio);
        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.vistoria_ia);

        // Resets the label when the sample clip finishes, so the next click plays it again instead
        // of showing "pause".
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setText("Tocar áudio de exemplo");
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playButton.setText("Tocar áudio de exemplo");
                } else {
                   mediaPlayer.start();
                   playButton.setText("Pausar áudio de exemplo");
               }
            }
        });

        return dialog;

    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog is shown by super.onStart(), and only after that does getButton return the
        // real buttons whose listener can be replaced.
        AlertDialog dialog = (AlertDialog) getDialog();
        dialog.setCanceledOnTouchOutside(false);

        Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The first click starts recording and the second one finishes it. After
                // stopRecord both buttons are disabled, so the dialog cannot be restarted.
                if (isRecording)
                    stopRecord();
                else {
                    // The flag is set before startAudioRecording creates the thread, so the
                    // thread's first loop check sees true.
                    isRecording = true;
                    mainText.setText(getResources().getString(R.string.gravando_audio));
                    timerText.setVisibility(View.VISIBLE);
                    dialog.getButton(Dialog.BUTTON_POSITIVE).setText(getResources().getString(R.string.finalizar));
                    startAudioRecording();
                }

            }
        });

    }

    /**
     * Shared by the finish click and the 59 s timer limit. Disabling both buttons keeps the user
     * from cancelling or restarting while the upload is pending.
     */
    private void stopRecord() {
        AlertDialog dialog = (AlertDialog) getDialog();
        mainText.setText(getResources().getString(R.string.ia_processando));
        dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
        dialog.getButton(Dialog.BUTTON_NEGATIVE).setEnabled(false);
        timerText.setVisibility(View.GONE);
        stopAudioRecording();
    }

    /**
     * This cleanup only runs its recording part when audioRecord is still set, meaning the dialog
     * went away mid-recording. In that case the thread is joined with no timeout and the captured
     * audio is discarded, not sent.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        handler.removeCallbacks(updateTimerRunnable); // Remove timer

        // Para a gravação de áudio e libera recursos
        if (audioRecord != null) {
            isRecording = false;
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }

        // Aguarda a thread finalizar
        if (recordingThread != null) {
            try {
                recordingThread.join();
            } catch (InterruptedException e) {
                Log.e("Audio", "Erro ao finalizar thread", e);
            }
            recordingThread = null;
        }

        if (audioStream != null) {
            try {
                audioStream.close();
            } catch (IOException e) {
                Log.e("Audio", "Erro ao fechar stream", e);
            }
            audioStream = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    private void startAudioRecording() {

        // The sample clip is paused and its button hidden, so the clip is not playing while the
        // microphone records.
        mediaPlayer.pause();
        playButton.setVisibility(View.GONE);

        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        audioRecord = new AudioRecord(
                MediaRecorder.AudioSource.MIC,
                sampleRate,
                channelConfig,
                audioFormat,
                bufferSize
        );
        // startTime is set before the first timer post, so the first tick shows 00:00.
        startTime = System.currentTimeMillis();
        handler.post(updateTimerRunnable); // Inicia o timer
        audioStream = new ByteArrayOutputStream();
        // Recording starts before the reader thread exists, so its first read already has data
        // coming in.
        audioRecord.startRecording();
        // The thread keeps its own references, as the fields are released and nulled when the
        // recording stops while it may still be between its flag check and its read.
        final AudioRecord record = audioRecord;
        final ByteArrayOutputStream stream = audioStream;
        // Cria a thread de gravação
        recordingThread = new Thread(() -> {
            byte[] buffer = new byte[bufferSize];
            while (isRecording) {
                int read = record.read(buffer, 0, buffer.length);
                // Zero or negative return values carry no audio and are skipped. The loop only
                // ends when isRecording turns false.
                if (read > 0) {
                    stream.write(buffer, 0, read);
                }
            }
        });
        recordingThread.start();

    }

    /**
     * When reached from stopRecord, recording is normally active. The flag is cleared first so the
     * thread leaves its loop, and the join waits at most 500 ms. The stream is then sent even when
     * the recording branch is skipped, as long as audioStream is still set.
     */
    private void stopAudioRecording() {

        if (isRecording && audioRecord != null) {
            isRecording = false;
            // Para a gravação
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
            // Aguarda a thread finalizar
            if (recordingThread != null) {
                try {
                    recordingThread.join(500); // Timeout de 500ms
                } catch (InterruptedException e) {
                    Log.e("Audio", "Erro ao aguardar thread de gravação", e);
                }
                recordingThread = null;
            }

            handler.removeCallbacks(updateTimerRunnable); // Remove timer

        }

        if (audioStream != null) {
            // Everything captured so far is wrapped in a 44-byte header and uploaded
            // asynchronously. The stream is closed afterwards, since toByteArray has already
            // copied its contents.
            byte[] audioData = addWavHeader(audioStream.toByteArray());
            sendAudioToAPI(audioData);
            try {
                audioStream.close();
            } catch (IOException e) {
                Log.e("Audio", "Erro ao fechar o stream", e);
            }
            audioStream = null;
        }

    }

    /**
     * Builds a standard 44-byte RIFF/WAVE header for 16-bit mono PCM. For 1 s of audio (32,000
     * bytes), the RIFF size is 32,036, the byte rate is 16000*1*16/8 = 32,000, the block align is
     * 2 and the data size is 32,000.
     */
    private byte[] addWavHeader(byte[] pcmData) {
        int totalAudioLen = pcmData.length;
        // The RIFF chunk size counts everything after its own 8 bytes: the 36 remaining header
        // bytes plus the PCM data.
        int totalDataLen = totalAudioLen + 36;
        int longSampleRate = sampleRate; // 16kHz
        short channels = 1; // Mono
        short bitsPerSample = 16;

        ByteArrayOutputStream wavOutputStream = new ByteArrayOutputStream();
        try {
            // Cabeçalho RIFF
            wavOutputStream.write("RIFF".getBytes());
            wavOutputStream.write(intToByteArray(totalDataLen), 0, 4);
            wavOutputStream.write("WAVE".getBytes());

            // Subchunk "fmt "
            wavOutputStream.write("fmt ".getBytes());
            wavOutputStream.write(intToByteArray(16), 0, 4); // Tamanho do bloco fmt
            wavOutputStream.write(shortToByteArray((short) 1), 0, 2); // PCM
            wavOutputStream.write(shortToByteArray(channels), 0, 2);
            wavOutputStream.write(intToByteArray(longSampleRate), 0, 4);
            wavOutputStream.write(intToByteArray(longSampleRate * channels * bitsPerSample / 8), 0, 4);
            wavOutputStream.write(shortToByteArray((short) (channels * bitsPerSample / 8)), 0, 2);
            wavOutputStream.write(shortToByteArray(bitsPerSample), 0, 2);

            // Subchunk "data"
            wavOutputStream.write("data".getBytes());
            wavOutputStream.write(intToByteArray(totalAudioLen), 0, 4);
            wavOutputStream.write(pcmData);

        } catch (IOException e) {
            Log.e("####AddItemIaDialog", "Erro ao gerar audio", e);
        }
        return wavOutputStream.toByteArray();
    }

    private void sendAudioToAPI(byte[] audioData) {

        try {

            // Any exception thrown while building the request is handled by the outer catch at the
            // end, which shows a toast and dismisses the dialog.
            Usuario usuario = PreferencesUtil.getUsuario(getActivity().getApplicationContext());

            // The WAV bytes are sent as a multipart form field named "arquivo", with the file name
            // audio.wav.
            RequestBody requestBody = RequestBody.create(MediaType.parse("audio/wav"), audioData);
            MultipartBody multipartBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("arquivo", "audio.wav", requestBody)
                    .build();
            // The stored user's token and company id, plus the app version code, are sent as
            // headers alongside the upload.
            Request request = new Request.Builder()
                    .url(RestClient.getAbsoluteUrl(getEndpoint()))
                    .addHeader("token", usuario.getToken())
                    .addHeader("empresa", usuario.getIdEmpresa().toString())
                    .addHeader("versao", String.valueOf(BuildConfig.VERSION_CODE))
                    .post(multipartBody)
                    .build();
            // The long write and read timeouts leave room for uploading up to a minute of audio
            // and for the server's processing time.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            // OkHttp calls these callbacks on a background thread, so both of them post their UI
            // work to the main looper.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("API", "Erro ao enviar áudio", e);
                    // If the fragment has been detached by the time this runs (the user backed out
                    // of the dialog), getActivity() and getDialog() are null and nothing is done.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (!isAdded())
                            return;
                        Toast.makeText(getActivity(), "Não foi possivel enviar o audio para processamento", Toast.LENGTH_SHORT).show();
                        getDialog().dismiss();
                    });
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // The response is closed when the fragment is gone. Otherwise each branch
                    // closes it through try-with-resources on its body.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (!isAdded()) {
                            response.close();
                            return;
                        }
                        try {

                            if (!response.isSuccessful()) {

                                try (ResponseBody responseBody = response.body()) {
                                    // The error body is read only for the log. The dialog then
                                    // closes without saving anything.
                                    Log.e("######Erro: ", responseBody.string() + ". CODE: " + response.code());
                                    Toast.makeText(getActivity(), "Não foi possível processar o áudio", Toast.LENGTH_SHORT).show();
                                    getDialog().dismiss();
                                }

                            } else {

                                try (ResponseBody responseBody = response.body()) {
                                    String json = responseBody.string();
                                    // The dialog is not dismissed in this branch; salvarResposta
                                    // reaches salvarItens, which dismisses it after the inserts.
                                    salvarResposta(json);
                                }

                            }

                        } catch (IOException e) {
                            Toast.makeText(getActivity(), "Não foi possível tratar o retorno da operação", Toast.LENGTH_SHORT).show();
                            Log.e("API", "Erro ao tratar audio", e);
                            getDialog().dismiss();
                        }
                    });

                }

            });

        } catch (Exception e) {
            Log.e("API", "Erro ao tratar audio", e);
            Toast.makeText(getActivity(), "Não foi tratar o audio", Toast.LENGTH_SHORT).show();
            getDialog().dismiss();
        }

    }

    /**
     * Title, endpoint and response handling are protected, so a subclass can override them to
     * reuse this recording and upload flow.
     */
    protected String getTitulo() {
        return "Cadastre item com IA (Beta)";
    }

    protected String getEndpoint() {
        return RestClient.EXTRAIR_ITENS_AUDIO;
    }

    protected void salvarResposta(String json) {
        // The JSON is expected to be an array of ItemAmbienteIA objects. The TypeToken keeps the
        // generic List element type for Gson.
        List<ItemAmbienteIA> itens = new Gson().fromJson(json, new TypeToken<List<ItemAmbienteIA>>() {}.getType());
        salvarItens(itens);
    }

    private void  salvarItens(List<ItemAmbienteIA> itemAmbienteList) {

        // Entries without an item name are skipped. Every other entry becomes a new row, marked in
        // the checklist, with a fresh cod_comparativo from MidevexUtil.gerarToken(10).
        for (ItemAmbienteIA itemAmbienteIA: itemAmbienteList) {

            if (itemAmbienteIA.getItem() == null)
                continue;

            ContentValues values = new ContentValues();

            values.put("qtd", itemAmbienteIA.getQuantidade());
            values.put("complemento", itemAmbienteIA.getComplemento());
            values.put("outro_item", itemAmbienteIA.getItem());
            values.put("outro_material", itemAmbienteIA.getMaterial());
            values.put("outra_pintura", itemAmbienteIA.getPintura());
            values.put("outra_cor", itemAmbienteIA.getCor());
            values.put("estado", itemAmbienteIA.getEstado());
            values.put("id_ambiente_vistoria", getArguments().getLong("idAmbienteVistoria"));
            values.put("cod_comparativo", MidevexUtil.gerarToken(10));
            values.put("situacao_checklist", true);

            // The maximum is queried again for each entry, so each insert sees the row added just
            // before it. For example, existing orders 1, 2, 5 give 6, then 7 for the next entry.
            Integer maxOrdem = getMaxOrdemItemAmbiente(getArguments().getLong("idAmbienteVistoria"));
            // When the ambiente has no row with an order yet, the maximum is null and no ordem
            // value is put, so the row gets no ordem from here.
            if (maxOrdem != null)
                values.put("ordem", (maxOrdem + 1));

            getActivity().getContentResolver().insert(VistoriaContract.ItemAmbienteEntry.CONTENT_URI, values);

        }


        getDialog().dismiss();

    }

    /**
     * The filter keeps only the ambiente's rows whose ordem equals the subquery's maximum, so the
     * first row read holds the maximum. No rows, or a null ordem, give null.
     */
    public Integer getMaxOrdemItemAmbiente(long idAmbiente) {

        Integer maxOrdem = null;
        Cursor itemAmbienteCursor = null;
        String whereMax = "id_ambiente_vistoria = " +  idAmbiente + " and ordem" +
                " = (select max(ordem) from item_ambiente where id_ambiente_vistoria = " + idAmbiente +")";

        try {
            itemAmbienteCursor = getActivity().getContentResolver().query(VistoriaContract.ItemAmbienteEntry.CONTENT_URI, null, whereMax, null, "ordem DESC");
            if (itemAmbienteCursor != null && itemAmbienteCursor.moveToNext() && !itemAmbienteCursor.isNull(itemAmbienteCursor.getColumnIndex("ordem"))) {
                maxOrdem = itemAmbienteCursor.getInt(itemAmbienteCursor.getColumnIndex("ordem"));
            }
        } finally {
            if (itemAmbienteCursor != null)
                itemAmbienteCursor.close();
        }

        return maxOrdem;

    }

    /**
     * Little-endian, lowest byte first, as WAV requires. For example, 16000 (0x3E80) becomes 80 3E
     * 00 00.
     */
    private byte[] intToByteArray(int value) {
        return new byte[]{
                (byte) (value & 0xff),
                (byte) ((value >> 8) & 0xff),
                (byte) ((value >> 16) & 0xff),
                (byte) ((value >> 24) & 0xff)
        };
    }

    /**
     * The two-byte little-endian form of the same encoding; 1 becomes 01 00.
     */
    private byte[] shortToByteArray(short value) {
        return new byte[]{
                (byte) (value & 0xff),
                (byte) ((value >> 8) & 0xff)
        };
    }

}

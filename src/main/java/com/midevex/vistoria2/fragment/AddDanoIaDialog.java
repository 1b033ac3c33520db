package com.midevex.vistoria2.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.entity.DanoAmbiente;
import com.midevex.vistoria2.entity.TipoResponsavel;
import com.midevex.vistoria2.entity.Usuario;
import com.midevex.vistoria2.rest.RestClient;
import com.midevex.vistoria2.util.MidevexUtil;
import com.midevex.vistoria2.util.PreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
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

/*
 * Classe nova (ausente do primeiro commit), escrita a partir do chamador (DanoFragment) como gêmea
 * de AddItemIaDialog: grava até cerca de um minuto de áudio, envia como WAV para
 * RestClient.EXTRAIR_DANO_AUDIO e insere cada divergência retornada no ambiente. AddItemIaDialog
 * não tem pontos de extensão (métodos privados, URL e título fixos), por isso o fluxo é repetido.
 * Usa o layout e as strings de AddItemIaDialog, exceto os textos que falam de itens; o áudio de
 * exemplo (de itens) não é oferecido.
 */
public class AddDanoIaDialog extends DialogFragment {
    private AudioRecord audioRecord;
    private Thread recordingThread;
    /**
     * Read by the recording thread without synchronization; cleared before AudioRecord.stop() so
     * the read loop ends after its current read.
     */
    private boolean isRecording = false;
    /**
     * 16 kHz mono 16-bit PCM, as in AddItemIaDialog.
     */
    private final int sampleRate = 16000;
    private final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int bufferSize;
    private ByteArrayOutputStream audioStream;
    private AppCompatTextView mainText;
    private AppCompatTextView timerText;
    private long startTime;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Runs on the main looper once a second; at 59 s it ends the recording itself.
     */
    private Runnable updateTimerRunnable = new Runnable() {
        @Override
        public void run() {
            long elapsedTime = System.currentTimeMillis() - startTime;
            int seconds = (int) (elapsedTime / 1000);
            timerText.setText(String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60));

            if (elapsedTime >= 59000)
                stopRecord();
            else
                handler.postDelayed(this, 1000);
        }
    };

    public static AddDanoIaDialog newInstance(long idAmbienteVistoria) {
        AddDanoIaDialog fragment = new AddDanoIaDialog();
        Bundle args = new Bundle();
        args.putLong("idAmbienteVistoria", idAmbienteVistoria);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        View mView = getActivity().getLayoutInflater().inflate(R.layout.fragment_add_item_ia, null);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Cadastre divergência com IA (Beta)")
                .setView(mView)
                .setPositiveButton(getResources().getString(R.string.iniciar_gravacao), null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}
                }).create();

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mainText = mView.findViewById(R.id.main_text);
        timerText = mView.findViewById(R.id.timer_text);
        mainText.setText("Grave um áudio descrevendo cada divergência do ambiente: o que foi encontrado, " +
                "uma observação, o valor e o responsável (inquilino ou proprietário).");
        // The layout's example audio dictates items, not damages.
        mView.findViewById(R.id.btn_audio).setVisibility(View.GONE);

        return dialog;
    }

    /**
     * The dialog's buttons only exist after it is shown. One button both starts and stops: the
     * first click records, the second sends.
     */
    @Override
    public void onStart() {
        super.onStart();

        AlertDialog dialog = (AlertDialog) getDialog();
        dialog.setCanceledOnTouchOutside(false);

        dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRecording)
                    stopRecord();
                else {
                    isRecording = true;
                    // R.string.gravando_audio speaks of items, so the damage text is given here.
                    mainText.setText("Gravando… descreva as divergências do ambiente e toque em Finalizar quando terminar.");
                    timerText.setVisibility(View.VISIBLE);
                    dialog.getButton(Dialog.BUTTON_POSITIVE).setText(getResources().getString(R.string.finalizar));
                    startAudioRecording();
                }
            }
        });
    }

    /**
     * Disables both buttons while the response is pending; only the response or error paths
     * dismiss the dialog.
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
     * The flag is cleared and AudioRecord stopped before join(), otherwise join() blocks forever.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        handler.removeCallbacks(updateTimerRunnable);

        if (audioRecord != null) {
            isRecording = false;
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }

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
    }

    private void startAudioRecording() {

        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        audioRecord = new AudioRecord(
                MediaRecorder.AudioSource.MIC,
                sampleRate,
                channelConfig,
                audioFormat,
                bufferSize
        );
        startTime = System.currentTimeMillis();
        handler.post(updateTimerRunnable);
        // Created before the thread starts because the thread writes into it directly.
        audioStream = new ByteArrayOutputStream();
        audioRecord.startRecording();
        recordingThread = new Thread(() -> {
            byte[] buffer = new byte[bufferSize];
            while (isRecording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read > 0) {
                    audioStream.write(buffer, 0, read);
                }
            }
        });
        recordingThread.start();
    }

    /**
     * The WAV is built and sent as long as a stream remains; the stream is then nulled so a second
     * call doesn't resend.
     */
    private void stopAudioRecording() {

        if (isRecording && audioRecord != null) {
            isRecording = false;
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
            if (recordingThread != null) {
                try {
                    recordingThread.join(500);
                } catch (InterruptedException e) {
                    Log.e("Audio", "Erro ao aguardar thread de gravação", e);
                }
                recordingThread = null;
            }

            handler.removeCallbacks(updateTimerRunnable);
        }

        if (audioStream != null) {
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
     * Standard 44-byte RIFF/WAVE header for 16 kHz mono 16-bit PCM, little-endian throughout.
     */
    private byte[] addWavHeader(byte[] pcmData) {
        int totalAudioLen = pcmData.length;
        short channels = 1;
        short bitsPerSample = 16;

        ByteArrayOutputStream wavOutputStream = new ByteArrayOutputStream();
        try {
            wavOutputStream.write("RIFF".getBytes());
            wavOutputStream.write(intToByteArray(totalAudioLen + 36), 0, 4);
            wavOutputStream.write("WAVE".getBytes());

            wavOutputStream.write("fmt ".getBytes());
            wavOutputStream.write(intToByteArray(16), 0, 4);
            wavOutputStream.write(shortToByteArray((short) 1), 0, 2); // PCM
            wavOutputStream.write(shortToByteArray(channels), 0, 2);
            wavOutputStream.write(intToByteArray(sampleRate), 0, 4);
            wavOutputStream.write(intToByteArray(sampleRate * channels * bitsPerSample / 8), 0, 4);
            wavOutputStream.write(shortToByteArray((short) (channels * bitsPerSample / 8)), 0, 2);
            wavOutputStream.write(shortToByteArray(bitsPerSample), 0, 2);

            wavOutputStream.write("data".getBytes());
            wavOutputStream.write(intToByteArray(totalAudioLen), 0, 4);
            wavOutputStream.write(pcmData);

        } catch (IOException e) {
            Log.e("####AddDanoIaDialog", "Erro ao gerar audio", e);
        }
        return wavOutputStream.toByteArray();
    }

    /**
     * Own client with 120 s read/write timeouts, as the server transcribes before replying.
     * Callbacks arrive on an OkHttp thread, so all UI work is posted to the main looper.
     */
    private void sendAudioToAPI(byte[] audioData) {

        try {

            Usuario usuario = PreferencesUtil.getUsuario(getActivity().getApplicationContext());

            RequestBody requestBody = RequestBody.create(MediaType.parse("audio/wav"), audioData);
            MultipartBody multipartBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("arquivo", "audio.wav", requestBody)
                    .build();
            Request request = new Request.Builder()
                    .url(RestClient.getAbsoluteUrl(RestClient.EXTRAIR_DANO_AUDIO))
                    .addHeader("token", usuario.getToken())
                    .addHeader("empresa", usuario.getIdEmpresa().toString())
                    .addHeader("versao", String.valueOf(186))
                    .post(multipartBody)
                    .build();
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("API", "Erro ao enviar áudio", e);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        Toast.makeText(getActivity(), "Não foi possivel enviar o audio para processamento", Toast.LENGTH_SHORT).show();
                        getDialog().dismiss();
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    new Handler(Looper.getMainLooper()).post(() -> {
                        try (ResponseBody responseBody = response.body()) {

                            if (!response.isSuccessful()) {
                                Log.e("######Erro: ", responseBody.string() + ". CODE: " + response.code());
                                Toast.makeText(getActivity(), "Não foi possível processar o áudio", Toast.LENGTH_SHORT).show();
                                getDialog().dismiss();
                            } else {
                                List<DanoAmbiente> danos = new Gson().fromJson(responseBody.string(), new TypeToken<List<DanoAmbiente>>() {}.getType());
                                salvarDanos(danos);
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
     * Damages without a description are skipped. valor comes in reais and is stored in cents, as
     * SincronizarService does; a responsavel that is no TipoResponsavel name is stored as "NULL",
     * because DanoAdapter reads it back with valueOf. The 6-character codigo is what DanoAdapter
     * gives rows without one.
     */
    private void salvarDanos(List<DanoAmbiente> danos) {

        for (DanoAmbiente dano : danos) {

            if (dano.getDescricao() == null)
                continue;

            ContentValues values = new ContentValues();
            values.put("id_ambiente_vistoria", getArguments().getLong("idAmbienteVistoria"));
            values.put("descricao", dano.getDescricao());
            values.put("observacao", dano.getObservacao());
            if (dano.getValor() != null) {
                values.put("valor", dano.getValor().multiply(new BigDecimal(100)).intValue());
            }
            values.put("responsavel", getResponsavel(dano.getResponsavel()).name());
            values.put("codigo", MidevexUtil.gerarToken(6));

            getActivity().getContentResolver().insert(VistoriaContract.DanoAmbienteEntry.CONTENT_URI, values);
        }

        getDialog().dismiss();
    }

    private TipoResponsavel getResponsavel(String responsavel) {
        for (TipoResponsavel tipo : TipoResponsavel.values()) {
            if (tipo.name().equals(responsavel))
                return tipo;
        }
        return TipoResponsavel.NULL;
    }

    private byte[] intToByteArray(int value) {
        return new byte[]{
                (byte) (value & 0xff),
                (byte) ((value >> 8) & 0xff),
                (byte) ((value >> 16) & 0xff),
                (byte) ((value >> 24) & 0xff)
        };
    }

    private byte[] shortToByteArray(short value) {
        return new byte[]{
                (byte) (value & 0xff),
                (byte) ((value >> 8) & 0xff)
        };
    }
}

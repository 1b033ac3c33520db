/*
 * Shows images and videos full screen in a ViewPager, opened at the position given in the intent.
 * listarImagens picks the source. That is the room's photos from the content provider, the thumb
 * folder of a comparison when idAgendamentoComparacao is positive, or a damage folder when
 * codigoDano is longer than four characters. Comparison mode uses ComparacaoImagePageAdapter, and
 * the other modes use ImagePageAdapter, which collects edited image paths that finish returns to
 * the caller. The fields set in onCreate decide the mode for onResume, finish and
 * onActivityResult.
 */
package com.midevex.vistoria2.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.adapter.ComparacaoImagePageAdapter;
import com.midevex.vistoria2.adapter.ImagePageAdapter;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.util.BitmapTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GaleriaFullActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult checks before it records an edited image path.
     */
    public static final int GALERIA_FULL_ACTIVITY = 300;

    ComparacaoImagePageAdapter cipa;
    ImagePageAdapter ipa;
    String idVistoriaMobile, idAmbienteVistoriaMobile, codigoDano;
    long idAgendamentoComparacao;
    ViewPager pager;
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galeria_full);

        idVistoriaMobile = getIntent().getStringExtra("idVistoriaMobile");
        idAgendamentoComparacao = getIntent().getLongExtra("idAgendamentoComparacao", 0L);
        idAmbienteVistoriaMobile = getIntent().getStringExtra("idAmbienteVistoriaMobile");
        codigoDano = getIntent().getStringExtra("codigoDano");

        // Folder of this room's comparison images, handed only to ComparacaoImagePageAdapter.
        File basePathComparacao = new File(getBasePath()+File.separator+"Comparacoes"+File.separator+idVistoriaMobile+File.separator+idAmbienteVistoriaMobile);
        List<String> files = listarImagens();

        pager = findViewById(R.id.pager);
        if(idAgendamentoComparacao > 0) {
            cipa = new ComparacaoImagePageAdapter(GaleriaFullActivity.this, files, basePathComparacao, idAgendamentoComparacao, pager);
            pager.setAdapter(cipa);
        }else{
            ipa = new ImagePageAdapter(GaleriaFullActivity.this, files, pager);
            pager.setAdapter(ipa);
        }

        // The start position is applied only on first creation; after recreation the position from
        // the intent is not reapplied.
        if(savedInstanceState == null) {
            this.position = getIntent().getIntExtra("position", 0);
            this.pager.setCurrentItem(position);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags are applied each time the window gains focus rather than once, so fullscreen
        // is set again whenever focus returns.
        if (hasFocus) {
            // Hide the status bar while keeping the layout stable.
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(flag);
        }
    }

    private List<String> listarImagens(){
        List<String> files = null;
        // comparacao true means the list comes from the database; either folder case sets it to
        // false.
        boolean comparacao = true;

        String basePath = idVistoriaMobile+File.separator+idAmbienteVistoriaMobile;
        if(idAgendamentoComparacao > 0){
            basePath = "Comparacoes"+File.separator+idVistoriaMobile+File.separator+idAmbienteVistoriaMobile+File.separator+"thumb";
            comparacao = false;
        }

        // The damage check runs after the comparison check, so when both apply the damage folder
        // wins. For example, a codigoDano of "ABCDE" (5 chars) qualifies and "ABCD" does not.
        if(codigoDano != null && codigoDano.length() > 4){
            basePath = "danos"+File.separator+idVistoriaMobile+File.separator+idAmbienteVistoriaMobile+ File.separator+ codigoDano;
            comparacao = false;
        }

        if(comparacao){
            files = listMediaDatabase();
        }else{
            File basePathComparacao = new File(getBasePath(), basePath);

            File[] listFiles = basePathComparacao.listFiles();

            if(listFiles != null && listFiles.length > 0) {
                // File.compareTo orders by path name, so the pages follow file name order.
                Arrays.sort(listFiles);
            }

            files = new ArrayList<String>();
            if(listFiles != null && listFiles.length > 0){
                for(File file : listFiles){
                    // Only .mp4 videos and files that BitmapTools accepts as images are kept. An
                    // empty or missing folder gives an empty list.
                    if(file.toString().endsWith(".mp4") || BitmapTools.isImage(file)){
                        files.add(file.getAbsolutePath());
                    }
                }
            }
        }
        return files;
    }

    public String getBasePath(){
        String basePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Vistoria";
        // Android R or later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            basePath = getExternalFilesDir("Vistoria").getPath();
        }
        return basePath;
    }

    /**
     * Room photos ordered by tipo descending, then ordem; paths are rebuilt from the base folder
     * and the stored name. The cursor is assumed non-null.
     */
    private List<String> listMediaDatabase(){
        List<String> files = new ArrayList<String>();
        String[] projection = new String[]{"nome"};
        String selection = "id_ambiente_vistoria = ?";
        String[] selectionArgs = new String[]{String.valueOf(idAmbienteVistoriaMobile)};
        Uri query = VistoriaContract.FotoGaleriaEntry.CONTENT_URI;
        Cursor cursor = this.getContentResolver().query(query, projection, selection, selectionArgs,
                "tipo desc, ordem asc");
        while (cursor.moveToNext()) {
            // Stored names are joined to the same base folder and room path used by the folder
            // modes, so each file must sit in idVistoriaMobile/idAmbienteVistoriaMobile.
            files.add(getBasePath()+File.separator+idVistoriaMobile+File.separator+idAmbienteVistoriaMobile+ File.separator+cursor.getString(cursor.getColumnIndex("nome")));
        }
        cursor.close();
        return files;
    }

    @Override
    public void onResume(){
        super.onResume();

        if(idAgendamentoComparacao > 0){
            // Pages are refreshed on every resume, including the first one right after onCreate.
            cipa.notifyDataSetChanged();
        }else {
            ipa.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Taking the adapter away destroys the pages, which releases their video players.
        pager.setAdapter(null);
    }

    @Override
    public void finish(){
        // The mode check comes first, so ipa, which is null in comparison mode, is never touched
        // there. RESULT_OK with LISTA is sent only when at least one image was changed.
        if(idAgendamentoComparacao <= 0 && ipa.getImagensAlteradas().size() > 0){
            ArrayList<String> lista = new ArrayList(ipa.getImagensAlteradas());
            Intent data = new Intent();
            data.putStringArrayListExtra("LISTA", lista);
            setResult(RESULT_OK, data);
        }else{
            setResult(RESULT_CANCELED);
        }
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == GALERIA_FULL_ACTIVITY && resultCode == RESULT_OK){
            String imagem = data.getStringExtra("IMAGEM");
            // Only ImagePageAdapter tracks changes, so comparison mode ignores the returned
            // IMAGEM, and null or empty paths are dropped.
            if(idAgendamentoComparacao <= 0 && (imagem != null && !imagem.isEmpty()))
                ipa.getImagensAlteradas().add(imagem);
        }
    }
}

/*
 * Provides a blank white canvas for drawing a signature and saves it as a JPEG file. loadImage
 * sizes two white bitmaps from the screen and hands both to DrawableImageView. The confirm button
 * compresses the second one, alteredBitmap, into the file from getOutputMediaFile and closes the
 * screen. Undo delegates to the view, and close finishes without saving.
 */
package com.midevex.vistoria2.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.layout.DrawableImageView;
import com.midevex.vistoria2.util.ImageControl;

import java.io.File;
import java.io.FileOutputStream;

public class AssinarActivity extends AppCompatActivity implements ImageControl {

    DrawableImageView imageView;
    Button confirmar;
    ImageView undo, close;
    Bitmap bmp, alteredBitmap;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_assinar);

        imageView = findViewById(R.id.iv_imagem);
        confirmar = findViewById(R.id.btn_confirmar);
        confirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                armazenarAssinatura();
            }
        });

        undo = findViewById(R.id.iv_undo);
        undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageView.undo();
            }
        });
        close = findViewById(R.id.iv_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        loadImage();

    }

    /**
     * The signature always goes to the same file name, so each save replaces the previous one.
     * Failures are logged and shown as a toast, and the screen stays open.
     */
    private void armazenarAssinatura(){
        try{
            File pictureFile = getOutputMediaFile();

            FileOutputStream fout = new FileOutputStream(pictureFile);
            // Quality 70. finish() only runs when no exception was thrown.
            alteredBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fout);
            fout.close();
            finish();
        }catch (Exception e) {
            Log.e("AssinarActivity", e.getMessage(), e);
            Toast.makeText(this, "Não foi possível armazenar a assinatura", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadImage(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // 120dp is taken off the screen height as actionBarHeight; at a density of 2.625 that is
        // 315px.
        final float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, this.getResources().getDisplayMetrics());
        int actionBarHeight = (int) scale;

        height -= actionBarHeight;

        // Halving keeps the aspect ratio while bringing both sides to 1500px or less. For example,
        // 1080x2085 is over the limit once and becomes 540x1042.
        while(width > 1500 || height > 1500){
            width /= 2;
            height /= 2;
        }

        bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);

        alteredBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        alteredBitmap.eraseColor(Color.WHITE);
        imageView.setNewImage(alteredBitmap, bmp);
        imageView.setColor(android.R.color.black);
    }

    /**
     * Required by ImageControl and does nothing here.
     */
    @Override
    public void hideShowControls(boolean visibility) { }

    public File getOutputMediaFile() {
        // Returns null when the assinaturas folder is missing and cannot be created. An existing
        // tmp file is deleted first, so the new JPEG is written to a fresh file.
        File mediaStorageDir = new File(getBasePath() + File.separator + "assinaturas");
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()){
            Log.d("AssinarActivity", "failed to create directory");
            return null;
        }
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "tmp");
        if(mediaFile.exists()){
            mediaFile.delete();
        }
        return mediaFile;
    }

    public String getBasePath(){
        // Before Android R the files live under the public DCIM/Vistoria folder; from R on they
        // use the app's own external Vistoria folder.
        String basePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Vistoria";
        // Android R or later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            basePath = getExternalFilesDir("Vistoria").getPath();
        }
        return basePath;
    }
}

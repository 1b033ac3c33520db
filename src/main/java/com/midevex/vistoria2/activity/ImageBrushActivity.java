/*
 * Lets the user draw in a chosen color over a photo whose file path arrives in the "imagem" extra,
 * then overwrites that file. loadImage decodes the file, turns a landscape image upright by 90
 * degrees, and hands DrawableImageView both the photo and a blank bitmap of the same size and
 * config. salvarImagem turns that second bitmap back by -90 degrees when needed, writes it as PNG
 * to the same path, and returns the path as "IMAGEM" with RESULT_OK. The palette, undo and close
 * views drive the image view, and hideShowControls, from ImageControl, hides or shows all controls
 * together.
 */
package com.midevex.vistoria2.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.layout.DrawableImageView;
import com.midevex.vistoria2.util.BitmapTools;
import com.midevex.vistoria2.util.ImageControl;
import com.midevex.vistoria2.util.ScalingUtilities;

import java.io.File;
import java.io.OutputStream;

public class ImageBrushActivity extends AppCompatActivity implements ImageControl {

    /**
     * Decoded photo, already upright once loadImage has run.
     */
    Bitmap bmp;

    ImageView undo;
    ImageView close;
    /**
     * Blank bitmap made with bmp's size and config and given to the view; salvarImagem writes this
     * bitmap, not bmp.
     */
    Bitmap alteredBitmap;
    DrawableImageView imageView;
    Button salvar;
    LinearLayout llPallet;

    /**
     * Set when loadImage turned the photo by 90 degrees, so salvarImagem turns the output back by
     * -90 degrees and the file keeps its first orientation.
     */
    private boolean rotated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_brush);
        imageView = findViewById(R.id.iv_imagem);
        salvar = findViewById(R.id.btn_salvar);
        llPallet = findViewById(R.id.ll_pallet);

        salvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ImageBrushActivity.this)
                        .setTitle(ImageBrushActivity.this.getResources().getString(R.string.salvar))
                        .setMessage(ImageBrushActivity.this.getResources().getString(R.string.salvar_rabisco))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                salvarImagem();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });

        // Needs imageView bound above, since it hands the bitmaps to the view.
        loadImage();

        undo = findViewById(R.id.iv_undo);
        undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        registerChangeColor();
        // Starts with yellow. It has to come after undo is bound, because changeColor also tints
        // undo's background.
        changeColor(R.color.yellow_pallet);
    }

    private void salvarImagem() {

        try {

            // The same path from the "imagem" extra is read and then overwritten. A missing extra
            // makes File throw, which ends in the catch with the failure toast.
            Uri uri = Uri.fromFile(new File(getIntent().getStringExtra("imagem")));

            OutputStream out = getContentResolver().openOutputStream(uri);

            // Reverses the upright turn from loadImage, e.g. a drawing shown as 600x800 is written
            // back as 800x600.
            if (rotated) {
                alteredBitmap = BitmapTools.rotate(alteredBitmap, -90);
            }

            // PNG is lossless, so the quality value 100 has no effect for this format.
            alteredBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            Toast.makeText(this, "Imagem salva com sucesso", Toast.LENGTH_SHORT).show();


            Intent i = new Intent();
            // Hands back the same path, so the caller can reload the file it now knows was
            // overwritten.
            i.putExtra("IMAGEM", getIntent().getStringExtra("imagem"));
            setResult(Activity.RESULT_OK, i);
            finish();
        } catch (Exception e) {
            Log.e("ImageBrush", e.getMessage(), e);
            Toast.makeText(this, "Não foi possível salvar a imagem", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadImage() {

        //Rotaciona a imagem caso a largura seja maior que a altura.
        bmp = ScalingUtilities.decodeFile(getIntent().getStringExtra("imagem"), ScalingUtilities.ScalingLogic.FIT, Bitmap.Config.ARGB_8888);

        // Only images wider than tall are turned; square and portrait images are left as is.
        if (bmp.getWidth() > bmp.getHeight()) {
            rotated = true;
            bmp = BitmapTools.rotate(bmp, 90);
        }

        alteredBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        imageView.setNewImage(alteredBitmap, bmp);
    }

    private void registerChangeColor() {

        findViewById(R.id.v_yellow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeColor(R.color.yellow_pallet);
            }
        });

        findViewById(R.id.v_blue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeColor(R.color.blue_pallet);
            }
        });

        findViewById(R.id.v_red).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeColor(R.color.red_pallet);
            }
        });

        findViewById(R.id.v_green).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeColor(R.color.green_pallet);
            }
        });

    }

    /**
     * Sets the view's brush color from the resource id and tints undo's background to match.
     * Shape, gradient and plain-color backgrounds are handled; any other drawable type is left
     * untouched.
     */
    private void changeColor(int resId) {

        imageView.setColor(resId);

        Drawable draw = undo.getBackground();
        if (draw instanceof ShapeDrawable) {
            ShapeDrawable shape = (ShapeDrawable) draw;
            shape.getPaint().setColor(getResources().getColor(resId));
        } else if (draw instanceof GradientDrawable) {
            GradientDrawable circle = (GradientDrawable) draw;
            circle.setColor(getResources().getColor(resId));
        } else if (draw instanceof ColorDrawable) {
            ColorDrawable colorBg = (ColorDrawable) draw;
            colorBg.setColor(getResources().getColor(resId));
        }

    }

    /**
     * Called through ImageControl; the palette, undo, close and save controls always change
     * visibility together.
     */
    @Override
    public void hideShowControls(boolean hide) {
        if (hide) {
            llPallet.setVisibility(View.GONE);
            undo.setVisibility(View.GONE);
            close.setVisibility(View.GONE);
            salvar.setVisibility(View.GONE);
        } else {
            llPallet.setVisibility(View.VISIBLE);
            undo.setVisibility(View.VISIBLE);
            close.setVisibility(View.VISIBLE);
            salvar.setVisibility(View.VISIBLE);
        }
    }
}

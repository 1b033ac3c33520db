/*
 * Runs as a single JUnit method under Robolectric, with native graphics and a fixed 360x640dp
 * xhdpi screen, so the saved image has a stable pixel size. start resolves, launches and idles the
 * activity, then draws its decor view into a bitmap. imprimirTextos walks the view tree
 * recursively and prints each visible text.
 */
package com.midevex.vistoria2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric (README: the start command), not a test: resolves
 * the launcher activity from the manifest, brings it to resumed with the backend stand-in running,
 * writes the screen to target/screen.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match and throws if the package declares no launcher activity.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        // setup drives create, start, post-create, resume and visible in that order.
        Activity activity = Robolectric.buildActivity(classe, main).setup().get();
        // Runs the tasks already posted to the main looper, so work queued during startup shows up
        // in the capture.
        ShadowLooper.idleMainLooper();

        View tela = activity.getWindow().getDecorView();
        // createBitmap throws when either size is 0, so the decor view must already be laid out by
        // this point.
        Bitmap bitmap = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
        tela.draw(new Canvas(bitmap));
        // The path is resolved against the working directory, and the stream throws if target does
        // not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // When the property is not set, the word null is printed in its place.
        System.out.println("Activity: " + classe.getName() + " (backend: " + System.getProperty("vistoria.api") + ")");
        imprimirTextos(tela);
        System.out.println("Screen: target/screen.png");
    }

    private static void imprimirTextos(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView texto = (TextView) view;
            // Empty text falls back to the hint, so empty input fields still show their prompt.
            CharSequence s = texto.getText().length() > 0 ? texto.getText() : texto.getHint();
            if (s != null && s.length() > 0) System.out.println("  " + s);
        }
        // Children are visited in index order, so the output follows the view tree depth-first.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) imprimirTextos(((ViewGroup) view).getChildAt(i));
    }
}

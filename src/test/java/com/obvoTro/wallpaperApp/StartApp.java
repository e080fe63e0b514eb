/*
 * Finds the launcher activity through the package manager, lets Robolectric take it through its
 * start-up and idles the main looper so that work posted during start-up finishes. start then
 * prints the visible texts of the window, and of a showing dialog, through the recursive print. It
 * paints both into one 480 by 800 bitmap through draw, the dialog over the screen, and saves that
 * as a PNG.
 */
package com.obvoTro.wallpaperApp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android does, with Robolectric as the host: the manifest's launcher activity
 * is created and shown. Prints what the first screen shows and draws it into
 * target/start-screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent names the activity only as a class name string, so it is loaded and
        // checked to be an Activity before it can be built.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, post-create and resume, then makes the activity visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Idling runs what start-up posted, so the printed texts show the screen after that work.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        System.out.println("Started " + launcher.getSimpleName() + ": " + activity.getTitle());
        print(screen, "  ");
        // Only a dialog that is still showing is printed and drawn.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("On top, a dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }

        // Both draw calls lay out against this fixed 480 by 800 size.
        Bitmap png = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(png);
        draw(screen, canvas, 0, 480, View.MeasureSpec.EXACTLY);
        if (dialog != null && dialog.isShowing())
            draw(dialog.getWindow().getDecorView(), canvas, 20, 440, View.MeasureSpec.AT_MOST);
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // folder is not there.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn into " + file.getAbsolutePath());
    }

    /** lays the view out at the given width (and the screen's height, or less) and draws it centred */
    private static void draw(View view, Canvas canvas, int left, int width, int heightMode) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, heightMode));
        view.layout(0, 0, width, view.getMeasuredHeight());
        // Save and restore undo the translate, so the dialog's draw starts again from the origin.
        canvas.save();
        // Centres vertically: a view 300 high goes down (800 - 300) / 2 = 250.
        canvas.translate(left, (800 - view.getMeasuredHeight()) / 2);
        view.draw(canvas);
        canvas.restore();
    }

    private static void print(View view, String indent) {
        // A hidden view hides its children too, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\""
                    + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}

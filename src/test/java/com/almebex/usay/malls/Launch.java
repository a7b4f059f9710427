/*
 * Resolves the app's launch intent from the package manager and turns its component name into an
 * Activity class for Robolectric to build and bring up. It then lets the activity run, alternating
 * real sleeps with advances of the main looper's clock. Afterwards it draws the window, and any
 * showing dialog over it, into one bitmap and writes a PNG. It reports the texts of the visible
 * carousel page, of the dialog and of the latest toast, using the recursive texts helper.
 */
package com.almebex.usay.malls;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tmall.ultraviewpager.UltraViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start, not a test: launches the manifest's MAIN/LAUNCHER activity with the app's own
 * application class, as a device's launcher does, on a landscape screen; Robolectric is the host.
 * It lets the main looper run for five seconds, so that the startup version check's answer can
 * show, saves the screen to target/launch.png and prints what the screen shows.
 * Run: mvn -q test -Dtest=Launch (its name keeps it out of a plain mvn test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class Launch {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager returns the MAIN/LAUNCHER intent declared in the manifest. Its
        // component names the class that is loaded reflectively below.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // The loop runs 50 rounds of 100 ms, five seconds in all. Thread.sleep gives background
        // threads real time to finish, and idleFor then runs whatever they posted to the main
        // looper, together with any timers due within that span.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // The dialog's window is drawn centred on the screen bitmap. For example, with a
            // screen 1000 wide and a dialog 600 wide, the canvas shifts right by 200 before
            // drawing.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("screen saved: " + png.getAbsolutePath());
        ViewGroup pager = ((UltraViewPager) activity.findViewById(R.id.ultra_viewpager)).getViewPager();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager keeps pages beside the visible one. The page in view is the one whose left
            // edge equals the pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                System.out.println("goods on screen: " + texts(pager.getChildAt(i)));
            }
        }
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog up (" + dialog.getClass().getSimpleName() + "): " + texts(dialog.getWindow().getDecorView()));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A Button is a TextView, so its label is collected too. An empty TextView is not a
        // ViewGroup, so it adds nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Line breaks are removed, so that breaks inserted by width-based wrapping do not
            // split the printed text.
            texts.add(((TextView) view).getText().toString().replace("\n", ""));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}

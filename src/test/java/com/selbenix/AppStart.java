/*
 * Runs the app in Robolectric with native graphics as a manual preview. A message server reads its
 * records from a JSON file, the app's preferences are pointed at it, and the main screen is built,
 * rendered and inspected. The main looper is idled between steps so that replies reach the views,
 * and the server is stopped at the end.
 */
package com.selbenix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gizwits.cloud.MessageServer;
import com.selbenix.activity.MainActivity;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the message server's stand-in on stubs/messages.json and
 * points the app's host setting at it, opens the app's start screen, prints the texts it shows,
 * writes a picture of it to target/start.png, then prints its Messages tab. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MessageServer messages = new MessageServer(new File("stubs/messages.json"));
        // commit writes synchronously rather than in the background, so the host is stored before
        // the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("sensor_names", 0).edit()
                .putString("host", messages.host()).commit();
        // setup runs create, start, resume and visible, so the screen is fully attached before it
        // is inspected.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three seconds of idling lets replies posted from background threads be handled.
        idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getSimpleName() + " shows:");
        print(root);
        // An exact 480 by 800 measure and layout give the view tree the bitmap's size, so draw
        // covers all of it.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The write fails if the target directory does not exist. Try-with-resources closes the
        // stream even on error.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/start.png");
        activity.findViewById(R.id.rb_messages).performClick();
        idle();
        System.out.println("=== its Messages tab shows:");
        print(activity.findViewById(R.id.content_view));
        // Printed only when some toast was shown during the run.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        messages.stop();
    }

    /**
     * Pumps the main looper every 50 ms for a fixed three seconds. It does not wait on any
     * condition, so it always takes the full time.
     */
    private static void idle() throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Depth-first walk over the views. A view that is INVISIBLE or GONE is skipped along with all
     * of its children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields extend TextView, so their labels print too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

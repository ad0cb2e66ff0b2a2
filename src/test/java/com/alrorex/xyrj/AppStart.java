package com.alrorex.xyrj;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.backend.BackEnd;

/**
 * The start (README): Robolectric's host part only. Starts the back end's stand-in, launches the
 * manifest's launcher activity (the Application first, which starts the SDK), runs the main looper,
 * prints the window's text and saves target/screen.png. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static BackEnd backEnd;

    /** Before Robolectric makes the Application, which starts the SDK. */
    @BeforeClass
    public static void startBackEnd() throws Exception {
        backEnd = new BackEnd().start();
    }

    @Test
    public void start() throws Exception {
        // Goes through the Application first, so the SDK's start-up requests reach the back end.
        AppCompatActivity main = AppTest.launch();
        // 100 rounds of 10 ms, about a second, let worker threads post their results to the main
        // looper.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        View root = main.getWindow().getDecorView();
        System.out.println("Window text:\n" + AppTest.texts(root));
        // Uses the laid-out decor view's size. Native graphics mode makes draw produce real
        // pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // Relative to the working directory, and target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
        System.out.println("Back end received: " + backEnd.received.size() + " requests");
        for (BackEnd.Received r : backEnd.received) {
            System.out.println("  " + r.method + " " + r.path);
        }
        // Stopped only after all output; an exception above skips it.
        backEnd.stop();
    }
}

package com.example.android.notepad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, from the launcher intent: prints the texts on the screen and writes
 * target/screen.png. Run it with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Run it with the Maven command above. The screenshot path is relative to the directory Maven
     * runs in.
     */
    @Test
    public void start() throws Exception {
        Activity activity = Host.launch().get();
        // lets the list's fade-in run before the screen is drawn
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        for (String text : Host.texts(activity)) {
            System.out.println("  " + text);
        }
        // This is drawn after the one-second idle, so it shows the list after its fade-in.
        Host.screenshot(activity, "target/screen.png");
        System.out.println("Screenshot: target/screen.png");
    }
}

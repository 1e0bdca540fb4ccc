package com.example.android.notepad;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, from the launcher intent: prints the texts on the screen and writes
 * target/screen.png. Run it with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity activity = Host.launch().get();
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        for (String text : Host.texts(activity)) {
            System.out.println("  " + text);
        }
        Host.screenshot(activity, "target/screen.png");
        System.out.println("Screenshot: target/screen.png");
    }
}

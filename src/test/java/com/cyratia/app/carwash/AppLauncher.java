package com.cyratia.app.carwash;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): starts the stub server, launches the app from its launcher
 * activity with the setting pointing at the server, waits through the splash, prints the screen
 * reached and writes its screenshot to target/start-screen.png, then stops the server.
 * Not a test of its own (the name keeps it out of `mvn test`): `mvn -q test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void start() throws Exception {
        Activity screen = host.launch();
        File png = new File(System.getProperty("carwash.outputDir", "target"), "start-screen.png");
        AppHost.screenshot(screen, png);
        System.out.println("Screen reached: " + screen.getClass().getName());
        for (String text : AppHost.visibleTexts(screen))
            System.out.println("  " + text);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}

package com.cyratia.app.carwash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * Runs the app as its users do: the stub server on this machine, the carwash.server setting
 * pointing at it, screens started the way the app starts them (Robolectric records a started
 * intent; follow() creates the activity it names). A test's rule: the server runs for each test.
 */
public final class AppHost extends ExternalResource {
    public final StubServer server = new StubServer(0, Paths.get("stubs/server/seed.json"));
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @Override
    protected void before() {
        server.start();
        System.setProperty("carwash.server", server.getBaseUrl());
    }

    @Override
    protected void after() {
        AppController.getInstance().getRequestQueue().stop();
        server.stop();
        System.clearProperty("carwash.server");
    }

    /** Starts the launcher activity and waits through the splash countdown. */
    public Activity launch() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        Waits.until("the splash to open the next screen",
                () -> shadowOf(application()).peekNextStartedActivity() != null, 10000);
        return follow();
    }

    /** Ends a screen that follow() created, as the system does once it is left: pause, stop, destroy. */
    public void close(Activity activity) {
        controllers.remove(activity).pause().stop().destroy();
    }

    /** Creates the activity that the app started last, with the intent it was started with. */
    public <T extends Activity> T follow() {
        Intent intent = shadowOf(application()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null)
            throw new AssertionError("no activity was started");
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            T activity = controller.get();
            controllers.put(activity, controller);
            Waits.until("the main looper to settle", () -> true);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /** The texts a user sees on the screen: shown TextViews' texts, and hints of empty fields. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if (text.length() == 0 && view instanceof EditText && textView.getHint() != null)
                text = textView.getHint();
            if (text.length() > 0)
                texts.add(text.toString());
        } else if (view instanceof TextInputLayout) {
            TextInputLayout layout = (TextInputLayout) view;
            if (layout.getHint() != null && layout.getEditText() != null && layout.getEditText().length() == 0)
                texts.add(layout.getHint().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collect(group.getChildAt(i), texts);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

package com.cyratia.app.carwash;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowPausedLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Waits for work that ends on a background thread (Volley's dispatcher, Picasso, uploads) and is
 * then delivered on the main looper, which in Robolectric's paused mode runs only when told to.
 */
public final class Waits {
    private static final long STEP_MILLIS = 10;

    private Waits() {}

    public static void until(String what, BooleanSupplier condition) {
        until(what, condition, 15000);
    }

    public static void until(String what, BooleanSupplier condition, long timeoutMillis) {
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long deadline = System.nanoTime() + timeoutMillis * 1_000_000L;
        while (true) {
            main.idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out after " + timeoutMillis + " ms waiting for " + what);
            }
            main.poll(STEP_MILLIS);
            main.idleFor(Duration.ofMillis(STEP_MILLIS));
        }
    }
}

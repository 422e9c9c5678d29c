/*
 * Robolectric tests of the news list and its details page, run against stub servers whose address
 * the app reads from the carwash.server system property. One test waits for three items with
 * server pictures and opens the first. Another points the property at a closed port to force a
 * failed pull, then restores it and retries. The third starts a private StubServer whose seed has
 * no news.
 */
package com.cyratia.app.carwash.news_list;

import static com.cyratia.app.carwash.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyratia.app.carwash.AppHost;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.Steps;
import com.cyratia.app.carwash.Waits;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubserver.StubServer;

/** The news list (NewsMainActivity, NewsListFragment) and a news item (NewsDetailsActivity). */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private static final String FIRST = "Now washing in Hyderabad";
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void showsTheServersNewsWithPicturesAndARowOpensItsDetails() {
        NewsMainActivity news = open();
        RecyclerView list = news.findViewById(R.id.news_list_fragment_list_rv);
        // Waits for both the item count and the first row's bitmap, since the titles can show
        // before the picture replaces the placeholder.
        Waits.until("the news with pictures", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3
                && fromServer(list.getChildAt(0).findViewById(R.id.row_list_news_list_customerImage_iv)));
        assertEquals(FIRST, text(list.getChildAt(0), R.id.row_list_news_list_title_tv));

        list.getChildAt(0).performClick();
        NewsDetailsActivity details = host.follow();
        View page = details.getWindow().getDecorView();
        Waits.until("the picture", () -> fromServer(page.findViewById(R.id.news_details_activity_newsImage_iv)));
        assertEquals(FIRST, text(page, R.id.news_details_activity_newsTitle_tv));
        assertEquals("Our doorstep car wash now serves Hyderabad. Pick your apartment and start a plan today.",
                text(page, R.id.news_details_activity_newsDescription_tv).trim());
    }

    @Test
    public void pullReloadsAndAFailureShowsTheErrorPageWhoseRetryWorks() throws Exception {
        NewsMainActivity news = open();
        Waits.until("the news", () -> AppHost.visibleTexts(news).contains(FIRST));
        // The working address is kept so it can be put back before the retry.
        String live = System.getProperty("carwash.server");
        // Port 0 takes a free local port, and the socket closes at the end of the try, leaving
        // nothing listening there, so the next request to it fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("carwash.server", "http://127.0.0.1:" + closed.getLocalPort());
        }

        SwipeRefreshLayout swipe = news.findViewById(R.id.swipe_container);
        Steps.pull(swipe);
        Waits.until("the error page", () -> AppHost.visibleTexts(news).contains("No connection"));
        // The failure must stop the refresh spinner and replace the list, so the first title is no
        // longer visible.
        assertFalse(swipe.isRefreshing());
        assertFalse(AppHost.visibleTexts(news).contains(FIRST));

        System.setProperty("carwash.server", live);
        // The retry is found by its visible text and now uses the restored address, so it must
        // bring the list back and hide the error page.
        find(news.getWindow().getDecorView(), "Try again").performClick();
        Waits.until("the news again", () -> AppHost.visibleTexts(news).contains(FIRST));
        assertFalse(AppHost.visibleTexts(news).contains("No connection"));
    }

    @Test
    public void anEmptyListShowsTheEmptyPage() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        Path file = Files.createTempFile("seed", ".json");
        file.toFile().deleteOnExit();
        // The stock seed is copied with an empty news array into a temp file that the JVM deletes
        // on exit.
        Files.write(file, seed.put("news", new JSONArray()).toString().getBytes(StandardCharsets.UTF_8));
        StubServer noNews = new StubServer(0, file);
        noNews.start();
        try {
            System.setProperty("carwash.server", noNews.getBaseUrl());
            Steps.countRequests();
            NewsMainActivity news = open();
            Waits.until("the empty page", () -> AppHost.visibleTexts(news).contains("No news"));

            // a screen left before the answer
            Runnable release = Steps.holdRequests();
            // While requests are held, this second screen is created and destroyed. The answer is
            // released only afterwards, so the test fails if that late answer throws when it
            // arrives at the destroyed screen.
            Robolectric.buildActivity(NewsMainActivity.class, NewsMainActivity.newInstance(AppHost.application()))
                    .setup().pause().stop().destroy();
            release.run();
            Steps.awaitAnswers();
        } finally {
            // Stopping in finally frees the private server even when an assertion fails.
            noNews.stop();
        }
    }

    private static NewsMainActivity open() {
        return Robolectric.buildActivity(NewsMainActivity.class, NewsMainActivity.newInstance(AppHost.application())).setup().get();
    }

    /** The picture the stub server serves (1280 x 720), not the 96 x 96 placeholder. */
    private static boolean fromServer(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 1280;
    }

    /** The shown view with this text. */
    private static View find(View view, String text) {
        // contentEquals compares against any CharSequence, including styled text. The search is
        // depth first and returns the first shown match, or null when none is found.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText()))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }
}

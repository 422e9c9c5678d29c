/*
 * Tests the full-image gallery over three picture URLs on the stub server. The first test holds
 * AsyncTask downloads in a list so the loading state can be seen, then runs them. It checks that
 * each page shows its image, the shared static cache holds every bitmap and the thumbnail strip
 * follows the pager both ways. Other tests check the default title with a null title, that the
 * destroyed screen is let go, and that a missing picture stops its spinner without caching
 * anything. The helpers read the live pages in order and the one highlighted thumbnail.
 */
package com.cyratia.app.carwash.full_image_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cyratia.app.carwash.AppHost;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.Steps;
import com.cyratia.app.carwash.Waits;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The full-image gallery over the news pictures the stub server serves. */
@RunWith(RobolectricTestRunner.class)
public class FullImageGalleryTest {
    @Rule
    public final AppHost host = new AppHost();
    /**
     * Filled afresh for each test and handed to the screen; one test swaps its first URL.
     */
    private ArrayList<String> urls = new ArrayList<>();

    @Before
    public void pictureUrlsAndAClosedGallery() {
        // Three picture URLs on the stub server, in page order.
        for (String name : Arrays.asList("news_city.png", "news_monsoon.png", "news_referral.png"))
            urls.add(host.server.getBaseUrl() + "/service/app/version/v0_1/images/" + name);
        // as a gallery closed earlier leaves it: the next one makes a new cache
        FullImageMainActivity.cache = null;
    }

    private FullImageMainActivity open(String title, int position) {
        return Robolectric.buildActivity(FullImageMainActivity.class,
                FullImageMainActivity.newInstatnce(AppHost.application(), title, urls, position)).setup().get();
    }

    @Test
    public void pagesDownloadIntoTheCacheAndTheThumbnailStripFollowsThePager() {
        // downloads wait until released, so the loading state can be seen
        List<Runnable> downloads = new ArrayList<>();
        // AsyncTask work is collected instead of run, so every page stays in its loading state
        // until the list is run.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        FullImageMainActivity screen = open("City news", 1);
        ViewPager pager = screen.findViewById(R.id.custom_full_image_adapter_ViewPager);
        TwoWayView strip = screen.findViewById(R.id.thumbnail_fragment_twv);
        // Read before the downloads; the later image checks use these same page objects.
        List<ViewPagerFragmentItems> pages = pages(screen);

        assertEquals("City news", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pages.size());
        for (ViewPagerFragmentItems page : pages) {
            assertEquals(View.VISIBLE, page.progressBar.getVisibility());
            assertFalse(page.imageView.hasImage());
        }
        assertEquals(3, strip.getAdapter().getCount());
        // The starting position 1 is highlighted in the strip as well as shown by the pager.
        assertEquals(1, highlighted(strip));

        int[] refreshes = {0};
        // Counts the strip adapter's change notices; three arrive once the three downloads have
        // finished.
        strip.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        downloads.forEach(Runnable::run);
        Waits.until("the pages to show their images", () -> pages.stream().allMatch(p -> p.imageView.hasImage()));
        for (ViewPagerFragmentItems page : pages)
            assertEquals(View.GONE, page.progressBar.getVisibility());
        for (String url : urls)
            assertNotNull(url, FullImageMainActivity.cache.getBitmap(url));
        assertEquals(3, refreshes[0]);

        pager.setCurrentItem(2);
        Waits.until("the third thumbnail to be highlighted", () -> highlighted(strip) == 2);

        // A thumbnail click moves the pager at once, while the highlight follows later, so it is
        // waited for.
        strip.performItemClick(strip.getChildAt(0), 0, strip.getAdapter().getItemId(0));
        assertEquals(0, pager.getCurrentItem());
        Waits.until("the first thumbnail to be highlighted", () -> highlighted(strip) == 0);

        View stripContainer = screen.findViewById(R.id.thumbnail_container);
        // A tap on the page hides the strip after a while; a second tap shows it again straight
        // away.
        pages(screen).get(0).imageView.performClick();
        Waits.until("the strip to hide", () -> stripContainer.getVisibility() == View.GONE);
        pages(screen).get(0).imageView.performClick();
        assertEquals(View.VISIBLE, stripContainer.getVisibility());
    }

    @Test
    public void aNullTitleShowsTheGalleryTitleAndTheClosedScreenIsLetGo() throws Exception {
        ActivityController<FullImageMainActivity> controller = Robolectric.buildActivity(FullImageMainActivity.class,
                FullImageMainActivity.newInstatnce(AppHost.application(), null, urls, 0)).setup();
        FullImageMainActivity screen = controller.get();

        assertEquals(screen.getString(R.string.gallery),
                ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.custom_full_image_adapter_ViewPager)).getCurrentItem());
        controller.pause().stop().destroy();
        // Steps.assertLetGo is given the destroyed screen once pause, stop and destroy have run.
        Steps.assertLetGo(FullImageMainActivity.class, screen);
    }

    @Test
    public void aPictureMissingOnTheServerStopsItsSpinner() {
        urls.set(0, host.server.getBaseUrl() + "/service/app/version/v0_1/images/missing.png");
        ViewPagerFragmentItems first = pages(open("City news", 0)).get(0);

        // The server has no missing.png, so that download fails; its spinner still stops, and the
        // cache holds no bitmap for it.
        Waits.until("the missing picture's spinner to stop", () -> first.progressBar.getVisibility() == View.GONE);
        assertFalse(first.imageView.hasImage());
        assertNull(FullImageMainActivity.cache.getBitmap(urls.get(0)));
    }

    /** The pager's live pages, in page order. */
    private static List<ViewPagerFragmentItems> pages(FullImageMainActivity screen) {
        List<ViewPagerFragmentItems> pages = new ArrayList<>();
        FullImageFragment pagerFragment = (FullImageFragment) screen.getSupportFragmentManager().findFragmentById(R.id.image_container);
        // Only child fragments that are pager pages with a live view count; sorting by left edge
        // puts them in page order, as the pager lays them side by side.
        for (android.support.v4.app.Fragment f : pagerFragment.getChildFragmentManager().getFragments())
            if (f instanceof ViewPagerFragmentItems && f.getView() != null)
                pages.add((ViewPagerFragmentItems) f);
        pages.sort((a, b) -> Integer.compare(a.getView().getLeft(), b.getView().getLeft()));
        return pages;
    }

    /** Position of the thumbnail drawn in the highlight colour, or -1. */
    private static int highlighted(TwoWayView strip) {
        int colour = strip.getResources().getColor(R.color.ColorPrimary);
        int found = -1;
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (((ColorDrawable) strip.getChildAt(i).getBackground()).getColor() == colour) {
                // A second highlighted row fails the test here; adding the first visible position
                // turns a child index into an adapter position, so child 1 with first visible
                // position 2 gives 3.
                assertEquals(-1, found);
                found = strip.getFirstVisiblePosition() + i;
            }
        }
        return found;
    }
}

/*
 * Robolectric tests that bind NavigationListAdapter over seven fixed rows to a bare ListView and
 * force a layout so the rows exist as child views. The selected position is set through
 * GlobalFunctions before each bind. Each row's title, icon and text colour are then read back.
 * Only the row at position minus one may take the selected colour, and the share and rate rows
 * never do.
 */
package com.cyratia.app.carwash.navigation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.global.GlobalFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The navigation drawer's rows, and which of them takes the selected colour. */
@RunWith(RobolectricTestRunner.class)
public class NavigationListAdapterTest {
    /**
     * JUnit makes a new instance for each test, so the drawer, adapter and colours are built fresh
     * every time.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final int selectedColour = app.getResources().getColor(R.color.navigation_selected_color);
    private final int fontColour = app.getResources().getColor(R.color.app_fontColor);

    /**
     * A drawer's rows. The share and rate rows sit where the adapter looks for them: it compares
     * the selected position (row index plus one) with GlobalVariables.TYPE_SHARE (4) and
     * TYPE_RATE (5).
     */
    private final List<NavigationListItem> rows = Arrays.asList(
            new NavigationListItem(app.getString(R.string.home), R.drawable.home_icon),
            new NavigationListItem(app.getString(R.string.profile), R.drawable.ic_default_user),
            new NavigationListItem(app.getString(R.string.news), R.drawable.ic_news),
            new NavigationListItem(app.getString(R.string.profile_share_referral_code), R.drawable.ic_referral),
            new NavigationListItem("Rate us", R.drawable.app_icon),
            new NavigationListItem(app.getString(R.string.connect), R.drawable.ic_connect),
            new NavigationListItem(app.getString(R.string.report), R.drawable.ic_report));
    private final ListView drawer = new ListView(app);
    private final NavigationListAdapter adapter = new NavigationListAdapter(LayoutInflater.from(app), rows);

    @Test
    public void rowsShowTitleAndIconAndTheSelectedOneItsColour() {
        // Position 3 selects row index 2, the news row, which is the only row expected to have
        // selectedColour in the loop below.
        GlobalFunctions.setNavigationSelectedPosition(3);
        drawer.setAdapter(adapter);
        layOut();

        // This relies on layOut's 1200-pixel height holding all seven rows, which makes child
        // index equal row index for text() and getChildAt.
        assertEquals(rows.size(), drawer.getChildCount());
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(rows.get(i).getTitle(), text(i).getText().toString());
            ImageView icon = drawer.getChildAt(i).findViewById(R.id.navigation_rowIcon);
            assertEquals(rows.get(i).getImageID(), shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(rows.get(i).getTitle(), i == 2 ? selectedColour : fontColour, text(i).getCurrentTextColor());
        }
    }

    @Test
    public void shareAndRateRowsNeverTakeTheSelectedColourAndReusedRowsLoseIt() {
        GlobalFunctions.setNavigationSelectedPosition(1);
        drawer.setAdapter(adapter);
        layOut();
        View home = drawer.getChildAt(0);
        assertEquals(selectedColour, text(0).getCurrentTextColor());

        // the next row, then the share row and the rate row (selected positions are row + 1)
        for (int selected : new int[]{2, 4, 5}) {
            GlobalFunctions.setNavigationSelectedPosition(selected);
            // notifyDataSetChanged and a new layout rebind the rows in place, so a row that was
            // selected before must lose the colour when rebound.
            adapter.notifyDataSetChanged();
            layOut();
            for (int i = 0; i < rows.size(); i++)
                assertEquals(selected + " " + rows.get(i).getTitle(),
                        i == 1 && selected == 2 ? selectedColour : fontColour, text(i).getCurrentTextColor());
        }
        // The home row is the same view object as before, so its colour reset above happened on a
        // reused view.
        assertEquals(home, drawer.getChildAt(0));
    }

    private void layOut() {
        // Exact specs fix the ListView at 320 by 1200, and without this measure and layout it has
        // no child views to inspect.
        drawer.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        drawer.layout(0, 0, 320, 1200);
    }

    private TextView text(int row) {
        return drawer.getChildAt(row).findViewById(R.id.navigation_rowText);
    }
}

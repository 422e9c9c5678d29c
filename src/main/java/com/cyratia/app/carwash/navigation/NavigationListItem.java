package com.cyratia.app.carwash.navigation;

/**
 * One row of the navigation list: the title and the icon's drawable resource id that
 * NavigationListAdapter shows.
 */
public class NavigationListItem {

    private final String title;
    private final int imageID;

    public NavigationListItem(String title, int imageID) {
        this.title = title;
        this.imageID = imageID;
    }

    public String getTitle() {
        return title;
    }

    public int getImageID() {
        return imageID;
    }
}

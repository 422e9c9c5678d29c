/*
 * Loads the news list from the server and shows it in a RecyclerView inside a progress layout with
 * loading, content, error and empty states. loadList marks a request in flight, shows a
 * full-screen spinner for the starting index or a small dots bar otherwise, and calls the services
 * manager. Its callbacks stop the swipe spinner and, while the fragment is attached, pass the
 * result to setUpList or show the error page and a message. setUpList refills the shared list,
 * picks the content or empty page, and builds a fresh adapter. Pull-to-refresh, the error page's
 * retry button and onRefresh all call loadList with the current index.
 */
package com.cyratia.app.carwash.news_list;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.services.ServerResponseInterface;
import com.cyratia.app.carwash.services.ServicesMethodsManager;
import com.cyratia.app.carwash.services.model.NewsListModel;
import com.cyratia.app.carwash.services.model.NewsModel;
import com.vlonjatg.progressactivity.ProgressLinearLayout;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import java.util.ArrayList;
import java.util.List;

public class NewsListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    // Variables
    public static final String TAG = "NewsListFragment";
    FrameLayout container = null;

    Activity activity;
    Context context;

    NewsListAdapter adapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * Index value meaning "first page". Comparing index with it decides between the full-screen
     * states (loading, error) and the small extra progress bar.
     */
    private static int INDEX_START_COUNT = 0;
    /**
     * Paging counters. refreshList is the only method shown that resets them, and it resets them
     * all to zero together.
     */
    int index = INDEX_START_COUNT, preLast = 0, visibleItemCount = 0, totalItemCount = 0, pastVisiblesItems = 0;
    /**
     * dataLoading is true from the start of loadList until any callback runs. dataEnd turns true
     * once a response has fewer than 10 items.
     */
    boolean dataEnd = false, dataLoading = false;

    // Bundle keys
    public static final String BUNDLE_MY_RIDES_LIST_FRAGMENT_MY_RIDES_LIST_MODEL = "BundleReservationsListFragmentMyRidesListModel";

    private View mainView;

    SwipeRefreshLayout swipe_container;

    //detailsLayout
    ProgressLinearLayout progressActivity;

    DilatingDotsProgressBar progressBar;

    //Custom Toolbar
    TextView header_tv;

    ImageView back_iv;

    RecyclerView recyclerView;

    NewsListModel detail = null;


    /**
     * One list instance is shared with the adapter and with this.detail, so setUpList changes it
     * in place instead of replacing it.
     */
    List<NewsModel> list = new ArrayList<>();

    public static Fragment newInstance() {
        return new NewsListFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(false);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.news_list_fragment, container, false);

        activity = getActivity();
        context = getActivity();

        header_tv = (TextView) rootView.findViewById(R.id.news_list_fragment_header_tv);
        back_iv = (ImageView) rootView.findViewById(R.id.news_list_fragment_back_iv);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.news_list_fragment_list_rv);
        linearLayoutManager = new LinearLayoutManager(activity);
        progressActivity = (ProgressLinearLayout) rootView.findViewById(R.id.details_progressActivity);
        progressBar = (DilatingDotsProgressBar) rootView.findViewById(R.id.news_list_fragment_extraProgressBar);
        swipe_container = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        mainView = header_tv;

        // Every view the callbacks touch is bound above, before this first request starts.
        loadList(context);

        swipe_container.setOnRefreshListener(this);
        swipe_container.setColorSchemeResources(R.color.fab_color_normal, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        // setting up swipe refresh layout.
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadList(context);
            }
        });

        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow finishes the hosting NewsMainActivity through its static close
                // method instead of popping this fragment.
                NewsMainActivity.closeThisActivity();
            }
        });

        return rootView;
    }


    /**
     * Builds a new adapter over the shared list on each call and attaches it with the layout
     * manager. setHasFixedSize tells the RecyclerView that item changes do not change its own
     * size.
     */
    public void initRecyclerView() {

        adapter = new NewsListAdapter(context, list);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);


    }


    @Override
    public void onResume() {
        super.onResume();

    }


    private void showLoading() {
        if (progressActivity != null)
            progressActivity.showLoading();
    }

    private void showContent() {
        if (progressActivity != null)
            progressActivity.showContent();
    }

    /**
     * The retry button calls loadList again with the current index, so a failed first page shows
     * the full-screen spinner again.
     */
    private void showErrorPage() {
        if (progressActivity != null)
            progressActivity.showError(getResources().getDrawable(R.drawable.ic_error)
                    , getString(R.string.noConnection), getString(R.string.noConnectionErrorMessage), getString(R.string.tryAgain), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadList(context);
                        }
                    });
    }

    private void showEmptyPage() {
        if (progressActivity != null)
            progressActivity.showEmpty(getResources().getDrawable(R.drawable.app_icon)
                    , getString(R.string.empty_news_list_title), getString(R.string.empty_news_list_description));
    }

    private void showExtraLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.showNow();
        }
    }

    private void hideExtraLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            progressBar.hideNow();
        }
    }


    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isDataEnd() {
        return dataEnd;
    }

    public void setDataEnd(boolean dataEnd) {
        this.dataEnd = dataEnd;
    }

    public boolean isDataLoading() {
        return dataLoading;
    }

    public void setDataLoading(boolean dataLoading) {
        this.dataLoading = dataLoading;
    }


    /**
     * Replaces the list with the latest response rather than appending to it, because of the clear
     * at the top. For example, a first response of 12 items gives 12 rows, and a later one of 5
     * items gives 5 rows. this.detail keeps the first response object, and its news list is
     * pointed at the shared list.
     */
    private void setUpList(NewsListModel detail) {

        list.clear();
        if (detail != null && list != null) {

            if (this.detail == null)
                this.detail = detail;


            // Only at the starting index; the clear at the top of the method has already emptied
            // the list.
            if (getIndex() == INDEX_START_COUNT) {
                list.clear();
            }

            list.addAll(detail.getNewsList());
            this.detail.setNewsList(list);

            if (adapter != null)
                synchronized (adapter) {
                    adapter.notifyDataSetChanged();
                }


            // This runs after loadList has shown the content page, so an empty response switches
            // to the empty page instead.
            if (list.size() <= 0) {
                showEmptyPage();
            } else {
                showContent();
            }
        }

        // Runs even when detail is null, so the RecyclerView then gets a new adapter over the
        // just-cleared, empty list.
        initRecyclerView();

    }

    /**
     * Starts over from the first page. Every paging counter and flag is reset before loading.
     * Nothing happens while the fragment has no context.
     */
    public void refreshList() {

        if (context != null) {
            index = INDEX_START_COUNT;
            preLast = 0;
            visibleItemCount = 0;
            totalItemCount = 0;
            pastVisiblesItems = 0;
            dataEnd = false;
            dataLoading = false;

            loadList(context);
        }

    }


    /**
     * The first-page check here picks the spinner, and each callback repeats the same check to
     * pick what replaces it. Changing index while a request is in flight would mix the two
     * indicators.
     */
    private void loadList(Context activity) {
        setDataLoading(true);

        if (index == INDEX_START_COUNT)
            showLoading();
        else
            showExtraLoading();

        new ServicesMethodsManager().getNewsList(activity, new ServerResponseInterface() {
            @Override
            public void OnSuccessFromServer(Object response) {

                // The loading flag and the swipe spinner are reset before the attached check, so
                // they are cleared even when the response arrives after the fragment is detached.
                setDataLoading(false);

                if (swipe_container.isRefreshing())
                    swipe_container.setRefreshing(false);

                // The list and the empty page read resources and strings, so they are shown
                // only while the fragment is attached.
                if (isAdded()) {
                    if (index == INDEX_START_COUNT)
                        showContent();
                    else
                        hideExtraLoading();

                    NewsListModel detail = (NewsListModel) response;
                    // A short page marks the end of the data. For example, 7 items sets dataEnd,
                    // while 10 or more leave it false.
                    if (detail.getNewsList().size() < 10)
                        setDataEnd(true);

                    setUpList(detail);
                }

            }

            @Override
            public void OnFailureFromServer(String message) {
                setDataLoading(false);
                if (swipe_container.isRefreshing())
                    swipe_container.setRefreshing(false);

                if (isAdded()) {
                    if (index == INDEX_START_COUNT)
                        showErrorPage();
                    else
                        hideExtraLoading();

                    // The message is attached to the header view kept in mainView.
                    GlobalFunctions.displayMessaage(activity, mainView, message);
                }
            }

            @Override
            public void OnError(String message) {
                // Handled the same way as a server failure: the full error page at the first
                // index, otherwise the extra bar is hidden, then the message is shown.
                setDataLoading(false);
                if (swipe_container.isRefreshing())
                    swipe_container.setRefreshing(false);

                if (isAdded()) {
                    if (index == INDEX_START_COUNT)
                        showErrorPage();
                    else
                        hideExtraLoading();

                    GlobalFunctions.displayMessaage(activity, mainView, message);
                }
            }
        }, "LeaderBoardList");
    }


    /**
     * Reloads with the current index, the same as the swipe listener set in onCreateView.
     */
    @Override
    public void onRefresh() {
        loadList(context);
    }
}

/*
 * Shows a paged two-column grid of live wallpapers from the API, with a sort order picked in a
 * bottom sheet, a toolbar search and an offline fallback to cached items. loadWallpapers picks one
 * of four endpoints from sortKey. It appends each result to the shared wallpapers list, which also
 * holds null ad slots, and caches each item in the database. showList then builds or refreshes the
 * adapter, and updateEmptyState switches between the grid and the empty text. applyFilter resets
 * the paging state, each non-empty response advances it, and the database must be opened in
 * onCreateView before the first load.
 */
package app.livewallpaper.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bratenix.ydfwallpapers.R;
import com.bratenix.ydfwallpapers.apiservices.ApiClient;
import com.bratenix.ydfwallpapers.apiservices.ApiService;
import com.bratenix.ydfwallpapers.apiservices.WallpaperListResponse;
import com.bratenix.ydfwallpapers.hdwallpapers.LiveWallpapersDetailsActivity;
import com.bratenix.ydfwallpapers.hdwallpapers.SearchLiveWallpaperActivity;
import com.bratenix.ydfwallpapers.items.Wallpaper;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import adapter.WallpaperAdapter;

import java.util.ArrayList;
import java.util.Collections;

import listeners.OnWallpaperActionListener;
import listeners.OnWallpaperClickListener;

import utils.AppUtils;
import utils.EndlessScrollListener;
import utils.SessionManager;
import utils.WallpaperDbHelper;
import utils.WallpaperStore;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

public class LiveWallpaperFragment extends Fragment {
    private WallpaperAdapter adapter;
    /**
     * Handed to the adapter by reference, so it is only cleared or appended in place and the
     * adapter is then notified. It mixes wallpapers with null placeholders.
     */
    private ArrayList<Wallpaper> wallpapers;
    private CircularProgressBar progressBar;
    private AppUtils appUtils;
    private RecyclerView recyclerView;
    private WallpaperDbHelper dbHelper;
    private FloatingActionButton scrollToTopButton;
    private TextView emptyView;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Set by an empty, missing or failed page and by the offline load. While true, scroll paging
     * stops; only applyFilter clears it.
     */
    private Boolean reachedEnd = false;
    /**
     * Becomes true on the first scroll-triggered load and is never reset. After that, showList
     * only notifies the existing adapter instead of building a new one.
     */
    private Boolean reloading = false;
    /**
     * Counts real wallpapers received since the last reset, excluding null slots, so it can be
     * compared with the server total to spot the final item.
     */
    private int loadedCount;
    /**
     * Next page number to request; it starts at 1 and advances only after a non-empty page.
     */
    private int page = 1;
    /**
     * Applied sort that picks the endpoint: the popular, download or rated string, or empty for
     * the latest list.
     */
    private String sortKey = "";
    /**
     * Pending choice inside the filter sheet; it becomes sortKey only when the filter button is
     * pressed.
     */
    private String selectedSort = "";
    private Boolean loading = false;

    private void clearFilterSelection(TextView tvPopular, TextView tvMostDownload, TextView tvHighRated, View buttonClear) {
        tvPopular.setBackgroundResource(R.drawable.bg_button_filter);
        tvMostDownload.setBackgroundResource(R.drawable.bg_button_filter);
        tvHighRated.setBackgroundResource(R.drawable.bg_button_filter);
        // Like the chip taps, clearing changes only the working copy. The list is not reloaded
        // until the filter button is pressed.
        selectedSort = "";
    }

    /**
     * Commits the pending sort and restarts paging from page 1. The adapter is notified after the
     * clear so the grid drops its old positions before the new page arrives.
     */
    private void applyFilter(BottomSheetDialog bottomSheetDialog, View view) {
        sortKey = selectedSort;
        page = 1;
        loadedCount = 0;
        reachedEnd = false;
        wallpapers.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadWallpapers();
        bottomSheetDialog.dismiss();
    }

    /**
     * Builds the sort sheet fresh on every open. At most one of the three chips is highlighted at
     * a time, and the highlight mirrors selectedSort.
     */
    private void showFilterSheet() {
        final View sheetView = getLayoutInflater().inflate(R.layout.layout_filter_live_wallpaper, null);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
        bottomSheetDialog.setContentView(sheetView);
        // Clears the default sheet container background so the inflated layout's own drawable is
        // what shows.
        bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        bottomSheetDialog.show();
        final TextView tvPopular = bottomSheetDialog.findViewById(R.id.tv_filter_popular);
        final TextView tvMostDownload = bottomSheetDialog.findViewById(R.id.tv_filter_most_download);
        final TextView tvHighRated = bottomSheetDialog.findViewById(R.id.tv_filter_rated);
        MaterialButton buttonFilter = bottomSheetDialog.findViewById(R.id.button_filter);
        MaterialButton buttonClear = bottomSheetDialog.findViewById(R.id.button_filter_clear);
        // Starting from the applied sort discards any choice left unapplied in a sheet that was
        // dismissed earlier.
        selectedSort = sortKey;
        if (selectedSort.equals(getString(R.string.popular))) {
            tvPopular.setBackgroundResource(R.drawable.bg_gradient_round);
        } else if (selectedSort.equals(getString(R.string.download))) {
            tvMostDownload.setBackgroundResource(R.drawable.bg_gradient_round);
        } else if (selectedSort.equals(getString(R.string.rated))) {
            tvHighRated.setBackgroundResource(R.drawable.bg_gradient_round);
        }
        // Each chip toggles: tapping the selected chip clears the choice, while tapping another
        // selects it and unhighlights the other two. The other two listeners follow the same
        // pattern.
        tvPopular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedSort.equals(getString(R.string.popular))) {
                    selectedSort = "";
                    tvPopular.setBackgroundResource(R.drawable.bg_button_filter);
                } else {
                    selectedSort = getString(R.string.popular);
                    tvPopular.setBackgroundResource(R.drawable.bg_gradient_round);
                    tvMostDownload.setBackgroundResource(R.drawable.bg_button_filter);
                    tvHighRated.setBackgroundResource(R.drawable.bg_button_filter);
                }
            }
        });
        tvMostDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedSort.equals(getString(R.string.download))) {
                    selectedSort = "";
                    tvMostDownload.setBackgroundResource(R.drawable.bg_button_filter);
                } else {
                    selectedSort = getString(R.string.download);
                    tvMostDownload.setBackgroundResource(R.drawable.bg_gradient_round);
                    tvPopular.setBackgroundResource(R.drawable.bg_button_filter);
                    tvHighRated.setBackgroundResource(R.drawable.bg_button_filter);
                }
            }
        });
        tvHighRated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedSort.equals(getString(R.string.rated))) {
                    selectedSort = "";
                    tvHighRated.setBackgroundResource(R.drawable.bg_button_filter);
                } else {
                    selectedSort = getString(R.string.rated);
                    tvHighRated.setBackgroundResource(R.drawable.bg_gradient_round);
                    tvPopular.setBackgroundResource(R.drawable.bg_button_filter);
                    tvMostDownload.setBackgroundResource(R.drawable.bg_button_filter);
                }
            }
        });
        buttonClear.setOnClickListener(v -> {
            clearFilterSelection(tvPopular, tvMostDownload, tvHighRated, v);
        });
        buttonFilter.setOnClickListener(v -> {
            applyFilter(bottomSheetDialog, v);
        });
    }

    /**
     * Always hides the spinner, then shows either the no-data text or the grid, depending on
     * whether the list holds anything, ad slots included.
     */
    private void updateEmptyState() {
        progressBar.setVisibility(View.GONE);
        if (wallpapers.size() == 0) {
            emptyView.setText(getString(R.string.no_data_found));
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Online, it enqueues one asynchronous request for the current page; results arrive on the
     * callback. Offline, it appends the database cache in one go and ignores sortKey.
     */
    private void loadWallpapers() {
        if (appUtils.isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            Call<WallpaperListResponse> dataCall;
            // Each branch sends the same parameters except the action name, plus the page number
            // as a string.
            if (sortKey.equals(getString(R.string.popular))) {
                dataCall = ApiClient.getInstance().create(ApiService.class).getPopular(appUtils.buildRequestParams("popular_live_wallpaper", 0, "", "", "", "", "", "", "", "", "", "", new SessionManager(getActivity()).getUserId(), ""), String.valueOf(page));
            } else if (sortKey.equals(getString(R.string.download))) {
                dataCall = ApiClient.getInstance().create(ApiService.class).getMostDownloaded(appUtils.buildRequestParams("most_download_live_wallpaper", 0, "", "", "", "", "", "", "", "", "", "", new SessionManager(getActivity()).getUserId(), ""), String.valueOf(page));
            } else if (sortKey.equals(getString(R.string.rated))) {
                dataCall = ApiClient.getInstance().create(ApiService.class).getHighRated(appUtils.buildRequestParams("high_rated_live_wallpaper", 0, "", "", "", "", "", "", "", "", "", "", new SessionManager(getActivity()).getUserId(), ""), String.valueOf(page));
            } else {
                // Only the latest-list path marks a request in flight. That is the path scroll
                // paging uses, and onLoadMore checks this flag to avoid overlapping requests.
                loading = true;
                dataCall = ApiClient.getInstance().create(ApiService.class).getLatest(appUtils.buildRequestParams("latest_live_wallpaper", 0, "", "", "", "", "", "", "", "", "", "", new SessionManager(getActivity()).getUserId(), ""), String.valueOf(page));
            }
            dataCall.enqueue(new Callback<WallpaperListResponse>() {
                public void onFailure(Call<WallpaperListResponse> call, Throwable th) {
                    // On failure the list keeps whatever it already had, and paging stops because
                    // reachedEnd is set below.
                    call.cancel();
                    // After the fragment is detached, getString must not be called.
                    if (getActivity() != null) {
                        updateEmptyState();
                    }
                    reachedEnd = true;
                    loading = false;
                    // The spinner is hidden even when the fragment has detached, because this line
                    // sits outside the attachment check.
                    progressBar.setVisibility(View.GONE);
                }

                public void onResponse(Call<WallpaperListResponse> call, Response<WallpaperListResponse> response) {
                    // A late response after detachment is dropped entirely, leaving paging state
                    // and loading untouched.
                    if (getActivity() != null) {
                        // Retrofit gives a null body for unsuccessful HTTP responses, so a server
                        // error ends paging just like an empty page.
                        if (response.body() == null || response.body().getWallpapers() == null) {
                            reachedEnd = true;
                            updateEmptyState();
                        } else if (response.body().getWallpapers().size() == 0) {
                            reachedEnd = true;
                            updateEmptyState();
                        } else {
                            // Added before the loop so that, on the last item of the final page,
                            // loadedCount already equals the server total and the ad check can see
                            // it.
                            loadedCount += response.body().getWallpapers().size();
                            for (int i = 0; i < response.body().getWallpapers().size(); i++) {
                                // Each received wallpaper is written to the database under the
                                // live_wall tag as well as shown.
                                dbHelper.insertWallpaper(response.body().getWallpapers().get(i), "live_wall", "");
                                wallpapers.add(response.body().getWallpapers().get(i));
                                // null entries are ad slots, inserted every nativeInterval items except after the very last one
                                int adIndex = wallpapers.lastIndexOf(null);
                                // The ad slot is added when the real items since the last null
                                // reach a multiple of nativeInterval. For example, with
                                // nativeInterval 4 and no null yet (lastIndexOf gives -1), a null
                                // follows the 4th item. It is skipped only for the last item of
                                // the last page, when loadedCount equals the server total, so the
                                // list never ends on an ad.
                                if (WallpaperStore.nativeEnabled && (wallpapers.size() - (adIndex + 1)) % WallpaperStore.nativeInterval == 0 && (response.body().getWallpapers().size() - 1 != i || loadedCount != response.body().getTotal())) {
                                    wallpapers.add(null);
                                }
                            }
                            // Advanced only here, so an empty or failed page is retried with the
                            // same number if paging is restarted.
                            page++;
                            showList();
                        }
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            });
            return;
        }
        // offline: show locally cached wallpapers
        wallpapers.addAll(dbHelper.getCached("1"));
        // Cached items are appended without ad slots. reachedEnd then blocks scroll paging, since
        // the whole cache is already in the list.
        showList();
        reachedEnd = true;
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * The first call wraps a new adapter in a scale-in animation. Later calls with reloading set
     * only notify, which keeps the scroll position and skips re-animating.
     */
    public void showList() {
        if (!reloading) {
            adapter = new WallpaperAdapter(getActivity(), wallpapers, new OnWallpaperActionListener() {
                public void onAction(int pos) {
                    appUtils.onItemClick(pos, "");
                }
            });
            AnimationAdapter animationAdapter = new ScaleInAnimationAdapter(adapter);
            // Animates each position only the first time it appears, not again when it is rebound
            // while scrolling back.
            animationAdapter.setFirstOnly(true);
            animationAdapter.setDuration(500);
            animationAdapter.setInterpolator(new OvershootInterpolator(0.9f));
            recyclerView.setAdapter(animationAdapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        updateEmptyState();
    }

    /**
     * Sets up helpers, views and listeners, then starts the first load. The database must be open
     * before loadWallpapers, because both the online and offline paths use it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wall_by_cat, container, false);
        // Two vertical columns; moving items between spans lets the staggered grid close gaps left
        // by items of different heights.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        // The details screen gets an index into a copy of the list with the ad slots removed. For
        // example, with [a,b,c,d,null,e], tapping position 5 (e) sends pos 4.
        OnWallpaperClickListener clickListener = new OnWallpaperClickListener() {
            @Override
            public void onItemClick(int pos, String tag) {
                WallpaperStore.allWallpapers.clear();
                WallpaperStore.allWallpapers.addAll(wallpapers);
                WallpaperStore.allWallpapers.removeAll(Collections.singleton(null));
                int realPos = WallpaperStore.allWallpapers.indexOf(wallpapers.get(pos));
                Intent intent = new Intent(getActivity(), LiveWallpapersDetailsActivity.class);
                intent.putExtra("pos", realPos);
                startActivity(intent);
            }
        };
        dbHelper = new WallpaperDbHelper(getActivity());
        // The adapter's tap callback in showList goes through appUtils, which is built here with
        // the click listener above.
        appUtils = new AppUtils(getActivity(), clickListener);
        dbHelper.open();
        wallpapers = new ArrayList<>();
        progressBar = rootView.findViewById(R.id.pb_wallcat);
        emptyView = rootView.findViewById(R.id.tv_empty_wallcat);
        scrollToTopButton = rootView.findViewById(R.id.fab);
        recyclerView = rootView.findViewById(R.id.rv_wall_by_cat);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // Scroll paging runs only for the unsorted latest list; a sorted list shows just the pages
        // loaded through applyFilter.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            public void onLoadMore(final int currentPage, int total) {
                if (!reachedEnd && !loading) {
                    if (sortKey.equals("")) {
                        // Posting with zero delay runs the load on a later turn of the main loop,
                        // so the list is not changed from inside the scroll callback.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                reloading = true;
                                loadWallpapers();
                            }
                        }, 0);
                    }
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reads the first visible position of the first column only; the button appears
                // once that passes 6.
                if (layoutManager.findFirstVisibleItemPositions(null)[0] > 6) {
                    scrollToTopButton.show();
                } else {
                    scrollToTopButton.hide();
                }
            }
        });
        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                recyclerView.smoothScrollToPosition(0);
            }
        });
        loadWallpapers();
        return rootView;
    }

    /**
     * Releases the adapter's resources, if it was ever built, before closing the database opened
     * in onCreateView.
     */
    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.destroy();
        }
        dbHelper.close();
        super.onDestroy();
    }

    /**
     * Submitting passes the query through the shared WallpaperStore field rather than as an intent
     * extra, then opens the search screen.
     */
    private SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            WallpaperStore.searchQuery = query;
            Intent intent = new Intent(getActivity(), SearchLiveWallpaperActivity.class);
            startActivity(intent);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves text changes to the SearchView's default handling; nothing is
            // searched until submit.
            return false;
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Tied to the view lifecycle at RESUMED, so the menu is added while this view is resumed
        // and removed when it drops below that state.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                // Clearing first removes items already in the menu, so only the inflated search
                // menu remains.
                menu.clear();
                menuInflater.inflate(R.menu.menu_search, menu);
                menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
                searchView.setOnQueryTextListener(searchListener);
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                // Only the filter item is handled here; returning false lets other handlers
                // process any other item.
                if (menuItem.getItemId() == R.id.menu_filter) {
                    showFilterSheet();
                    return true;
                }
                return false;
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        super.onViewCreated(view, savedInstanceState);
    }
}

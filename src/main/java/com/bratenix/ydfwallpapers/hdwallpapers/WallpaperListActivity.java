/*
 * Base screen for paged wallpaper grids. A subclass supplies the title, the Retrofit call for a
 * page and what a tap does. onCreate builds a two-column staggered grid over the wallpapers list
 * and loads page 1. Each successful load appends the answer and moves page on.
 * EndlessScrollListener asks for more near the bottom, and the loading and reachedEnd flags keep
 * requests from overlapping or going past the last page. Subclasses read wallpapers and page when
 * opening details.
 */
package com.bratenix.ydfwallpapers.hdwallpapers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bratenix.ydfwallpapers.R;
import com.bratenix.ydfwallpapers.apiservices.ApiClient;
import com.bratenix.ydfwallpapers.apiservices.ApiService;
import com.bratenix.ydfwallpapers.apiservices.WallpaperListResponse;
import com.bratenix.ydfwallpapers.items.Wallpaper;

import java.util.ArrayList;

import adapter.WallpaperAdapter;
import fr.castorflex.android.circularprogressbar.CircularProgressBar;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import utils.AppUtils;
import utils.EndlessScrollListener;
import utils.SessionManager;
import utils.WallpaperStore;

/**
 * A titled grid of wallpapers from one kind of list request, loaded page by page until a page
 * comes back empty; a tap opens the wallpaper.
 */
public abstract class WallpaperListActivity extends AppCompatActivity {
    /**
     * Owned here and shared by reference with the adapter, so appending followed by
     * notifyDataSetChanged is how new rows appear.
     */
    protected final ArrayList<Wallpaper> wallpapers = new ArrayList<>();
    protected AppUtils appUtils;
    protected SessionManager sessionManager;
    /**
     * The next page to load.
     */
    protected int page = 1;
    /**
     * loading blocks a second request while one is in flight; reachedEnd stops paging for good
     * after an empty page or a failure.
     */
    private boolean loading = false, reachedEnd = false;
    private WallpaperAdapter adapter;
    private RecyclerView recyclerView;
    private CircularProgressBar progressBar;
    private TextView emptyView;

    protected abstract String getListTitle();

    protected abstract Call<WallpaperListResponse> request(ApiService service, int page);

    protected abstract void openWallpaper(int pos);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_list);
        appUtils = new AppUtils(this);
        sessionManager = new SessionManager(this);
        Toolbar toolbar = findViewById(R.id.toolbar_wall_list);
        toolbar.setTitle(getListTitle());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressBar = findViewById(R.id.pb_wallcat);
        emptyView = findViewById(R.id.tv_empty_wallcat);
        recyclerView = findViewById(R.id.rv_wall_by_cat);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new WallpaperAdapter(this, wallpapers, this::openWallpaper);
        recyclerView.setAdapter(adapter);
        // The listener's own page numbers are ignored; the page field alone decides what is
        // fetched.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int nextPage, int total) {
                // Posted, so the load runs after the scroll callback has returned.
                if (!loading && !reachedEnd) recyclerView.post(() -> load());
            }
        });
        load();
    }

    private void load() {
        // Offline, no request is sent and loading stays false, so a later scroll tries again.
        if (!appUtils.isNetworkAvailable()) {
            showEmpty(getString(R.string.internet_not_connected));
            return;
        }
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        // ApiClient's executor delivers callbacks on the main thread, so the views below are
        // touched directly.
        request(ApiClient.getInstance().create(ApiService.class), page).enqueue(new Callback<WallpaperListResponse>() {
            @Override
            public void onResponse(Call<WallpaperListResponse> call, Response<WallpaperListResponse> response) {
                loading = false;
                // Example: page 1 brings 20 items and page becomes 2; if page 2 comes back empty,
                // reachedEnd is set and page stays 2.
                if (response.body() == null || response.body().getWallpapers() == null || response.body().getWallpapers().isEmpty()) {
                    reachedEnd = true;
                } else {
                    wallpapers.addAll(response.body().getWallpapers());
                    page++;
                    adapter.notifyDataSetChanged();
                }
                // The text only shows while the list is still empty, so after a good page it stays
                // hidden.
                showEmpty(getString(R.string.no_data_found));
            }

            @Override
            public void onFailure(Call<WallpaperListResponse> call, Throwable t) {
                loading = false;
                // A failed request also ends paging, and the grid keeps what it already has.
                reachedEnd = true;
                showEmpty(getString(R.string.server_error));
            }
        });
    }

    /**
     * Hands this list to the details screen, which opens it at pos and pages on with the list type.
     */
    protected Intent detailsIntent(int pos, String listType, int nextPage) {
        // The list reaches the details screen through WallpaperStore.wallpapers, so it is replaced
        // with this screen's items before the intent is built; wallType and color_ids go out
        // empty.
        WallpaperStore.wallpapers.clear();
        WallpaperStore.wallpapers.addAll(wallpapers);
        return new Intent(this, WallPaperDetailsActivity.class).putExtra("pos", pos).putExtra("list_type", listType)
                .putExtra("page", nextPage).putExtra("wallType", "").putExtra("color_ids", "");
    }

    /**
     * Shows the text instead of the grid while the list is empty.
     */
    private void showEmpty(String text) {
        progressBar.setVisibility(View.GONE);
        boolean empty = wallpapers.isEmpty();
        emptyView.setText(text);
        // The grid and the text are shown alternately, never both.
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}

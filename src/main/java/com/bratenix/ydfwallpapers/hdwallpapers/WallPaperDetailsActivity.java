/*
 * Shows the wallpapers held in the shared WallpaperStore.wallpapers list as swipeable full-screen
 * pages, starting at the index passed in the launching intent, and lets the user download, set,
 * share, like, rate, inspect and report the wallpaper on the current page. Every action reads the
 * current page index from the ViewPager and uses it to index the shared list, so that list must
 * already be filled before the activity starts. Each page shown is saved locally as recent and
 * reported to the server as a view. Reaching the last loaded page fetches the next server page for
 * latest, category and sub-category lists and appends it to the same list. Server calls are built
 * through AppUtils.buildRequestParams and sent asynchronously with Retrofit, and their callbacks
 * update the shared list items and the local database.
 */
package com.bratenix.ydfwallpapers.hdwallpapers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bratenix.ydfwallpapers.R;
import com.bratenix.ydfwallpapers.apiservices.ApiClient;
import com.bratenix.ydfwallpapers.apiservices.ApiService;
import com.bratenix.ydfwallpapers.apiservices.ResultResponse;
import com.bratenix.ydfwallpapers.apiservices.WallpaperListResponse;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.ortiz.touchview.TouchImageView;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import j2.TagAdapter;
import m2.SelectionCallback;
import utils.AppUtils;
import utils.ItemClickListener;
import utils.SessionManager;
import utils.WallpaperDbHelper;
import utils.WallpaperStore;
import o2.DeleteEvent;
import o2.EventBusManager;
import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WallPaperDetailsActivity extends AppCompatActivity {
    AppUtils appUtils;
    /**
     * Sent with category and sub-category page requests; it is replaced by the "cid" extra only
     * when the list type is one of those two, and otherwise keeps "1".
     */
    String categoryId = "1";
    /**
     * Filter value from the launching intent, passed unchanged into every next-page request
     * together with wallType.
     */
    String colorIds = "";
    /**
     * The rating sheet currently open; submitRating dismisses it through this field after a
     * successful reply, so showRatingDialog must have set it first.
     */
    Dialog ratingDialog;
    ConstraintLayout rootLayout;
    WallPagerAdapter adapter;
    LikeButton likeButton;
    /**
     * Set once the server returns an empty or unreadable page; after that, reaching the last page
     * no longer requests more.
     */
    Boolean hasNoMoreData = false;
    /**
     * True while a page request is pending, so swiping back to the last page does not repeat it.
     */
    Boolean loadingMore = false;
    int position;
    Toolbar toolbar;
    ProgressDialog progressDialog;
    LinearLayout adLayout;
    int savedOption = 0;
    FloatingActionButton downloadButton;
    SessionManager sessionManager;
    MaterialButton setAsButton;
    ViewPager viewPager;
    /**
     * Shared by the details and report sheets; submitReport dismisses whichever sheet was opened
     * last through this field.
     */
    BottomSheetDialog bottomSheet;
    WallpaperDbHelper dbHelper;
    String listType = "";
    /**
     * Next server page to request. onCreate overwrites it from the "page" extra, where the default
     * 0 turns paging off, and it is incremented after each non-empty page is appended.
     */
    int page = 2;
    String wallType = "";
    final int requestCode = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_details);
        dbHelper = new WallpaperDbHelper(this);
        sessionManager = new SessionManager(this);
        // The callback ignores the position it receives and applies the wallpaper at the pager's
        // current page, so the action follows whatever page is visible when AppUtils calls back.
        appUtils = new AppUtils(this, new SelectionCallback() {
            @Override
            public void onSelected(int position, String action) {
                appUtils.applyWallpaper(WallpaperStore.wallpapers.get(viewPager.getCurrentItem()).getImageUrl(), action, rootLayout, "wallpaper");
            }
        });
        appUtils.init(getWindow());
        toolbar = findViewById(R.id.toolbar_wall_details);
        // Runs only on Lollipop and later, where a window can draw its own status bar background.
        // The status bar takes the app's bg colour and gets the light status bar flag unless
        // AppUtils reports translucent support. The toolbar is then given new layout params with a
        // top margin of 55 pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.bg));
            if (!appUtils.isTranslucentSupported())
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = 55;
            toolbar.setLayoutParams(lp);
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // "pos" indexes WallpaperStore.wallpapers and must be in range, because the like state
        // below is read without a check. "page" defaults to 0, which disables loading more.
        position = getIntent().getIntExtra("pos", 0);
        listType = getIntent().getStringExtra("list_type");
        page = getIntent().getIntExtra("page", 0);
        wallType = getIntent().getStringExtra("wallType");
        colorIds = getIntent().getStringExtra("color_ids");
        // listType must be present in the intent, since equals is called on it directly; "cid" is
        // read only for category and sub-category lists.
        if (listType.equals(getString(R.string.categories)) || listType.equals(getString(R.string.sub_categories)))
            categoryId = getIntent().getStringExtra("cid");
        savedOption = appUtils.getSavedOption();
        downloadButton = findViewById(R.id.btn_details_download);
        setAsButton = findViewById(R.id.btn_details_setas);
        likeButton = findViewById(R.id.btn_details_fav);
        adLayout = findViewById(R.id.ll_adView);
        rootLayout = findViewById(R.id.rl);
        // Called here because the page-change listener is attached after setCurrentItem, so the
        // starting page never triggers onPageSelected; the starting like state is set explicitly
        // further down for the same reason.
        recordView(position);
        appUtils.loadAd(adLayout);
        adapter = new WallPagerAdapter();
        viewPager = findViewById(R.id.vp_wall_details);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int currentPos = viewPager.getCurrentItem();
                recordView(currentPos);
                // Shows the stored liked flag, which toggleFavorite updates from server replies.
                likeButton.setLiked(WallpaperStore.wallpapers.get(currentPos).isLiked());
                // load the next page once the last loaded wallpaper is shown
                if (page != 0 && !hasNoMoreData && !loadingMore) {
                    // With 20 wallpapers loaded, selecting index 19 starts the request. The
                    // appended page then raises getCount once notifyDataSetChanged runs.
                    if (currentPos == WallpaperStore.wallpapers.size() - 1)
                        loadMoreWallpapers();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        downloadButton.setOnClickListener(view -> onDownloadClick(view));
        setAsButton.setOnClickListener(view -> onSetAsClick(view));
        likeButton.setLiked(WallpaperStore.wallpapers.get(viewPager.getCurrentItem()).isLiked());
        // Login is checked once, at creation. A user who is logged in then gets like and unlike
        // handling; anyone else gets a click listener that only opens the login dialog.
        if (sessionManager.isLoggedIn()) {
            likeButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    // Liking and unliking send the same request; the server's reply decides the
                    // stored state.
                    try {
                        toggleFavorite(viewPager.getCurrentItem());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    try {
                        toggleFavorite(viewPager.getCurrentItem());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!sessionManager.isLoggedIn())
                    appUtils.showLoginDialog();
            }
        });
        // Details are fetched only for the starting page; pages reached by swiping keep whatever
        // tags and user rating they already had.
        fetchWallpaperDetails(position);
    }

    private void onDownloadClick(View view) {
        // Passes only an action label and 0; no wallpaper or position is passed from here.
        appUtils.startAction(0, getString(R.string.download));
    }

    private void onSetAsClick(View view) {
        appUtils.startAction(0, getString(R.string.set_wallpaper));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wallpaper_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sticky delivery means an event posted before onStart registered this activity is still
     * handled once it registers. Main-thread delivery lets the handler read the pager directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDelete(DeleteEvent event) {
        try {
            // Uses whichever page is current when the event is delivered.
            registerDownload(viewPager.getCurrentItem());
            // Removed on both paths, so each download is registered once, even when registering
            // throws.
            EventBusManager.getInstance().removeStickyEvent(event);
        } catch (Exception e) {
            EventBusManager.getInstance().removeStickyEvent(event);
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true, and unknown ids fall through to the superclass. Rating needs
        // a logged-in user up front, while reporting checks login only when the report is
        // submitted.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_setwall:
                appUtils.startAction(0, getString(R.string.set_wallpaper));
                break;
            case R.id.menu_rate:
                if (sessionManager.isLoggedIn()) showRatingDialog();
                else appUtils.showLoginDialog();
                break;
            case R.id.menu_share:
                appUtils.startAction(0, getString(R.string.share));
                break;
            case R.id.menu_details:
                showDetailsSheet();
                break;
            case R.id.menu_report:
                showReportSheet();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration covers only the started period; DeleteEvents posted while stopped stay as
        // sticky events until the next onStart.
        EventBusManager.getInstance().register(this);
    }

    @Override
    public void onStop() {
        EventBusManager.getInstance().unregister(this);
        super.onStop();
    }

    /**
     * Sends a favorite toggle for the wallpaper at position and stores the liked flag from the
     * reply: status "true" marks it liked, and any other string marks it unliked. Without a
     * network it shows a toast and sends nothing. The LikeButton itself is not changed here; the
     * stored flag is what onPageSelected shows when the page is selected again.
     */
    private void toggleFavorite(int position) {
        if (this.sessionManager.isLoggedIn()) {
            if (this.appUtils.isNetworkAvailable())
                ApiClient.getInstance().create(ApiService.class).postFavorite(this.appUtils.buildRequestParams("favorite_post", 0, WallpaperStore.wallpapers.get(position).getId(), "", "", "", "", "", "", "", "", "", sessionManager.getUserId(), "Wallpaper")).enqueue(new Callback<ResultResponse>() {
                    @Override
                    public void onResponse(Call<ResultResponse> call, Response<ResultResponse> response) {
                        // A missing body or an empty result list leaves the stored flag unchanged
                        // and shows no toast.
                        if (response.body() != null && response.body().getResults() != null && response.body().getResults().size() > 0) {
                            WallpaperStore.wallpapers.get(position).setLiked(response.body().getResults().get(0).getStatus().equals("true"));
                            Toast.makeText(WallPaperDetailsActivity.this, response.body().getResults().get(0).getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultResponse> call, Throwable t) {
                        // A failure only cancels the call; the user is not told.
                        call.cancel();
                    }
                });
            else
                Toast.makeText(this, this.getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
        } else this.appUtils.showLoginDialog();
    }

    /**
     * Posts the rating for the current page's wallpaper. A non-empty reply shows the server
     * message, copies the returned rating count into the item, stores the user's rating so
     * showRatingDialog pre-fills it next time, and closes the rating sheet. An empty result list
     * leaves the sheet open, and a missing body shows a server error.
     */
    private void submitRating(final String rating) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        ApiClient.getInstance().create(ApiService.class)
                .postRating(appUtils.buildRequestParams("post_rate", 0, "", "", "", "", WallpaperStore.wallpapers.get(viewPager.getCurrentItem()).getId(), rating, "", "", "", "", sessionManager.getUserId(), "Wallpaper")).enqueue(new Callback<ResultResponse>() {
            @Override
            public void onFailure(Call<ResultResponse> call, Throwable t) {
                call.cancel();
                appUtils.showSnackbar(rootLayout, getString(R.string.server_error));
            }

            @Override
            public void onResponse(Call<ResultResponse> call, Response<ResultResponse> response) {
                if (response.body() != null && response.body().getResults() != null) {
                    if (response.body().getResults().size() > 0) {
                        appUtils.showSnackbar(rootLayout, response.body().getResults().get(0).getMessage());
                        WallpaperStore.wallpapers.get(viewPager.getCurrentItem()).setRatingCount(String.valueOf(response.body().getResults().get(0).getRatingCount()));
                        WallpaperStore.wallpapers.get(viewPager.getCurrentItem()).setUserRating(rating);
                        ratingDialog.dismiss();
                    }
                } else
                    appUtils.showSnackbar(rootLayout, getString(R.string.server_error));
            }
        });
    }

    /**
     * Saves the wallpaper at position under "recent" in the local database, then posts a view. Any
     * reply, even one without a body, raises the stored view count by one, so views "41" become
     * "42". An exception while building the request, such as an index outside the list, is caught
     * and printed.
     */
    private void recordView(int position) {
        try {
            dbHelper.insertWallpaper(WallpaperStore.wallpapers.get(position), "recent", "");
            ApiClient.getInstance().create(ApiService.class).postView(appUtils.buildRequestParams("post_view", 0, "", "", "", "", WallpaperStore.wallpapers.get(position).getId(), "", "", "", "", "", sessionManager.getUserId(), "Wallpaper")).enqueue(new Callback<WallpaperListResponse>() {
                @Override
                public void onResponse(Call<WallpaperListResponse> call, Response<WallpaperListResponse> response) {
                    int currentViews = Integer.parseInt(WallpaperStore.wallpapers.get(position).getViews());
                    WallpaperStore.wallpapers.get(position).setViews((currentViews + 1) + "");
                }

                @Override
                public void onFailure(Call<WallpaperListResponse> call, Throwable t) {
                    call.cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the full record of the wallpaper at position and copies the first returned
     * wallpaper's user rating and tags into the shared item, then saves those tags to the local
     * database. Other fields of the reply are ignored, and an empty reply changes nothing.
     */
    private void fetchWallpaperDetails(int position) {
        try {
            ApiClient.getInstance().create(ApiService.class).getWallpaperDetails(appUtils.buildRequestParams("wallpaper_details", 0, "", "", "", "", WallpaperStore.wallpapers.get(position).getId(), "", "", "", "", "", sessionManager.getUserId(), "")).enqueue(new Callback<WallpaperListResponse>() {
                @Override
                public void onResponse(Call<WallpaperListResponse> call, Response<WallpaperListResponse> response) {
                    if (response.body() != null && response.body().getWallpapers() != null && response.body().getWallpapers().size() > 0) {
                        WallpaperStore.wallpapers.get(position).setUserRating(response.body().getWallpapers().get(0).getUserRating());
                        WallpaperStore.wallpapers.get(position).setTags(response.body().getWallpapers().get(0).getTags());
                        dbHelper.updateTags(WallpaperStore.wallpapers.get(position).getId(), WallpaperStore.wallpapers.get(position).getTags());
                    }
                }

                @Override
                public void onFailure(Call<WallpaperListResponse> call, Throwable t) {
                    call.cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one page view per index directly from WallpaperStore.wallpapers. getCount follows the
     * list size, so appending to the list and calling notifyDataSetChanged adds pages.
     */
    private class WallPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater = getLayoutInflater();

        WallPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching, then added to the container at index 0 and returned as
            // the page key, which isViewFromObject compares with equals.
            View v = inflater.inflate(R.layout.layout_vp_wall, container, false);
            TouchImageView imageView = v.findViewById(R.id.iv_wallpaper);
            CircularProgressBar progressBar = v.findViewById(R.id.pb_wall_details);
            // Picasso shows the placeholder until the image arrives. The spinner is hidden on
            // success and on error alike, so a failed load leaves the placeholder showing without
            // a spinner.
            Picasso.get().load(WallpaperStore.wallpapers.get(position).getImageUrl()).placeholder(R.drawable.placeholder_wall).into(imageView, new com.squareup.picasso.Callback() {
                @Override
                public void onError(Exception e) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }
            });
            container.addView(v, 0);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key returned by instantiateItem is the view itself, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public int getCount() {
            return WallpaperStore.wallpapers.size();
        }
    }

    /**
     * Posts a download for the wallpaper at position. A non-empty reply replaces the item's image
     * URL with the link the server returns and writes the item's current view and download counts
     * to the local database; the download count itself is not changed here.
     */
    private void registerDownload(final int position) {
        try {
            ApiClient.getInstance()
                    .create(ApiService.class)
                    .postDownload(appUtils.buildRequestParams("post_download", 0, "", "", "", "", WallpaperStore.wallpapers.get(position).getId(), "", "", "", "", "", sessionManager.getUserId(), "Wallpaper"))
                    .enqueue(new Callback<ResultResponse>() {
                        @Override
                        public void onResponse(Call<ResultResponse> call, Response<ResultResponse> response) {
                            if (response.body() != null && response.body().getResults() != null && response.body().getResults().size() > 0) {
                                WallpaperStore.wallpapers.get(position).setImageUrl(response.body().getResults().get(0).getLink());
                                dbHelper.updateStats(WallpaperStore.wallpapers.get(position).getId(), WallpaperStore.wallpapers.get(position).getViews(), WallpaperStore.wallpapers.get(position).getDownloads());
                            }
                        }

                        @Override
                        public void onFailure(Call<ResultResponse> call, Throwable t) {
                            call.cancel();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests page number page for latest, category or sub-category lists, using the endpoint
     * that matches listType. For other list types, or when offline, nothing is sent and
     * loadingMore stays false, so the next visit to the last page tries again.
     */
    private void loadMoreWallpapers() {
        if (appUtils.isNetworkAvailable()) {
            if (listType.equals(getString(R.string.latest)) || listType.equals(getString(R.string.categories)) || listType.equals(getString(R.string.sub_categories))) {
                Call<WallpaperListResponse> call = null;
                if (listType.equals(getString(R.string.latest)))
                    call = ApiClient.getInstance().create(ApiService.class).getLatestWallpapers(appUtils.buildRequestParams("latest_wallpaper", page, colorIds, wallType, "", "", "", "", "", "", "", "", new SessionManager(this).getUserId(), ""), String.valueOf(page));
                else if (listType.equals(getString(R.string.categories)))
                    call = ApiClient.getInstance().create(ApiService.class).getCategoryWallpapers(appUtils.buildRequestParams("cat_wallpaper", page, colorIds, wallType, categoryId, "", "", "", "", "", "", "", new SessionManager(this).getUserId(), ""), String.valueOf(page));
                else
                    call = ApiClient.getInstance().create(ApiService.class).getSubCategoryWallpapers(appUtils.buildRequestParams("subcat_wallpaper", page, colorIds, wallType, categoryId, "", "", "", "", "", "", "", new SessionManager(this).getUserId(), ""), String.valueOf(page));
                // Set before enqueue and cleared on both reply and failure, so onPageSelected
                // starts at most one request at a time.
                loadingMore = true;
                call.enqueue(new Callback<WallpaperListResponse>() {
                    @Override
                    public void onResponse(Call<WallpaperListResponse> call, Response<WallpaperListResponse> response) {
                        loadingMore = false;
                        // Example: with page 2, a reply of 10 wallpapers stores each in the
                        // database as recent, sets page to 3, appends all 10 to the shared list
                        // and refreshes the pager. An empty list or a missing body sets
                        // hasNoMoreData instead.
                        if (response.body() != null && response.body().getWallpapers() != null) {
                            if (response.body().getWallpapers().size() == 0)
                                hasNoMoreData = true;
                            else {
                                for (int i = 0; i < response.body().getWallpapers().size(); i++)
                                    dbHelper.insertWallpaper(response.body().getWallpapers().get(i), "recent", "");
                                // page advances only after a non-empty page, so an empty or failed
                                // reply does not skip a page.
                                page += 1;
                                WallpaperStore.wallpapers.addAll(response.body().getWallpapers());
                                adapter.notifyDataSetChanged();
                            }
                        } else
                            hasNoMoreData = true;
                    }

                    @Override
                    public void onFailure(Call<WallpaperListResponse> call, Throwable t) {
                        // A failure only clears the flag and leaves hasNoMoreData false, so paging
                        // can be retried.
                        loadingMore = false;
                        call.cancel();
                    }
                });
            }
        }
    }

    /**
     * Opens a rating sheet for the current page with the bar at 1. If the item already holds a
     * user rating that is neither null nor "0", the heading thanks the user and the bar shows that
     * rating parsed as a float, so "3.5" shows 3.5.
     */
    private void showRatingDialog() {
        View bottomSheetView = this.getLayoutInflater().inflate(R.layout.layout_rating, null);
        ratingDialog = new BottomSheetDialog(this);
        ratingDialog.setContentView(bottomSheetView);
        // Makes the Material bottom sheet container transparent, so only the inflated layout's own
        // background is drawn.
        ratingDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        ratingDialog.show();
        RatingBar ratingBar = ratingDialog.findViewById(R.id.rb_add);
        ratingBar.setRating(1);
        MaterialButton submitRating = ratingDialog.findViewById(R.id.button_submit_rating);
        MaterialButton laterRating = ratingDialog.findViewById(R.id.button_later_rating);
        TextView textView = ratingDialog.findViewById(R.id.tv_rate);
        if (WallpaperStore.wallpapers.get(viewPager.getCurrentItem()).getUserRating() != null && !WallpaperStore.wallpapers.get(viewPager.getCurrentItem()).getUserRating().equals("0")) {
            textView.setText(getString(R.string.thanks_for_rating));
            ratingBar.setRating(Float.parseFloat(WallpaperStore.wallpapers.get(viewPager.getCurrentItem()).getUserRating()));
        } else {
            textView.setText(getString(R.string.rate_this_wall));
        }
        submitRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero rating is refused with a toast. Otherwise the float is sent as text, so 4
                // stars go out as "4.0".
                if (ratingBar.getRating() != 0) {
                    if (appUtils.isNetworkAvailable())
                        submitRating(String.valueOf(ratingBar.getRating()));
                    else
                        appUtils.showSnackbar(rootLayout, getResources().getString(R.string.internet_not_connected));
                } else Toast.makeText(WallPaperDetailsActivity.this, getString(R.string.enter_rating), Toast.LENGTH_SHORT).show();
            }
        });
        laterRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingDialog.dismiss();
            }
        });
    }

    /**
     * Fills a sheet from the current item: the average rating parsed from its string, the category
     * name, views and downloads as stored, and the tags as a horizontal list.
     */
    private void showDetailsSheet() {
        LayoutInflater bottomSheetInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View bottomSheetView = bottomSheetInflater.inflate(R.layout.layout_wallpaper_details, null);
        this.bottomSheet = new BottomSheetDialog(this);
        this.bottomSheet.setContentView(bottomSheetView);
        bottomSheet.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        bottomSheet.show();
        RecyclerView tagsRv = bottomSheetView.findViewById(R.id.rv_tags);
        RatingBar ratingBar = bottomSheetView.findViewById(R.id.rating_wall_details);
        TextView views = bottomSheetView.findViewById(R.id.tv_wall_details_views);
        TextView downloads = bottomSheetView.findViewById(R.id.tv_wall_details_downloads);
        final TextView category = bottomSheetView.findViewById(R.id.tv_details_cat);
        ratingBar.setRating(Float.parseFloat(WallpaperStore.wallpapers.get(viewPager.getCurrentItem()).getRating()));
        category.setText(WallpaperStore.wallpapers.get(viewPager.getCurrentItem()).getCategoryName());
        views.setText(WallpaperStore.wallpapers.get(viewPager.getCurrentItem()).getViews());
        downloads.setText(WallpaperStore.wallpapers.get(viewPager.getCurrentItem()).getDownloads());
        tagsRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        tagsRv.setItemAnimator(new DefaultItemAnimator());
        // Tags are split on commas without trimming, so "nature,sky" gives two entries and
        // "nature, sky" keeps a leading space on " sky".
        final ArrayList<String> tags = new ArrayList<>(Arrays.asList(WallpaperStore.wallpapers.get(viewPager.getCurrentItem()).getTags().split(",")));
        tagsRv.setAdapter(new TagAdapter(tags));
        // Tapping a tag stores it in WallpaperStore.searchTag before starting SearchWallActivity;
        // the tag is not put into the intent.
        tagsRv.addOnItemTouchListener(new ItemClickListener(this, new ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                WallpaperStore.searchTag = tags.get(position);
                Intent intent = new Intent(WallPaperDetailsActivity.this, SearchWallActivity.class);
                startActivity(intent);
            }
        }));
    }

    /**
     * Replaces bottomSheet with a report sheet. On submit, text that is empty after trimming gets
     * a toast, a logged-out user gets the login dialog, and otherwise the untrimmed text is sent.
     */
    private void showReportSheet() {
        LayoutInflater bottomSheetInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View bottomSheetView = bottomSheetInflater.inflate(R.layout.layout_report, null);
        this.bottomSheet = new BottomSheetDialog(this);
        this.bottomSheet.setContentView(bottomSheetView);
        bottomSheet.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        bottomSheet.show();
        final MaterialButton button = bottomSheet.findViewById(R.id.button_report_submit);
        final EditText reportEt = bottomSheet.findViewById(R.id.et_report);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reportEt.getText().toString().trim().isEmpty())
                    Toast.makeText(WallPaperDetailsActivity.this, getString(R.string.enter_report), Toast.LENGTH_SHORT).show();
                else if (sessionManager.isLoggedIn())
                    submitReport(reportEt.getText().toString());
                else
                    appUtils.showLoginDialog();
            }
        });
    }


    /**
     * Sends the report text for the current page's wallpaper with the type "wallpaper" while the
     * shared progress dialog is shown. The dialog closes on failure and after every reply. The
     * sheet closes and the server message appears only when the reply has results. When offline,
     * only a toast is shown.
     */
    public void submitReport(String report) {
        if (appUtils.isNetworkAvailable()) {
            progressDialog.show();
            ApiClient.getInstance().create(ApiService.class).postReport(appUtils.buildRequestParams("user_reports", 0, "", "", "", report, WallpaperStore.wallpapers.get(viewPager.getCurrentItem()).getId(), "", "", "", "", "", sessionManager.getUserId(), "wallpaper")).enqueue(new Callback<ResultResponse>() {
                @Override
                public void onFailure(Call<ResultResponse> call, Throwable t) {
                    progressDialog.dismiss();
                    call.cancel();
                    Toast.makeText(WallPaperDetailsActivity.this, WallPaperDetailsActivity.this.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(Call<ResultResponse> call, Response<ResultResponse> response) {
                    if (response.body() != null && response.body().getResults() != null && response.body().getResults().size() > 0) {
                        try {
                            // Guarded so that an exception from dismissing the sheet cannot skip
                            // the message and the progress-dialog dismissal that follow.
                            bottomSheet.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(WallPaperDetailsActivity.this, response.body().getResults().get(0).getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    progressDialog.dismiss();
                }
            });
        } else
            Toast.makeText(this, this.getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
    }
}

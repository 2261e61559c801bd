/*
 * Shows a three-column, paginated grid of wallpapers found by searching for the category title
 * passed in the intent. loadImage asks the wallpaper instance for one page of results and inserts
 * an empty placeholder at index 15 when the page has at least 15 items. It then appends only the
 * unlicensed images to imageList, the list that WallSubAdapter displays. Scrolling to the end
 * calls loadImage only while loading is true, and each response sets it back to true.
 * Swipe-to-refresh resets to page 1, clears the list and reloads.
 */
package com.GarmeBex.wallpapers.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.GarmeBex.wallpapers.R;
import com.GarmeBex.wallpapers.ads.AdsManager;
import com.GarmeBex.wallpapers.async.Image;
import com.GarmeBex.wallpapers.async.Zedge;
import com.GarmeBex.wallpapers.ui.adapter.WallSubAdapter;
import com.GarmeBex.wallpapers.util.Tools;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class WallGridActivity extends AppCompatActivity {

    private SwipeRefreshLayout swipe_refresh_layout_movies_fragment;
    private ShimmerFrameLayout lyt_shimmer;
    private RelativeLayout relative_layout_load_more_movies_fragment;
    private RecyclerView recyclerView;
    private WallSubAdapter recyclerAdapter;
    /**
     * The same list object is handed to the adapter. It is changed only on the UI thread, and each
     * change is followed by a notify.
     */
    private final List<Image> imageList = new ArrayList<>();
    /**
     * Next page to request. It starts at 1 and advances only after a successful response.
     */
    private int page = 1;

    /**
     * While true, scrolling to the end may request another page. It is cleared before each request
     * so that a burst of scroll events triggers only one request.
     */
    private boolean loading = true;
    /**
     * Scratch values, refreshed on each downward scroll.
     */
    private int pastVisiblesItems, visibleItemCount, totalItemCount;

    private String titleCat;

    private GridLayoutManager gridLayoutManager;
    private ImageView noWallpaper;

    /**
     * Starts false for each new activity instance, so this check is true the one time onCreate
     * runs and the first page always loads.
     */
    private boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall_grid);

        AdsManager.BannerAds(this, findViewById(R.id.rlBanner));

        ImageView imageBack = findViewById(R.id.backPres);
        imageBack.setOnClickListener(v -> {
            Tools.animateHeartButton(v);
            onBackPressed();
        });

        // The category title serves as both the toolbar text and the search query.
        titleCat = getIntent().getStringExtra(KEY_EXTRA_TITLE);

        TextView textView = findViewById(R.id.title_toolbar);
        textView.setText(titleCat);

        swipe_refresh_layout_movies_fragment = findViewById(R.id.swipe_refresh_layout_movies_fragment);
        relative_layout_load_more_movies_fragment = findViewById(R.id.relative_layout_load_more_movies_fragment);
        lyt_shimmer = findViewById(R.id.shimmer_view_container);

        recyclerView = findViewById(R.id.wallpaperList);

        noWallpaper = findViewById(R.id.no_wallpaper);

        // Three columns; the span lookup below decides how many of them each row uses.
        gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerAdapter = new WallSubAdapter(this, imageList);

        recyclerView.setAdapter(recyclerAdapter);
        // Wallpaper cells take one of three columns; an ad row spans all three.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (recyclerAdapter.getItemViewType(position)) {
                    case WallSubAdapter.ITEM_VIEW:
                        return 1;
                    case WallSubAdapter.ADS_VIEW:
                        return 3;
                    default:
                        // Any other view type returns an invalid span size, so the adapter must
                        // return only ITEM_VIEW or ADS_VIEW.
                        return -1;
                }
            }
        });

        if (!loaded) {
            loaded = true;
            page = 1;
            loading = false;
            imageList.clear();

            loadImage();
        }

        // On Swipe Refresh
        swipe_refresh_layout_movies_fragment.setOnRefreshListener(() -> {
            // The adapter is told of the clearing at once, so it binds no stale rows.
            page = 1;
            loading = false;
            imageList.clear();
            recyclerAdapter.notifyDataSetChanged();

            loadImage();

            // The spinner is stopped at once, because progress is shown by the shimmer instead.
            swipe_refresh_layout_movies_fragment.setRefreshing(false);
        });

        // On Scroll
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only scrolling down can start a page load.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = gridLayoutManager.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // Loads once the last item is on screen. For example, with 30 items, first
                        // visible position 21 and 9 visible children, 21 + 9 = 30 ≥ 30.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before the call so that further scroll events wait for this
                            // response.
                            loading = false;

                            loadImage();
                        }
                    }
                }
            }
        });

    }

    /**
     * Page 1 shows the shimmer skeleton and later pages show the load-more bar at the bottom; both
     * are hidden when the response arrives.
     */
    private void loadImage() {
        noWallpaper.setVisibility(View.GONE);

        if (page == 1) {
            lyt_shimmer.setVisibility(View.VISIBLE);
            lyt_shimmer.startShimmer();
        } else {
            relative_layout_load_more_movies_fragment.setVisibility(View.VISIBLE);
        }

        Zedge.Companion.getWallpaperInstance().search(titleCat, page, image -> {
            if (image.isSuccessful()) {
                // A page of 15 or more results gets an empty image inserted at index 15, right
                // after the first 15. For example, 20 results become 21 with the placeholder at
                // index 15. That index is counted before filtering, so licensed results dropped
                // below shift where the placeholder lands in imageList.
                if (image.getImages().size() >= 15){
                    image.getImages().add(15, new Image("", "",false, ""));
                }

                runOnUiThread(() -> {
                    for (Image wallpaper : image.getImages()) {
                        // The empty placeholder is unlicensed, so it passes this filter along with
                        // every other unlicensed image. The list changes on the UI thread, right
                        // before the notify below.
                        if (!wallpaper.getLicensed()) {
                            imageList.add(wallpaper);
                        }
                    }

                    recyclerView.setVisibility(View.VISIBLE);
                    lyt_shimmer.setVisibility(View.GONE);
                    lyt_shimmer.stopShimmer();
                    relative_layout_load_more_movies_fragment.setVisibility(View.GONE);
                    recyclerAdapter.notifyDataSetChanged();

                    // The page advances only on success; after a failure, loading reopens too,
                    // so scrolling retries the same page.
                    page += 1;
                    loading = true;

                    // The empty-state image appears only when nothing at all is listed, for
                    // example when the first page held only licensed images.
                    if (imageList.size()> 0) {
                        noWallpaper.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                    } else {
                        noWallpaper.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);

                    }
                });
            } else {
                runOnUiThread(() -> {
                    recyclerView.setVisibility(View.VISIBLE);
                    lyt_shimmer.setVisibility(View.GONE);
                    lyt_shimmer.stopShimmer();
                    relative_layout_load_more_movies_fragment.setVisibility(View.GONE);

                    // The empty-state image is shown only when no earlier page is listed.
                    noWallpaper.setVisibility(imageList.isEmpty() ? View.VISIBLE : View.GONE);
                    loading = true;

                    // Shows the lookup's own error text as a toast.
                    Toast.makeText(WallGridActivity.this, image.getContentText(), Toast.LENGTH_SHORT).show();

                });
            }
            return null;
        });
    }

    /**
     * Intent extra key carrying the category title.
     */
    static final String KEY_EXTRA_TITLE = "titlecat";

}

/*
 * Shows an endlessly scrolling three-column grid of wallpapers from paged Zedge searches on
 * AdsManager.KEYWORD_HOMEFRAGMENT. onCreateView builds the grid and posts the page 1 load only on
 * the first view of this fragment instance. Pull-to-refresh restarts at page 1, and the scroll
 * listener asks for the next page once the last item comes into view. loadImage shows a shimmer
 * for page 1 or a footer for later pages. Its callback appends unlicensed results on the UI
 * thread, advances page and reopens the loading gate. page, loading and imageList are the state
 * these three paths share.
 */
package com.GarmeBex.wallpapers.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.GarmeBex.wallpapers.R;
import com.GarmeBex.wallpapers.ads.AdsManager;
import com.GarmeBex.wallpapers.async.Image;
import com.GarmeBex.wallpapers.async.Zedge;
import com.GarmeBex.wallpapers.ui.activity.HomeActivity;
import com.GarmeBex.wallpapers.ui.adapter.WallSubAdapter;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {
    
    /**
     * The list lives as long as the fragment instance, so loaded wallpapers survive the view being
     * destroyed and recreated.
     */
    private final List<Image> imageList = new ArrayList<>();
    private ShimmerFrameLayout lyt_shimmer;
    /**
     * Set in onAttach. The hosting activity must be a HomeActivity, or the cast there throws
     * ClassCastException.
     */
    private HomeActivity activity;
    private SwipeRefreshLayout swipe_refresh_layout_movies_fragment;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView recyclerView;
    private ImageView noWallpaper;
    
    /**
     * Scratch values for the scroll listener, recomputed on each downward scroll.
     */
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    private WallSubAdapter recyclerAdapter;
    /**
     * The next page to request, starting at 1. It only advances after a successful response.
     */
    private int page;
    /**
     * Request gate: true lets another page be requested, and false means a request is in flight.
     * Each response sets it back to true, so after a failed page scrolling asks for it again.
     */
    private boolean loading = true;
    private RelativeLayout relative_layout_load_more_movies_fragment;
    
    
    public HomeFragment() {
    }
    
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        
        this.activity = (HomeActivity) context;
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        // Tells the host that this fragment contributes options menu items.
        setHasOptionsMenu(true);
        
        
        swipe_refresh_layout_movies_fragment = root.findViewById(R.id.swipe_refresh_layout_movies_fragment);
        relative_layout_load_more_movies_fragment = root.findViewById(R.id.relative_layout_load_more_movies_fragment);
        
        lyt_shimmer = root.findViewById(R.id.shimmer_view_container);
        recyclerView = root.findViewById(R.id.wallpaperList);
        noWallpaper = root.findViewById(R.id.no_wallpaper);
        
        gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerAdapter = new WallSubAdapter(activity, imageList);
        recyclerView.setAdapter(recyclerAdapter);
        
        // Wallpapers take one of the three columns and ad slots take the whole row, so an ad
        // always starts and ends its own row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (recyclerAdapter.getItemViewType(position)) {
                    case WallSubAdapter.ITEM_VIEW:
                        return 1;
                    
                    case WallSubAdapter.ADS_VIEW:
                        return 3;
                    
                    default:
                        return -1;
                }
            }
        });
        
        // Only the first view creation for this instance loads; a recreated view reuses what is
        // already in imageList. loading stays false until the response arrives, so scrolling
        // cannot queue a second page in the meantime.
        if (!loaded) {
            loaded = true;
            page = 1;
            loading = false;
            imageList.clear();
            
            // Posting with zero delay runs loadImage on the main thread after onCreateView has
            // returned.
            new Handler(Looper.getMainLooper()).postDelayed(this::loadImage, 0);
        }
        
        
        // Refresh restarts at page 1 and empties the list at once, telling the adapter. The
        // spinner stops immediately instead of waiting for the response.
        swipe_refresh_layout_movies_fragment.setOnRefreshListener(() -> {
            page = 1;
            loading = false;
            imageList.clear();
            recyclerAdapter.notifyDataSetChanged();
            
            new Handler(Looper.getMainLooper()).postDelayed(this::loadImage, 0);
            swipe_refresh_layout_movies_fragment.setRefreshing(false);
        });
        
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger paging.
                if (dy > 0) {
                    visibleItemCount = gridLayoutManager.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        // Paging triggers once the last item is on screen. Example: 9 children
                        // visible from first position 21 in a list of 30 gives 21 + 9 = 30 >= 30,
                        // so the gate closes and the next page loads.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            loadImage();
                        }
                    }
                }
            }
        });
        
        return root;
    }
    
    /**
     * Instance state that outlives the view; it is set on the first onCreateView.
     */
    private boolean loaded = false;
    
    /**
     * Sends the request for the current page. The result comes back through the callback, which
     * passes all list and view work to runOnUiThread.
     */
    private void loadImage() {
        
        noWallpaper.setVisibility(View.GONE);
        
        // Page 1 uses the full shimmer, and later pages show only the load-more footer.
        if (page == 1) {
            lyt_shimmer.setVisibility(View.VISIBLE);
            lyt_shimmer.startShimmer();
        } else {
            relative_layout_load_more_movies_fragment.setVisibility(View.VISIBLE);
        }
        
        Zedge.Companion.getWallpaperInstance().search(AdsManager.KEYWORD_HOMEFRAGMENT, page, (zedgeImage) -> {
            
            if (zedgeImage.isSuccessful()) {
                
                // The blank is inserted into this page's own result list before filtering, at
                // index 15. For example, a page of 24 results becomes 25 entries. Pages with fewer
                // than 15 results get no blank.
                if (zedgeImage.getImages().size() >= 15) {
                    //add a blank entry at index 15, shown as a native ad
                    zedgeImage.getImages().add(15, new Image("", "", false, ""));
                }
                
                activity.runOnUiThread(() -> {
                    // Licensed entries are skipped, while the blank ad entry is unlicensed and so
                    // kept. The list changes on the UI thread, right before the notify below.
                    for (Image wallpaper : zedgeImage.getImages()) {
                        if (!wallpaper.getLicensed()) {
                            imageList.add(wallpaper);
                        }
                    }
                    
                    recyclerView.setVisibility(View.VISIBLE);
                    lyt_shimmer.setVisibility(View.GONE);
                    lyt_shimmer.stopShimmer();
                    
                    relative_layout_load_more_movies_fragment.setVisibility(View.GONE);
                    recyclerAdapter.notifyDataSetChanged();
                    // Only success advances page, so the request after a failure repeats the same
                    // page number.
                    page++;
                    loading = true;
                    // The empty image depends on the whole accumulated list, not just this page.
                    if (imageList.size() > 0) {
                        noWallpaper.setVisibility(View.GONE);
                    } else {
                        noWallpaper.setVisibility(View.VISIBLE);
                    }
                });
                
            } else {
                activity.runOnUiThread(() -> {
                    recyclerView.setVisibility(View.VISIBLE);
                    lyt_shimmer.setVisibility(View.GONE);
                    lyt_shimmer.stopShimmer();
                    relative_layout_load_more_movies_fragment.setVisibility(View.GONE);
                    // Earlier pages stay on screen, and the empty image only shows when nothing
                    // has loaded at all.
                    noWallpaper.setVisibility(imageList.isEmpty() ? View.VISIBLE : View.GONE);
                    loading = true;
                    
                    // The toast text is the failed response's own content text. No toast once
                    // the user has left the page.
                    if (isAdded()) {
                        Toast.makeText(getContext(), zedgeImage.getContentText(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            
            // The callback's function type has a return value, so the lambda returns null.
            return null;
        });
        
    }
}

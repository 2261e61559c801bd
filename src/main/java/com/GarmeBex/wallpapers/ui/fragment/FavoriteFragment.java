/*
 * Shows the saved favorites in a three-column grid built on WallSubAdapter. Favorites are read
 * from the DAO on every onResume and on each pull-to-refresh. displayData converts each
 * FavoriteImage with original(), adds a blank entry at index 15 when there are at least 15, and
 * swaps the result into the list the adapter reads. Because the read happens on resume, changes
 * made on other screens show up when the user comes back.
 */
package com.GarmeBex.wallpapers.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.GarmeBex.wallpapers.R;
import com.GarmeBex.wallpapers.async.Image;
import com.GarmeBex.wallpapers.database.FavoriteDao;
import com.GarmeBex.wallpapers.database.FavoriteDatabase;
import com.GarmeBex.wallpapers.database.FavoriteImage;
import com.GarmeBex.wallpapers.ui.adapter.WallSubAdapter;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends Fragment {
    
    /**
     * The list is static, so every instance of this fragment shares it and it outlives any single
     * view. displayData clears it before each fill.
     */
    private static final List<Image> imageList = new ArrayList<>();
    private ShimmerFrameLayout lyt_shimmer;
    private SwipeRefreshLayout swipe_refresh_layout_movies_fragment;
    private RecyclerView recyclerView;
    private ImageView noWallpaper;
    private WallSubAdapter recyclerAdapter;
    private FavoriteDao db;
    
    
    public FavoriteFragment() {
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_fav, container, false);
        
        // The DAO is fetched once per view creation and used by both onResume and the refresh
        // listener.
        db = FavoriteDatabase.getDb(requireContext()).get();
        
        swipe_refresh_layout_movies_fragment = root.findViewById(R.id.swipe_refresh_layout_movies_fragment);
        lyt_shimmer = root.findViewById(R.id.shimmer_view_container);
        recyclerView = root.findViewById(R.id.wallpaperList);
        noWallpaper = root.findViewById(R.id.no_wallpaper);
        
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerAdapter = new WallSubAdapter(requireActivity(), imageList);
        recyclerView.setAdapter(recyclerAdapter);
        
        // Ad slots (ADS_VIEW) span all three columns and sit on a row of their own, while wallpapers
        // take one column each.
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
        
        // This re-reads the favorites on the main thread and redraws. The spinner stops as soon as
        // displayData returns, since nothing here runs asynchronously.
        swipe_refresh_layout_movies_fragment.setOnRefreshListener(() -> {
            List<FavoriteImage> favorites = db.getAllFavorite();
            displayData(favorites);
            
            swipe_refresh_layout_movies_fragment.setRefreshing(false);
        });
        
        return root;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        List<FavoriteImage> favorites = db.getAllFavorite();
        /// Add data into the RecyclerView
        displayData(favorites);
    }
    
    private void displayData(final List<FavoriteImage> favorites) {
        // Both branches below hide the shimmer again before returning, so within this synchronous
        // call it does not stay on screen.
        lyt_shimmer.setVisibility(View.VISIBLE);
        lyt_shimmer.startShimmer();
        
        imageList.clear();
        
        // With no favorites, the grid is hidden and only the no-wallpaper image remains.
        if (favorites.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            noWallpaper.setVisibility(View.GONE);
            lyt_shimmer.setVisibility(View.GONE);
            lyt_shimmer.stopShimmer();
            noWallpaper.setVisibility(View.VISIBLE);
            
        } else {
            // Example: 20 favorites become 21 entries. Positions 0 to 14 fill five rows of three,
            // the blank at 15 takes a full row, and the last five follow. With 14 or fewer
            // favorites, no blank is added.
            if (favorites.size() >= 15) {
                //add a blank entry at index 15, shown as a native ad
                FavoriteImage blank = new FavoriteImage();
                favorites.add(15, blank);
            }
            List<Image> list = new ArrayList<>();
            for (FavoriteImage favorite : favorites) {
                list.add(favorite.original());
            }
            imageList.addAll(list);
            // The whole list is notified because it was rebuilt from scratch.
            recyclerAdapter.notifyDataSetChanged();
            
            recyclerView.setVisibility(View.VISIBLE);
            noWallpaper.setVisibility(View.GONE);
            lyt_shimmer.setVisibility(View.GONE);
            lyt_shimmer.stopShimmer();
            noWallpaper.setVisibility(View.GONE);
        }
    }
}

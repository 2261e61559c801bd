/*
 * Shows the wallpaper categories as a two-column grid, fetched from a JSON endpoint each time the
 * view is created. onCreateView checks connectivity, then either queues the Volley request or goes
 * straight to the empty state, and builds the RecyclerView around categoryList. The response
 * handler fills that same list, hides the shimmer and notifies the adapter. onFailRequest and
 * displayApiResult are the two end states of the loading shimmer.
 */
package com.GarmeBex.wallpapers.ui.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.GarmeBex.wallpapers.Config;
import com.GarmeBex.wallpapers.R;
import com.GarmeBex.wallpapers.async.CatImage;
import com.GarmeBex.wallpapers.ui.adapter.WallCatAdapter;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment {

    /**
     * This list is shared with the adapter by reference. It is cleared at the start of each load
     * and filled by the response handler.
     */
    private final List<CatImage> categoryList = new ArrayList<>();

    private ImageView noWallpaper;

    private ShimmerFrameLayout lyt_shimmer;

    private WallCatAdapter adapter;

    public CategoryFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_cat, container, false);

        lyt_shimmer = root.findViewById(R.id.shimmer_view_container);
        noWallpaper = root.findViewById(R.id.no_wallpaper);

        // With no connection, nothing is requested and the empty state shows at once.
        if (checkConnectivity()) {
            // This only queues the request. Volley delivers the response on the main thread later,
            // after this method has set the adapter, so notifyDataSetChanged in the handler finds
            // it.
            loadUrlData();
        } else {
            onFailRequest();
        }
        
        RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        adapter = new WallCatAdapter(getActivity(), categoryList);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Two columns, with one category tile per cell.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(adapter);

        return root;
    }


    private void loadUrlData() {
        // Clearing first stops a reload from appending duplicates to the list the adapter reads.
        categoryList.clear();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, Config.URL_JSON,
                response -> {
                    try {
                        // The body must be an object with a "DATA" array, and each item must carry
                        // "title_search" and "image_url" strings. Any missing key throws
                        // JSONException, which jumps to the catch, skips notifyDataSetChanged and
                        // shows the empty state.
                        JSONObject obj = new JSONObject(response);
                        JSONArray jsonArray = obj.getJSONArray("DATA");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jo = jsonArray.getJSONObject(i);
                            CatImage data = new CatImage(
                                    jo.getString("title_search"),
                                    jo.getString("image_url")
                            );
                            categoryList.add(data);
                            // Runs once per item; an empty "DATA" array shows the empty state below.
                            displayApiResult();
                        }
                        // A single notify after the loop refreshes the whole grid.
                        adapter.notifyDataSetChanged();
                        if (categoryList.isEmpty()) {
                            onFailRequest();
                        }
                    } catch (JSONException e) {
                        onFailRequest();
                        e.printStackTrace();
                    }
                },
                error -> {
                    // Any network or HTTP failure lands here and shows the empty state.
                    onFailRequest();
                    // No toast once the user has left the page.
                    if (isAdded()) {
                        Toast.makeText(getContext(), "Some error occurred!! : " + error.toString(), Toast.LENGTH_SHORT).show();
                    }
                });

        // A new queue is built for each load from the fragment's context. requireContext throws if
        // the fragment is no longer attached.
        RequestQueue requestQueue = Volley.newRequestQueue(requireContext());
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }

    /**
     * This is the empty state: the placeholder image shows, and the shimmer stops and hides.
     */
    private void onFailRequest() {
        noWallpaper.setVisibility(View.VISIBLE);
        lyt_shimmer.setVisibility(View.GONE);
        lyt_shimmer.stopShimmer();
    }

    private void displayApiResult() {
        noWallpaper.setVisibility(View.GONE);
        lyt_shimmer.setVisibility(View.GONE);
        lyt_shimmer.stopShimmer();
    }


    /**
     * Returns true only when an active network exists and reports itself both connected and
     * available. A null active network counts as offline.
     */
    private boolean checkConnectivity() {
        ConnectivityManager connectivityManager = (ConnectivityManager) requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }

}

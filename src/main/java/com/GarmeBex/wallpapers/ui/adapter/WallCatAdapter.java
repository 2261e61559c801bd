/*
 * Shows category tiles in a RecyclerView, one per CatImage in the list handed to the constructor.
 * Each bind writes the title, loads the image through Glide behind a spinning placeholder, and
 * wires a tap that opens WallGridActivity for that category and then calls AdsManager for an
 * interstitial. The list is kept by reference, so its owner fills it and calls
 * notifyDataSetChanged.
 */
package com.GarmeBex.wallpapers.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.GarmeBex.wallpapers.R;
import com.GarmeBex.wallpapers.ads.AdsManager;
import com.GarmeBex.wallpapers.async.CatImage;
import com.GarmeBex.wallpapers.ui.activity.WallGridActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.safedk.android.utils.Logger;

import java.util.List;

public class WallCatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity context;
    /**
     * The caller owns this list and the adapter reads it by position on every bind; nothing in
     * this class adds or removes entries.
     */
    private final List<CatImage> data;
    
    public WallCatAdapter(Activity context, List<CatImage> data) {
        this.context = context;
        this.data = data;
    }
    
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_category, parent, false);
        return new MyHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates MyHolder.
        MyHolder myHolder = (MyHolder) holder;
        
        CatImage item = data.get(position);
        
        // A fresh spinner is built for each bind, so every cell animates its own placeholder until
        // Glide swaps in the image or the error drawable.
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);
        circularProgressDrawable.setColorFilter(context.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.ADD);
        circularProgressDrawable.start();
        
        myHolder.wallpaper_name.setText(item.getTitle_search());
        
        // The application context keeps the load from being tied to the activity's lifecycle, and
        // DiskCacheStrategy.ALL keeps both the fetched source and the cropped result on disk, so
        // scrolling back reuses them.
        Glide.with(context.getApplicationContext())
                .load(Uri.parse(item.getImage_url()))
                .error(R.drawable.ic_placeholder_wallpaper)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(circularProgressDrawable)
                .into(myHolder.imageView);
        
        // The lambda captures this bind's item, so a recycled holder gets a new listener for its
        // new item. The title is passed as the "titlecat" extra, and the interstitial call comes
        // after the start call.
        myHolder.imageView.setOnClickListener(view -> {
            Intent intent = new Intent(context, WallGridActivity.class);
            intent.putExtra("titlecat", item.getTitle_search());
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(context, intent);
            AdsManager.ShowInterstitial(context);
        });
        
    }
    
    
    @Override
    public int getItemCount() {
        return data.size();
    }
    
    // Logs the call, then starts the activity unless the intent is null.
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
    
    
    /**
     * Looks up the two child views once per inflated cell, so binds avoid repeated findViewById
     * calls.
     */
    static class MyHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView wallpaper_name;
        
        MyHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.wallpaper_image);
            wallpaper_name = itemView.findViewById(R.id.wallpaper_name);
        }
    }
    
}

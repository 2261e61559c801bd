/*
 * Shows a grid of wallpapers mixed with native ad slots, all drawn from one list of Image.
 * getItemViewType marks any entry whose image URL equals "" as ADS_VIEW. onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder either loads the picture and wires a tap to
 * SetwallpaperActivity or hands the ad container to AdsManager.NativeAds. The list is kept by
 * reference, so callers fill it and notify, and their grid span lookups read the same view types.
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
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.GarmeBex.wallpapers.R;
import com.GarmeBex.wallpapers.ads.AdsManager;
import com.GarmeBex.wallpapers.async.Image;
import com.GarmeBex.wallpapers.ui.activity.SetwallpaperActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.safedk.android.utils.Logger;

import java.util.List;

public class WallSubAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    /**
     * The grids' span lookups switch on these values to decide how many columns a cell spans.
     */
    public static final int ITEM_VIEW = 0;
    public static final int ADS_VIEW = 1;
    private final Activity context;
    /**
     * Ad slots are entries of this list too, so positions and the item count include them
     * alongside wallpapers.
     */
    private final List<Image> imageList;
    
    
    public WallSubAdapter(Activity context, List<Image> imageList) {
        this.context = context;
        this.imageList = imageList;
    }
    
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        
        View view;
        
        // Any view type other than ADS_VIEW falls through to the wallpaper layout.
        switch (viewType) {
            case ADS_VIEW:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_native, parent, false);
                return new AdsHolder(view);
            
            case ITEM_VIEW:
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_image, parent, false);
                return new ItemHolder(view);
        }
        
    }
    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        
        // Dispatch is by holder class, which follows the view type that getItemViewType chose for
        // this position.
        if (holder instanceof ItemHolder) {
            ItemHolder myHolder = (ItemHolder) holder;
            
            Image image = imageList.get(position);
            
            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
            circularProgressDrawable.setStrokeWidth(5f);
            circularProgressDrawable.setCenterRadius(30f);
            circularProgressDrawable.setColorFilter(context.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.ADD);
            circularProgressDrawable.start();
            
            // No crop transform is applied, so the fit comes from the layout's ImageView. A failed
            // load shows the placeholder drawable.
            Glide.with(context.getApplicationContext())
                    .load(Uri.parse(image.getImageUrl()))
                    .error(R.drawable.ic_placeholder_wallpaper)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(circularProgressDrawable)
                    .into(myHolder.wallpaper_image);
            
            // The id, URL and title are passed as the "imageid", "image" and "title" extras.
            // overridePendingTransition is called right after the start call so the fade applies
            // to that transition, and the interstitial call follows.
            myHolder.wallpaper_image.setOnClickListener(view -> {
                Intent intent = new Intent(context, SetwallpaperActivity.class);
                intent.putExtra("imageid", image.getId());
                intent.putExtra("image", image.getImageUrl());
                intent.putExtra("title", image.getTitle());
                safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(context, intent);
                context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                AdsManager.ShowInterstitial(context);
            });
            
        } else if (holder instanceof AdsHolder) {
            AdsHolder myHolder = (AdsHolder) holder;
        
            // NativeAds is called on every bind of an ad slot, including when a recycled holder is
            // reused, and gets the holder's container to fill.
            AdsManager.NativeAds(context, myHolder.layNative);
        
        
        }
        
    }
    
    @Override
    public int getItemCount() {
        return imageList.size();
    }
    
    @Override
    public int getItemViewType(int position) {
        // Only an exact match with "" counts as an ad marker; any other URL is treated as a
        // wallpaper. This runs for each position the grid lays out, including from the callers'
        // span lookups.
        if (imageList.get(position).getImageUrl().equals("")) {
            return ADS_VIEW;
        } else {
            return ITEM_VIEW;
        }
    }
    
    // Logs the call, then starts the activity unless the intent is null.
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
    
    
    static class ItemHolder extends RecyclerView.ViewHolder {
        
        ImageView wallpaper_image;
        
        ItemHolder(View v) {
            super(v);
            wallpaper_image = v.findViewById(R.id.wallpaper_image);
        }
    }
    
    /**
     * The ad is drawn into the layNative container of the native layout.
     */
    static class AdsHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rl_native_ad;
        RelativeLayout layNative;
    
        public AdsHolder(View v) {
            super(v);
            layNative = v.findViewById(R.id.layNative);
        }
    }
    
}

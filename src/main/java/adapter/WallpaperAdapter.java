/*
 * Binds a list of wallpapers to grid cells, where a null entry stands for an ad slot with its own
 * layout. getItemViewType picks the type from the entry, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills wallpaper cells using cell sizes shared through
 * WallpaperStore. Every image load carries the adapter as its Picasso tag, so destroy can cancel
 * them together. Taps go to the listener with the cell's position.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratenix.ydfwallpapers.R;
import com.bratenix.ydfwallpapers.items.Wallpaper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import listeners.OnWallpaperActionListener;
import utils.WallpaperStore;

/**
 * Grid cells of wallpapers; a null item is an ad slot, shown as a plain ad placeholder.
 */
public class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The view type for each position; getItemViewType and onCreateViewHolder must agree on these
     * two values.
     */
    private static final int TYPE_WALLPAPER = 0, TYPE_AD = 1;
    private final Context context;
    private final ArrayList<Wallpaper> wallpapers;
    private final OnWallpaperActionListener listener;

    public WallpaperAdapter(Context context, ArrayList<Wallpaper> wallpapers, OnWallpaperActionListener listener) {
        this.context = context;
        this.wallpapers = wallpapers;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return wallpapers.get(position) == null ? TYPE_AD : TYPE_WALLPAPER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_AD ? R.layout.item_ad : R.layout.item_wallpaper;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; views are
        // looked up again on each bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Wallpaper wallpaper = wallpapers.get(position);
        // Ad cells get no binding beyond their layout.
        if (wallpaper == null) return;
        // The height is set before the image loads, so the staggered grid lays the cell out at its
        // final size while the placeholder shows.
        holder.itemView.getLayoutParams().height = WallpaperStore.itemHeight;
        ImageView image = holder.itemView.findViewById(R.id.iv_wall);
        ((TextView) holder.itemView.findViewById(R.id.tv_wall_cat)).setText(wallpaper.getCategoryName());
        Picasso.get().load(wallpaper.getImageUrl()).placeholder(R.drawable.placeholder_wall)
                .resize(WallpaperStore.itemWidth, WallpaperStore.itemHeight).centerCrop().tag(this).into(image);
        // The position is read at tap time rather than captured at bind time, so it follows the
        // item if the list shifts.
        holder.itemView.setOnClickListener(v -> listener.onAction(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    /**
     * Stops the image loads still running for this grid.
     */
    public void destroy() {
        Picasso.get().cancelTag(this);
    }
}

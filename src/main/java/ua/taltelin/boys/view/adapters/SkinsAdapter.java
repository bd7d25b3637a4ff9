/*
 * RecyclerView adapter that turns a list of image URLs into item_skin ImageView cells loaded by
 * Picasso. The no-argument constructor builds the list from all of Model's skins under the skins
 * asset folder. The list constructor takes URLs prepared by the caller, so the same adapter serves
 * every grid. Callers map the reported position back to their own data.
 */
package ua.taltelin.boys.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ua.taltelin.boys.R;
import ua.taltelin.boys.model.Model;
import ua.taltelin.boys.model.Skin;

/**
 * One cell per preview URL. A tap reports the cell's position, which indexes the list the previews
 * were made from.
 */
public class SkinsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ISkinsAdapter {
        void onSkinClick(int id);
    }

    /**
     * Kept by reference as passed; later changes by the caller are not announced to the
     * RecyclerView.
     */
    private final ArrayList<String> previews;
    private ISkinsAdapter iSkinsAdapter;

    /**
     * Every skin of Model, in the order of getSkins().
     */
    public SkinsAdapter() {
        // Chains to the list constructor first, so previews is set before the loop adds to it.
        this(new ArrayList<>());
        for (Skin skin : Model.getInstance().getSkins()) {
            previews.add("file:///android_asset/skins/" + skin.preview);
        }
    }

    public SkinsAdapter(ArrayList<String> previews) {
        this.previews = previews;
    }

    public void setiSkinsAdapter(ISkinsAdapter iSkinsAdapter) {
        this.iSkinsAdapter = iSkinsAdapter;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_skin, parent, false);
        // An anonymous subclass, because ViewHolder is abstract and no holder state is needed.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The root view of item_skin must be an ImageView, or the cast below throws.
        Picasso.get()
                .load(previews.get(position))
                .noFade()
                .into((ImageView) holder.itemView);
        // Set again on every bind. The position is read at tap time, so a recycled holder reports
        // its current position, which is NO_POSITION (-1) if the item was removed meanwhile.
        holder.itemView.setOnClickListener(v -> {
            if (iSkinsAdapter != null) {
                iSkinsAdapter.onSkinClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return previews.size();
    }
}

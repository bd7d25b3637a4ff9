/*
 * Placeholder grid that reuses SkinsAdapter's cell layout with an empty preview list but reports
 * nine cells.
 */
package ua.taltelin.boys.view.adapters;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Empty skin cells that fill the grid while Model is still loading.
 */
public class FakeSkinsAdapter extends SkinsAdapter {

    private static final int CELLS = 9;

    public FakeSkinsAdapter() {
        super(new ArrayList<>());
    }

    /**
     * Left empty because previews is empty and the parent's binding would index past it; cells
     * stay blank, with no image loads or click listeners.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return CELLS;
    }
}

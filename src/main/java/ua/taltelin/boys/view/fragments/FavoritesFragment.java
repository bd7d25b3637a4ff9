/*
 * Three-column grid of favorite skins. updateFavorites copies Model's favorite keys into keys in
 * the map's iteration order, builds one preview URL per key through Model and installs a new
 * SkinsAdapter. A tap then maps the cell position back through that same copy to the key sent to
 * the host. While Model is loading, updates are skipped.
 */
package ua.taltelin.boys.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import ua.taltelin.boys.R;
import ua.taltelin.boys.model.Model;
import ua.taltelin.boys.view.IMainActivity;
import ua.taltelin.boys.view.activities.MainActivity;
import ua.taltelin.boys.view.adapters.SkinsAdapter;

/**
 * Shows the favorites in a three-column grid. A tap opens the skin by its favorite key.
 */
public class FavoritesFragment extends Fragment implements SkinsAdapter.ISkinsAdapter {

    private IMainActivity iMainActivity;

    /**
     * Filled by ButterKnife.bind in onCreateView.
     */
    @BindView(R.id.recycler) RecyclerView recycler;
    /**
     * Parallel to the installed adapter's previews: entry i is the key of cell i. It is replaced,
     * never changed in place, so it always matches the adapter installed last.
     */
    private ArrayList<String> keys = new ArrayList<>();

    public static FavoritesFragment newInstance() {
        Bundle args = new Bundle();
        FavoritesFragment fragment = new FavoritesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            iMainActivity = (IMainActivity) activity;
        } catch (ClassCastException castException) {
            throw new ClassCastException(activity.toString()
                    + " must implements "
                    + IMainActivity.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mainView = (FrameLayout) inflater.inflate(R.layout.fragment_recycler, container, false);
        ButterKnife.bind(this, mainView);
        recycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // Builds the grid right away if Model has already loaded.
        updateFavorites();
        return mainView;
    }

    /**
     * The favorites are read back by Model's load, so the list is built again once it is done.
     */
    public void loadingComplete() {
        updateFavorites();
    }

    /**
     * Must run only while the view exists, since recycler is read. During loading it leaves the
     * previous adapter and keys in place.
     */
    public void updateFavorites() {
        if (!Model.getInstance().loading.get()) {
            // Copying the key set fixes an order. For example, keys [a, b] make cell 0 show a and
            // cell 1 show b, and a tap on cell 1 reports b.
            keys = new ArrayList<>(Model.getInstance().getFavorites().keySet());
            ArrayList<String> previews = new ArrayList<>();
            for (String key : keys) {
                previews.add(Model.getInstance().getFavoritesSkinPreviewPath(key));
            }
            SkinsAdapter adapter = new SkinsAdapter(previews);
            adapter.setiSkinsAdapter(this);
            recycler.setAdapter(adapter);
        }
    }

    @Override
    public void onSkinClick(int id) {
        if (iMainActivity != null) {
            // id comes from the adapter position, so it indexes keys as of the last update.
            iMainActivity.showSkin(MainActivity.FROM_FAVORITES, keys.get(id));
        }
    }
}

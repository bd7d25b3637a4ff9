/*
 * Two-column grid of all collections, each cell showing the collection's first skin through
 * GalleryAdapter.getPreviewPath. The adapter is built only after Model has finished loading.
 * onCreateView tries once, and loadingComplete builds the grid when called again from outside
 * later. A tap sends the cell's position, which is the collection's index in Model, to the host's
 * showCollectionSkins.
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
import ua.taltelin.boys.model.SkinsCollection;
import ua.taltelin.boys.view.IMainActivity;
import ua.taltelin.boys.view.adapters.GalleryAdapter;
import ua.taltelin.boys.view.adapters.SkinsAdapter;

/**
 * Shows each collection by its first skin. A tap asks the activity to unlock that collection.
 */
public class CollectionsFragment extends Fragment implements SkinsAdapter.ISkinsAdapter {

    private IMainActivity iMainActivity;

    /**
     * Filled by ButterKnife.bind in onCreateView.
     */
    @BindView(R.id.recycler) RecyclerView recycler;

    public static CollectionsFragment newInstance() {
        Bundle args = new Bundle();
        CollectionsFragment fragment = new CollectionsFragment();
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
        recycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // Fills the grid now if Model has already loaded; otherwise the grid has no adapter until
        // loadingComplete runs again.
        loadingComplete();
        return mainView;
    }

    /**
     * Does nothing while Model is still loading.
     */
    public void loadingComplete() {
        // Reads recycler, so this must only run while the view exists.
        if (!Model.getInstance().loading.get()) {
            ArrayList<String> previews = new ArrayList<>();
            for (SkinsCollection skinsCollection : Model.getInstance().getCollections()) {
                // A collection with no skins yields a null entry, which Picasso then receives as
                // the path.
                previews.add(GalleryAdapter.getPreviewPath(skinsCollection));
            }
            // A new adapter on each call rebuilds the grid from the current collection list.
            SkinsAdapter adapter = new SkinsAdapter(previews);
            adapter.setiSkinsAdapter(this);
            recycler.setAdapter(adapter);
        }
    }

    @Override
    public void onSkinClick(int id) {
        if (iMainActivity != null) {
            // id is the cell position, which equals the collection's index because previews follow
            // the getCollections order.
            iMainActivity.showCollectionSkins(id);
        }
    }
}

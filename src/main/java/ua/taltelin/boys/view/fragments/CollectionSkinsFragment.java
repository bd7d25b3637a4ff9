/*
 * Fragment for one collection's skins. The collection index arrives through the arguments and is
 * read in onCreate. onCreateView, the title and clicks all use it to look the collection up in
 * Model again each time. onCreateView also switches the host to toolbar mode, builds asset URLs
 * under collections/<name>/ and hands them to a three-column SkinsAdapter. A tap passes the
 * collection index together with the skin's index within the collection to the host.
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
import ua.taltelin.boys.model.Skin;
import ua.taltelin.boys.model.SkinsCollection;
import ua.taltelin.boys.view.IMainActivity;
import ua.taltelin.boys.view.activities.MainActivity;
import ua.taltelin.boys.view.adapters.SkinsAdapter;

/**
 * Shows the skins of one unlocked collection under the toolbar, with the collection's name as the
 * title. A tap opens the skin from source 2.
 */
public class CollectionSkinsFragment extends Fragment implements SkinsAdapter.ISkinsAdapter {

    /**
     * Set in onAttach; every use checks it for null, so calls made before attachment do nothing.
     */
    private IMainActivity iMainActivity;
    private int position;

    /**
     * Filled by ButterKnife.bind in onCreateView.
     */
    @BindView(R.id.recycler) RecyclerView recycler;

    public static CollectionSkinsFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        CollectionSkinsFragment fragment = new CollectionSkinsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            iMainActivity = (IMainActivity) activity;
        } catch (ClassCastException castException) {
            // Rethrown with a message naming the interface the host lacks.
            throw new ClassCastException(activity.toString()
                    + " must implements "
                    + IMainActivity.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws when the fragment was created without newInstance, because getArguments is then
        // null.
        position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (iMainActivity != null) {
            iMainActivity.showGallery(View.GONE);
            iMainActivity.showToolbar(View.VISIBLE);
        }
        // Runs before inflation, since it needs only the host and position.
        updateTitle();

        FrameLayout mainView = (FrameLayout) inflater.inflate(R.layout.fragment_recycler, container, false);
        ButterKnife.bind(this, mainView);
        recycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        // The index must still be valid in Model's collection list, or get throws.
        SkinsCollection skinsCollection = Model.getInstance().getCollections().get(position);
        ArrayList<String> previews = new ArrayList<>();
        for (Skin skin : skinsCollection.skins) {
            previews.add("file:///android_asset/collections/" + skinsCollection.name + "/" + skin.preview);
        }
        SkinsAdapter adapter = new SkinsAdapter(previews);
        adapter.setiSkinsAdapter(this);
        recycler.setAdapter(adapter);
        return mainView;
    }

    /**
     * Sets the collection's name as the title again, as the skin screen on top clears it.
     */
    public void updateTitle() {
        if (iMainActivity != null) {
            iMainActivity.setTitle(Model.getInstance().getCollections().get(position).name);
        }
    }

    @Override
    public void onSkinClick(int id) {
        if (iMainActivity != null) {
            // id is the cell position, which equals the skin's index in skinsCollection.skins
            // because previews were added in that order.
            iMainActivity.showSkin(MainActivity.FROM_COLLECTION, position, id);
        }
    }
}

/*
 * Shows the skins list as a three-column grid and turns a tap into a request to open that skin.
 * While Model's loading flag is set, it shows FakeSkinsAdapter instead. loadingComplete swaps in
 * the real SkinsAdapter once the flag is clear. The host activity must implement IMainActivity,
 * which receives the chosen skin id.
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

import ua.taltelin.boys.R;
import ua.taltelin.boys.model.Model;
import ua.taltelin.boys.view.IMainActivity;
import ua.taltelin.boys.view.activities.MainActivity;
import ua.taltelin.boys.view.adapters.FakeSkinsAdapter;
import ua.taltelin.boys.view.adapters.SkinsAdapter;

public class SkinsFragment extends Fragment implements SkinsAdapter.ISkinsAdapter {

    private IMainActivity iMainActivity;

    @BindView(R.id.recycler) RecyclerView recycler;
    private SkinsAdapter adapter;
    private FakeSkinsAdapter fakeAdapter;

    public static SkinsFragment newInstance() {
        Bundle args = new Bundle();
        SkinsFragment fragment = new SkinsFragment();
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

    /**
     * Unlike MainFragment and SkinFragment, this fragment is not retained, so it is recreated on
     * configuration changes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mainView = (FrameLayout) inflater.inflate(R.layout.fragment_recycler, container, false);
        ButterKnife.bind(this, mainView);
        recycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // The adapter is chosen from the flag at view creation; if loading ends later,
        // loadingComplete must be called to replace the placeholder.
        if (!Model.getInstance().loading.get()) {
            adapter = new SkinsAdapter();
            adapter.setiSkinsAdapter(this);
            recycler.setAdapter(adapter);
        } else {
            fakeAdapter = new FakeSkinsAdapter();
            recycler.setAdapter(fakeAdapter);
        }
        return mainView;
    }

    /**
     * Does nothing while loading is still set. It writes recycler, so the view must already be
     * bound, and each call builds a fresh SkinsAdapter.
     */
    public void loadingComplete() {
        if (!Model.getInstance().loading.get()) {
            adapter = new SkinsAdapter();
            adapter.setiSkinsAdapter(this);
            recycler.setAdapter(adapter);
        }
    }

    /**
     * SkinsAdapter calls this through the listener set above, passing the tapped skin's id; the
     * tap is ignored while iMainActivity is unset.
     */
    @Override
    public void onSkinClick(int id) {
        if (iMainActivity != null) {
            // FROM_SKINS tells SkinFragment to read id from getSkins().
            iMainActivity.showSkin(MainActivity.FROM_SKINS, id);
        }
    }
}

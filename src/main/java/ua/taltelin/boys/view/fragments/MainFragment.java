/*
 * Hosts the home screen: a ViewPager with three pages and three text tabs that select pages 0, 1
 * and 2 and highlight the selected one. A tab click only moves the pager, and the pager's
 * onPageSelected callback repaints the tab backgrounds, so the highlight follows both clicks and
 * swipes. The host activity must implement IMainActivity; on each view creation it is asked to
 * show the gallery and hide the toolbar. loadingComplete and updateFavorites let the activity push
 * events down to the page fragments held by the pager adapter.
 */
package ua.taltelin.boys.view.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import ua.taltelin.boys.R;
import ua.taltelin.boys.view.IMainActivity;
import ua.taltelin.boys.view.adapters.MainPagerAdapter;

public class MainFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Set in onAttach from the host activity; the null checks before each use cover calls made
     * before attachment.
     */
    private IMainActivity iMainActivity;

    @BindView(R.id.viewPager) ViewPager viewPager;
    @BindView(R.id.favorites) TextView favorites;
    @BindView(R.id.skins) TextView skins;
    @BindView(R.id.collections) TextView collections;
    private MainPagerAdapter adapter;

    /**
     * The arguments bundle is empty because this fragment takes no parameters.
     */
    public static MainFragment newInstance() {
        Bundle args = new Bundle();
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time if the host does not implement IMainActivity, with a message
            // naming the interface instead of a bare cast error.
            iMainActivity = (IMainActivity) activity;
        } catch (ClassCastException castException) {
            throw new ClassCastException(activity.toString()
                    + " must implements "
                    + IMainActivity.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment object is kept across configuration changes, but its view is still
        // recreated, so all view setup lives in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (iMainActivity != null) {
            // SkinFragment sets the opposite visibilities for its own screen.
            iMainActivity.showGallery(View.VISIBLE);
            iMainActivity.showToolbar(View.GONE);
        }

        LinearLayout mainView = (LinearLayout) inflater.inflate(R.layout.fragment_main, container, false);
        // Binding must come before the typeface and listener calls below, which all use the bound
        // fields.
        ButterKnife.bind(this, mainView);
        // The font is loaded from assets on every view creation and applied in bold to all three
        // tabs.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),"fonts/pixel.ttf");
        favorites.setTypeface(typeface, Typeface.BOLD);
        skins.setTypeface(typeface, Typeface.BOLD);
        collections.setTypeface(typeface, Typeface.BOLD);

        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        adapter = new MainPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // The listener is registered before setCurrentItem, so the move from page 0 to page 1
        // reaches onPageSelected(1) and the skins tab starts highlighted.
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(1);

        favorites.setOnClickListener(this);
        skins.setOnClickListener(this);
        collections.setOnClickListener(this);

        return mainView;
    }

    @Override
    public void onClick(View v) {
        // Each tab only moves the pager; highlighting happens afterwards in onPageSelected. Views
        // with any other id are ignored.
        switch (v.getId()) {
            case R.id.favorites:
                viewPager.setCurrentItem(0);
                break;
            case R.id.skins:
                viewPager.setCurrentItem(1);
                break;
            case R.id.collections:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Clears all three backgrounds, then sets bg_1 on the tab for position. For example, position
     * 2 leaves only collections highlighted, and a position outside 0 to 2 leaves none
     * highlighted.
     */
    private void updateTabs(int position) {
        favorites.setBackgroundDrawable(null);
        skins.setBackgroundDrawable(null);
        collections.setBackgroundDrawable(null);
        switch (position) {
            case 0:
                favorites.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_1));
                break;
            case 1:
                skins.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_1));
                break;
            case 2:
                collections.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_1));
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {
        updateTabs(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Forwards the end of loading to each page fragment the adapter holds. The adapter is null
     * until onCreateView runs, and any page field may still be null, so each one is checked.
     */
    public void loadingComplete() {
        if (adapter != null) {
            if (adapter.skinsFragment != null) {
                adapter.skinsFragment.loadingComplete();
            }

            if (adapter.favoritesFragment != null) {
                adapter.favoritesFragment.loadingComplete();
            }

            if (adapter.collectionsFragment != null) {
                adapter.collectionsFragment.loadingComplete();
            }
        }
    }

    /**
     * Only the favorites page is told to refresh.
     */
    public void updateFavorites() {
        if (adapter != null && adapter.favoritesFragment != null) {
            adapter.favoritesFragment.updateFavorites();
        }
    }
}

/*
 * Maps pager positions to fresh fragments for MainFragment and records which instance actually
 * ends up on each page, so code holding the adapter can call into the live pages.
 */
package ua.taltelin.boys.view.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import ua.taltelin.boys.view.fragments.CollectionsFragment;
import ua.taltelin.boys.view.fragments.FavoritesFragment;
import ua.taltelin.boys.view.fragments.SkinsFragment;

/**
 * The three pages of MainFragment: favorites 0, skins 1, collections 2. Each page is kept in its
 * field once the pager holds it, also when the fragment manager restored it.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Each field is null until the pager has instantiated that page.
     */
    public FavoritesFragment favoritesFragment;
    public SkinsFragment skinsFragment;
    public CollectionsFragment collectionsFragment;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 yields a collections page; getCount keeps positions
        // within 0 to 2.
        switch (position) {
            case 0:
                return FavoritesFragment.newInstance();
            case 1:
                return SkinsFragment.newInstance();
            default:
                return CollectionsFragment.newInstance();
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The superclass reuses a fragment the manager already holds for this position and calls
        // getItem only otherwise, so capturing the page here instead of in getItem also catches
        // restored pages.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (fragment instanceof FavoritesFragment) {
            favoritesFragment = (FavoritesFragment) fragment;
        } else if (fragment instanceof SkinsFragment) {
            skinsFragment = (SkinsFragment) fragment;
        } else {
            collectionsFragment = (CollectionsFragment) fragment;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }
}

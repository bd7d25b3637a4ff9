/*
 * Shows one skin in full: its preview image, a native ad, a save button and a favorites toggle.
 * The from argument picks the source: the skins list by id, a collection by id and position, or
 * favorites by key. Every later step branches on that same value, including the preview path, the
 * favorites key and the removal, so the arguments given to newInstance must match it. Save opens a
 * popup that forwards the choice through IMainActivity.saveSkin, the favorites button adds or
 * removes through Model, and updateFavorites refreshes the button label. The host activity must
 * implement IMainActivity.
 */
package ua.taltelin.boys.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.squareup.picasso.Picasso;

import ua.taltelin.boys.R;
import ua.taltelin.boys.model.Model;
import ua.taltelin.boys.view.IMainActivity;
import ua.taltelin.boys.view.NativeTemplateStyle;
import ua.taltelin.boys.view.TemplateView;
import ua.taltelin.boys.view.activities.MainActivity;

public class SkinFragment extends Fragment implements View.OnClickListener {

    private IMainActivity iMainActivity;

    /**
     * Which source the skin comes from, compared against MainActivity's FROM_ constants.
     */
    private int from;
    /**
     * id, position and key come from the arguments; any value the chosen newInstance did not put
     * reads back as 0 or null.
     */
    private int id;
    private int position;
    /**
     * Whether the skin's favorites key is stored. It decides the button label and whether the
     * button removes or adds.
     */
    private boolean inFavorites;
    private String key;

    @BindView(R.id.my_template) TemplateView templateView;
    @BindView(R.id.image) ImageView image;
    @BindView(R.id.save) TextView save;
    @BindView(R.id.addToFavorites) TextView addToFavorites;

    /**
     * Puts no position, so position reads back as 0. This is enough for FROM_SKINS, which reads
     * only id.
     */
    public static SkinFragment newInstance(int from, int id) {
        Bundle args = new Bundle();
        args.putInt("from", from);
        args.putInt("id", id);
        SkinFragment fragment = new SkinFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used for from 1. id and position are never put and read back as 0; the key names the skin,
     * also when it is saved.
     */
    public static SkinFragment newInstance(int from, String key) {
        Bundle args = new Bundle();
        args.putInt("from", from);
        args.putString("key", key);
        SkinFragment fragment = new SkinFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needed for FROM_COLLECTION, which finds the collection by id and the skin inside it by
     * position.
     */
    public static SkinFragment newInstance(int from, int id, int position) {
        Bundle args = new Bundle();
        args.putInt("from", from);
        args.putInt("id", id);
        args.putInt("position", position);
        SkinFragment fragment = new SkinFragment();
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is kept across configuration changes, so the fields read below stay set.
        setRetainInstance(true);
        // A missing int key reads as 0 and a missing string as null. For example, the (from, id)
        // factory yields position 0 and key null.
        from = getArguments().getInt("from");
        id = getArguments().getInt("id");
        position = getArguments().getInt("position");
        key = getArguments().getString("key");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (iMainActivity != null) {
            iMainActivity.showGallery(View.GONE);
            iMainActivity.showToolbar(View.VISIBLE);
            // Hides the gallery and shows the toolbar with an empty title.
            iMainActivity.setTitle("");
        }

        ScrollView mainView = (ScrollView) inflater.inflate(R.layout.fragment_skin, container, false);
        ButterKnife.bind(this, mainView);

        // Requests one native ad with the ad unit id from resources. The ad is rendered into the
        // template, which becomes visible only in onAdLoaded.
        AdLoader adLoader = new AdLoader.Builder(requireContext(), getString(R.string.admob_native_id))
                .forUnifiedNativeAd(unifiedNativeAd -> {
                    NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
                    templateView.setStyles(styles);
                    templateView.setNativeAd(unifiedNativeAd);
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        templateView.setVisibility(View.VISIBLE);
                    }
                }).build();
        adLoader.loadAd(new AdRequest.Builder().build());

        if (from == MainActivity.FROM_SKINS) {
            Picasso.get()
                    .load("file:///android_asset/skins/" + Model.getInstance().getSkins().get(id).preview)
                    .noFade()
                    .into(image);
            inFavorites = Model.getInstance().inFavorites(Model.formatSkinKey(Model.getInstance().getSkins().get(id)));
        } else if (from == MainActivity.FROM_FAVORITES) {
            Picasso.get()
                    .load(Model.getInstance().getFavoritesSkinPreviewPath(key))
                    .noFade()
                    .into(image);
            // A skin opened from favorites is in favorites by definition, so no lookup is made.
            inFavorites = true;
        } else if (from == MainActivity.FROM_COLLECTION) {
            Picasso.get()
                    .load("file:///android_asset/collections/"
                            + Model.getInstance().getCollections().get(id).name
                            + "/"
                            + Model.getInstance().getCollections().get(id).skins.get(position).preview)
                    .noFade()
                    .into(image);
            inFavorites = Model.getInstance().inFavorites(
                    Model.formatCollectionKey(Model.getInstance().getCollections().get(id),
                    Model.getInstance().getCollections().get(id).skins.get(position)));
        }

        // Only the in-favorites label is set here; otherwise the layout's own text stays.
        if (inFavorites) {
            addToFavorites.setText(getString(R.string.deletefrom));
        }

        save.setOnClickListener(this);
        addToFavorites.setOnClickListener(this);

        return mainView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // The popup fills the screen and is focusable. Each button dismisses it before
                // saving: the gallery button passes false and the game button passes true.
                View popupView = LayoutInflater.from(requireContext()).inflate(R.layout.download_popup, null, false);
                PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, true);
                popupView.findViewById(R.id.button_galley).setOnClickListener(v1 -> {
                        popupWindow.dismiss();
                        save(false);
                        });
                popupView.findViewById(R.id.button_game).setOnClickListener(v1 -> {
                    popupWindow.dismiss();
                    save(true);
                });
                popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                break;
            case R.id.addToFavorites:
                addToFavorites();
                break;
        }
    }

    /**
     * Passes from with all three locators to the activity; the ones that from does not use are 0
     * or null.
     */
    private void save(boolean game) {
        if (iMainActivity != null) {
            iMainActivity.saveSkin(from, id, position, key, game);
        }
    }

    /**
     * When the skin is in favorites, it is removed by the same key onCreateView looked up, and
     * then back navigation closes this screen. Otherwise it is added for the collection and skins
     * sources. Neither branch changes inFavorites or the label; updateFavorites recomputes both.
     */
    private void addToFavorites() {
        if (inFavorites) {
            if (from == MainActivity.FROM_COLLECTION) {
                Model.getInstance().removeFromFavorites(
                        Model.formatCollectionKey(Model.getInstance().getCollections().get(id),
                                Model.getInstance().getCollections().get(id).skins.get(position)));
            } else if (from == MainActivity.FROM_SKINS) {
                Model.getInstance().removeFromFavorites(
                        Model.formatSkinKey(Model.getInstance().getSkins().get(id)));
            } else if (from == MainActivity.FROM_FAVORITES) {
                Model.getInstance().removeFromFavorites(key);
            }
            getActivity().onBackPressed();
        } else {
            if (from == MainActivity.FROM_COLLECTION) {
                Model.getInstance().addToFavorites(Model.getInstance().getCollections().get(id),
                        Model.getInstance().getCollections().get(id).skins.get(position));
            } else if (from == MainActivity.FROM_SKINS){
                Model.getInstance().addToFavorites(Model.getInstance().getSkins().get(id));
            }
        }
    }

    /**
     * Lets callers tell which source this screen shows.
     */
    public int getFrom() {
        return from;
    }

    /**
     * Recomputes inFavorites exactly as onCreateView does and, unlike it, sets the label in both
     * cases, so it can flip the button after favorites change. It writes addToFavorites, so the
     * view must already be bound.
     */
    public void updateFavorites() {
        if (from == MainActivity.FROM_SKINS) {
            inFavorites = Model.getInstance().inFavorites(Model.formatSkinKey(Model.getInstance().getSkins().get(id)));
        } else if (from == MainActivity.FROM_FAVORITES) {
            inFavorites = true;
        } else if (from == MainActivity.FROM_COLLECTION) {
            inFavorites = Model.getInstance().inFavorites(
                    Model.formatCollectionKey(Model.getInstance().getCollections().get(id),
                            Model.getInstance().getCollections().get(id).skins.get(position)));
        }
        if (inFavorites) {
            addToFavorites.setText(getString(R.string.deletefrom));
        } else {
            addToFavorites.setText(getString(R.string.fav_button));
        }
    }
}

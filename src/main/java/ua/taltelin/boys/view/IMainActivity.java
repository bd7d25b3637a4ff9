/*
 * Lets fragments drive the host's toolbar, title, gallery and skin screens without knowing the
 * activity class; from tells which list a request came from.
 */
package ua.taltelin.boys.view;

/**
 * What the fragments ask of their host activity.
 */
public interface IMainActivity {

    void showToolbar(int visibility);

    void setTitle(String titleText);

    void showGallery(int visibility);

    void showSkin(int from, int position);

    /**
     * Favorites identify a skin by its key rather than by a position.
     */
    void showSkin(int from, String key);

    void showSkin(int from, int collectionPosition, int position);

    void showCollectionSkins(int position);

    void saveSkin(int from, int id, int position, String key, boolean game);
}

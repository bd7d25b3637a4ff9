/*
 * Checks that Model loads its asset lists and builds favorite keys correctly, under Robolectric.
 * The first test waits for Model's background load to clear its loading flag before it reads skins
 * and collections. The second builds a Skin and a SkinsCollection by hand and turns their keys
 * back into asset preview paths through the Model singleton.
 */
package ua.taltelin.boys.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ua.taltelin.boys.Launch;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    /**
     * Every skin must name its preview "<id>.png" and its skin file "<id>s.png"; for example, id 5
     * gives 5.png and 5s.png. The count fixes how many such pairs the list holds.
     */
    private static void assertPaired(ArrayList<Skin> skins, int count) {
        assertEquals(count, skins.size());
        for (Skin skin : skins) {
            assertEquals(skin.id + ".png", skin.preview);
            assertEquals(skin.id + "s.png", skin.skin);
        }
    }

    @Test
    public void loadPairsEachNumericPreviewWithTheSkinFileOfItsDigits() throws Exception {
        // Model loads on its own thread, and reading before loading turns false could see a
        // partial list.
        Launch.waitFor(() -> !Model.getInstance().loading.get());
        assertPaired(Model.getInstance().getSkins(), 6);

        ArrayList<SkinsCollection> collections = Model.getInstance().getCollections();
        // Collections come in the order summer, winter, so the indexes 0 and 1 below are fixed.
        assertEquals(Arrays.asList("summer", "winter"), Arrays.asList(collections.get(0).name, collections.get(1).name));
        assertPaired(collections.get(0).skins, 2);
        assertPaired(collections.get(1).skins, 3);
    }

    @Test
    public void favoriteKeyFormsGiveTheirPreviewPaths() {
        Skin skin = new Skin();
        skin.id = 5;
        skin.skin = "5s.png";
        skin.preview = "5.png";
        SkinsCollection cool = new SkinsCollection();
        cool.name = "cool";

        String skinKey = Model.formatSkinKey(skin);
        String collectionKey = Model.formatCollectionKey(cool, skin);
        // A skin key joins id, skin file and preview with underscores. A collection key puts "c_"
        // and the collection name in front of that.
        assertEquals("5_5s.png_5.png", skinKey);
        assertEquals("c_cool_5_5s.png_5.png", collectionKey);
        assertEquals("file:///android_asset/skins/5.png", Model.getInstance().getFavoritesSkinPreviewPath(skinKey));
        assertEquals("file:///android_asset/collections/cool/5.png", Model.getInstance().getFavoritesSkinPreviewPath(collectionKey));
        // A null key gives an empty path and does not throw.
        assertEquals("", Model.getInstance().getFavoritesSkinPreviewPath(null));
    }
}

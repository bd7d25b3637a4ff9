/*
 * Checks that a skin's PNG is saved through the save popup into MediaStore, both to Pictures/ and
 * to the game's folder. It also covers the permission request path, favorites keys and a failing
 * write. Robolectric's ShadowContentResolver records inserts: a stream registered for the insert
 * URI captures the bytes, and getInsertStatements yields their ContentValues. assertSaved compares
 * the captured image with the asset, checks the folder and checks that a notification with a
 * picture was posted.
 */
package ua.taltelin.boys.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import ua.taltelin.boys.Launch;
import ua.taltelin.boys.R;
import ua.taltelin.boys.model.Model;
import ua.taltelin.boys.model.SkinsCollection;
import ua.taltelin.boys.view.fragments.SkinFragment;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {

    /**
     * The two storage permissions that the save path needs and that the tests grant.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private MainActivity activity;
    private ShadowContentResolver mediaStore;
    /**
     * Collects the bytes written to the registered MediaStore URI.
     */
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();

    @Before
    public void start() throws Exception {
        activity = Launch.start();
        // Robolectric has no MediaStore: the first insert's stream is kept here.
        mediaStore = shadowOf(activity.getContentResolver());
        // The first insert gets id 1, so its URI is EXTERNAL_CONTENT_URI/1, and writes to it go
        // into written.
        mediaStore.registerOutputStream(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build(), written);
    }

    /**
     * Taps Save on the skin screen, then the popup's button.
     */
    private void save(int button) {
        // Save sits on the SkinFragment, and its button opens a popup window whose buttons choose
        // the target.
        SkinFragment skin = (SkinFragment) activity.getSupportFragmentManager().findFragmentByTag(SkinFragment.class.getSimpleName());
        skin.getView().findViewById(R.id.save).performClick();
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        // Idles so the save, its toast and its notification finish before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ContentValues assertSaved(String asset, String folder) throws Exception {
        Bitmap expected = BitmapFactory.decodeStream(activity.getAssets().open(asset));
        // Compares decoded pixels rather than raw bytes, so a re-encoded file with the same pixels
        // still passes.
        assertTrue(expected.sameAs(BitmapFactory.decodeByteArray(written.toByteArray(), 0, written.size())));
        // Values of the first insert, where RELATIVE_PATH selects the folder.
        ContentValues values = mediaStore.getInsertStatements().get(0).getContentValues();
        assertEquals(folder, values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // The first posted notification must carry the saved picture.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        return values;
    }

    private void openSkin(int position) throws Exception {
        // Grants the permissions before opening, so a save writes at once.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        activity.showSkin(MainActivity.FROM_SKINS, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void galleryButtonSavesSkinFileUnderPictures() throws Exception {
        openSkin(2);
        save(R.id.button_galley);
        // The saved file is the skin file, not the preview.
        assertSaved("skins/" + Model.getInstance().getSkins().get(2).skin, "Pictures/");
        assertEquals(activity.getString(R.string.skin_saved_gallery), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gameButtonSavesSkinFileAsTheGamesCustomPngUnderPictures() throws Exception {
        openSkin(4);
        save(R.id.button_game);
        // The game target uses its own folder and names the file custom.png.
        ContentValues values = assertSaved("skins/" + Model.getInstance().getSkins().get(4).skin, "Pictures/games/com.mojang/minecraftpe/");
        assertEquals("custom.png", values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals(activity.getString(R.string.skin_saved_minecraft), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWithoutPermissionAsksAndReplaysOnceGranted() throws Exception {
        // Opened without permissions, so the save must ask for them first.
        activity.showSkin(MainActivity.FROM_SKINS, 1);
        shadowOf(Looper.getMainLooper()).idle();
        save(R.id.button_galley);
        // The request uses code 1015, which the results below answer.
        assertEquals(1015, shadowOf(activity).getLastRequestedPermission().requestCode);

        // An empty result and a partial grant must both leave nothing written.
        activity.onRequestPermissionsResult(1015, STORAGE, new int[0]);
        activity.onRequestPermissionsResult(1015, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(mediaStore.getInsertStatements().isEmpty());

        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // Once both permissions are granted, the pending save runs without another tap.
        activity.onRequestPermissionsResult(1015, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertSaved("skins/" + Model.getInstance().getSkins().get(1).skin, "Pictures/");
    }

    @Test
    public void favoriteSavesItsOwnSkinFileInBothKeyForms() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // A favorite opened by its plain skin key saves that skin's own file.
        activity.showSkin(MainActivity.FROM_FAVORITES, Model.formatSkinKey(Model.getInstance().getSkins().get(3)));
        shadowOf(Looper.getMainLooper()).idle();
        save(R.id.button_galley);
        assertSaved("skins/" + Model.getInstance().getSkins().get(3).skin, "Pictures/");

        activity.onBackPressed();
        // The second save inserts id 2, so the stream is cleared and registered for that URI.
        written.reset();
        mediaStore.registerOutputStream(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("2").build(), written);
        SkinsCollection winter = Model.getInstance().getCollections().get(1);
        activity.showSkin(MainActivity.FROM_FAVORITES, Model.formatCollectionKey(winter, winter.skins.get(1)));
        shadowOf(Looper.getMainLooper()).idle();
        save(R.id.button_galley);
        // A collection key must resolve to the file under collections/<name>/, not the skins
        // folder.
        Bitmap expected = BitmapFactory.decodeStream(activity.getAssets().open("collections/winter/" + winter.skins.get(1).skin));
        assertTrue(expected.sameAs(BitmapFactory.decodeByteArray(written.toByteArray(), 0, written.size())));
    }

    @Test
    public void failedWriteShowsTheErrorAndNoNotification() throws Exception {
        // Every write throws, as on a full device.
        mediaStore.registerOutputStream(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build(), new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        });
        openSkin(0);
        save(R.id.button_galley);
        assertEquals(activity.getString(R.string.skin_error), ShadowToast.getTextOfLatestToast());
        // A failed write shows the error toast and posts no notification.
        assertTrue(shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }
}

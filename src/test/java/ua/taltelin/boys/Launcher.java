/*
 * Starts the app through Launch, waits until the skins grid shows a loaded image, then draws the
 * activity's whole window into a bitmap and saves it as a PNG.
 */
package ua.taltelin.boys;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ua.taltelin.boys.view.activities.MainActivity;
import ua.taltelin.boys.view.fragments.SkinsFragment;

/**
 * The app's start here (README): Robolectric hosts it as a device would, and the screen it shows
 * is written to target/screen.png. Not a test; surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        MainActivity activity = Launch.start();
        RecyclerView skins = Launch.page(activity, SkinsFragment.class).getView().findViewById(R.id.recycler);
        // Cells appear before their images, because Picasso sets each drawable later; without this
        // condition the capture would show empty cells.
        Launch.waitFor(() -> skins.getChildCount() > 0 && ((ImageView) skins.getChildAt(0)).getDrawable() != null);

        View screen = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target folder must
        // already exist there or opening the stream throws.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

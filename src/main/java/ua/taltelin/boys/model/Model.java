/*
 * Loads the skin catalog from the app's assets on a background HandlerThread and keeps favorites
 * that persist as JSON in Prefs. The singleton's constructor starts that thread and posts the
 * loading task. That task fills the skin and collection lists, restores favorites, clears loading
 * and broadcasts ACTION_LOADING_COMPLETE. Favorite changes run under the Model lock on the
 * caller's thread, and each one posts a save task to the same thread. Favorite keys encode asset
 * file names, which the key-based getBitmap and getFavoritesSkinPreviewPath read back.
 */
package ua.taltelin.boys.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import ua.taltelin.boys.SApp;
import ua.taltelin.boys.utils.Prefs;

public class Model {
    public static final String ACTION_LOADING_COMPLETE = "ua.example.boys.LOADING_COMPLETE";
    public static final String ACTION_COPY_COMPLETE = "ua.example.boys.COPY_COMPLETE";
    public static final String ACTION_FAVORITES_UPDATED = "ua.example.boys.FAVORITES_COMPLETE";
    public static final String CHANNEL_ID = "ua.example.boys.GirlsSkinsChannel";

    private static final String KEY_FAVORITES = "favorites";

    /**
     * Created when the class is initialized, which starts the load thread and creates the
     * notification channel.
     */
    private static final Model ourInstance = new Model();

    /**
     * True until loadSkins finishes; if listing assets throws, the catch skips both the reset and
     * the broadcast, so it stays true.
     */
    public AtomicBoolean loading = new AtomicBoolean(true);

    private ArrayList<Skin> skins = new ArrayList<>();
    /**
     * Keyed by formatSkinKey or formatCollectionKey strings; replaced wholesale by the stored map
     * during loading.
     */
    private HashMap<String, Skin> favorites = new HashMap<>();
    private ArrayList<SkinsCollection> collections = new ArrayList<>();
    /**
     * Whether the latest favorites change was an add; sent as the add extra of
     * ACTION_FAVORITES_UPDATED.
     */
    private AtomicBoolean addToFavorites = new AtomicBoolean(false);

    private Runnable loadSkins = new Runnable() {
        @Override
        public void run() {
            try {
                // Each entry is a bare file name in the skins asset folder, such as 12.png or
                // skin12.png.
                String[] list = SApp.getContext().getAssets().list("skins");
                if(list != null && list.length > 0){
                    for(int i=0; i<list.length; i++){
                        String name = getName(list[i]);
                        if(!TextUtils.isEmpty(name)){
                            // Purely numeric names are previews; other names are skin files matched to a preview by their digits
                            try {
                                int id = Integer.parseInt(name);
                                Skin skin = new Skin();
                                skin.id = id;
                                skin.preview = list[i];
                                skins.add(skin);
                            }catch (NumberFormatException exception){
                                exception.printStackTrace();
                                // Keeps only the digits, so skin12 becomes 12 and is paired with
                                // the Skin whose id is 12.
                                name = name.replaceAll("[^0-9]", "");
                                if(!TextUtils.isEmpty(name)){
                                    int id = Integer.parseInt(name);
                                    Skin ski = null;
                                    for(int j=0; j<skins.size(); j++){
                                        if(skins.get(j).id == id){
                                            ski = skins.get(j);
                                            ski.skin = list[i];
                                            break;
                                        }
                                    }
                                    // No Skin has this id yet, so the file becomes a new entry
                                    // with itself as the preview.
                                    if(ski == null){
                                        Skin skin = new Skin();
                                        skin.id = id;
                                        skin.preview = list[i];
                                        skins.add(skin);
                                    }
                                }
                            }
                        }
                    }
                }

                // Gson can return null when nothing was stored, so the check below keeps favorites
                // non-null.
                favorites = new Gson().fromJson(Prefs.getInstance().loadString(KEY_FAVORITES), new TypeToken<HashMap<String, Skin>>(){}.getType());
                if(favorites == null){
                    favorites = new HashMap<>();
                }

                // Each subfolder of collections becomes one SkinsCollection, paired with the same
                // preview and skin rules as above, but ids are matched only within that folder.
                String[] collectionsList = SApp.getContext().getAssets().list("collections");
                if(collectionsList != null && collectionsList.length > 0){
                    for(int i=0; i<collectionsList.length; i++){
                        SkinsCollection skinsCollection = new SkinsCollection();
                        skinsCollection.name = collectionsList[i];
                        String[] collectionList = SApp.getContext().getAssets().list("collections/"+collectionsList[i]);
                        if(collectionList != null && collectionList.length > 0){
                            for(int j=0; j<collectionList.length; j++){
                                String name = getName(collectionList[j]);
                                if(!TextUtils.isEmpty(name)){
                                    try {
                                        int id = Integer.parseInt(name);
                                        Skin skin = new Skin();
                                        skin.id = id;
                                        skin.preview = collectionList[j];
                                        skinsCollection.skins.add(skin);
                                    }catch (NumberFormatException exception){
                                        exception.printStackTrace();
                                        name = name.replaceAll("[^0-9]", "");
                                        if(!TextUtils.isEmpty(name)){
                                            int id = Integer.parseInt(name);
                                            Skin ski = null;
                                            for(int k=0; k<skinsCollection.skins.size(); k++){
                                                if(skinsCollection.skins.get(k).id == id){
                                                    ski = skinsCollection.skins.get(k);
                                                    ski.skin = collectionList[j];
                                                    break;
                                                }
                                            }
                                            if(ski == null){
                                                Skin skin = new Skin();
                                                skin.id = id;
                                                skin.preview = collectionList[j];
                                                skinsCollection.skins.add(skin);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // A folder is added even when it holds no usable files.
                        collections.add(skinsCollection);
                    }
                }

                // Cleared only after both lists and favorites are set, so a reader that sees false
                // or gets the broadcast finds them filled.
                loading.set(false);
                Intent intent = new Intent();
                intent.setAction(ACTION_LOADING_COMPLETE);
                SApp.getContext().sendBroadcast(intent);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    private Runnable updateFavorites = new Runnable() {
        @Override
        public void run() {
            // Runs on skinsHandlerThread after loading, because posts run in order. The whole map
            // is rewritten each time, under the lock that the main thread's changes take.
            String json;
            synchronized (Model.this) {
                json = new Gson().toJson(favorites);
            }
            Prefs.getInstance().saveString(KEY_FAVORITES, json);
            Intent intent = new Intent();
            // The flag is read when the save runs, so after several quick changes the extra
            // reflects the latest one.
            intent.putExtra("add", addToFavorites.get());
            intent.setAction(ACTION_FAVORITES_UPDATED);
            SApp.getContext().sendBroadcast(intent);
        }
    };

    private HandlerThread skinsHandlerThread;
    private Handler skinsHandler;

    private Model(){
        // A single looper thread runs loadSkins and every favorites save, one at a time in post
        // order.
        skinsHandlerThread = new HandlerThread("skinsHandlerThread");
        skinsHandlerThread.start();
        skinsHandler = new Handler(skinsHandlerThread.getLooper());
        skinsHandler.post(loadSkins);
        createChannel();
    }

    /**
     * Returns the text before the first dot, or an empty string for null, empty or dotless names;
     * for example skin12.png gives skin12.
     */
    private String getName(String name){
        if(!TextUtils.isEmpty(name)){
            int index = name.indexOf(".");
            if(index != -1){
                return name.substring(0, index);
            }
        }
        return "";
    }

    private void createChannel(){
        // Notification channels exist only from Android O; on older versions nothing is created.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "GirlsSkins", importance);
            notificationChannel.setDescription("Girls Skins channel");
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            NotificationManager notificationManager = SApp.getContext().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public static Model getInstance() {
        return ourInstance;
    }

    /**
     * Returns the live list, which the load thread fills; it is empty while loading is true.
     */
    public ArrayList<Skin> getSkins() {
        return skins;
    }

    public HashMap<String, Skin> getFavorites() {
        return favorites;
    }

    public ArrayList<SkinsCollection> getCollections() {
        return collections;
    }

    /**
     * position indexes getSkins(); this opens the full skin file rather than the preview, and
     * decodeStream returns null if the data can't be decoded.
     */
    public Bitmap getBitmap(int position) throws IOException {
        try (InputStream stream = SApp.getContext().getAssets().open("skins/"+skins.get(position).skin)) {
            return BitmapFactory.decodeStream(stream);
        }
    }

    public Bitmap getBitmap(int collectionPosition, int skinPosition) throws IOException {
        // Builds collections/<folder name>/<skin file> from the two positions.
        try (InputStream stream = SApp.getContext().getAssets().open("collections/"+collections.get(collectionPosition).name+"/"+collections.get(collectionPosition).skins.get(skinPosition).skin)) {
            return BitmapFactory.decodeStream(stream);
        }
    }

    /**
     * Opens the full skin file that a favorite key names, in either key form.
     */
    public Bitmap getBitmap(String key) throws IOException {
        // For key 7_skin7.png_7.png, fields[1] is skin7.png, so the path is skins/skin7.png; for
        // c_pack_7_skin7.png_7.png, fields[1] is pack and fields[3] is skin7.png, giving
        // collections/pack/skin7.png.
        String[] fields = key.split("_");
        String path = fields[0].equals("c") ? "collections/" + fields[1] + "/" + fields[3] : "skins/" + fields[1];
        try (InputStream stream = SApp.getContext().getAssets().open(path)) {
            return BitmapFactory.decodeStream(stream);
        }
    }

    /**
     * put replaces an entry with the same key, so adding twice keeps one favorite; each call still
     * posts a full save.
     */
    public synchronized void addToFavorites(SkinsCollection skinsCollection, Skin skin){
        addToFavorites.set(true);
        favorites.put(formatCollectionKey(skinsCollection, skin), skin);
        skinsHandler.post(updateFavorites);
    }

    public synchronized void addToFavorites(Skin skin){
        addToFavorites.set(true);
        favorites.put(formatSkinKey(skin), skin);
        skinsHandler.post(updateFavorites);
    }

    /**
     * Removing an absent key still posts a save and a broadcast with add set to false.
     */
    public synchronized void removeFromFavorites(String key){
        addToFavorites.set(false);
        favorites.remove(key);
        skinsHandler.post(updateFavorites);
    }

    public boolean inFavorites(String key){
        return favorites.containsKey(key);
    }

    public static String formatCollectionKey(SkinsCollection skinsCollection, Skin skin){
        // Fields are folder name, id, skin file and preview, joined by underscores; the leading c
        // marks a collection key for the readers above and below.
        return String.format(Locale.getDefault(), "c_%s_%d_%s_%s", skinsCollection.name, skin.id, skin.skin, skin.preview);
    }

    public static String formatSkinKey(Skin skin){
        // Three fields: id, skin file and preview, for example 7_skin7.png_7.png.
        return String.format(Locale.getDefault(), "%d_%s_%s", skin.id, skin.skin, skin.preview);
    }

    public String getFavoritesSkinPreviewPath(String key){
        if(!TextUtils.isEmpty(key)){
            String[] fields = key.split("_");
            // The preview is fields[4] in a collection key and fields[2] in a plain key; a null or
            // empty key gives an empty string.
            if(fields[0].equals("c")){
                return String.format(Locale.getDefault(), "file:///android_asset/collections/%s/%s", fields[1], fields[4]);
            }else {
                return String.format(Locale.getDefault(), "file:///android_asset/skins/%s", fields[2]);
            }
        }
        return "";
    }
}

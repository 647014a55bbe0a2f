/*
 * Keeps three data sets on disk as JSON text, one file each: the user profile, a list of concerts
 * with the metro area they were found for, and a list of categorized artists. Each save first
 * deletes the old file and writes only if that delete succeeds. Each load falls back to an empty
 * or null default when the file is missing or unreadable. The single instance is created eagerly,
 * and all file access goes through the private save, load and deleteFromDisk helpers, which take
 * the caller's Context.
 */
package name.welnetro.android.spoticon.data;

import android.content.Context;
import android.support.v4.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import name.welnetro.android.spoticon.data.songkick.Event;
import name.welnetro.android.spoticon.data.songkick.MetroArea;
import name.welnetro.android.spoticon.data.spoticon.CategorizedArtist;
import name.welnetro.android.spoticon.data.spotify.UserProfile;
import name.welnetro.android.spoticon.utils.IOUtils;
import name.welnetro.android.spoticon.utils.JSONUtils;
import name.welnetro.android.spoticon.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Db {

    /**
     * Created when the class loads; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static final Db mDb = new Db();
    private final String USER_PROFILE_FILE_NAME = "user.dat";
    private final String CONCERTS_FILE_NAME = "concerts.dat";
    private final String CATEGORIZED_ARTISTS_FILE_NAME = "categorized_artists.dat";
    private List<Event> songKickConcerts = new ArrayList<>();

    private Db() {
    }

    public static Db getInstance() {
        return mDb;
    }

    /**
     * Returns false without writing if the old file could not be removed; otherwise it returns the
     * result of save, which is true or an exception.
     */
    public boolean saveUserProfile(Context context, UserProfile userProfile) {
        if (deleteUserProfile(context)) {
            return save(context, userProfile.toJson().toString(), USER_PROFILE_FILE_NAME);
        } else {
            return false;
        }
    }

    /**
     * Returns null when the file is absent or its contents are not a JSON object, so callers must
     * handle a missing profile.
     */
    public UserProfile loadUserProfile(Context context) {
        JSONObject json = load(context, USER_PROFILE_FILE_NAME);
        UserProfile profile = null;
        if (json != null) {
            profile = new UserProfile();
            profile.fromJson(json);
        }
        return profile;
    }

    public boolean deleteUserProfile(Context context) {
        return deleteFromDisk(context, USER_PROFILE_FILE_NAME);
    }

    /**
     * The stored object holds two keys, concerts and metroArea, which loadConcerts reads back
     * under the same names.
     */
    public boolean saveConcerts(Context context, List<Event> concerts, MetroArea metroArea) {
        if (deleteConcerts(context)) {
            JSONObject json = new JSONObject();
            try {
                Log.i("Saving " + concerts.size() + " saved concerts from " + metroArea);
                JSONUtils.putJSONableList(json, "concerts", concerts);
                JSONUtils.putJSONable(json, "metroArea", metroArea);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return save(context, json.toString(), CONCERTS_FILE_NAME);
        } else {
            return false;
        }
    }

    /**
     * When nothing could be loaded, the pair holds an empty list and a MetroArea with a null name
     * and id 0.
     */
    public Pair<List<Event>, MetroArea> loadConcerts(Context context) {
        JSONObject json = load(context, CONCERTS_FILE_NAME);
        List<Event> concerts = new ArrayList<>();
        MetroArea metroArea = new MetroArea();
        if (json != null) {
            concerts = JSONUtils.getJSONableList(json, "concerts", Event.class);
            metroArea = JSONUtils.getJSONable(json, "metroArea", MetroArea.class);
        }
        Log.i("Loaded " + concerts.size() + " saved concerts from " + metroArea);
        return new Pair<>(concerts, metroArea);
    }

    public boolean deleteConcerts(Context context) {
        return deleteFromDisk(context, CONCERTS_FILE_NAME);
    }

    public boolean saveCategorizedArtists(Context context, List<CategorizedArtist> categorizedArtists) {
        if (deleteCategorizedArtists(context)) {
            JSONObject json = new JSONObject();
            try {
                Log.i("Saving " + categorizedArtists.size() + " saved Categorized Artists");
                JSONUtils.putJSONableList(json, "categorizedArtists", categorizedArtists);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return save(context, json.toString(), CATEGORIZED_ARTISTS_FILE_NAME);
        } else {
            return false;
        }
    }

    public List<CategorizedArtist> loadCategorizedArtists(Context context) {
        JSONObject json = load(context, CATEGORIZED_ARTISTS_FILE_NAME);
        List<CategorizedArtist> categorizedArtists = new ArrayList<>();
        if (json != null) {
            categorizedArtists = JSONUtils.getJSONableList(json, "categorizedArtists", CategorizedArtist.class);
        }
        Log.i("Loaded " + categorizedArtists.size() + " saved Categorized Artists");
        return categorizedArtists;
    }

    public boolean deleteCategorizedArtists(Context context) {
        return deleteFromDisk(context, CATEGORIZED_ARTISTS_FILE_NAME);
    }

    /**
     * Either returns true or throws IllegalStateException, so a false result from the save methods
     * only ever comes from a failed delete.
     */
    private boolean save(Context context, String data, String fileName) {
        Log.i("Saving " + fileName);
        Log.i("Saving " + fileName + " Running on -> " + Thread.currentThread().getName());
        try {
            IOUtils.writeStringToFile(fileName, data, context);
            Log.i("Successfully saved to " + fileName);
            return true;
        } catch (Exception e) {
            throw new IllegalStateException("Unable to save temp to " + fileName + " file");
        }
    }

    /**
     * Any failure, such as a missing file or text that is not a JSON object, is logged and yields
     * null.
     */
    private JSONObject load(Context context, String fileName) {
        Log.i("Loading " + fileName);
        Log.i("Loading " + fileName + " Running on -> " + Thread.currentThread().getName());
        JSONObject jsonObject = null;
        try {
            String data = IOUtils.readStringFromFile(fileName, context);
            jsonObject = new JSONObject(data);
            Log.i("Successfully loaded from " + fileName);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Unable to load from " + fileName + " file");
        }
        return jsonObject;
    }

    /**
     * A file that does not exist counts as deleted, so the first save on a fresh install passes
     * the delete check; otherwise the result is that of File.delete.
     */
    private boolean deleteFromDisk(Context context, String fileName) {
        File file = context.getFileStreamPath(fileName);
        if (!file.exists()) {
            return true;
        }
        Log.i("Deleting cached " + fileName);
        return file.delete();
    }
}

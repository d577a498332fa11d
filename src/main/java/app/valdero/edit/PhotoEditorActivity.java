package app.valdero.edit;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;

import rs.lib.mp.RsError;
import rs.lib.mp.json.JsonUtils;
import rs.lib.mp.locale.Localization;

import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.lib.gl.stage.landscape.LandscapeManifest;
import yo.lib.gl.stage.landscape.LandscapeManifestLoadTask;
import yo.valdero.core.PhotoData;

/**
 * Hosts the photo editor for a photo landscape's folder (extra "folder", a file path) in the mode
 * of extra "mode" (an EditMode name): it loads the landscape's manifest, photo and mask and shows
 * BlurFragment or CropFragment. Apply stores the changes into the manifest file and finishes; back
 * leaves without storing. A landscape that can't be loaded is refused with a toast.
 */
public class PhotoEditorActivity extends AppCompatActivity {
    public static final String EXTRA_FOLDER = "folder";
    public static final String EXTRA_MODE = "mode";

    /**
     * Null until the photo has loaded. Apply does nothing before that.
     */
    private EditorFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The landscape id is the file scheme plus the folder path. The same id finds the info in
        // LandscapeInfoCollection once the manifest has loaded.
        String id = LandscapeInfo.SCHEME_FILE + getIntent().getStringExtra(EXTRA_FOLDER);
        LandscapeManifestLoadTask manifestTask = new LandscapeManifestLoadTask(id);
        manifestTask.onFinishCallback = event -> {
            if (!manifestTask.isSuccess()) {
                refuse(manifestTask.getError());
                return;
            }
            // After a successful manifest load, the collection holds the info under this id.
            LandscapeInfo info = LandscapeInfoCollection.get(id);
            PhotoLoader loader = new PhotoLoader(info.getDefaultView());
            loader.onFinishCallback = e -> onPhotoLoaded(loader, info);
            loader.start();
        };
        manifestTask.start();
    }

    private void onPhotoLoaded(PhotoLoader loader, LandscapeInfo info) {
        // The activity may have been closed while the photo was decoding. In that case nothing is
        // shown or reported.
        if (isDestroyed()) {
            return;
        }
        if (!loader.isSuccess()) {
            refuse(loader.getError());
            return;
        }
        // Any mode other than MODE_CROP, including a missing extra, opens the blur editor.
        boolean crop = EditorFragment.EditMode.MODE_CROP.name().equals(getIntent().getStringExtra(EXTRA_MODE));
        this.fragment = crop ? new CropFragment() : new BlurFragment();
        this.fragment.setPhotoData(new PhotoData(info, loader.getPhoto(), loader.getMask()));
        // The fragment fills the activity's content view, so the activity needs no layout of its
        // own.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, this.fragment).commit();
    }

    private void refuse(RsError error) {
        Toast.makeText(this, Localization.get("Error") + ": " + error.getMessage(), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, Localization.get("Apply")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != Menu.FIRST || this.fragment == null) {
            return super.onOptionsItemSelected(item);
        }
        // The fragment copies its edits into the landscape info first. writeManifest reads them
        // from there.
        this.fragment.storeChanges();
        try {
            writeManifest(this.fragment.getPhotoData().landscapeInfo);
        } catch (IOException e) {
            // A failed write shows the error and leaves without storing the changes.
            refuse(new RsError("error", "Landscape manifest write error", e.getMessage()));
            return true;
        }
        finish();
        return true;
    }

    /**
     * Writes the default view's settings over those in the manifest file; what the view does not
     * write (its size, water, other views) stays as it was.
     */
    private static void writeManifest(LandscapeInfo info) throws IOException {
        File file = new File(info.getLocalPath(), LandscapeManifest.FILE_NAME);
        // The parsed object is copied into a mutable, ordered map, so keys keep their file order
        // when written back. A top-level value that is not an object throws ClassCastException.
        Map<String, JsonElement> json = new LinkedHashMap<>((JsonObject) JsonUtils.parseJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        Map<String, JsonElement> view = JsonUtils.getOrCreateObject(JsonUtils.getOrCreateObject(json, "views"), LandscapeManifest.DEFAULT_VIEW_ID);
        // the view writes the blur only when set; a reset blur must leave the file too
        view.remove("maskBlurRadius");
        view.remove("maskBlurScale");
        info.getDefaultView().getManifest().writeJson(view);
        // The whole file is rewritten in place.
        Files.write(file.toPath(), new JsonObject(json).toString().getBytes(StandardCharsets.UTF_8));
    }
}

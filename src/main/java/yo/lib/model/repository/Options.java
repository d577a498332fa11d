package yo.lib.model.repository;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

import core.lib.Env;
import rs.lib.mp.Logger;

/**
 * The app's options: one JSON document in the app's files folder (options.json). Settings keep
 * their values in its sections and call write() to save it. A new application context (a new
 * process) reads the file again.
 */
public final class Options {
    /**
     * There is one instance per application context; getRead replaces it when the context changes.
     */
    private static Options instance;
    private final Context context;
    private final File file;
    private final JSONObject json;

    private Options(Context context) {
        this.context = context;
        this.file = new File(context.getFilesDir(), "options.json");
        this.json = load(file);
    }

    /** A missing file gives empty options; an unreadable one is logged and gives empty ones too. */
    private static JSONObject load(File file) {
        if (!file.exists()) {
            return new JSONObject();
        }
        try {
            // The whole file is read as UTF-8. Text that isn't a JSON object gives a
            // JSONException.
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // The options start empty, and the next write() replaces the unreadable file with
            // them.
            Logger.error(e);
            return new JSONObject();
        }
    }

    public static Options getRead() {
        Context context = Env.get().getContext().getApplicationContext();
        // Contexts are compared by identity. Any other application context builds a new instance,
        // which reads the file again.
        if (instance == null || instance.context != context) {
            instance = new Options(context);
        }
        return instance;
    }

    /**
     * This is the live object, not a copy. Changes made to it are what write() saves.
     */
    public JSONObject getJson() {
        return this.json;
    }

    /** The named section, made empty when missing. */
    public JSONObject getSection(String name) {
        // optJSONObject gives null both for a missing key and for a non-object value, so a
        // non-object value is replaced by an empty section.
        JSONObject section = this.json.optJSONObject(name);
        if (section == null) {
            section = new JSONObject();
            try {
                this.json.put(name, section);
            } catch (JSONException e) {
                // Rethrown unchecked, so callers need not declare JSONException.
                throw new IllegalStateException(e);
            }
        }
        return section;
    }

    public void write() {
        // FileOutputStream truncates the file, and the whole document is written again. Failures
        // are logged, not thrown.
        try (FileOutputStream out = new FileOutputStream(this.file)) {
            out.write(this.json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.error(e);
        }
    }
}

/*
 * Editor screen that only switches the shared editor into crop mode.
 */
package app.valdero.edit;

public final class CropFragment extends EditorFragment {
    public CropFragment() {
        super("CropFragment");
        setMode(EditorFragment.EditMode.MODE_CROP);
    }
}

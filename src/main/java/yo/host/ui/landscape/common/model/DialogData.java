package yo.host.ui.landscape.common.model;

/**
 * What a view model asks its screen to show in a question dialog; the screen reports the answer
 * back to the view model.
 */
public final class DialogData {
    /**
     * Plain text. Paragraphs are separated by a blank line.
     */
    public String message;
}

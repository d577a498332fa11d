package yo.host.ui.landscape.common.model;

/**
 * Sent when a settings row was clicked: the screen opens what the request code names (-1: nothing
 * to open) and gets the result back under that code.
 */
public final class PropertyClickEvent {
    public final int requestCode;

    public PropertyClickEvent(int requestCode) {
        // -1 means the screen opens nothing for this click.
        this.requestCode = requestCode;
    }
}

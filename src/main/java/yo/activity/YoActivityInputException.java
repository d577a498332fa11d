package yo.activity;

/**
 * A launch intent that the main screen can't take, e.g. a content Uri it can't read.
 */
public class YoActivityInputException extends Exception {
    /**
     * The message goes as it is into the main screen's error dialog.
     */
    public YoActivityInputException(String message) {
        super(message);
    }
}

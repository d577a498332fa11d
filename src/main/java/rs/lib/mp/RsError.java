package rs.lib.mp;

/**
 * An error a task finishes with, or that is thrown and caught as such: an id (e.g. "error",
 * "loadError", "outOfMemory"), a message for the user and an internal message for the log.
 */
public class RsError extends RuntimeException {
    private final String id;
    private String internalMessage;

    public RsError(String id, String message) {
        this(id, message, null);
    }

    public RsError(String id, String message, String internalMessage) {
        // getMessage carries only the user message; the internal message shows in toString and
        // getInternalMessage.
        super(message);
        this.id = id;
        this.internalMessage = internalMessage;
    }

    public String getId() {
        return id;
    }

    public String getInternalMessage() {
        return internalMessage;
    }

    /**
     * Mutable so that whoever catches the error can add log detail later.
     */
    public void setInternalMessage(String internalMessage) {
        this.internalMessage = internalMessage;
    }

    @Override
    public String toString() {
        return "RsError(id=" + id + ", message=" + getMessage() + ", internalMessage=" + internalMessage + ")";
    }
}

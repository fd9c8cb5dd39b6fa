package event;

/**
 * Asks the screen on the bus to show its loading dialog, with an optional message.
 */
public class ShowLoadingEvent {

    public String message;

    public ShowLoadingEvent() {
    }

    public ShowLoadingEvent(String message) {
        this.message = message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

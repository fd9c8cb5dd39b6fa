package event;

/**
 * Asks the screen on the bus to toast a message.
 */
public class ToastEvent {

    public String message;

    public ToastEvent(String message) {
        this.message = message;
    }
}

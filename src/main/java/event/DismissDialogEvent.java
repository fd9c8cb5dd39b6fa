package event;

/**
 * Asks the screen on the bus to close its loading dialog.
 */
public class DismissDialogEvent {
}

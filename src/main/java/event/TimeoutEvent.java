package event;

/**
 * A request timed out.
 */
public class TimeoutEvent {
}

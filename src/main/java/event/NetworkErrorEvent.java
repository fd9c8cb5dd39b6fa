package event;

/**
 * A request found no network.
 */
public class NetworkErrorEvent {
}

package o2;

/**
 * Posted, sticky, when a wallpaper download has finished; the details screen then registers the
 * download with the server.
 */
public class DeleteEvent {
}

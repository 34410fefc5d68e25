package mellano.bpm;

/**
 * This class contains information a catcher needs in order to catch an event. This is the base
 * class for catcher info.
 */
public class CatcherInfo {
}

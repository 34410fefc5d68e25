package mellano.bpm;

/**
 Catcher handler for cancellation.
 */
public class CancelHandler extends CatcherInfo {

}

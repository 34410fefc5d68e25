/*
 * Declares a subclass of CatcherInfo with no members of its own.
 */
package mellano.bpm;

public class FaultResolver extends CatcherInfo {

}

package mellano.bpm;

/**
 * An object that has a unique string ID.
 */

public interface HasId 
{

  String getId();
  /**
   * Returns a form of the id intended for log messages.
   */
  String getIdForLogging();

}

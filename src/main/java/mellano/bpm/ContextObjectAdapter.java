/*
 * Base for adapters that create, get and put named objects for the owner given at construction.
 */
package mellano.bpm;

public abstract class ContextObjectAdapter {

  protected Object owner;

  public ContextObjectAdapter(Object _owner) {
    this.owner = _owner;
  }

  /**
   * Builds an object named objName from the given class; any failure propagates as an Exception.
   */
  public abstract Object create(String objName, Class objInst) throws Exception;

  public abstract Object get(String objName);

  public abstract void put(String objName, Object obj);
}

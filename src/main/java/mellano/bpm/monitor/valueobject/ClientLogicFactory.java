/*
 * Holds one process-wide ClientLogic in a static field: set registers it, isSet reports whether
 * one is registered, and get returns it. set must run before any get, for example before a
 * ChildProcInstTreeNode asks for its icon or children.
 */
package mellano.bpm.monitor.valueobject;

import mellano.epi.error.SingletonNotSetException;

/**
 * ClientLogicFactory class
 * 
 * 
 */
public class ClientLogicFactory {
  private static ClientLogic s_Instance;
  
  private ClientLogicFactory() {}
  
  // ----------------------------------------------------------------------------
  /**
   * Method returns the registered client logic instance.
   */
  public static ClientLogic get()
  {
    // If no instance is set, or it was set to null, get throws SingletonNotSetException rather
    // than returning null, and isSet lets callers check first.
    if (s_Instance == null)
      throw new SingletonNotSetException(Msg.def.get(7));

    return s_Instance;
  }

  // ----------------------------------------------------------------------------
  /**
   * Method sets the client logic instance.
   */
  public static void set(ClientLogic clientLogic)
  {
    s_Instance = clientLogic;
  }

  public static boolean isSet()
  {
    return s_Instance != null;
  }
  

}

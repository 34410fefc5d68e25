package mellano.bpm;

import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.error.SingletonNotSetException;

/**
 * Singleton access to the currently configured <code>ProcInstManager</code> object.
 */
public abstract class ProcInstManagerFactory {

  private static ProcInstManager procInstManager;


  private ProcInstManagerFactory() {
  }


  /**
   * Get the currently configured <code>ProcInstManager</code>.
   * 
   * @return the currently configured <code>ProcInstManager</code>
   * @throws SingletonNotSetException
   *           if the <code>ProcInstManager</code> has never been set
   */
  public static ProcInstManager get() {
    // Fails fast with a message pointing at the settings area where the manager must be
    // configured.
    if (procInstManager == null)
      throw new SingletonNotSetException(Msg.def.get(263, ProcInstManager.class.getName(),
          "BPM Miscellaneous Settings"));
    return procInstManager;
  }


  /**
   * Set the currently configured <code>ProcInstManager</code>.
   * 
   * @param procInstManager
   *          the <code>ProcInstManager</code> to set, not null
   * @throws SingletonAlreadySetException
   *           if the <code>ProcInstManager</code> has already been set
   */
  public static void set(ProcInstManager procInstManager) throws SingletonAlreadySetException {
    // Set only once; a second call throws even if it passes the same instance, so setNull must
    // come first to replace it.
    if (ProcInstManagerFactory.procInstManager != null)
      throw new SingletonAlreadySetException(Msg.def.get(261, ProcInstManager.class
          .getName()));
    ProcInstManagerFactory.procInstManager = procInstManager;
  }

  /**
   * Clears the singleton so that set can be called again.
   */
  public static void setNull() {
    procInstManager = null;

  }
}

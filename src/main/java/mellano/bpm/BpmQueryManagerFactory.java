package mellano.bpm;

import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.error.SingletonNotSetException;

/**
 * Static factory that returns a BpmQueryManager instance
 */
public class BpmQueryManagerFactory {

  private static BpmQueryManager manager = null;

  /**
   * Default constructor
   */
  public BpmQueryManagerFactory() {}
 /**
  * Get the singleton
  * @return manager
  */
  public static BpmQueryManager get() {
    // This read is not synchronized while set is; a reader must not run before set has happened.
    if (manager == null) {
      throw new SingletonNotSetException(Msg.def.get(541,"BpmQueryManagerFactory.manager"));
    }
    return manager;
  }
 /**
  * Setter
  * @param manager instance
  * @throws SingletonAlreadySetException if already set
  */
  public static synchronized void set(BpmQueryManager manager)
          throws SingletonAlreadySetException {
    // Only the first set succeeds. setNull allows another set, for example between tests.
    if (BpmQueryManagerFactory.manager != null) {
      throw new SingletonAlreadySetException(Msg.def.get(462,"BpmQueryManagerFactory.manager"));
    }
    // A null argument is accepted and leaves the singleton unset.
    BpmQueryManagerFactory.manager = manager;
  }
 /**
  * Check if singleton is set
  * @return true if set
  */
  public static boolean isSet() {
    return (manager != null);
  }
 /**
  * Nullify the singleton
  */
  public static void setNull() {
    manager = null;
  }
}

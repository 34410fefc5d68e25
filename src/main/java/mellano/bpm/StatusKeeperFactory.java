/*
 * Holds the one StatusKeeper in a static field: set refuses a second keeper with message 261, get
 * throws SingletonNotSetException with message 262 until one is set, and setNull clears it so set
 * can run again.
 */
package mellano.bpm;

import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.error.SingletonNotSetException;

public abstract class StatusKeeperFactory {

  private static StatusKeeper statusKeeper;

  private StatusKeeperFactory() {
  } //Disallow instantiation

  public static StatusKeeper get() {
    if (statusKeeper == null)
      throw new SingletonNotSetException(Msg.def.get(262,
          StatusKeeperFactory.class.getName()));
    return statusKeeper;
  }

  public static void set(StatusKeeper sKeeper)
      throws SingletonAlreadySetException {
    if (statusKeeper != null)
      throw new SingletonAlreadySetException(Msg.def.get(261,
          StatusKeeper.class.getName()));
    statusKeeper = sKeeper;
  }
  
  
  public static void setNull()
  {
      statusKeeper = null;

  }
}

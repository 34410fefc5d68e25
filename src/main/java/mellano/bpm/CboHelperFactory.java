/*
 * Holds one process-wide CboHelper: set must run before get, get throws SingletonNotSetException
 * until then, and a second set throws SingletonAlreadySetException.
 */
package mellano.bpm;

import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.error.SingletonNotSetException;

/**
 * Access to the singleton instance of the CboHelper class.
 * @see CboHelper
 */

public class CboHelperFactory {

  private static CboHelper cboHelper;

  private CboHelperFactory() {
  }

  public static CboHelper get() {
    if (cboHelper == null) {
      throw new SingletonNotSetException(Msg.def.get(127));
    }
    return cboHelper;
  }

  /**
   * Passing null leaves the slot empty, so a later set still succeeds.
   */
  public static void set(CboHelper _cboHelper) throws SingletonAlreadySetException {
    if (cboHelper != null) {
      throw new SingletonAlreadySetException(Msg.def.get(261, CboHelper.class.getName()));
    }
    cboHelper = _cboHelper;
  }

  public static boolean isSet() {
    return (cboHelper != null);
  }

}

/*
 * Lists the message keys of the ui package. Each int constant is an index into values, and def is
 * the package's shared DynamicLocalMsg. The constructor hands its class and locale to
 * LocalizedStringMap, which gets the key names through getContents.
 */
package mellano.bpm.ui;

import mellano.epi.util.DynamicLocalMsg;
import mellano.epi.util.LocalizedStringMap;

import java.util.Locale;

public class Msg extends LocalizedStringMap
{

  public static final DynamicLocalMsg def = 
    new DynamicLocalMsg ("mellano.bpm.ui");

  public static final String pkgName = "mellano.bpm.ui";
  /**
   * Each constant must equal the position of its key in values; for example
   * expIllegalNullArgumentCN is 5 and values[5] is expIllegalNullArgument, so both must change
   * together.
   */
  public static final int errFailedToTerminateSessionCN = 0;
  public static final int expBackFailedCN = 1;
  public static final int expCreateFailedCN = 2;
  public static final int expDriverNotBoundCN = 3;
  public static final int expIllegalNonShowPageStepInstCN = 4;
  public static final int expIllegalNullArgumentCN = 5;
  public static final int expProceedFailedCN = 6;
  public static final int expReshowFailedCN = 7;
  public static final int expShowFailedCN = 8;
  public static final int expStatusNotShowpageCN = 9;
  public static final int expTestModeNotAllowedForBackCN = 10;
  public static final int msgDefaultUserNameCN = 11;


  /**
   * Twelve keys, at indexes 0 through 11, in the same order as the constants above.
   */
  public static final String[] values =
    {
      "errFailedToTerminateSession",
      "expBackFailed",
      "expCreateFailed",
      "expDriverNotBound",
      "expIllegalNonShowPageStepInst",
      "expIllegalNullArgument",
      "expProceedFailed",
      "expReshowFailed",
      "expShowFailed",
      "expStatusNotShowpage",
      "expTestModeNotAllowedForBack",
      "msgDefaultUserName"
    };

  public Msg (Locale l)
  { super (Msg.class, l); }

  /**
   * Returns the shared static array itself rather than a copy.
   */
  public String[] getContents ()
  {
    return values;
  }
}

/* Stand-in for the platform library (mellano.epi.session): the message keys of the package (keys only, no texts). */
package mellano.epi.session;

/**
 * Message keys for this package, looked up by locale through the LocalizedStringMap base.
 * Index 69 is the key the engine reads from this table; the indices before it that this
 * stand-in does not use are empty.
 */
public class Msg extends mellano.epi.util.LocalizedStringMap
{
  public static final mellano.epi.util.DynamicLocalMsg def = new mellano.epi.util.DynamicLocalMsg("mellano.epi.session");

  public static final String pkgName = "mellano.epi.session";

  public static final int errAfterCommitActionFailedCN = 0;
  public static final int errJobFailedCN = 1;
  public static final int expInvalidSessionIdCN = 2;
  public static final int expMarkedRollbackOnlyCN = 3;
  public static final int expNoActiveTransactionCN = 4;
  public static final int expNoCurrentSessionCN = 5;
  public static final int expNotASessionClassCN = 6;
  public static final int expPopWithoutPushCN = 7;
  public static final int expSessionClosedCN = 8;
  public static final int expSessionExpiredCN = 9;
  public static final int expSingletonNotSetCN = 10;
  public static final int wrnCloseListenerFailedCN = 11;
  public static final int expCannotPushEpiSessionContextCN = 69;

  public static final String[] values = {
     "errAfterCommitActionFailed", "errJobFailed", "expInvalidSessionId", "expMarkedRollbackOnly",
     "expNoActiveTransaction", "expNoCurrentSession", "expNotASessionClass", "expPopWithoutPush",
     "expSessionClosed", "expSessionExpired", "expSingletonNotSet", "wrnCloseListenerFailed", null,
     null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
     null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
     null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
     null, null, null, null, null, null, null, null, null, null, null,
     "expCannotPushEpiSessionContext"
  };

  public Msg(java.util.Locale locale)
  {
    super(Msg.class, locale);
  }

  public String[] getContents()
  {
    return values;
  }
}

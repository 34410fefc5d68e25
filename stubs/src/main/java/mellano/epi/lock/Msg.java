/* Stand-in for the platform library (mellano.epi.lock): the message keys of the package (keys only, no texts). */
package mellano.epi.lock;

/**
 * Message keys for this package, looked up by locale through the LocalizedStringMap base.
 */
public class Msg extends mellano.epi.util.LocalizedStringMap
{
  public static final mellano.epi.util.DynamicLocalMsg def = new mellano.epi.util.DynamicLocalMsg("mellano.epi.lock");

  public static final String pkgName = "mellano.epi.lock";

  public static final int expLockInterruptedCN = 0;
  public static final int expLockTimeoutCN = 1;
  public static final int expNotLockedCN = 2;

  public static final String[] values = {
     "expLockInterrupted", "expLockTimeout", "expNotLocked"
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

/* Stand-in for the platform library (mellano.epi.event): the message keys of the package (keys only, no texts). */
package mellano.epi.event;

/**
 * Message keys for this package, looked up by locale through the LocalizedStringMap base.
 */
public class Msg extends mellano.epi.util.LocalizedStringMap
{
  public static final mellano.epi.util.DynamicLocalMsg def = new mellano.epi.util.DynamicLocalMsg("mellano.epi.event");

  public static final String pkgName = "mellano.epi.event";

  public static final int expConsumerFailedCN = 0;
  public static final int expSingletonNotSetCN = 1;

  public static final String[] values = {
     "expConsumerFailed", "expSingletonNotSet"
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

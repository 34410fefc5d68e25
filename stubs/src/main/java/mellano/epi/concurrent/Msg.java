/* Stand-in for the platform library (mellano.epi.concurrent): the message keys of the package (keys only, no texts). */
package mellano.epi.concurrent;

/**
 * Message keys for this package, looked up by locale through the LocalizedStringMap base.
 */
public class Msg extends mellano.epi.util.LocalizedStringMap
{
  public static final mellano.epi.util.DynamicLocalMsg def = new mellano.epi.util.DynamicLocalMsg("mellano.epi.concurrent");

  public static final String pkgName = "mellano.epi.concurrent";

  public static final int expBadPoolConfCN = 0;
  public static final int expNoSuchPoolCN = 1;

  public static final String[] values = {
     "expBadPoolConf", "expNoSuchPool"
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

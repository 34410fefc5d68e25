/* Stand-in for the platform library (mellano.epi.codegen): the message keys of the package (keys only, no texts). */
package mellano.epi.codegen;

/**
 * Message keys for this package, looked up by locale through the LocalizedStringMap base.
 */
public class Msg extends mellano.epi.util.LocalizedStringMap
{
  public static final mellano.epi.util.DynamicLocalMsg def = new mellano.epi.util.DynamicLocalMsg("mellano.epi.codegen");

  public static final String pkgName = "mellano.epi.codegen";

  public static final int expNestedTooDeepCN = 0;

  public static final String[] values = {
     "expNestedTooDeep"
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

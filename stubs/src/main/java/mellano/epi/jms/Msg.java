/* Stand-in for the platform library (mellano.epi.jms): the message keys of the package (keys only, no texts). */
package mellano.epi.jms;

/**
 * Message keys for this package, looked up by locale through the LocalizedStringMap base.
 */
public class Msg extends mellano.epi.util.LocalizedStringMap
{
  public static final mellano.epi.util.DynamicLocalMsg def = new mellano.epi.util.DynamicLocalMsg("mellano.epi.jms");

  public static final String pkgName = "mellano.epi.jms";

  public static final int errMessageDroppedCN = 0;
  public static final int errRunMsgFailedCN = 1;
  public static final int expBadBeanClassCN = 2;
  public static final int expBadMessageCN = 3;
  public static final int expCannotDeserializeCN = 4;
  public static final int expCannotSerializeCN = 5;
  public static final int expForeignDestinationCN = 6;
  public static final int expNoQueueNameCN = 7;
  public static final int expPropertyTypeCN = 8;
  public static final int expSingletonNotSetCN = 9;
  public static final int wrnRedeliveringCN = 10;

  public static final String[] values = {
     "errMessageDropped", "errRunMsgFailed", "expBadBeanClass", "expBadMessage",
     "expCannotDeserialize", "expCannotSerialize", "expForeignDestination", "expNoQueueName",
     "expPropertyType", "expSingletonNotSet", "wrnRedelivering"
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

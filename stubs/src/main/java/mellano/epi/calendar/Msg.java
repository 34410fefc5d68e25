/* Stand-in for the platform library (mellano.epi.calendar): the message keys of the package (keys only, no texts). */
package mellano.epi.calendar;

/**
 * Message keys for this package, looked up by locale through the LocalizedStringMap base.
 */
public class Msg extends mellano.epi.util.LocalizedStringMap
{
  public static final mellano.epi.util.DynamicLocalMsg def = new mellano.epi.util.DynamicLocalMsg("mellano.epi.calendar");

  public static final String pkgName = "mellano.epi.calendar";

  public static final int expBadCalendarCN = 0;
  public static final int expNegativeIntervalCN = 1;
  public static final int expNoSuchCalendarCN = 2;

  public static final String[] values = {
     "expBadCalendar", "expNegativeInterval", "expNoSuchCalendar"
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

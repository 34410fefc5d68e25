/* Stand-in for the platform library (mellano.epi.management): the message keys of the package (keys only, no texts). */
package mellano.epi.management;

/**
 * Message keys for this package, looked up by locale through the LocalizedStringMap base.
 */
public class Msg extends mellano.epi.util.LocalizedStringMap
{
  public static final mellano.epi.util.DynamicLocalMsg def = new mellano.epi.util.DynamicLocalMsg("mellano.epi.management");

  public static final String pkgName = "mellano.epi.management";

  public static final int errScheduledTaskFailedCN = 0;
  public static final int expAbortDeciderFailedCN = 1;
  public static final int expBadConditionCN = 2;
  public static final int expBadScheduleCN = 3;
  public static final int expBadValueCN = 4;
  public static final int expBeanWithoutClassCN = 5;
  public static final int expBuildFailedCN = 6;
  public static final int expCannotReadConfigCN = 7;
  public static final int expNoSettingsCN = 8;
  public static final int expNoSettingsConstructorCN = 9;
  public static final int expNoSuchBeanCN = 10;
  public static final int expNoSuchClassCN = 11;
  public static final int expRegisterFailedCN = 12;
  public static final int expRunOnNodesFailedCN = 13;
  public static final int infServiceLeftOutCN = 14;
  public static final int wrnStopFailedCN = 15;

  public static final String[] values = {
     "errScheduledTaskFailed", "expAbortDeciderFailed", "expBadCondition", "expBadSchedule",
     "expBadValue", "expBeanWithoutClass", "expBuildFailed", "expCannotReadConfig",
     "expNoSettings", "expNoSettingsConstructor", "expNoSuchBean", "expNoSuchClass",
     "expRegisterFailed", "expRunOnNodesFailed", "infServiceLeftOut", "wrnStopFailed"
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

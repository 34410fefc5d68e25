/*
 * Maps integer message codes of the mellano.bpm.event package to message keys: each constant
 * ending in CN is the index of its key in values, the constructor hands this class and a locale to
 * LocalizedStringMap, and getContents exposes that same values array.
 */
package mellano.bpm.event;

import mellano.epi.util.DynamicLocalMsg;
import mellano.epi.util.LocalizedStringMap;

import java.util.Locale;

/**
 * Callable utilities for managing resources.
 */

public class Msg extends LocalizedStringMap
{

  public static final DynamicLocalMsg def =
    new DynamicLocalMsg("mellano.bpm.event");

  public static final String pkgName = "mellano.bpm.event";

  public Msg(Locale locale)
  {
    super(Msg.class, locale);
  }

  public String[] getContents()
  {
    return values;
  }

  /**
   * Codes run from 0 to 6 in the order of values, so a new message needs its key appended to
   * values and the next number added here, or codes and keys fall out of step.
   */
  public static final int dbgEventExportedCN = 0;
  public static final int dbgEventNotExportedCN = 1;
  public static final int dbgEventsNotExportedCN = 2;
  public static final int expAlarmsExpiredEventExportFailedCN = 3;
  public static final int expEvaluateExportedEventsNotOverriddenCN = 4;
  public static final int expFailedToLoadAlarmInstTargetCN = 5;
  public static final int expSetEventSpecificPropertiesNotOverriddenCN = 6;

  public static final String values[] = {
    // dbgEventExported,
    "dbgEventExported",

    // dbgEventNotExported,
    "dbgEventNotExported",

    // dbgEventsNotExported,
    "dbgEventsNotExported",

    // expAlarmsExpiredEventExportFailed,
    "expAlarmsExpiredEventExportFailed",

    // expEvaluateExportedEventsNotOverridden,
    "expEvaluateExportedEventsNotOverridden",

    // expFailedToLoadAlarmInstTarget,
    "expFailedToLoadAlarmInstTarget",

    // expSetEventSpecificPropertiesNotOverridden,
    "expSetEventSpecificPropertiesNotOverridden",

  };

}

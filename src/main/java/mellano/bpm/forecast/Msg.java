/*
 * Supplies the localizable message keys of the forecast package, with each int constant giving the
 * position of its key in the values array, which getContents returns to the LocalizedStringMap
 * base.
 */
package mellano.bpm.forecast;

import mellano.epi.util.DynamicLocalMsg;
import mellano.epi.util.LocalizedStringMap;

import java.util.Locale;

public class Msg extends LocalizedStringMap
{
    public static final DynamicLocalMsg def =
            new DynamicLocalMsg("mellano.bpm.forecast");

    public static final String pkgName = "mellano.bpm.forecast";

    /**
     * Each constant must equal its key's position in values, e.g. invalidOverrideCN 8 selects
     * "invalidOverride"; adding or removing a key means renumbering every constant after it.
     */
    public static final int activationFieldNotDateCalendarCN = 0;
    public static final int activationFieldNotEvaluableCN = 1;
    public static final int calendarNotEvaluableCN = 2;
    public static final int dependencyNeedsOverrideCN = 3;
    public static final int dependentFieldExprNotEvaluableCN = 4;
    public static final int dependentFieldNotEvaluableCN = 5;
    public static final int dependentFieldNotSatisfiedCN = 6;
    public static final int finishedCantOverrideCN = 7;
    public static final int invalidOverrideCN = 8;
    public static final int nonApplicableCN = 9;
    public static final int overrideTooEarlyCN = 10;
    public static final int rendezvousNeedsOverrideCN = 11;

    /**
     * The keys are in alphabetical order, matching the constant numbering above.
     */
    public static final String[] values = new String[]
    {
        "activationFieldNotDateCalendar",
        "activationFieldNotEvaluable",
        "calendarNotEvaluable",
        "dependencyNeedsOverride",
        "dependentFieldExprNotEvaluable",
        "dependentFieldNotEvaluable",
        "dependentFieldNotSatisfied",
        "finishedCantOverride",
        "invalidOverride",
        "nonApplicable",
        "overrideTooEarly",
        "rendezvousNeedsOverride"
    };

    public Msg(Locale locale)
    {
        super(Msg.class, locale);
    }

    public String[] getContents()
    {
        return values;
    }
}

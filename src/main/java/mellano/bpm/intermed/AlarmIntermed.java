/*
 * Abstract base for alarm rows that expose their key and their target and trigger step links. It
 * also holds two static helpers for subclasses: one picks the attributes to update and one maps a
 * duration to the form stored in the database.
 */
package mellano.bpm.intermed;

import mellano.bpm.TimeCalculatorCls;
import mellano.epi.datamanager.Intermediate;
import mellano.epi.reflect.Attribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AlarmIntermed extends BaseIntermed
{
  private static final String EXPRESSION_MARKER = "<EXPRESSION>";

  @Override
  public abstract Intermediate getIntermed();

  public abstract String getTableName();

  @Override
  public abstract String getID();
  public abstract String getOBJID();
  public abstract void setOBJID(String OBJID);

  public abstract String getTARGET2STEP();
  public abstract void setTARGET2STEP(String TARGET2STEP);

  public abstract String getTRIGGER2STEP();
  public abstract void setTRIGGER2STEP(String TRIGGER2STEP);

  public abstract void setPARENT2PROCESS(String PARENT2PROCESS);

  /**
   * Returns every attribute of the class except the given one, which List.remove matches by
   * equals. For six attributes including OBJID, five come back.
   */
  protected static Attribute[] getAlarmUpdateAtrs(Class intermedCls,
                                                  Attribute objidAtr)
  {
    // Update all except OBJID.
    Attribute[] all = Attribute.getAttributes(intermedCls);
    List<Attribute> atrs = new ArrayList<Attribute>(Arrays.asList(all));
    atrs.remove(objidAtr);
    return (Attribute[])atrs.toArray(new Attribute[atrs.size()]);
  }

  /**
   * Returns the value to store in the DURATION column, based on the given duration
   */
  public static String getDurationForDb(String duration)
  {
    // isConstantDuration decides. Anything it rejects collapses to the one marker, so the column
    // keeps none of the original text.
    if (TimeCalculatorCls.isConstantDuration(duration))
    {
      return duration;  // A constant duration is stored as is
    }
    else
    {
      return EXPRESSION_MARKER;
    }
  }
}

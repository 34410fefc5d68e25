package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * Possible states for a process instance (<code>ProcInst</code>).
 * <p>
 */
public final class ProcInstStatus implements Serializable, LocalizedEnum {

  /**
   * Fixed serial version so that serialized statuses stay readable; readResolve maps them back to
   * the shared constants.
   */
  static final long serialVersionUID = 2091042148679790488L;

  /**
   * This is the privately assigned ordinal value for this <code>ProcInstStatus</code>. It may change between releases,
   * so it should never be exposed to or relied upon by customers.
   * */
  public final int value;

  private final String name;



  /**
   * newCN = 0
   * <p>
   * The process instance has been created.
   * */
  public static final ProcInstStatus newCN = new ProcInstStatus("new", 0);




  /**
   * activeCN = 5
   * <p>
   * The process instance is ready to work.
   * */
  public static final ProcInstStatus activeCN = new ProcInstStatus("active", 5);




  /**
   * completeCN = 10
   * <p>
   * All steps within the process instance are finished or the process instance itself finished.
   * */
  public static final ProcInstStatus completeCN = new ProcInstStatus("complete", 10);


  /**
   * newEnumValCN = 0
   * <p>
   * The integer value which represents the <code>ProcInstStatus</code> constant newCN.
   * */
  static public final int newEnumValCN = 0;


  /**
   * activeEnumValCN = 5
   * <p>
   * The integer value which represents the <code>ProcInstStatus</code> constant activeCN.
   * */
  static public final int activeEnumValCN = 5;


  /**
   * completeEnumValCN = 10
   * <p>
   * The integer value which represents the <code>ProcInstStatus</code> constant completeCN.
   * */
  static public final int completeEnumValCN = 10;



  // keep in internal array
  // Notice!!! This array has to be after the enum values declarations above
  private static final ProcInstStatus objects[] = new ProcInstStatus[3];
  static {
    // Runs after the three constants above are assigned, because static initializers run in text
    // order; an earlier placement would fill the array with nulls.
    init();
  }


  private static void init() {
    // Starts at -1 so that the pre-increment fills slots 0, 1 and 2.
    int i = -1;

    objects[++i] = newCN;
    objects[++i] = activeCN;
    objects[++i] = completeCN;

  }


  private ProcInstStatus(String name, int value) {
    this.value = value;
    this.name = name;
  }


  /**
   * Returns a string representation of this enum value.
   */
  public String toString() {
    return this.name;
  }


  /**
   * Returns a localized string representation of this enum value.
   */
  public String toString(Locale l) {
    final String packageName = "mellano.bpm";
    final String key = "ProcInstStatus_" + name;
    String retval = LocalizedStringMap.findString(l, packageName, key, ArrayUtil.emptyStringArrayCN);
    // An empty localized string counts as missing and falls back to the plain name.
    if (retval == null || retval.equals("")) {
      // Diagnostics are printed only when the development property is set.
      if (System.getProperty("mellano.epi.DEVEL") != null) {
        System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + l);
      }
      retval = toString();
    }
    return retval;
  }


  /**
   * Returns the <code>ProcInstStatus</code> with the given name.
   * 
   * @param s
   *          the name of the <code>ProcInstStatus</code>, not null
   * @return the corresponding <code>ProcInstStatus</code>
   * @throws NoSuchElementException
   *           if the given name is invalid
   */
  public static ProcInstStatus valueOf(String s) {
    // Linear scan over three entries; the match is case-sensitive.
    int num = objects.length;
    for (int i = 0; i < num; i++)
      if (objects[i].name.equals(s))
        return objects[i];
    throw new NoSuchElementException("ProcInstStatus.valueOf " + s);
  }


  /**
   * Returns the ProcInstStatus in the given <code>Locale</code> with the given localized name.
   * 
   * @param s
   *          the name of the <code>ProcInstStatus</code>, not null
   * @return the corresponding <code>ProcInstStatus</code>
   * @throws NoSuchElementException
   *           if the given name is invalid
   */
  public static ProcInstStatus valueOf(String s, Locale l) {
    int num = objects.length;
    for (int i = 0; i < num; i++)
      if (objects[i].toString(l).equals(s))
        return objects[i];
    throw new NoSuchElementException("ProcInstStatus.valueOf " + s);
  }


  /**
   * Returns the <code>ProcInstStatus</code> that has the given <code>int</code> value.
   * 
   * @param val
   *          the value of the <code>ProcInstStatus</code>, not null
   * @return the corresponding <code>ProcInstStatus</code>
   * @throws NoSuchElementException
   *           if the given value is invalid
   */
  public static ProcInstStatus valueOf(int val) {
    // Values are 0, 5 and 10, not array indexes, so lookup goes through the switch.
    switch (val) {
      case newEnumValCN:
        return newCN;

      case activeEnumValCN:
        return activeCN;

      case completeEnumValCN:
        return completeCN;

      default:
        throw new NoSuchElementException("ProcInstStatus.valueOf " + val);
    }
  }


  /**
   * Returns all possible <code>ProcInstStatus</code> values.
   * 
   * @return all possible <code>ProcInstStatus</code> values
   */
  public static final ProcInstStatus[] getObjects() {
    // Returns a copy so that callers cannot change the internal array.
    ProcInstStatus[] retVal = new ProcInstStatus[objects.length];
    for (int i = 0; i < objects.length; i++) {
      retVal[i] = objects[i];
    }
    return retVal;
  }


  /**
   * Returns the privately assigned ordinal value for this <code>ProcInstStatus</code>. This value may change between
   * releases, so it should never be exposed to or relied upon by customers.
   * */
  public int getValue() {
    return value;
  }


  // resolve deserialized instances to the canonical constant
  private Object readResolve() throws ObjectStreamException {
    // Keeps each status a singleton after deserialization, so identity comparisons with == stay
    // valid.
    return valueOf(value);
  }

}

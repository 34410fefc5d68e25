package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;

/**
 * time type to be used in time offsets specification.
 */
public final class TimeType implements Serializable, LocalizedEnum {
  /**
   * Keep this unchanged, or instances that were already serialized will no longer deserialize.
   */
  static final long serialVersionUID = 8782985004174148913L;

  public final int value;
  private final String name;
  /**
   * Created before the static block so that init() finds them non-null.
   */
  public static final TimeType businessCN = new TimeType("business", 0);
  public static final TimeType elapsedCN = new TimeType("elapsed", 1);
  /**
   * Must equal the constructor values above; valueOf(int) and readResolve map them back.
   */
  public static final int businessEnumValCN = 0;
  public static final int elapsedEnumValCN = 1;
  /**
   * Length must equal the constant count, or init() goes out of bounds.
   */
  private static final TimeType[] objects = new TimeType[2];

  static {
    init();
  }
  
  private static void init() {
    objects[0] = businessCN;
    objects[1] = elapsedCN;
  }

  private TimeType(String name, int value) {
    this.value = value;
    this.name = name;
  }

  /** Returns the name (in english) of this enumerated object.
   @return name - name of this enumerated object.
   */
  public String toString() {
    return name;
  }

  /** Returns the name of this enumerated object according to the locale.
   @param l - the requested locale.
   @return name - name of this enumerated object.
   */
  public String toString(Locale l) {

    String packageName = "mellano.bpm";
    // The lookup key is e.g. "TimeType_business".
    String key = "TimeType_" + name;
    String retval =
      LocalizedStringMap.findString(l, packageName, key, ArrayUtil.emptyStringArrayCN);

    // With no translation, the English name is returned so callers never receive null.
    if (retval == null || retval.equals("")) {
      if (System.getProperty("mellano.epi.DEVEL") != null) {
        System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + l);
      }
      retval = toString();
    }

    return retval;
  }

  /**
   * get enumerated instance by english name.
   * 
   * @param s
   *          - name to search for.
   * @return the enumerated object instance.
   * @exception java.util.NoSuchElementException
   *              if we don't have such object in the Enum.
   */
  public static TimeType valueOf(String s) {
    int num = objects.length;
    for (int i = 0; i < num; i++) {
      // An exact, case-sensitive match on the English name; a null argument throws nothing and
      // just ends in NoSuchElementException.
      if (objects[i].name.equals(s)) {
        return objects[i];
      }
    }
    throw new java.util.NoSuchElementException("TimeType.valueOf " + s);
  }

  /**
   * get enumerated instance by localized name.
   * 
   * @param s
   *          - name to search for.
   * @param l
   *          - the requested locale.
   * @return the enumerated object instance.
   * @exception java.util.NoSuchElementException
   *              if we don't have such object in the Enum.
   */
  public static TimeType valueOf(String s, Locale l) {
    int num = objects.length;
    for (int i = 0; i < num; i++) {
      // Matches against each constant's translation in l, so s must be in that locale.
      if (objects[i].toString(l).equals(s)) {
        return objects[i];
      }
    }
    throw new java.util.NoSuchElementException("TimeType.valueOf " + s);
  }

  /**
   * get enumerated instance by int enumeration value.
   * 
   * @param val
   *          - int value to search for.
   * @return the enumerated object instance.
   * @exception java.util.NoSuchElementException
   *              if we don't have such object in the Enum.
   */
  public static TimeType valueOf(int val) {
    switch (val) {
    case 0:
      return businessCN;
    case 1:
      return elapsedCN;
    default:
      throw new java.util.NoSuchElementException("TimeType.valueOf " + val);
    }
  }

  /**
   * get collection of all possible values by this enumerated.
   * 
   * @return An array of the enumerated objects.
   */
  public static final TimeType[] getObjects() {
    // A defensive copy keeps the internal objects array unchanged.
    TimeType[] retVal = new TimeType[objects.length];
    for (int i = 0; i < objects.length; i++) {
      retVal[i] = objects[i];
    }
    return retVal;
  }

  /**
   * get the ID of the object in this enumerate.
   * 
   * @return an int id of the object.
   */
  public int getValue() {
    return value;
  }

  /** This is supposed to make sure we are the same singleton in the jvm after de-serialization.
   @return object - valueOf(value) should return the same instance as this. 
   */
  private Object readResolve() throws ObjectStreamException {
    // Restores the singleton identity after deserialization; == remains valid.
    return valueOf(value);
  }
}

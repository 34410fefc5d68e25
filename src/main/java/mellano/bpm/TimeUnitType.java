package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;

/**
 * time unit to be used.
 */
public final class TimeUnitType implements Serializable, LocalizedEnum {
  /**
   * Changing this breaks deserializing instances stored under the current value.
   */
  static final long serialVersionUID = -4228738013103876957L;

  public final int value;
  private final String name;
  /**
   * Declared before the static block, so they exist when init() fills objects.
   */
  public static final TimeUnitType noneCN = new TimeUnitType("none", 0);
  public static final TimeUnitType daysRelativeCN = new TimeUnitType("daysRelative", 1);
  public static final TimeUnitType hoursRelativeCN = new TimeUnitType("hoursRelative", 2);
  public static final TimeUnitType minutesRelativeCN = new TimeUnitType("minutesRelative", 3);
  /**
   * Each must equal the int given to the matching constructor, because valueOf(int) switches on
   * these numbers.
   */
  public static final int noneEnumValCN = 0;
  public static final int daysRelativeEnumValCN = 1;
  public static final int hoursRelativeEnumValCN = 2;
  public static final int minutesRelativeEnumValCN = 3;
  /**
   * Size 4 must track the number of constants; adding one needs a new slot, an init line and a
   * switch case.
   */
  private static final TimeUnitType[] objects = new TimeUnitType[4];

  static {
    init();
  }
  
  private static void init() {
    objects[0] = noneCN;
    objects[1] = daysRelativeCN;
    objects[2] = hoursRelativeCN;
    objects[3] = minutesRelativeCN;
  }

  private TimeUnitType(String name, int value) {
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
    // The key is e.g. "TimeUnitType_hoursRelative".
    String key = "TimeUnitType_" + name;
    String retval =
      LocalizedStringMap.findString(l, packageName, key, ArrayUtil.emptyStringArrayCN);

    // An empty translation is treated as missing and the English name is used.
    if (retval == null || retval.equals("")) {
      if (System.getProperty("mellano.epi.DEVEL") != null) {
        // Printed only when the DEVEL system property is set at all, whatever its value.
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
  public static TimeUnitType valueOf(String s) {
    int num = objects.length;
    for (int i = 0; i < num; i++) {
      if (objects[i].name.equals(s)) {
        return objects[i];
      }
    }
    throw new java.util.NoSuchElementException("TimeUnitType.valueOf " + s);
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
  public static TimeUnitType valueOf(String s, Locale l) {
    int num = objects.length;
    for (int i = 0; i < num; i++) {
      // Compares localized names; a locale whose translations repeat returns the earlier constant.
      if (objects[i].toString(l).equals(s)) {
        return objects[i];
      }
    }
    throw new java.util.NoSuchElementException("TimeUnitType.valueOf " + s);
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
  public static TimeUnitType valueOf(int val) {
    // Must list every constant, since readResolve relies on it for deserialization.
    switch (val) {
    case 0:
      return noneCN;
    case 1:
      return daysRelativeCN;
    case 2:
      return hoursRelativeCN;
    case 3:
      return minutesRelativeCN;
    default:
      throw new java.util.NoSuchElementException("TimeUnitType.valueOf " + val);
    }
  }

  /**
   * get collection of all possible values by this enumerated.
   * 
   * @return An array of the enumerated objects.
   */
  public static final TimeUnitType[] getObjects() {
    // Callers get a fresh array; changing it does not affect lookups.
    TimeUnitType[] retVal = new TimeUnitType[objects.length];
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
    // Returns the canonical instance so deserialized objects compare equal with ==.
    return valueOf(value);
  }
}

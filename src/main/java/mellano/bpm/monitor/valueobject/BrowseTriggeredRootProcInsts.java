package mellano.bpm.monitor.valueobject;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * <code>
 * &lt;b&gt;BrowseTriggeredRootProcInsts&lt;/b&gt;:
 *
 * Methods:
 * This class implements the Typesafe Enum Pattern
 * for the Monitor Configuration preference 'Browse Triggered Root Process Instances'.
 *
 * </code>
 *
 * 
 */

public final class BrowseTriggeredRootProcInsts implements Serializable, LocalizedEnum {
  
  static final long serialVersionUID = 1L;

  /**
   * the integer internal proxy of this instance.
   */
  public final int value;

  
  private final String name;

  
  /**
   * Each constant's int must match its EnumValCN constant at the bottom and its case in
   * valueOf(int); readResolve depends on that match.
   */
  public static final BrowseTriggeredRootProcInsts neverCN = new BrowseTriggeredRootProcInsts("never", 0);
  public static final BrowseTriggeredRootProcInsts allowDefaultDisabledCN = new BrowseTriggeredRootProcInsts("allowDefaultDisabled", 1);
  public static final BrowseTriggeredRootProcInsts allowDefaultEnabledCN = new BrowseTriggeredRootProcInsts("allowDefaultEnabled", 2);
  public static final BrowseTriggeredRootProcInsts alwaysCN = new BrowseTriggeredRootProcInsts("always", 3);
  /**
   *
   * <br>
   * <b>Functionality</b> Constructor with parameters.
   */
  private BrowseTriggeredRootProcInsts(String name, int val) {
    value = val;
    this.name = name;
  }

  /**
   * Overrides toString() in the super class Object to return
   * the string that represent the enumeration object.
   */
  @Override
public String toString() {
    return this.name;
  }

  /**
   * Implementation for LocalizedEnum
   *
   * lookup the localized string
   * @return a String which represents the enumeration value in the given locale
   */
  public String toString(Locale l) {
    String packageName = "mellano.bpm.monitor.valueobject";
    String key = "BrowseTriggeredRootProcInsts_" + this.name;
    String retval = LocalizedStringMap.findString(l, packageName, key, ArrayUtil.emptyStringArrayCN);
    // A missing or empty localized string falls back to the plain name, so toString(Locale) never
    // returns null or an empty string.
    if (retval == null || retval.equals("")) {
      if (System.getProperty("mellano.epi.DEVEL") != null) {
	System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + l);
      }
      retval = this.toString();
    }
    return retval;
  }

  /**
   * The match is exact and case-sensitive against the internal name; an unknown string throws
   * NoSuchElementException rather than returning null.
   */
  public static BrowseTriggeredRootProcInsts valueOf(String s) {
    int num = objects.length;
    for (int i = 0; i < num; i++)
      if (objects[i].name.equals(s))
	return objects[i];
    throw new NoSuchElementException("BrowseTriggeredRootProcInsts.valueOf " + s);
  }

  /**
   * The match is against localized text, so the same input can resolve in one locale and fail in
   * another; this does one resource lookup per constant.
   */
  public static BrowseTriggeredRootProcInsts valueOf(String s, Locale l) {
    int num = objects.length;
    for (int i = 0; i < num; i++)
      if (objects[i].toString(l).equals(s))
	return objects[i];
    throw new NoSuchElementException("BrowseTriggeredRootProcInsts.valueOf " + s);
  }

  public static BrowseTriggeredRootProcInsts valueOf(int val) {
    switch (val) {
        case 0: return neverCN;
        case 1: return allowDefaultDisabledCN;
        case 2: return allowDefaultEnabledCN;
        case 3: return alwaysCN;
      default:
	throw new NoSuchElementException("BrowseTriggeredRootProcInsts.valueOf " + val);
    }
  }

  /**
   * the objects array allows us to provide this method
   * to reduce the need for publishing
   * objects, known values, and other stuff
   */

  private static final BrowseTriggeredRootProcInsts objects[] = new BrowseTriggeredRootProcInsts[4];

  static {
    init();
  }

  private static void init() {
    int i = -1;
    objects[++i] = neverCN;
    objects[++i] = allowDefaultDisabledCN;
    objects[++i] = allowDefaultEnabledCN;
    objects[++i] = alwaysCN;
  }

  /**
   *
   * <br>
   * <b>Functionality</b> Returns an array of valid enumeration values, a copy so user can't stomp on it.
   * @return Array of enumeration values
   */

  public static final BrowseTriggeredRootProcInsts[] getObjects() {
    BrowseTriggeredRootProcInsts[] retVal = new BrowseTriggeredRootProcInsts[objects.length];
    for (int i = 0; i < objects.length; i++) {
      retVal[i] = objects[i];
    }
    return retVal;
  }

  /**
   *
   * <br>
   * <b>Functionality</b> Returns a value of the enumeration.
   * @return a int that represents the value of the enumeration
   */
  public int getValue() {
    return value;
  }

  /**
   * @return object value of this object to serialize out the static value
   * @exception  java.io.ObjectStreamException
   */

  private Object readResolve() throws ObjectStreamException {
    return valueOf(value);
  }

  //
  // ENUM value constants.
  //

  public static final int neverEnumValCN = 0;
  public static final int allowDefaultDisabledEnumValCN = 1;
  public static final int allowDefaultEnabledEnumValCN = 2;
  public static final int alwaysEnumValCN = 3;
}

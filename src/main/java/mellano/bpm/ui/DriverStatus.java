package mellano.bpm.ui;

/**
 * Type safe enumeration Meaning of each value:<br>
 * <table border="1">
 * <tr>
 * <td>background</td>
 * <td> The process is currently running (in a thread of its own) and is not doing interactive paging.</td>
 * </tr>
 * <tr>
 * <td>backNotAllowed</td>
 * <td> The kind of step that we showed contains message of type SHOWPAGE but 'back' is not allowed in it.</td>
 * </tr>
 * <tr>
 * <td>complete</td>
 * <td> The process is completed.</td>
 * </tr>
 * <tr>
 * <td>cancelled</td>
 * <td> The process was cancelled.</td>
 * </tr>
 * <tr>
 * <td>fault</td>
 * <td> The process is faulty.</td>
 * </tr>
 * <tr>
 * <td>showpage</td>
 * <td> The kind of step that we showed contains message of type SHOWPAGE</td>
 * </tr>
 * <tr>
 * <td>suspended</td>
 * <td> The kind of step that we showed contains message of type SHOWPAGE, but test mode is set so we suspended the
 * process rather than run it in the background.</td>
 * </tr>
 * </table>
 */
public final class DriverStatus implements java.io.Serializable, mellano.epi.reflect.LocalizedEnum {

  static final long serialVersionUID = 1L;

  /**
   * The public int must equal the index in objects and the case in valueOf(int); the EnumValCN
   * constants repeat those numbers for use in switch statements.
   */
  public final int value;
  private final String name;

  /** background */
  public static final DriverStatus backgroundCN = new DriverStatus("background",0);
  /** backNotAllowed */
  public static final DriverStatus backNotAllowedCN = new DriverStatus("backNotAllowed",1);
  /** complete */
  public static final DriverStatus completeCN = new DriverStatus("complete",2);
  /** cancelled */
  public static final DriverStatus cancelledCN = new DriverStatus("cancelled",3);
  /** fault */
  public static final DriverStatus faultCN = new DriverStatus("fault",4);
  /** showpage */
  public static final DriverStatus showpageCN = new DriverStatus("showpage",5);
  /** suspended */
  public static final DriverStatus suspendedCN = new DriverStatus("suspended",6);

  public static final int backgroundEnumValCN = 0;
  public static final int backNotAllowedEnumValCN = 1;
  public static final int completeEnumValCN = 2;
  public static final int cancelledEnumValCN = 3;
  public static final int faultEnumValCN = 4;
  public static final int showpageEnumValCN = 5;
  public static final int suspendedEnumValCN = 6;

  /**
   * The size must match the number of constants; a new value also needs a line in init, a case in
   * valueOf(int) and a new EnumValCN constant.
   */
  private static final DriverStatus[] objects = new DriverStatus[7];
  static {
    // The constants are declared above this block, so they are already set when init runs.
    init();
  }

  private static void init () {
    int i = -1;
    // The order of entries must follow value, so objects[value] is the matching constant.
    objects[++i] = backgroundCN;
    objects[++i] = backNotAllowedCN;
    objects[++i] = completeCN;
    objects[++i] = cancelledCN;
    objects[++i] = faultCN;
    objects[++i] = showpageCN;
    objects[++i] = suspendedCN;
  }

  //*******************************************************************
  private DriverStatus ( String name,int value ) {
    this.value = value;
    this.name = name;
  }

  //*******************************************************************
  /**
   * override method of Object.
   * @return the name of the enum
   */
  public String toString () {
    return name;
  }

  /**
   * implements interface LocalizedEnum
   * @return the name of the enum localized to specified locale.
   */
   public String toString (java.util.Locale l) {
     String retval;
     String packageName = "mellano.bpm.ui";
     String key = "DriverStatus_" + name;
     String [] args = mellano.epi.util.ArrayUtil.emptyStringArrayCN;
    retval = mellano.epi.util.LocalizedStringMap.findString (l, packageName, key, args);
    // If no localized text is found, the plain name is used; the missing key is printed only when
    // the mellano.epi.DEVEL property is set.
    if ((retval == null) || retval.equals("")) {
      if (System.getProperty("mellano.epi.DEVEL") != null) {
        System.out.println ("Failed to localize " + packageName + ":" + key + " in Locale " + l);
      }
      retval = toString();
    }
     return retval;
   }

  /**
   * Returns the enum whose name matches the input string, or<br>
   * throws a NoSuchElementException if no such enum exists.
   * @return the enum whose name matches the input string, or<br>
   * throws a NoSuchElementException if no such enum exists.
   */
  public static DriverStatus valueOf(String s) {
    int num = objects.length;
    for (int i = 0; i < num; i++)
      if (objects[i].name.equals(s))
        return objects[i];
    // A null or unknown name throws instead of returning null.
    throw new java.util.NoSuchElementException("DriverStatus.valueOf " + s);
  }

  /**
   * @return the enum whose displayed string matches the string input to the specified locale, or<br>
   * throws a NoSuchElementException if no such enum exists.
   */
  public static DriverStatus valueOf(String s, java.util.Locale l) {
    int num = objects.length;
    // This localizes every value on each call; two values that localize to the same text would
    // resolve to the first.
    for (int i = 0; i < num; i++)
      if (objects[i].toString(l).equals(s))
        return objects[i];
    throw new java.util.NoSuchElementException("DriverStatus.valueOf " + s);
  }

  /**
   * Returns the enum whose value matches the input integer, or<br>
   * throws a NoSuchElementException if no such enum exists.
   * @return the value
   */
  public static DriverStatus valueOf(int val) {
    switch (val) {
      case 0: return backgroundCN;
      case 1: return backNotAllowedCN;
      case 2: return completeCN;
      case 3: return cancelledCN;
      case 4: return faultCN;
      case 5: return showpageCN;
      case 6: return suspendedCN;
    }
    throw new java.util.NoSuchElementException("DriverStatus.valueOf " + val);
  }

  /**
   * @return an array of all possible values for this enum type.
   */
  public static final DriverStatus[] getObjects() {
    // A copy is returned so callers cannot change the lookup table.
    DriverStatus[] retVal = new DriverStatus[objects.length];
    for (int i = 0; i < objects.length; i++)
      retVal[i] = objects[i];
    return retVal;
  }

  /**
   * @return the integer value matching this enum
   */
  public int getValue(){
    return value;
  }

  // for serialization
  private Object readResolve() throws java.io.ObjectStreamException {
      // Deserialization hands back the shared constant, so comparing with == stays valid; an
      // unknown value fails with NoSuchElementException.
      return valueOf( value );
  }

}

package mellano.epi.common.ui.pathhelper;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * <p>Enumerated type indicating the kind of field in a path selection</p>
 * <p>See also: {@link PathSelection PathSelection} and {@link PathContext PathContext}</p>
 *
 */
public final class FieldKind implements Serializable, LocalizedEnum {
   static final long serialVersionUID = 1L;
   public final int value;

   private final String name;

   public static final FieldKind dbFieldCN = new FieldKind("dbField", 0);
   public static final FieldKind relationFieldCN = new FieldKind("relationField", 1);
   public static final FieldKind flexFieldCN = new FieldKind("flexField", 2);
   public static final FieldKind propertyFieldCN = new FieldKind("propertyField", 3);

   /**
    * These ints must equal the value passed to the matching constant above, and valueOf(int).
    */
   public static final int dbFieldEnumValCN = 0;
   public static final int relationFieldEnumValCN = 1;
   public static final int flexFieldEnumValCN = 2;
   public static final int propertyFieldEnumValCN = 3;

   /**
    * The valueOf lookups by name scan this array, so every constant must be added to it by init.
    */
   private static final FieldKind[] objects = new FieldKind[4];
   static {
       init();
   }
   private static void init() {
      int i = -1;
      objects[++i]=dbFieldCN;
      objects[++i]=relationFieldCN;
      objects[++i]=flexFieldCN;
      objects[++i]=propertyFieldCN;
   }
   private FieldKind(String name, int value)
   {
      this.value = value;
      this.name = name;
   }

   public String toString() { return name; }

   /**
    * Gets the localized name of the enumerated constant
    *
    * @param l Locale to localize for
    * @return localized name of the enumeration constant
    */
   public String toString(Locale l) {
       String packageName = "mellano.epi.common.ui.pathhelper";
       String key = "FieldKind_" + name;
       String retval = LocalizedStringMap.findString(l, packageName, key, ArrayUtil.emptyStringArrayCN);
       if (retval == null || retval.equals("")) {
           // Missing translations are reported only when the mellano.epi.DEVEL system property is
           // set; the plain name is always used as the fallback.
           if (System.getProperty("mellano.epi.DEVEL") != null) {
               System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + l);
           }
           retval = this.toString();
       }
       return retval;
   }

   public static FieldKind
       valueOf(String s) 
   {
   int num = objects.length;
   for (int i = 0; i < num; i++){
      if (objects[i].name.equals(s)){
          return objects[i];
      }
   }
   throw new NoSuchElementException("FieldKind.valueOf " + s);
   }

   /**
    * Lookup an enumerated constant by its localized name
    *
    * @param s the localized name to check for
    * @param l the locale to localize for
    * @return the enumeration constant corresponding to the specified localized name
    * @exception NoSuchElementException if the specified name is invalid
    */
   public static FieldKind valueOf(String s, Locale l) {
       int num = objects.length;
       for (int i = 0; i < num; i++){
         // Compares against names localized for the given locale, so the same string may fail
         // under another locale.
         if (objects[i].toString(l).equals(s)){
             return objects[i];
         }
       }
       throw new NoSuchElementException("FieldKind.valueOf " + s);
   }

  public static FieldKind
     valueOf(int val)
  {
    switch(val){
     case 0:
        return dbFieldCN;
     case 1:
        return relationFieldCN;
     case 2:
        return flexFieldCN;
     case 3:
        return propertyFieldCN;
    default:
      throw new NoSuchElementException(
	"FieldKind.valueOf " + val);
  }
  } // FieldKind.valueOf


  /**
   * Returns a copy so callers cannot change the lookup array.
   */
  public static final FieldKind[] getObjects()
  {
    FieldKind[] retVal = new FieldKind[objects.length];
    for (int i = 0; i < objects.length; i++) {
      retVal[i] = objects[i];
    }
    return retVal;
  } // FieldKind.getObjects

  /**
   * Get value of enum.<br>
   * <i>(Method inherited from LocalizedEnum)</i>
   *
   * @return value of enum
   */
  public int getValue()
  {
    return value;
  }

  /**
   * Swaps a deserialized copy for the shared constant, so comparing kinds with == stays correct.
   */
  private Object readResolve()
    throws ObjectStreamException
  {
    return valueOf(value);
  }

}

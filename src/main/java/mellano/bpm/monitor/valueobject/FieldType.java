/*
 * A closed set of nine field kinds, built as a serializable type-safe enumeration in which each
 * constant pairs a lookup name with an int value. A static table holds the constants in value
 * order. Lookup works by plain name, by localized text or by int, and each lookup throws
 * NoSuchElementException on a miss. readResolve maps deserialized copies back to the shared
 * constants.
 */
package mellano.bpm.monitor.valueobject;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * 
  * Represents field types used in the process monitor.
  */
 public final class FieldType implements Serializable, LocalizedEnum
 {
   static final long serialVersionUID=1;

   /**
    * Serves as the index into objects and as the key readResolve uses, so it must equal the
    * matching EnumValCN constant.
    */
   public final int value;
   private final String name;

   public static final FieldType dataAssignCN = new FieldType("dataAssign",0);
   public static final FieldType preCN = new FieldType("pre",1);
   public static final FieldType postCN = new FieldType("post",2);
   public static final FieldType actFieldCN = new FieldType("actField",3);
   public static final FieldType depFieldCN = new FieldType("depField",4);
   public static final FieldType inputCN = new FieldType("input",5);
   public static final FieldType outputCN = new FieldType("output",6);
   public static final FieldType asyncOutputCN = new FieldType("asyncOutput",7);
   public static final FieldType unknownCN = new FieldType("unknown",8);

   /**
    * These duplicate the constructor values because switch case labels need compile-time int
    * constants.
    */
   public static final int dataAssignEnumValCN = 0;
   public static final int preEnumValCN = 1;
   public static final int postEnumValCN = 2;
   public static final int actFieldEnumValCN = 3;
   public static final int depFieldEnumValCN = 4;
   public static final int inputEnumValCN = 5;
   public static final int outputEnumValCN = 6;
   public static final int asyncOutputEnumValCN = 7;
   public static final int unknownEnumValCN = 8;

   /**
    * Sized to the constant count, so a new kind needs both a larger size here and a line in init.
    */
   private final static FieldType[] objects = new FieldType[9];
   static {init();}
   private static void init()
   {
     // Starting at -1 and pre-incrementing puts dataAssignCN at index 0, so each index equals its
     // value; for example, depFieldCN lands at 4.
     int i=-1;

     objects[++i] = dataAssignCN;
     objects[++i] = preCN;
     objects[++i] = postCN;
     objects[++i] = actFieldCN;
     objects[++i] = depFieldCN;
     objects[++i] = inputCN;
     objects[++i] = outputCN;
     objects[++i] = asyncOutputCN;
     objects[++i] = unknownCN;
   }

   private FieldType(String name, int value)
   {
     this.value=value;
     this.name=name;
   }
   public String toString(){return name;}

    //LocalizedEnum implementation
   public String toString(Locale l)
   {
     String packageName = "mellano.bpm.monitor.valueobject";
     String key = "FieldType_" + name;
     String retval = LocalizedStringMap.findString(l,packageName,key,ArrayUtil.emptyStringArrayCN);
     // A missing or empty translation falls back to the plain name, so the result is never null.
     if( retval==null || retval.equals(""))
     {
       if( System.getProperty("mellano.epi.DEVEL") != null )
         System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + l);
       retval = this.toString();
     }
     return retval;
   }

   public static FieldType valueOf(String s)
   {
     for(int i=0, num=objects.length; i<num; i++)
       if (objects[i].name.equals(s))return objects[i];
     throw new NoSuchElementException("FieldType.valueOf "+s);
   }

   /**
    * Matches only text produced by toString(l) for the same locale.
    */
   public static FieldType valueOf(String s, Locale l)
   {
     for(int i=0, num=objects.length; i<num; i++)
       if(objects[i].toString(l).equals(s)) return objects[i];
     throw new NoSuchElementException("FieldType.valueOf "+s);
   }

   public static FieldType valueOf(int val)
   {
     switch(val){
     case dataAssignEnumValCN: return dataAssignCN;
     case preEnumValCN: return preCN;
     case postEnumValCN: return postCN;
     case actFieldEnumValCN: return actFieldCN;
     case depFieldEnumValCN: return depFieldCN;
     case inputEnumValCN: return inputCN;
     case outputEnumValCN: return outputCN;
     case asyncOutputEnumValCN: return asyncOutputCN;
     case unknownEnumValCN: return unknownCN;
     default: throw new NoSuchElementException("FieldType.valueOf "+val);
     }
   }

   /**
    * Returns a copy so callers cannot overwrite the shared table.
    */
   public static final FieldType[] getObjects()
   {
     FieldType[] retVal = new FieldType[objects.length];
     for (int i=0; i<objects.length; i++) retVal[i] = objects[i];
     return retVal;
   }

   public int getValue() { return value; }
   /**
    * An unknown serialized value makes valueOf throw during deserialization.
    */
   private Object readResolve() throws ObjectStreamException
   {
     return valueOf(value);
   }
 }

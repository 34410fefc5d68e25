/*
 * Type-safe enumeration of thirteen reasons, each pairing a name with an int value from 0 to 12.
 * The objects array holds one singleton per value in value order, which backs lookup by name, by
 * localized text and by int. readResolve maps deserialized copies back onto those singletons, so
 * comparing with == stays valid.
 */
package mellano.bpm.event;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
* Object used to enumerate values or properties <br>
* 0: first <br>
* 1: prevFinished <br>
* 2: cancellation <br>
* 3: business <br>
* 4: waitOver <br>
* 5: dependencyRemoved <br>
* 6: stepInstRemovedFromRend <br>
* 7: rendRemoved <br>
* 8: resumed <br>
* 9: recovered <br>
* 10: procInstCreated <br>
* 11: businessIgnoreImpediments <br>
* 12: pendingRequestsSatisfied <br>
*/

 public final class AvailableReason implements Serializable,LocalizedEnum {
  static final long serialVersionUID = 5986701336846597599L;

    /**
     * Equals this constant's index in objects.
     */
    public final int value;
    private final String name;
 public static final AvailableReason firstCN = new AvailableReason("first",0);
 public static final AvailableReason prevFinishedCN = new AvailableReason("prevFinished",1);
 public static final AvailableReason cancellationCN = new AvailableReason("cancellation",2);
 public static final AvailableReason businessCN = new AvailableReason("business",3);
 public static final AvailableReason waitOverCN = new AvailableReason("waitOver",4);
 public static final AvailableReason dependencyRemovedCN = new AvailableReason("dependencyRemoved",5);
 public static final AvailableReason stepInstRemovedFromRendCN = new AvailableReason("stepInstRemovedFromRend",6);
 public static final AvailableReason rendRemovedCN = new AvailableReason("rendRemoved",7);
 public static final AvailableReason resumedCN = new AvailableReason("resumed",8);
 public static final AvailableReason recoveredCN = new AvailableReason("recovered",9);
 public static final AvailableReason procInstCreatedCN = new AvailableReason("procInstCreated",10);
 public static final AvailableReason businessIgnoreImpedimentsCN = new AvailableReason("businessIgnoreImpediments",11);
 public static final AvailableReason pendingRequestsSatisfiedCN = new AvailableReason("pendingRequestsSatisfied",12);
//backward compatible

 public static final AvailableReason dependendencyRemovedCN = AvailableReason.dependencyRemovedCN;

// Static Fields
public static final int firstEnumValCN = 0;
public static final int prevFinishedEnumValCN = 1;
public static final int cancellationEnumValCN = 2;
public static final int businessEnumValCN = 3;
public static final int waitOverEnumValCN = 4;
public static final int dependencyRemovedEnumValCN = 5;
public static final int stepInstRemovedFromRendEnumValCN = 6;
public static final int rendRemovedEnumValCN = 7;
public static final int resumedEnumValCN = 8;
public static final int recoveredEnumValCN = 9;
public static final int procInstCreatedEnumValCN = 10;
public static final int businessIgnoreImpedimentsEnumValCN = 11;
public static final int pendingRequestsSatisfiedEnumValCN = 12;
       //backward compatability


public static final int dependendencyRemovedEnumValCN = dependencyRemovedEnumValCN;

// private declarations
   private static final AvailableReason[] objects = new AvailableReason[13];
  static {init();}
/**
 * Fills the array in value order, so objects[v].value == v for every v from 0 to 12.
 */
private static void init(){
   int i=-1;
   objects[++i]=firstCN;
   objects[++i]=prevFinishedCN;
   objects[++i]=cancellationCN;
   objects[++i]=businessCN;
   objects[++i]=waitOverCN;
   objects[++i]=dependencyRemovedCN;
   objects[++i]=stepInstRemovedFromRendCN;
   objects[++i]=rendRemovedCN;
   objects[++i]=resumedCN;
   objects[++i]=recoveredCN;
   objects[++i]=procInstCreatedCN;
   objects[++i]=businessIgnoreImpedimentsCN;
   objects[++i]=pendingRequestsSatisfiedCN;
}
     /**
      * Because the constructor is private, the constants above are the only instances created
      * here.
      */
     private  AvailableReason(String name,int value){
    // constructor
       this.value=value;
       this.name=name;
   }

    // convert to string
    public String toString()
      {return name;}




    /**
     * Looks up AvailableReason_ plus the name in the package's strings. A missing or empty text
     * falls back to the plain name, with a console note when mellano.epi.DEVEL is set.
     */
    public String toString(Locale locale)
    {
      String packageName = "mellano.bpm.event";
      String key = "AvailableReason_"+name;
      // The empty array means no arguments are substituted into the text that is found.
      String retval=LocalizedStringMap.findString(locale,packageName,key,ArrayUtil.emptyStringArrayCN);
       if (retval==null || retval.equals("")){
              if (System.getProperty("mellano.epi.DEVEL") != null) {
                  System.out.println("Failed to localize " +packageName+":"+key
                         + " in Locale " + locale);
                }
                retval = toString();
       }
      return retval;
   }

   // access methods
   public static AvailableReason valueOf(String name){
      int num = objects.length;
      for (int i=0; i < num; i++)
         if (objects[i].name.equals(name)) return objects[i];
     throw new NoSuchElementException("AvailableReason.valueOf " + name);
   }
 /**
 * Use this method to get the enum from a localized string
 */
public static AvailableReason valueOf(String name, Locale locale){
   // Matches against toString(locale). Untranslated entries fall back to their plain name, so a
   // plain name also matches them. If two entries share the same text, the one with the lower
   // value wins.
   int num=objects.length;
    for (int i=0; i < num; i++){
      if (objects[i].toString(locale).equals(name))
      return objects[i];
    }
      throw new NoSuchElementException("AvailableReason.valueOf " + name);
}

   public static AvailableReason valueOf(int val)
   {
        // Any value outside 0 to 12, such as 13 or -1, falls through to the exception.
        switch(val){
             case 0: return firstCN;
     case 1: return prevFinishedCN;
     case 2: return cancellationCN;
     case 3: return businessCN;
     case 4: return waitOverCN;
     case 5: return dependencyRemovedCN;
     case 6: return stepInstRemovedFromRendCN;
     case 7: return rendRemovedCN;
     case 8: return resumedCN;
     case 9: return recoveredCN;
     case 10: return procInstCreatedCN;
     case 11: return businessIgnoreImpedimentsCN;
     case 12: return pendingRequestsSatisfiedCN;



         }
     throw new NoSuchElementException("AvailableReason.valueOf " + val);
   }

   public final static AvailableReason[] getObjects(){
     // Returns a copy, so callers cannot overwrite entries in the shared array.
     AvailableReason[] retVal = new AvailableReason[objects.length];
      for(int i=0;i <objects.length;i++)
         retVal[i] = objects[i];
      return retVal;
    }

   public int getValue(){
      return value;
   }

/**
 * Deserialization produces a new object, and replacing it with valueOf(value) keeps the singletons
 * unique. A stored value outside 0 to 12 throws NoSuchElementException.
 */
private Object readResolve() throws ObjectStreamException { return valueOf(value); }

}

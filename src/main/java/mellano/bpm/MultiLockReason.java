package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * Used to distinguish reasons a Multi (lock) is being held for a PartitionedTableUpdate.
 */
public final class MultiLockReason implements Serializable, LocalizedEnum{
  static final long serialVersionUID = 4291528987335867048L;
  public final int value;

  private final String name;

/**
 * Lock because RendezvousCreate step executed.
 */
  public final static MultiLockReason rendezvousCN = new MultiLockReason("rendezvous", 0);
/**
 * Lock because Dependency created.
 */
  public final static MultiLockReason dependencyCN = new MultiLockReason("dependency", 1);
/**
 * Lock because scanner has run for group-enabled StepOnClass Step being processed.
 */
  public final static MultiLockReason scannerCN = new MultiLockReason("scanner", 2);

  /**
   * These must equal the values passed to the constructors above and the cases in valueOf(int).
   */
  public final static int rendezvousEnumValCN = 0;
  public final static int dependencyEnumValCN = 1;
  public final static int scannerEnumValCN = 2;

  /**
   * The length must match the number of constants that init assigns, or init throws
   * ArrayIndexOutOfBoundsException during class loading.
   */
  private static final MultiLockReason[] objects = new MultiLockReason[3];

 /** static initializer to populate reference array of Enum objects **/
  static
  {
    init();
  }

 /** Initialize reference array of Enum objects. **/  
  private static void init()
  {
    // Starts at -1 so the pre-increment fills slots 0 to 2 in the same order as each constant's
    // value.
    int i =-1;
      objects[++i] = rendezvousCN;
      objects[++i] = dependencyCN;
      objects[++i] = scannerCN;
  }

/**
 * Used internally to instantiate constants.
 */
  private MultiLockReason(String name, int value){
    this.value = value;
    this.name = name;
  }

  public String toString(){
    return this.name;
  }

  public String toString(Locale l) {
    String packageName = "mellano.bpm";
    String key = "MultiLockReason_" + this.name;
    String retval =  LocalizedStringMap.findString(l, packageName, key, ArrayUtil.emptyStringArrayCN);
    // An empty translation counts as missing, so the call falls back to the raw name, for example
    // "dependency".
    if (retval == null || retval.equals("")){
      if (System.getProperty("mellano.epi.DEVEL")!= null ) System.out.println("Failed to localize "+packageName+":"+key+" in Locale "+l);
      retval = this.toString();
    }
    return retval; 
  }
 
/**
 * Converts a String that is toString output from a MultiLockReason object into corresponding object.
 *
 * @param String - should be output of this enum object's toString method
 *
 * @return MultiLockReason
 *
 * @throws NoSuchElementException - if String does not match this enum class toString output
 */
  public static MultiLockReason valueOf(String s){
    for (int i=0, num=objects.length; i < num; i++){
      // Compares against the unlocalized name, so "scanner" matches but a translated label throws.
      if (objects[i].name.equals(s)){
	  return objects[i];
      }
    }
    throw new NoSuchElementException("MultiLockReason.valueOf " + s);
  }

 /**
 * Converts a String that is toString(Locale) output from a MultiLockReason object into corresponding MultiLockReason object.
 *
 * @param String - should be output of this enum object's toString(Locale) method, and the Locale argument
 *                 should be the same as used for the toString output
 *
 * @return MultiLockReason
 *
 * @throws NoSuchElementException - if String does not match this enum class in the Locale
 */
  public static MultiLockReason valueOf(String s, Locale l){
    for (int i=0, num=objects.length; i < num; i++){
      // Each candidate is localized on every call, so s must come from toString with the same
      // Locale to match.
      if (objects[i].toString(l).equals(s)){
	  return objects[i];
      }
    }
    throw new NoSuchElementException("MultiLockReason.valueOf " + s);
  }
 
 /**
 * Converts an int that is getValue output from a MultiLockReason object into corresponding MultiLockReason object.
 *
 * @param int - should be getValue output of a MultiLockReason object
 *
 * @return MultiLockReason
 *
 * @throws NoSuchElementException - if int does not match any MultiLockReason constant
 */
  public static MultiLockReason valueOf(int val){
    switch (val){
		case 0:
	  		return rendezvousCN;
		case 1:
	  		return dependencyCN;
		case 2:
	  		return scannerCN;
		default:
	  		throw new NoSuchElementException("MultiLockReason.valueOf " + val);
    }
  }

 /**
 * Fetches the complete set of MultiLockReason objects.
 *
 * @return MultiLockReason[]
 *
 */
  public static final MultiLockReason[] getObjects(){
    // Hands out a copy so callers cannot replace entries in the shared lookup array.
    MultiLockReason[] retVal = new MultiLockReason[objects.length];
    for (int i=0; i < objects.length; i++){
      retVal[i]=objects[i];
    }
    return retVal;
  }

/**
 * Fetches the unique int associated with a MultiLockReason constant.
 *
 * @return int
 */
  public int getValue(){
    return this.value;
    }

  // Keeps deserialization returning the shared constants.
  private Object readResolve() throws ObjectStreamException {
    // Maps the deserialized int back to the shared constant, so identity comparisons with
    // rendezvousCN, dependencyCN and scannerCN stay valid after a round trip.
    return MultiLockReason.valueOf(this.value);
  }
}

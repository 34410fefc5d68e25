package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.Serializable;
import java.util.Locale;

/**
 *
 *  The <code>StepType</code> class is an enumerated type
 *  for defining step types    that may come in a BPM process.
 *
 */

public final class StepType implements Serializable, LocalizedEnum {
        
  static final long    serialVersionUID = -4136836984372292205L;
   /**
    * The java   StepType is used for when you are defining
    * a java   method name and argument types that
    * will be executed.
    */
  public static final StepType      javaCN = new StepType( "java",    0 );
  /**
   * The unverified StepType is used to indicate that the
   * step refers to a method whose name and signature
   * will be available at runtime (not staticly verified at
   * design time).
   */
  public static final StepType      unverifiedCN = new StepType( "unverified", 1 );
  /**
   * The subprocess  StepType is used for when you are defining
   * a subprocess that will get executed as the result
   * of this step.
   */
  public static final StepType      subprocessCN = new StepType( "subprocess", 2 );
  /**
   * The service  StepType is used for when you are executing
   * a service as the result of this step.
   */
  public static final StepType      serviceCN = new StepType( "service", 3 );
  /**
   * The showpage StepType is for when you are calling a showpage
   * as the result of this step.
   */
  public static final StepType      showpageCN = new StepType( "showpage", 4 );
  /**
   * The throwFault StepType is for when you are throwing a fault 
   * as the result of this step.
   */
  public static final StepType      throwFaultCN = new StepType( "throwFault", 5 );
  /**
   * The cancel StepType is for when you are causing the process 
   * to cancel as the result of this step.
   */
  public static final StepType      cancelCN = new StepType( "cancel", 6 );
  
  /**
   *   The noop step type indicates a step that
   *   doesn't actually do anything.
   */
  public static final StepType      noopCN = new StepType( "noop", 7 );
  
  /**
   *   The suspend step type is used when it is 
   *   determined that the process should suspend
   */
  public static final StepType      suspendCN = new StepType( "suspend", 8 );


  public static final StepType      finishFailedStepCN = new StepType( "finishFailedStep", 9 );
  public static final StepType      rerunFailedStepCN = new StepType( "rerunFailedStep", 10 );
  public static final StepType      remoteProcessCN = new StepType( "remoteProcess", 11 );
  /* The prompt step type is used for steps that prompt the user.
   * */
  public static final StepType      promptCN = new StepType( "prompt", 12 );
  /* The databaseRead step type is used for steps that read from the database.
   * */
  public static final StepType      databaseReadCN = new StepType( "databaseRead", 13 );
  
  public static final StepType      javaBodyCN = new StepType( "javaBody", 14 );
  
  public static final StepType      throwExceptionCN = new StepType( "throwException", 15 );
  
 
  

  
  private final String name;
  /**
   * Each value must equal its matching EnumValCN constant and its slot in objects, because
   * valueOf(int) and readResolve depend on it.
   */
  public final int value;
      
  /**
   * These ints mirror the constants' values so they can be used as case labels in valueOf(int).
   */
  public static final int           javaEnumValCN = 0;
  public static final int           unverifiedEnumValCN = 1;
  public static final int           subprocessEnumValCN = 2;
  public static final int           serviceEnumValCN = 3;
  public static final int           showpageEnumValCN = 4;
  public static final int           throwFaultEnumValCN = 5;
  public static final int           cancelEnumValCN = 6;
  public static final int           noopEnumValCN = 7;
  public static final int           suspendEnumValCN = 8;
  public static final int           finishFailedStepEnumValCN = 9;
  public static final int           rerunFailedStepEnumValCN = 10;
  public static final int           remoteProcessEnumValCN = 11;
  public static final int           promptEnumValCN = 12;
  public static final int           databaseReadEnumValCN = 13;
  public static final int           javaBodyEnumValCN = 14;
  public static final int           throwExceptionEnumValCN = 15;

  /**
   * The array size must equal the number of constants, and each slot index must equal that
   * constant's value.
   */
  private static final StepType     [] objects = new StepType     [ 16 ];
      
  static {
    init();
  }
  
  private static void init(){
    // Starts at -1 so the first pre-increment writes slot 0; the assignment order must match the
    // values 0 to 15, or valueOf(String) and getObjects return a different order.
    int i = -1;
    objects[  ++i  ] = javaCN;
    objects[  ++i  ] = unverifiedCN;
    objects[  ++i  ] = subprocessCN;
    objects[  ++i  ] = serviceCN;
    objects[  ++i  ] = showpageCN;
    objects[  ++i  ] = throwFaultCN;
    objects[  ++i  ] = cancelCN;
    objects[  ++i  ] = noopCN;
    objects[  ++i  ] = suspendCN;
    objects[  ++i  ] = finishFailedStepCN;
    objects[  ++i  ] = rerunFailedStepCN;
    objects[  ++i  ] = remoteProcessCN;
    objects[  ++i  ] = promptCN;
    objects[  ++i  ] = databaseReadCN;
    objects[  ++i  ] = javaBodyCN;
    objects[  ++i  ] = throwExceptionCN;
  }


  /**
   * Constructor.  The value is used for indexing.
   *
   * @param name    literal name of the enumerated object
   * @param value   allows  indexed reference into a static int array
   */
  private StepType( String name, int value ) {
    this.value = value;
    this.name  = name;
  }

  /**
  * Return the name of this   <code>StepType</code>.
  */
  public String toString(){
    return name;
  }
  
  
  /**
   * @see mellano.epi.reflect.LocalizedEnum#toString(Locale)
   */
  public String toString(Locale l) {
    String packageName = "mellano.bpm";
    // For example, the suspend type looks up the key "StepType_suspend" in the mellano.bpm package.
    String key = "StepType_"+name;
    String retval = LocalizedStringMap.findString(l,packageName,key, ArrayUtil.emptyStringArrayCN);
    // A missing or empty localization falls back to the plain name, so this method never returns
    // null or an empty string.
    if (retval==null || retval.equals("")) {
      // The failure is printed only when the mellano.epi.DEVEL system property is set.
      if ( System.getProperty("mellano.epi.DEVEL") != null ) {
        System.out.println("Failed to localize "+packageName+":"+key+" in Locale "+l);
      }
      retval = toString();
    }
    return retval;
  }

  /**
    * Return the   <code>StepType</code>  given a string containing the member name.
   */
  public static StepType       valueOf( String s ){
      int num = objects.length;
      for ( int i = 0; i < num; i++ ){
       // Matching is exact and case-sensitive; a null s matches nothing and throws
       // NoSuchElementException.
       if ( objects[ i ].name.equals( s ) ) { return objects[i]; }
      }
      throw new java.util.NoSuchElementException( "StepType.valueOf " + s );
  }

  /**
   * Return the <code>StepType</code>  given a localized string form
   */
  public static StepType       valueOf( String s, Locale l ){
     int num = objects.length;
      for ( int i = 0; i < num; i++ ){
       // Each candidate is localized on every call, so with no translations present this matches
       // the plain names.
       if ( objects[ i ].toString(l).equals( s ) ) { return objects[i]; }
      }
      throw new java.util.NoSuchElementException( "StepType.valueOf " + s );
  }

  /**
   * Return a   <code>StepType</code>  given the enumerated value.
   */
  public static StepType       valueOf( int val ){
      switch( val ){
        case javaEnumValCN: return javaCN;
        case unverifiedEnumValCN: return unverifiedCN;
        case subprocessEnumValCN: return subprocessCN;
        case serviceEnumValCN: return serviceCN;
        case showpageEnumValCN: return showpageCN;
  	case throwFaultEnumValCN: return throwFaultCN;
  	case cancelEnumValCN: return cancelCN;
  	case noopEnumValCN: return noopCN;
  	case suspendEnumValCN: return suspendCN;
  	case finishFailedStepEnumValCN: return finishFailedStepCN;
  	case rerunFailedStepEnumValCN: return rerunFailedStepCN;
  	case remoteProcessEnumValCN: return remoteProcessCN;
  	case promptEnumValCN: return promptCN;
  	case databaseReadEnumValCN: return databaseReadCN;
  	case javaBodyEnumValCN: return javaBodyCN;
  	case throwExceptionEnumValCN: return throwExceptionCN;
        default:
          // Any value outside 0 to 15 throws NoSuchElementException rather than returning null.
          throw new java.util.NoSuchElementException( "StepType.valueOf " + val );
      }
  }

   /**
   * Return a copy of the array of objects.
   */
  public static final StepType [] getObjects(){
    // A fresh array is returned so callers cannot change the shared table, while the elements are
    // the shared singletons.
    StepType [] retVal = new StepType       [ objects.length ];
    for ( int i = 0; i < objects.length; i++ ){
      retVal[ i ] = objects[ i ];
    }
    return retVal;
  }

/**
 * @see mellano.epi.reflect.LocalizedEnum#getValue()
 */
public int getValue() {
  return value;
}

  /**
   * Override deserialization to allow correct resolution to
   * a unique, singularly instantiated object.
   */
 private Object readResolve() throws java.io.ObjectStreamException {
    // Replaces the deserialized copy with the shared constant of the same value, so comparisons
    // with == stay valid.
    return valueOf(value);
 }

 
}

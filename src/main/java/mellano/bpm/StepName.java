package mellano.bpm;

import java.io.Serializable;

/**
 * Used to store a step name with its fully qualified
 * process name, so that steps are ordered first by
 * process name and then by step name.
 */
public class StepName implements Comparable, Serializable {
  
  static final long serialVersionUID = 1L;

  String fullProcName;
  String stepName;

  StepName( String fullProcName, String stepName ) {
    this.fullProcName = fullProcName;
    this.stepName = stepName;
  }

  public String getFullProcessName() { 
    return fullProcName; 
  }
  
  public String getStepName() { 
    return stepName; 
  }
  

  public int compareTo( Object o ) {
    StepName other = (StepName) o;
    // Orders by full process name first and by step name only on a tie; a non-StepName argument
    // throws ClassCastException and a null name throws NullPointerException.
    int retval = getFullProcessName().compareTo( other.getFullProcessName() );
    if( retval == 0 ) {
      retval = getStepName().compareTo( other.getStepName() );
    }
    return retval;
  }
  

}

/*
 * Records which concrete classes a process uses for process, step and alarm instances, and keeps a
 * static registry of named policies. A policy is filled through its setters and then endData
 * registers it by name, either as itself or as a fresh instance of the selected policy class that
 * receives a copy of its name and the three instance classes. getPolicyByName reads that registry,
 * and getDefault returns one of two built-in policies that are never put in the registry.
 */
package mellano.bpm;

import mellano.bpm.crm.CrmProcInst;
import mellano.bpm.crm.CrmStepInst;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.xml.XmlWrapup;

import java.util.HashMap;
import java.util.Map;

public class SubclassingPolicy implements XmlWrapup {
  
  private static final Log log = LogManagerCls.findLog( SubclassingPolicy.class );
  
  /**
   * Only endData writes here; a later policy with the same name replaces the earlier entry.
   */
  private static Map name2policyMap = new HashMap();
  
  private static SubclassingPolicy defaultPolicy = new SubclassingPolicy();
  
  
  /**
   * The CRM default swaps the process and step instance classes for their CRM versions but keeps
   * the plain AlarmInst class.
   */
  private static SubclassingPolicy defaultCrmPolicy = makeDefaultCrmPolicy();

  private String name = "default";
  private Class procInstClass = ProcInst.class;
  private Class stepInstClass = StepInst.class;
  private Class alarmInstClass = AlarmInst.class;
  /**
   * When this is set to a class other than this object's own, endData registers a new instance of
   * it instead of this object.
   */
  private Class selectedPolicyClass;
  
  
  public String getName() {
    return name;
  }
  public void setName( String name ) {
    this.name = name;
  }
  
  static SubclassingPolicy getPolicyByName( String name ) {
    SubclassingPolicy policy = (SubclassingPolicy) name2policyMap.get( name );
    if( policy == null ) {
      String msg = Msg.def.get( 504, name );
      throw new EpiIllegalStateException( msg );
    }
    return policy;
  }
  
  /**
   * Only the exact three base classes are matched by identity, so any other class, including a
   * subclass of them, gives null.
   */
  Class getSubClass( Class cls ) {
    if( cls == StepInst.class ) {
      return stepInstClass;
    }
    if( cls == AlarmInst.class ) {
      return alarmInstClass;
    }
    if( cls == ProcInst.class ) {
      return procInstClass;
    }
    return null;
  }
  
  
  
  public Class getProcInstClass( BusinessProcess busProc ) {
    return procInstClass;
  }
  
  Class getProcInstClass() {
    return procInstClass;
  }

  public Class getProcInstClassIntern() {
    return procInstClass;
  }
  public void setProcInstClassIntern(Class procInstClass) {
    this.procInstClass = procInstClass;
  }

  
  public Class getStepInstClass( Step step ) {
    return stepInstClass;
  }

  Class getStepInstClass() {
    return stepInstClass;
  }

  public Class getStepInstClassIntern() {
    return stepInstClass;
  }
  public void setStepInstClassIntern(Class stepInstClass) {
    this.stepInstClass = stepInstClass;
  }


  
  
  public Class getAlarmInstClass( Alarm alarm ) {
    return alarmInstClass;
  }

  Class getAlarmInstClass() {
    return alarmInstClass;
  }

  public Class getAlarmInstClassIntern() {
    return alarmInstClass;
  }
  public void setAlarmInstClassIntern(Class alarmInstClass) {
    this.alarmInstClass = alarmInstClass;
  }

  
  public Class getSelectedPolicyClassIntern() {
    return selectedPolicyClass;
  }
  public void setSelectedPolicyClassIntern(Class selectedPolicyClass) {
    this.selectedPolicyClass = selectedPolicyClass;
  }
 
  
  /**
   * selectedPolicyClass is not copied, so the new instance keeps whatever value its own
   * constructor leaves.
   */
  private void copyPolicyAttributesTo( SubclassingPolicy realPolicy ) { 
    realPolicy.setName( name );
    realPolicy.setAlarmInstClassIntern( alarmInstClass );
    realPolicy.setStepInstClassIntern( stepInstClass );
    realPolicy.setProcInstClassIntern( procInstClass );
  }
  
  public void endData() {

    SubclassingPolicy policyToBindInMap = this;
    
    // Comparing with getClass() stops a policy from creating another instance of its own class.
    if( selectedPolicyClass != null && selectedPolicyClass != getClass() ) {
      try {
       policyToBindInMap = (SubclassingPolicy) selectedPolicyClass.newInstance();
       copyPolicyAttributesTo( policyToBindInMap );
      }
      catch( Throwable ex ) {
        String msg = Msg.def.get( 571, name );
        throw new EpiIllegalStateException( msg, ex );
      }
    }
    
    // The key is the copied name, so it equals this policy's name in both branches.
    name2policyMap.put( policyToBindInMap.getName(), policyToBindInMap );
  }
  
  
  /**
   * Returns the proc inst class for the given process.
   * Requires BPA compatibility.
   */
  public Class getCaseClass( BusinessProcess busProc ) {
    ConfigCls.requireBpaCompatibility();
    return getProcInstClass( busProc );
  }
  static SubclassingPolicy getDefault() {
    // The factory is checked on every call, so the result follows its current state.
    if( CboHelperFactory.isSet() ) {
      return defaultCrmPolicy;
    }
    return defaultPolicy;
  }
  
  private static SubclassingPolicy makeDefaultCrmPolicy() {
    SubclassingPolicy retval = new SubclassingPolicy();
    retval.procInstClass = CrmProcInst.class;
    retval.stepInstClass = CrmStepInst.class;
    return retval;
  }
  
  
}

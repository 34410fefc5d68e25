/*
 * Holds the options for a forced run of a step instance, as taken by ProcMgr.forceRunStepInst: an
 * ignore-errors flag, an array of alarm reset inputs and a fault info id reached through
 * HasFaultInfoId. Each setter stores its value as given, with no copy or check.
 */
package mellano.bpm.ejb;

public class ForceRunStepInstInput extends ExecInput implements HasFaultInfoId
{
  /**
   * Stays false unless setIgnoreErrors is called.
   */
  private boolean ignoreErrors = false;

  private AlarmInstResetInput[] alarmInstResetInputs;

  private String faultId;

  public boolean isIgnoreErrors()
  {
    return ignoreErrors;
  }

  public void setIgnoreErrors(boolean ignoreErrors)
  {
    this.ignoreErrors = ignoreErrors;
  }

  public void setAlarmInstResetInputs(AlarmInstResetInput[] alarmInstResetInputs)
  {
    this.alarmInstResetInputs = alarmInstResetInputs;
  }

  public AlarmInstResetInput[] getAlarmInstResetInputs()
  {
    return alarmInstResetInputs;
  }

  private static final long serialVersionUID = -3575543789952467877L;

	public void setFaultInfoId(String faultId)
	{
		this.faultId = faultId;
	}
	
	public String getFaultInfoId()
	{
		return this.faultId;
	}
}

/*
 * Holds the monitor's browse settings: browse type, comparison operator, status and whether
 * triggered root process instances are included. Values come either straight from the caller or
 * from a MonitorPrefSection, where unreadable preferences fall back to class defaults, and update
 * writes them back under the same keys. The server's BrowseTriggeredRootProcInsts setting, fetched
 * through MonitorUtil on each load and update, decides whether the triggered flag is fixed or
 * taken from the user's preference.
 */
package mellano.bpm.monitor.dialog;

import mellano.bpm.ProcInstStatus;
import mellano.bpm.StepInstStatus;
import mellano.bpm.monitor.BrowseType;
import mellano.bpm.monitor.MonitorPrefSection;
import mellano.bpm.monitor.MonitorUtil;
import mellano.bpm.monitor.valueobject.BrowseTriggeredRootProcInsts;
import mellano.epi.reflect.LocalizedEnum;

public class BrowseOptions {
	static final String DEFAULT_OPERATOR = "=";
	static final BrowseType DEFAULT_BROWSE_TYPE = BrowseType.stepInstsCN;
	static final ProcInstStatus DEFAULT_PROC_INST_STATUS = ProcInstStatus.activeCN;
	static final StepInstStatus DEFAULT_STEP_INST_STATUS = StepInstStatus.startedCN;
	
	private BrowseType browseType;
	private String browseOperator;
	/**
	 * When loaded from preferences this is a StepInstStatus for step-instance browsing or a
	 * ProcInstStatus for subprocess-instance browsing.
	 */
	private LocalizedEnum browseStatus;
	private boolean browseTriggered;
	
	public BrowseOptions (BrowseType browseType, String browseOperator, LocalizedEnum browseStatus, boolean browseTriggered){
		this.browseType = browseType;
		this.browseOperator = browseOperator;
		this.browseStatus = browseStatus;
		this.browseTriggered = browseTriggered;
	}
	
	/**
	 * Every read is wrapped, so any exception while reading or converting a stored value yields
	 * that field's default instead of failing the load.
	 */
	public BrowseOptions(final MonitorPrefSection prefs){	
		int intType;
		try	{
			intType = prefs.getInt("USR_PREF_BROWSE_TYPE", DEFAULT_BROWSE_TYPE.getValue());  
			browseType = BrowseType.valueOf(intType);
		}
		catch (Exception e)	{
			browseType = DEFAULT_BROWSE_TYPE;
		}
		
		try	{
            browseOperator = prefs.getString("USR_PREF_BROWSE_OPERATOR", DEFAULT_OPERATOR);
        }
        catch (Exception e)	{
        	browseOperator = DEFAULT_OPERATOR;
        }
		
		int intStatus;
		// The status is decoded with the enum chosen by browseType, so the type must be read
		// first; the same stored int becomes a step status in one case and a process status in the
		// other. A browse type matching neither case leaves browseStatus null.
		switch (browseType.value){
		case BrowseType.stepInstsEnumValCN: // step instances
			try	{
				intStatus = prefs.getInt("USR_PREF_BROWSE_STATUS", DEFAULT_STEP_INST_STATUS.getValue());  
				browseStatus = StepInstStatus.valueOf(intStatus);
			}
			catch (Exception e)	{
				browseStatus = DEFAULT_STEP_INST_STATUS;
			}
			
			break;
		case BrowseType.subprocInstsEnumValCN: // process instances
			try	{
				intStatus = prefs.getInt("USR_PREF_BROWSE_STATUS", DEFAULT_PROC_INST_STATUS.getValue());  
				browseStatus = ProcInstStatus.valueOf(intStatus);
			}
			catch (Exception e)	{
				browseStatus = DEFAULT_PROC_INST_STATUS;
			}
			
			break;
		}
		
		try	{
            browseOperator = prefs.getString("USR_PREF_BROWSE_OPERATOR", DEFAULT_OPERATOR);
        }
        catch (Exception e)	{
        	browseOperator = DEFAULT_OPERATOR;
        }
        
        // server setting decides whether the user preference is used
		final BrowseTriggeredRootProcInsts browseTriggeredOption = MonitorUtil.getServerInfo().getBrowseTriggeredRootProcInsts();
		// For never and always the user preference is ignored; a server value matching no case
		// leaves the field false.
		switch (browseTriggeredOption.value){
		case BrowseTriggeredRootProcInsts.neverEnumValCN:
			browseTriggered = false;
			break;
		case BrowseTriggeredRootProcInsts.alwaysEnumValCN:
			browseTriggered  = true;
			break;
		case BrowseTriggeredRootProcInsts.allowDefaultDisabledEnumValCN:
		case BrowseTriggeredRootProcInsts.allowDefaultEnabledEnumValCN:
			// Example: allowDefaultEnabled gives defaultVal true, so an unreadable preference
			// yields true; allowDefaultDisabled gives false.
			final boolean defaultVal = browseTriggeredOption != BrowseTriggeredRootProcInsts.allowDefaultDisabledCN;
			try	{
				browseTriggered = prefs.getBoolean("USR_PREF_BROWSE_TRIGGERED", defaultVal);
			}
			catch (Exception e)	{
				browseTriggered = defaultVal;
			}
			break;
		}		
	}
	
	/**
	 * Writes to the keys the preferences constructor reads; browseStatus must be non-null, since
	 * its value is always written.
	 */
	public void update(final MonitorPrefSection prefs) {
		prefs.setInt("USR_PREF_BROWSE_TYPE", browseType.getValue());
		prefs.setString("USR_PREF_BROWSE_OPERATOR", browseOperator);
		prefs.setInt("USR_PREF_BROWSE_STATUS", browseStatus.getValue());
		
		final BrowseTriggeredRootProcInsts browseTriggeredOption = MonitorUtil.getServerInfo().getBrowseTriggeredRootProcInsts();
		// The flag is stored only when the server lets the user choose, so under never or always
		// any earlier stored choice stays untouched.
		if (browseTriggeredOption == BrowseTriggeredRootProcInsts.allowDefaultDisabledCN || browseTriggeredOption == BrowseTriggeredRootProcInsts.allowDefaultEnabledCN)
			prefs.setBoolean("USR_PREF_BROWSE_TRIGGERED", browseTriggered);
	}
	
	public String getBrowseOperator() {
		return browseOperator;
	}
	
	public LocalizedEnum getBrowseStatus() {
		return browseStatus;
	}
	
	public BrowseType getBrowseType() {
		return browseType;
	}
	
	public boolean browseTriggered() {
		return browseTriggered;
	}

	/**
	 * Combines the four fields that equals compares, with multiplier 31; null fields add 0, and
	 * 1231 or 1237 encode the boolean as Boolean.hashCode does.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((browseOperator == null) ? 0 : browseOperator.hashCode());
		result = prime * result
				+ ((browseStatus == null) ? 0 : browseStatus.hashCode());
		result = prime * result + (browseTriggered ? 1231 : 1237);
		result = prime * result
				+ ((browseType == null) ? 0 : browseType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance never equals a BrowseOptions; fields are then
		// compared null-safely.
		if (getClass() != obj.getClass())
			return false;
		BrowseOptions other = (BrowseOptions) obj;
		if (browseOperator == null) {
			if (other.browseOperator != null)
				return false;
		} else if (!browseOperator.equals(other.browseOperator))
			return false;
		if (browseStatus == null) {
			if (other.browseStatus != null)
				return false;
		} else if (!browseStatus.equals(other.browseStatus))
			return false;
		if (browseTriggered != other.browseTriggered)
			return false;
		if (browseType == null) {
			if (other.browseType != null)
				return false;
		} else if (!browseType.equals(other.browseType))
			return false;
		return true;
	}
}

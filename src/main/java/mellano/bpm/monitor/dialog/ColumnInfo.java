/*
 * Pairs an attribute name with the label displayed for it; both can be read and replaced through
 * accessors, and neither is checked for null.
 */
package mellano.bpm.monitor.dialog;

public class ColumnInfo {
	String atrName;
	String displayName;
	
	public ColumnInfo(String attName, String displayName) {
		this.atrName = attName;
		this.displayName = displayName;
	}
	
	public String getAtrName() {
		return atrName;
	}
	public void setAtrName(String atrName) {
		this.atrName = atrName;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}

/*
 * Base description of one entry a path source offers: its name, display name, type, extra
 * information and, for relations, the context of its target. Subclasses decide what counts as a
 * relation. That choice drives ordering, the icon and how path sources report the entry. Entries
 * are ordered with relations first and fields after, each group by display name.
 */
package mellano.epi.common.ui.pathhelper;

import mellano.epi.common.util.images.IconMgr;

import javax.swing.ImageIcon;

public abstract class DataPathFieldInfo implements Comparable {
	static final long serialVersionUID = 1L;
	protected static ImageIcon relationIcon = IconMgr.getIconByName("folder_closed.png");
	protected static ImageIcon fieldIcon = IconMgr.getIconByName("attr_16.png");

	protected String name = null;
	protected String dispName = null;
	protected String type = null;
	protected String additionalInfo = null;
	protected DataPathContextData targetCtxData = null;

	public int compareTo(Object o2) {
		DataPathFieldInfo fldInfo2 = (DataPathFieldInfo) o2;

		if (this.isRelation()) {
			if (fldInfo2.isRelation()) {
				return dispName.compareToIgnoreCase(fldInfo2.dispName);
			}
			return -1; // this should come first
		}
		if (fldInfo2.isRelation()) {
			return 1;
		}

		String str1 = this.dispName;
		String str2 = fldInfo2.dispName;

		if (str1.startsWith(AbstractDbPathFieldInfo.SkipPrefix)) {
			str1 = str1.substring(AbstractDbPathFieldInfo.SkipPrefix.length());
		}

		if (str2.startsWith(AbstractDbPathFieldInfo.SkipPrefix)) {
			str2 = str2.substring(AbstractDbPathFieldInfo.SkipPrefix.length());
		}
		return str1.compareToIgnoreCase(str2);
	}

	public String getAdditionalInfo() {
		return this.additionalInfo;
	}

	public String getDisplayName() {
		return dispName;
	}

	/**
	 * Subclasses may override this, as AbstractDbPathFieldInfo does, to pick icons by a finer
	 * kind.
	 */
	public ImageIcon getIcon() {
		if (this.isRelation()) {
			return relationIcon;
		}
		return fieldIcon;
	}

	public String getName() {
		return name;
	}

	public DataPathContextData getTargetCtxData() {
		return targetCtxData;
	}

	public String getType() {
		return type;
	}

	public abstract boolean isRelation();
	
	/**
	 * Defaults to false. Only subclasses that track the flag report a to-many relation.
	 */
	public boolean isToManyRelation(){
		return false; 
	}
	
}

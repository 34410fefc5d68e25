/*
 * Represents one selectable entry of a database table in a path: a plain column, a flex field, a
 * relation or a property. It stores the kind, name, display name, type and a path string, which is
 * kept in additionalInfo. A relation can also carry its target table, wrapped as DbContextData,
 * and a to-many flag. Sorting puts relations first, ordered by display name. All other entries
 * follow, compared by display name with any leading "@" ignored. The icon is picked from the kind.
 */
package mellano.epi.common.ui.pathhelper;

import mellano.epi.common.util.images.IconMgr;
import mellano.epi.util.DynamicLocalMsg;

import javax.swing.ImageIcon;

public class AbstractDbPathFieldInfo extends DataPathFieldInfo implements
		Comparable {
	protected static DynamicLocalMsg msg = Msg.def;
	private static ImageIcon propIcon = IconMgr.getIconByName("properties_16.png");
	
	static final String EMPTY_STRING = "";
	public static final String SkipPrefix = "@";
	private FieldKind kind = FieldKind.dbFieldCN;
	private boolean isToMany = false;

	public AbstractDbPathFieldInfo(FieldKind kind, String name, String dispName,
			String type, String path) {
		super();
		this.kind = kind;
		this.name = name;
		this.dispName = dispName;
		this.type = type;
		this.additionalInfo = path;
	}

	public int compareTo(Object o2) {
		AbstractDbPathFieldInfo fldInfo2 = (AbstractDbPathFieldInfo) o2;
		
		if (this.isRelation()) {
			if(fldInfo2.isRelation()){
				return dispName.compareToIgnoreCase(fldInfo2.dispName);
			}
			return -1; // this should come first 	
		}
		if (fldInfo2.isRelation()) {
			return 1;
		} 
		
		String str1 = this.dispName;
		String str2 = fldInfo2.dispName;
	
		if (str1.startsWith(SkipPrefix)) {
			str1 = str1.substring(SkipPrefix.length());
		}
		
		if (str2.startsWith(SkipPrefix)) {
			str2 = str2.substring(SkipPrefix.length());
		}
		return str1.compareToIgnoreCase(str2);
	}

	public ImageIcon getIcon() {
		// icon chosen by the numeric value of the field kind
		switch (kind.getValue()) {
		case FieldKind.dbFieldEnumValCN:
		case FieldKind.flexFieldEnumValCN:
			return fieldIcon;
		case FieldKind.relationFieldEnumValCN:
			return relationIcon;
		case FieldKind.propertyFieldEnumValCN:
			return propIcon;
		}
		// Any kind not listed in the switch gets no icon.
		return null;
	}

	public FieldKind getKind() {
		return kind;
	}
	
	/**
	 * Returns the empty string until setTargetTableName has been called.
	 */
	public String getTargetTableName(){
		return targetCtxData != null ? targetCtxData.toString() : EMPTY_STRING; 
	}
	
	public boolean isRelation() {
		return kind == FieldKind.relationFieldCN;
	}
	
	public boolean isToManyRelation(){
		return isToMany; 
	}
	
	public void setTargetTableName(String tblName){
		targetCtxData = new DbContextData(tblName);
	}
	
	public void setIsToManyRelation(boolean isToMany){
		this.isToMany = isToMany;
	}
	
}

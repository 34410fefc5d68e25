/*
 * Builds field descriptions for data paths from CBO dictionary objects. Each constructor derives
 * the display name, type text and path from a DdField, DdRelation or DdFlexDefinition through the
 * static helpers. It then passes them, with the kind and name, to AbstractDbPathFieldInfo.
 */
package mellano.epi.common.ui.pathhelper;

import com.dalvatec.cbo.DdField;
import com.dalvatec.cbo.DdFlexDefinition;
import com.dalvatec.cbo.DdRelation;

/**
 * Contains all of the required information for a field of a Data Path.
 */
public class DbPathFieldInfo extends AbstractDbPathFieldInfo
{
	public DbPathFieldInfo(FieldKind kind, String name, DdField field)
	{
		      super(kind, name,  getDisplayName(field), getType(field),  getPath(field));
	}

	public DbPathFieldInfo(FieldKind kind, String name, DdRelation relation)
	{
	      super(kind, name,  getDisplayName(relation), getType(relation),  getPath(relation));
	}

	public DbPathFieldInfo(FieldKind kind, String name, DdFlexDefinition flex)
	{
	      super(kind, name,  getDisplayName(flex), getType(flex),  getPath(flex));
	}


    /**
     * Builds the field info from already known values, without a CBO object.
     */

    public DbPathFieldInfo(FieldKind kind, String name, String dispName, String type, String path)
	{
	      super(kind, name,  dispName, type,  path);
	}

	/**
	 * Codes not listed here map to an empty type name.
	 */
	private static String convertCboType(int cboType)
	{
		switch (cboType)
		{
			case 2:
				         return "Integer";
			case 3:
				         return "Float";
			case 4:
				         return "Double";
			case 5:
				         return "String";
			case 6:
				         return "DateTime";
			case 7:
				         return "Currency";
			case 8:
				         return "Decimal";
		}
		return "";
	}

	/**
	 * Code 13 and any other unlisted value fall to the default empty string.
	 */
	private static String convertCboDBType(int cboDBType)
	{
		String s;
		switch (cboDBType)
		{
			case 0:
				          s= "Integer";
				          break;
			case 1:
				          s= "SmallInt";
				          break;
			case 2:
				          s= "TinyInt";
						  break;
			case 3:
				          s= "Float";
						  break;
			case 4:
				          s= "Flt8";
				          break;
			case 5:
				          s= "Money";
				          break;
			case 6:
				          s= "DBChar";
				          break;
			case 7:
				          s= "String";
				          break;
			case 8:
				          s= "Textr";
						  break;
			case 9:
				          s= "DateTime";
				          break;
			case 10:
				          s= "VText";
				          break;
			case 11:
				          s= "Decimal";
						  break;
			case 12:
				          s= "Currency";
				          break;
			case 14:
				          s= "Record";
				          break;
			default:
				          s="";
		}
		return s;
	}

	//Return the corresponding path data from the DDField descendant
	private static String getDisplayName(Object field)
	{
		// A relation shows its inverse table before its own name; for example, table Orders and
		// relation Items give Orders - Items. Other objects fall back to toString.
		if (field instanceof DdField)
			return ((DdField)field).getName();
		else if (field instanceof DdRelation)
			return ((DdRelation)field).getInvTableName() + " - " + ((DdRelation)field).getName();
		else if (field instanceof DdFlexDefinition)
			return ((DdFlexDefinition)field).getName();
		else
			return field.toString();
	}

	private static String getPath(Object field)
	{
		// Only relations carry a path, which is their name; fields and flex definitions get an
		// empty path.
		if (field instanceof DdRelation)
			return ((DdRelation)field).getName();
		else
			return "";
	}

	private static String getType(Object field)
	{
		// Fields and flex definitions pass their converted type name into message 12 or 13; an
		// unmapped code passes an empty name.
		if (field instanceof DdField)
			return msg.get(12,
					convertCboType(((DdField)field).getCBOType()));
		else if (field instanceof DdRelation)
		{
			// Relation types 1 to 5 each pick their own message; any other value uses message 15.
			switch (((DdRelation)field).getRelType())
			{
				case 1 :
					return msg.get(18);
				case 2 :
					return msg.get(17);
				case 3 :
					return msg.get(20);
				case 4 :
					return msg.get(19);
				case 5 :
					return msg.get(16);
				default :
					return msg.get(15);
			}
		}
		else if (field instanceof DdFlexDefinition)
			return msg.get(13,
					convertCboDBType(((DdFlexDefinition)field).getDataType()));
		else
			return "";
	}
	
}

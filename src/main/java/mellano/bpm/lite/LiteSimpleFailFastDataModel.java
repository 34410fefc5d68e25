/*
 * Adapts a LiteSimpleDataModel, built from a process-variable map, a name and a value, to the
 * UifDataModel interface, but supports almost nothing through it. Every interface method declared
 * here throws UnsupportedOperationException except setName, which writes the inherited name field.
 * Because of this, a caller that passes the object to code expecting a full UIF model fails at the
 * first unsupported call instead of working with silent defaults. The constructor hands all three
 * arguments straight to the superclass, so any state the object holds is kept there.
 */
package mellano.bpm.lite;

import mellano.core.vo.VoFieldDef;
import mellano.core.vo.VoMetaData;

import com.mellano.uif.data.UifDataModel;
import com.mellano.uif.data.UifDataModelBase;

import java.util.Map;

public class LiteSimpleFailFastDataModel extends LiteSimpleDataModel implements UifDataModel
{
	/**
	 * Passes the map, name and value unchanged to LiteSimpleDataModel; nothing else is set up
	 * here.
	 */
	public LiteSimpleFailFastDataModel(Map procVars, String name, Object varVal)
	{
		super(procVars, name, varVal);
	}

	/**
	 * The metadata accessors throw rather than return null, so a caller probing for field
	 * definitions learns at once that no VoMetaData backs this model.
	 */
	public VoMetaData getMetadata()
	{
		throw new UnsupportedOperationException();
	}
	
	public void setMetadata(VoMetaData md)
	{
		throw new UnsupportedOperationException();
	}

	public String getBackendId()
	{
		throw new UnsupportedOperationException();
	}

	public String getMetadataName()
	{
		throw new UnsupportedOperationException();
	}

	public VoFieldDef[] getMappedFieldListForView(String tableName)
	{
		throw new UnsupportedOperationException();
	}

	public boolean isChildTableExistInView(String parentTableName,
			String parent2ChildRelation)
	{
		throw new UnsupportedOperationException();
	}
	
	//////////////////////////////////////////////////////
	//Implementation of the UifDataModel interface methods
	//////////////////////////////////////////////////////

	public boolean updateFrom(UifDataModel sourceDm, boolean bCopyOnlyClean)
	{
		// Copy, merge, replace and dirty-tracking operations all throw, so this model cannot take
		// part in synchronising UIF models with each other.
		throw new UnsupportedOperationException();
	}

	public boolean replaceFrom(UifDataModel parentDm,
			UifDataModel sourceDm, String parent2ChildRelation)
	{
		throw new UnsupportedOperationException();
	}

	public boolean checkDirty()
	{ throw new UnsupportedOperationException(); }

	public void resolveReference(String fieldName)
	{ throw new UnsupportedOperationException(); }

	public boolean checkFieldDirty(String fieldName)
	{ throw new UnsupportedOperationException(); }

	public void clearAllFields()
	{ throw new UnsupportedOperationException(); }

	public boolean copy(UifDataModel sourceDm)
	{ throw new UnsupportedOperationException(); }

	public void copyByReference(UifDataModel sourceDm)
	{ throw new UnsupportedOperationException(); }

	public boolean copyForLookup(UifDataModel sourceDm)
	{ throw new UnsupportedOperationException(); }

	public boolean copyOnlyFieldsInTarget(UifDataModel sourceDm)
	{ throw new UnsupportedOperationException(); }

	public void fromObject(Object obj)
	{ throw new UnsupportedOperationException(); }

	public UifDataModel getBroadcastParentDataModel()
	{ throw new UnsupportedOperationException(); }

	public String getBroadcastParentToChildRelation()
	{ throw new UnsupportedOperationException(); }

	public UifDataModelBase getSubDataModel(String subDmName,
			boolean bIncludeDirty)
	{ throw new UnsupportedOperationException(); }

	public boolean isSame(UifDataModel compareToDm)
	{ throw new UnsupportedOperationException(); }

	public void markAllFieldsClean()
	{ throw new UnsupportedOperationException(); }

	public boolean merge(UifDataModel sourceDm)
	{ throw new UnsupportedOperationException(); }

	public void modelChanged()
	{ throw new UnsupportedOperationException(); }

	public void setBroadcastParentDataModel(UifDataModel parentDm)
	{ throw new UnsupportedOperationException(); }

	public void setBroadcastParentToChildRelation(String parent2ChildRelation)
	{ throw new UnsupportedOperationException(); }

	public void setFieldDirty(String fieldName, boolean bIsDirty)
	{ throw new UnsupportedOperationException(); }

	public Object toObject(Class clazz)
	{ throw new UnsupportedOperationException(); }
	
	/**
	 * Overrides clone with a covariant UifDataModel return type and no checked exception, so
	 * copying an instance fails with UnsupportedOperationException.
	 */
	public UifDataModel clone()
	{ throw new UnsupportedOperationException(); }

	public UifDataModelBase getParent()
	{ throw new UnsupportedOperationException(); }

	/**
	 * Even simple state queries such as isEnabled and getParent throw, so UI code must not poll
	 * them on this model.
	 */
	public boolean isEnabled()
	{ throw new UnsupportedOperationException(); }

	public void setEnabled(boolean bool)
	{ throw new UnsupportedOperationException(); }

	public void setMetadataInfo(String backendId, String metadataName)
	{ throw new UnsupportedOperationException(); }

	/**
	 * The only working mutator: it writes the name field inherited from LiteSimpleDataModel, while
	 * every other setter in this class throws.
	 */
	public void setName(String name)
	{ this.name = name; }

	public void setParent(UifDataModelBase parentDm)
	{ throw new UnsupportedOperationException(); }

	public void setFieldTransient(String fieldName, boolean bIsTransient)
	{ throw new UnsupportedOperationException(); }
}

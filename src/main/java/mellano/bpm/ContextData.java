/*
 * Holds a process context's variable map ($Var) and an optional CDO manager, and converts both to
 * and from a byte stream through Externalizable. The map is a ChangeDetectingHashMap whose owner
 * is this object, and mapUpdated marks the owning ContextInst dirty unless the skip property is
 * set. The stream holds a version Long, a one-byte serializer flag, the map (as an object or as
 * CRM-serialized bytes) and then the CDO manager as a String or null. readExternal also accepts
 * older streams that begin directly with the map. Owner fields are transient, so
 * fromSerializedBytes binds them again after reading.
 */
package mellano.bpm;

import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.util.ChangeDetectingHashMap;
import mellano.epi.util.JdkCompatibilityHelperFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.TreeMap;

public class ContextData
	implements Externalizable, ChangeDetectingHashMap.MapOwner {

	static final long serialVersionUID = 2460889379485169856L;

	/**
	 * Any value of this system property, even an empty one, disables the dirty callback, because
	 * only a null lookup counts as unset.
	 */
	private static final String SKIP_DIRTY_CALLBACK_PROP_NAME =
			ContextData.class.getName() + ".SkipDirtyCallback";

	/**
	 * Read once when the class loads, so setting the property later has no effect.
	 */
	private static final boolean s_EnableDirtyCallback =
			isDirtyCallbackEnabled();

	/**
	 * Written first by writeExternal; readExternal tells the newer format from the older one
	 * because this first object is a Long and not a Map.
	 */
	private static final Long s_SerialVersionUIDAsLong =
	  JdkCompatibilityHelperFactory.get().makeLong(2L);


	/**
	 * Owned by this object: the owner is passed at construction and set again after
	 * deserialization.
	 */
	private ChangeDetectingHashMap  m_Var;

	/**
	 * Not in the stream, so it is null after readExternal until fromSerializedBytes sets it; it
	 * must be set before mapUpdated runs with the callback enabled.
	 */
	private transient ContextInst m_Owner;

	/**
	 * Not serialized directly; writeExternal writes its toString and readExternal rebuilds it with
	 * newCdoManager(String).
	 */
	private transient Object m_CdoManager;

	/**
	 * Flag indicating whether we are using the CRM Object Framework Serializer
	 * to serialize/deserialize our $Var.
	 */
	private boolean m_IsUsingCrmObjectSerializer = false;

	/**
	 * Passes a null initial map, which gives an empty $Var.
	 */
	public static ContextData create(
	  ContextInst owner, boolean supportsLegacyCdo,
	  boolean isUsingCrmObjectSerializer) {
		return create(owner, null, supportsLegacyCdo,
		  isUsingCrmObjectSerializer);
	}

	public static ContextData create(
	  ContextInst owner, Map initialVar, boolean supportsLegacyCdo,
	  boolean isUsingCrmObjectSerializer) {
		ContextData me = new ContextData();
		// A null initialVar gives an empty map; otherwise the new map starts with initialVar's
		// entries.
		if  (initialVar == null) {
			me.m_Var = new ChangeDetectingHashMap(me);
		}
		else {
			me.m_Var = new ChangeDetectingHashMap(me, initialVar);
		}
		me.m_Owner = owner;

		// An owner is required only when the callback is enabled, because only then does
		// mapUpdated use it.
		assert(!s_EnableDirtyCallback || (me.m_Owner != null)) :
			"ContextData must have an owner";

		// Without legacy support the manager stays null, and writeExternal then writes a null
		// String in its place.
		if  (supportsLegacyCdo) {
			CboHelper helper = CboHelperFactory.get();
			me.m_CdoManager = helper.newCdoManager();
		}
		me.m_IsUsingCrmObjectSerializer = isUsingCrmObjectSerializer;

		return me;
	}

	public Map getVar() {
		return m_Var;
	}

	/**
	 * Callback from the owned map; marking the owner dirty makes it re-encode this data before
	 * commit.
	 */
	public void mapUpdated() {
		if (s_EnableDirtyCallback) {
			m_Owner.setDirty();
		}
	}

	public Object getCdoManager() {
		return m_CdoManager;
	}

	void setCdoManager(Object cdoMgr) {
		m_CdoManager = cdoMgr;
	}

	public void readExternal(ObjectInput in) throws ClassNotFoundException,
	  IOException
	{

		// Is this the older format that starts directly with the map?
		Map map = null;
		// The first object decides the format: a Map means the older layout, and anything else
		// must be the version Long.
		Object versionObj = in.readObject();

		if (versionObj instanceof Map) {
			// Yes
			map = (Map) versionObj;
			// The older layout has no flag byte, so Java serialization is assumed.
			m_IsUsingCrmObjectSerializer = false;


		} else {
			// No - the stream starts with a version number.
			assert versionObj instanceof Long :
				"First object in ContextData stream is a " +
				versionObj.getClass().toString() + ", not a Long as expected";

			Long versionLong = ((Long)versionObj);
			assert s_SerialVersionUIDAsLong.equals(versionLong) :
				"Class version of ContextData is " + versionLong +
				", not " + s_SerialVersionUIDAsLong + " as expected";

			// Reads the single byte that writeExternal writes with out.write; any non-zero byte
			// means true.
			m_IsUsingCrmObjectSerializer = in.readBoolean();

			if (m_IsUsingCrmObjectSerializer) {
				// $Var is serialized as byte[], then deserialized using the
				// CRM Object Framework Serializer.
				CboHelper cboHelper = CboHelperFactory.get();
				byte [] crmBytes = (byte [])in.readObject();
				map = (Map) cboHelper.deserializeDurableObject(crmBytes);
			}
			else {
				// $Var is read lock stock and barrel
				map = (Map) in.readObject();
			}
		}

		// A deserialized change-detecting map is reused with its owner reset; a plain map is
		// wrapped so that changes still reach mapUpdated.
		if (map instanceof ChangeDetectingHashMap) {
			m_Var = (ChangeDetectingHashMap) map;

			// Set the map's owner to us now that we are rehydrating
			// ourself from a CHDM.
			m_Var.setOwner(this);
		}
		else {
			m_Var = new ChangeDetectingHashMap(this, map);
		}

		// Cleared first, so a null String in the stream leaves no manager.
		m_CdoManager = null;

		String serializedCdoMgr = (String)in.readObject();
		if (serializedCdoMgr != null) {
			CboHelper helper = CboHelperFactory.get();
			m_CdoManager = helper.newCdoManager(serializedCdoMgr);
		}
	}

	public void writeExternal(ObjectOutput out)		throws IOException
	{
		// Write out our serial version UID.
		out.writeObject(s_SerialVersionUIDAsLong);

		// Write out a flag indicating whether we are going to serialized with
		// the CRM Object Framework Serializer or Java Serialization.
		out.write(m_IsUsingCrmObjectSerializer ? 1 : 0);

		// The flag written above tells readExternal which of these two forms follows.
		if (m_IsUsingCrmObjectSerializer) {
			// Use the CRM Object Framework Serializer
			CboHelper cboHelper = CboHelperFactory.get();
			byte [] crmBytesForVar = cboHelper.serializeDurableObject(m_Var);
			out.writeObject(crmBytesForVar);
		}
		else {
			// No, use Java Serialization
			out.writeObject(m_Var);
		}

		// A null manager is written as a null String, which readExternal reads back as no manager.
		String serializedCdoMgr = null;
		if  (m_CdoManager != null) {
			serializedCdoMgr = m_CdoManager.toString();
		}
		out.writeObject(serializedCdoMgr);
	}

	/**
	 * Serializes the whole object, which runs writeExternal; ContextInst compares these bytes with
	 * the ones it loaded to detect changes. An IOException is rethrown unchecked with message 477.
	 */
	public byte[] getSerializedBytes() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(this);
			oos.close();
			return bos.toByteArray();
		}
		catch (IOException e) {
			final String m = Msg.def.get(477);
			throw new EpiIllegalStateException(m, e);
		}
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("$Var = ");
		// Copied into a TreeMap so keys print sorted; the keys must therefore be mutually
		// comparable.
		TreeMap sortedVar = new TreeMap(m_Var);
		buf.append(sortedVar.toString());

		buf.append("\n$Cdo = ");
		buf.append(m_CdoManager);

		buf.append("\nUsing CRM Serializer: ");
		buf.append(m_IsUsingCrmObjectSerializer);

		buf.append("\n");

		return buf.toString();
	}

	/**
	 * Reverse of getSerializedBytes. Both owners are set here because readExternal cannot know
	 * them, and any failure, including a bad cast, is rethrown unchecked with message 477.
	 */
	static ContextData fromSerializedBytes(
			ContextInst owner, byte[] serializedContextData) {
		try {
			ByteArrayInputStream bis =
					new ByteArrayInputStream(serializedContextData);
			ObjectInputStream ois = new ObjectInputStream(bis);
			ContextData contextData = (ContextData) ois.readObject();

			contextData.m_Var.setOwner(contextData);
			contextData.m_Owner = owner;
			return contextData;
		}
		catch (Exception e) {
			final String m = Msg.def.get(477);
			throw new EpiIllegalStateException(m, e);
		}
	}

	/**
	 * Returns false when the property is set to any value and true when it is absent.
	 */
	public static boolean isDirtyCallbackEnabled() {
		String skipDirtyCallback =
				System.getProperty(SKIP_DIRTY_CALLBACK_PROP_NAME);

		if (skipDirtyCallback != null) {
			return false;
		}
		else {
			return true;
		}
	}
}

/*
 * Stores a process context as a Base64 String attribute that holds the serialized ContextData
 * bytes, and decodes it on first access in ensureDeserialized. Callers that may change the data
 * (getVar, getCdo, setDirty) register a pre-commit callback with the current session. That
 * callback serializes the data again and writes the attribute only if the bytes differ from those
 * last decoded. isContextDirty suppresses further registrations until the pre-commit check clears
 * it.
 */
package mellano.bpm;

import mellano.epi.datamanager.DataManager;
import mellano.epi.datamanager.DataManagerException;
import mellano.epi.datamanager.DataManagerFactory;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.ReadOnlyAttributeException;
import mellano.epi.reflect.Attribute;
import mellano.epi.reflect.CanBeTransient;
import mellano.epi.reflect.OnLoad;
import mellano.epi.reflect.Persistent;
import mellano.epi.reflect.Transactional;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.util.Base64;

import java.util.Arrays;
import java.util.Map;

public abstract class ContextInst
	implements
		Persistent,
		OnLoad,
		Transactional,
		CanBeTransient
{
	public static final String atch__ContextInst__PrimaryKey = "Objid";

	private static final Attribute contextDataAsBase64AtrCN =
			Attribute.requireAttribute(ContextInst.class, "ContextDataAsBase64");

	private ContextData contextData;

	private boolean isContextDirty = false;
	/**
	 * Bytes last decoded from the attribute, used as the baseline in preCommitCheck; still null
	 * after create, so the first check always writes.
	 */
	private byte[] serializedContextData = null;

	public abstract String getObjid();
	public abstract void setObjid(String s) throws ReadOnlyAttributeException;

	public String getId() { return getObjid(); }

	protected abstract String getContextDataAsBase64();
	protected abstract void setContextDataAsBase64(String s);

	public void onLoad() {
		this.isContextDirty = false;
	}

	/**
	 * The encoded data is stored at once, so the attribute is determined right after creation.
	 */
	static ContextInst create(BusinessProcess bproc, Map initialVar) {
		ContextInst me = createIntern();

		boolean isUsingCrmObjectSerializer =
		    ConfigCls.isUsingCrmSerializer();

		me.contextData = ContextData.create(me, initialVar,
		  bproc.getHasLegacyCdoSupport(), isUsingCrmObjectSerializer);

		String encoded = Base64.encode(me.contextData.getSerializedBytes());
		me.setContextDataAsBase64(encoded);

		return me;
	}

	/**
	 * The copy gets a new objid and only the Base64 of this context's current bytes; it decodes
	 * them on first access.
	 */
	ContextInst copyForChild() {
		ContextInst copy = ContextInst.createIntern();
		ensureDeserialized();
		copy.setContextDataAsBase64(
				Base64.encode(this.contextData.getSerializedBytes()));
		return copy;
	}

	/**
	 * The objid comes from the sequence for the context table, and a DataManagerException is
	 * rethrown unchecked with message 438.
	 */
	private static ContextInst createIntern() {
		String objidStr = DbUtil.getJdbcConnector().getNextObjid(
				"TABLE_BPM_CONTEXT_INST");
		DataManager dMgr = DataManagerFactory.get();
		ContextInst me;
		try {
			me = (ContextInst)dMgr.create(ContextInst.class, objidStr);

		} catch (DataManagerException dme) {
			final String m = Msg.def.get( 438, objidStr );
			throw new EpiIllegalArgumentException(m, dme);
		}
		return me;
	}

	/**
	 * Registers the pre-commit check because the caller may modify the returned map; getRtVar
	 * reads without registering.
	 */
	public Map getVar() {
		invalidate();
		return getRtVar();
	}

	Map getRtVar() {
		ensureDeserialized();
		return this.contextData.getVar();
	}

	/**
	 * Marks dirty because changes inside the CDO manager do not pass through the map's callback.
	 */
	public Object getCdo() {
		setDirty();
		return getRoCdo();
	}

	Object getRoCdo() {
		ensureDeserialized();
		return this.contextData.getCdoManager();
	}

	/**
	 * Does not call ensureDeserialized, so contextData must already be present.
	 */
	void initCdoXml(String cdoXml) {
		Object cdoMgr = CboHelperFactory.get().newCdoManager(cdoXml);
		this.contextData.setCdoManager(cdoMgr);
		setDirty(); // $Cdo change doesn't cause mapUpdated() to be called.
	}

	private void invalidate() {

		// Once dirty, a callback is already registered for this cycle.
		if (this.isDirty() == true) {
			return;
		}

		EpiSessionContext sess = EpiSessionContext.getCurrentSession();
		sess.addPreCommitCallback(new Runnable() {
			public void run() {
				preCommitCheck();
			}
		});
	}

	private void ensureDeserialized() {
		// A transient instance keeps its in-memory data; otherwise the attribute is decoded when
		// no data is loaded yet or when the attribute is not determined.
		if (isTransient() == false &&
				(this.contextData == null ||
						!isDetermined(contextDataAsBase64AtrCN))) {

			byte[] decodedBytes = Base64.decode(getContextDataAsBase64());
			this.contextData = ContextData.fromSerializedBytes(
					this, decodedBytes);
			this.serializedContextData = decodedBytes;
		}
	}

	private void preCommitCheck() {

		if (isTransient() == false) {
			byte[] newData = this.contextData.getSerializedBytes();
			// Skips the attribute update when the content serializes to the same bytes.
			if (!Arrays.equals(newData, this.serializedContextData)) {
				String encoded = Base64.encode(newData);
				setContextDataAsBase64(encoded);
			}

			// Cleared so that the next change registers a new callback.
			this.isContextDirty = false;
		}
	}

	boolean isDirty() {
		return this.isContextDirty;
	}

	public void setDirty() {
		// invalidate runs before the flag is set, because otherwise its early return would skip
		// registering the callback.
		invalidate();
		this.isContextDirty = true;
	}

	boolean isLoaded() {
		return this.isDetermined(contextDataAsBase64AtrCN);
	}
}

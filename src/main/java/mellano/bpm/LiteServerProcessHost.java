/*
 * Server-side LiteProcessHost, shared through the singleton returned by sgl(). Creating a lite
 * instance looks up the business process by name, version and test tag, rejects any process whose
 * type is not liteServerCN, and asks that process's factory to create the instance. Operations are
 * invoked through AifHelper on the core session of the current EpiSessionContext, with outputs
 * gathered into a fresh HashMap. Process variables are wrapped in a new ProcessVariablesImpl on
 * each call.
 */
package mellano.bpm;

import mellano.bpm.lite.LiteProcInst;
import mellano.bpm.lite.LiteProcInstFactory;
import mellano.bpm.lite.LiteProcInstFactoryInput;
import mellano.bpm.lite.LiteProcessHost;
import mellano.core.CoreSession;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.session.EpiSessionContext;

import java.util.HashMap;
import java.util.Map;

public class LiteServerProcessHost implements LiteProcessHost {

	private static LiteServerProcessHost s_sgl = new LiteServerProcessHost();

	public static LiteServerProcessHost sgl() {
		return s_sgl;
	}

	@Override
	public LiteProcInst createLiteProcInst(String liteProcessName, String liteProcessVersion,
			LiteProcInstFactoryInput optionalInputs) {
		LiteProcInstFactory fact = getLiteProcInstFactory(liteProcessName, liteProcessVersion,
				optionalInputs);
		// The tag is read after the factory lookup, so one filled in there is also used for
		// creation.
		return fact.create(optionalInputs.getTestTag());
	}

	@Override
	public LiteProcInstFactory getLiteProcInstFactory(String liteProcessName,
			String liteProcessVersion, LiteProcInstFactoryInput optionalInputs) {
		// getTestTag returns null here, so the tag stays null unless a subclass overrides it; any
		// value set is written into the caller's input object.
		if (optionalInputs.getTestTag() == null) {
			optionalInputs.setTestTag(getTestTag());
		}
		BusinessProcess busProc = BusProcManagerFactory.get().getBusProcByVersion(liteProcessName,
				liteProcessVersion, optionalInputs.getTestTag());
		ProcessType processType = busProc.getType();
		if (processType != ProcessType.liteServerCN) {
			throw new EpiIllegalStateException(Msg.def.get(344, liteProcessName, processType
					.toString(), ProcessType.liteServerCN.toString()));
		}
		return busProc.getLiteProcInstFactory();
	}

	@Override
	public String getTestTag() {
		return null;
	}

	@Override
	public Map executeAifOperation(String operationId, Map inputs, String serviceName,
			boolean outputsAreNormalObjects) throws Exception {
		// Only normal-object outputs are supported; with assertions off the flag is simply
		// ignored.
		assert (outputsAreNormalObjects == true);
		Map outputs = new HashMap();
		AifHelper.invokeAifOperation(getCoreSession(), operationId, serviceName, inputs, outputs,
				null, false);
		return outputs;
	}

	@Override
	public CoreSession getCoreSession() {
		return EpiSessionContext.getCurrentSession().getCoreSession();
	}

	@Override
	public ProcessVariables getProcessVariables(LiteProcInst liteProcInst) {
		return new ProcessVariablesImpl(liteProcInst);
	}

}

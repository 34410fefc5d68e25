/*
 * Per-step hooks for queued step instances: enqueueing is always allowed, acknowledging and
 * starting record the current app-server node name on the step instance, and running executes the
 * step sequence in the server unless the step type is unverifiedCN.
 */
package mellano.bpm;

import mellano.bpm.event.StepInstsAvailableEvent;
import mellano.epi.appserver.AppServerInfoFactory;

import java.io.Serializable;
import java.util.Map;

public class JmsStepInstPolicy {

	public boolean okToEnqueue(StepInstsAvailableEvent event, Map stepInst2SerializableMap) {
		return true;
	}

	public boolean acknowledge(StepInst stepInst, Serializable extraData) {
		String nodeName = AppServerInfoFactory.get().getNodeName();
		stepInst.setWorker(nodeName);
		stepInst.setCommitter(nodeName);
		return true;
	}

	/**
	 * The instance is started with dequeueCN before the worker is set, and the committer is left
	 * unchanged here.
	 */
	public void setStarted(StepInst stepInst, Serializable extraData) throws Exception {
		stepInst.startIntern(StartReason.dequeueCN);
		String nodeName = AppServerInfoFactory.get().getNodeName();
		stepInst.setWorker(nodeName);
	}

	public void run(StepInst stepInst, Serializable extraData) throws Exception {
		if (stepInst.getStep().getType() != StepType.unverifiedCN) {
			InServerExecControllerCls.runStepInstSeq(stepInst);
		}
	}
}

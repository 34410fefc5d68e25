package mellano.bpm.ejb;

import mellano.epi.error.EpiIllegalArgumentException;

/**
 * The base class for all EPI Execution Input "holders" for procmgr session.
 * These parameter holders are designed to be flexible, using bean getters/setters.
 * <p>
 */

public abstract class ExecInput extends ForegroundInput {
    static final long serialVersionUID = 1L; // Version
    // Does this step get do in the background or foreground. Default is foreground.
    private boolean background = false;
    
    private ExecMode execMode = ExecMode.foregroundCN;

    
    /**
     * Only the default foreground mode reports a request that yields nothing to do.
     */
    boolean shouldComplainAboutNothingToDoYields() { return execMode == ExecMode.foregroundCN; }

    public void setExecMode (ExecMode inExecMode) { execMode = inExecMode; }
    public ExecMode getExecMode() { return execMode; }

    // boolean view of the exec mode
    public void setBackground(boolean isBackground) { setExecMode (isBackground ? ExecMode.backgroundCN : ExecMode.foregroundCN); }
    /**
     * False for localBackground and sameThread as well as for foreground.
     */
    public boolean isBackground() { return execMode == ExecMode.backgroundCN; }

	void validateForLite() {
        super.validateForLite();

        //allow only foreground and sameThread
        if (execMode != ExecMode.foregroundCN && execMode != ExecMode.sameThreadCN) {
            throw new EpiIllegalArgumentException(Msg.def.get(21, execMode.toString()));
        }
	}

}

package mellano.bpm.ejb;

/**
 * An async keepalive step instance can be failed via ejb call.
 * <p>
 */

public class FailAsyncStepInstInput extends ExecInput {
    static final long serialVersionUID = 1L; // Version

    public FailAsyncStepInstInput() {
        // Failing an async step always starts in background mode; callers can still change it.
        setExecMode(ExecMode.backgroundCN);
    }

    
}

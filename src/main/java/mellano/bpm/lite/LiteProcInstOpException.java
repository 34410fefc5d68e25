package mellano.bpm.lite;

import mellano.core.CoreRuntimeException;
import mellano.core.strings.LocalizableString;

/**
 * Thrown when an exception occurs during a process instance operation.
 */
public class LiteProcInstOpException extends CoreRuntimeException
{
    static final long serialVersionUID = 1L;

    /**
     * Creates a new <code>LiteProcInstOpException</code> with the specified
     * parmametes.
     *
     * @param procName the name of the process that is being operated on.
     * @param stepName the name of the step that is being operated on.
     * @param cause the cause of the problem.
     */
    public LiteProcInstOpException(String procName,
            String stepName, Throwable cause)
    {
        // cause must not be null, since its message is read.
        super(LStr.make("expProcInstOpFailed", procName, stepName, cause.getMessage()), cause);

        // Every constructor logs the exception when it is built, so throwing it is enough to
        // record it.
        logThis();
    }

    /**
     * Create a new <code>LiteProcInstOpException</code> with the specified
     * process instance and the specified cause.
     *
     * @param liteProc the <code>LiteProcInst</code> being operated on.
     * @param cause the cause of the problem.
     */
    public LiteProcInstOpException(LiteProcInst liteProc, Throwable cause)
    {
        super(makeMsgFromLiteProcInst(liteProc, cause), cause);
        logThis();
    }

    private static LocalizableString makeMsgFromLiteProcInst(
            LiteProcInst liteProc, Throwable cause)
    {
        LiteProcessInfo liteProcInfo = liteProc.getLiteProcessInfo();
        String procName = liteProcInfo.getName();

        LiteStepInfo[] liteStepInfo = liteProcInfo.getLiteStepsInfo();
        int stepRank = liteProc.getStepRank();
        String stepName = "UNKNOWN";

        // Falls back to "UNKNOWN" when the rank is negative, the steps are missing, or the rank is
        // past the last step.
        if (stepRank >= 0 && liteStepInfo != null &&
            stepRank < liteStepInfo.length)
        {
            stepName = liteStepInfo[stepRank].getName();
        }

        return LStr.make("expProcInstOpFailed", procName, stepName, cause.getMessage());
    }

    /**
     * Create a new <code>LiteProcInstOpException</code> with the specified
     * parameters.
     *
     * @param procName the name of the <code>LiteProcInst</code> being
     * operated on.
     * @param stepName the name of the current step of the process.
     * @param errMsg the error message for this exception.
     */
    public LiteProcInstOpException(String procName, String stepName,
            String errMsg)
    {
        super(LStr.make("expProcInstOpFailed", procName, stepName, errMsg));
        logThis();
    }
}

package mellano.bpm;

/**
 * Marks a {@link StepInst} waiting for dependency resolution.
 * The HoldStepInst knows its associated StepInst so that the StepInst can be
 * started when its dependencies are satisfied.
 */
public interface HoldStepInst extends HasId
{

    /**
     * Returns the StepInst to start after its dependencies have been satisfied.
     *
     * @return StepInst
     */
    public StepInst getTheStepInst();

    /**
     * Utility method for use in logging messages
     * @return String
     */
    public String getIdForLogging();
}

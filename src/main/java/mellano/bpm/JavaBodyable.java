package mellano.bpm;

/** Implemented by actual java code performing the action 
* on this step.
*/
public interface JavaBodyable
{
    /**Perform the work that this bodyable is meant to perform.
    * @param stepInst the StepInst being worked on.
    * @exception Exception if any errors occurred while running.
    */
    void run(StepInst stepInst)
        throws Exception;
}

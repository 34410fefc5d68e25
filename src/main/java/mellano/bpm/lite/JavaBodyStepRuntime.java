/*
 * Code run by a Java body step, which is given the process instance information.
 */
package mellano.bpm.lite;

public interface JavaBodyStepRuntime {

    public void run(LiteProcInstInfo procInstInfo) throws Exception;

}

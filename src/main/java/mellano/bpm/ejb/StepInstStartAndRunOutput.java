/*
 * Output of the start-and-run operation; it adds nothing to the common execution output.
 */
package mellano.bpm.ejb;

public class StepInstStartAndRunOutput extends ExecOutput {
    static final long serialVersionUID = 8775027096466207286L;
}

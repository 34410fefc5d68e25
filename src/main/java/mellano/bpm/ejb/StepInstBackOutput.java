/*
 * Output of the step-back operation; it adds nothing to the common execution output.
 */
package mellano.bpm.ejb;

public class StepInstBackOutput extends ExecOutput {
    static final long serialVersionUID = 1L;
}

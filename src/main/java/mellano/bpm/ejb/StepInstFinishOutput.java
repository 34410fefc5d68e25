/*
 * Output of the finish operation; it adds nothing to the common execution output.
 */
package mellano.bpm.ejb;

public class StepInstFinishOutput extends ExecOutput {
    static final long serialVersionUID = -4808268534653216659L;
}

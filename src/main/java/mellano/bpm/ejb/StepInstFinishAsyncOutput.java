/*
 * Output of the async finish operation; it adds nothing to the common execution output.
 */
package mellano.bpm.ejb;

public class StepInstFinishAsyncOutput extends ExecOutput {
    static final long serialVersionUID = -5310390324890150516L;
}

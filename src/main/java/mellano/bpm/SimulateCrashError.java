/*
 * An Error that carries only a message and adds no state.
 */
package mellano.bpm;

public class SimulateCrashError extends Error {
    static final long serialVersionUID = -2938396035348716396L;

    public SimulateCrashError(String msg){
        super(msg);
    }
}

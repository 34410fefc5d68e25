/*
 * Gives access to the GUI context that a process runs in.
 */
package mellano.bpm.lite;

public interface ExtraContextObject {
    public Object getGuiContext();
}

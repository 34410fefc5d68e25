/*
 * Output for a back step that also carries serializable UI data.
 */
package mellano.bpm.lite;

public class LiteBackOutput extends LiteExecOutput {
    private java.io.Serializable uiData;

    public java.io.Serializable getUiData() {
        return uiData;
    }

    public void setUiData(java.io.Serializable data) {
        uiData = data;
    }
}

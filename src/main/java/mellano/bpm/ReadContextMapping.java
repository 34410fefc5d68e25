/*
 * Holds the settings of a read mapping: a path, a truncate flag and a RecordCreationType. Until
 * set, these are null, false and null.
 */
package mellano.bpm;

public class ReadContextMapping extends ContextMapping {
    private String path;
    private boolean truncate;
    private RecordCreationType creationType;

    public String getPath() { return path; }
    public void setPath(String newval) { path = newval; }

    public boolean getTruncate() { return truncate; }
    public void setTruncate(boolean newval) { truncate = newval; }

    public RecordCreationType getCreationType() { return creationType; }
    public void setCreationType(RecordCreationType newval) { creationType = newval; }

}

package mellano.bpm;

/**
 * Represents mapping between cdo variables or fields. This class is used in configuration object,
 * thus instances of this class will be created by editors for this class, and it has chance to be
 * changed during runtime (when the change is introduced, appropriate changes need to be done in order
 * to modify relevant context objects during runtime).
 */
public class CdoMapping {

    /**
     * The mapping is mutable at runtime. Changing it does not update context objects that already
     * exist.
     */
    private Cdo sourceCdo;

    private Cdo targetCdo;

    /**
     * When this is false, the field names are presumably ignored. Nothing here clears or checks
     * them.
     */
    private boolean fieldMapping;

    private String sourceFieldName;

    private String targetFieldName;

    public Cdo getSourceCdo() {
        return sourceCdo;
    }

    public void setSourceCdo(Cdo sourceCdo) {
        this.sourceCdo = sourceCdo;
    }

    public Cdo getTargetCdo() {
        return targetCdo;
    }

    public void setTargetCdo(Cdo targetCdo) {
        this.targetCdo = targetCdo;
    }

    public boolean isFieldMapping() {
        return fieldMapping;
    }

    public void setFieldMapping(boolean fieldMapping) {
        this.fieldMapping = fieldMapping;
    }

    public String getSourceFieldName() {
        return sourceFieldName;
    }

    public void setSourceFieldName(String sourceFieldName) {
        this.sourceFieldName = sourceFieldName;
    }

    public String getTargetFieldName() {
        return targetFieldName;
    }

    public void setTargetFieldName(String targetFieldName) {
        this.targetFieldName = targetFieldName;
    }

}

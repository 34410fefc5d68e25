/*
 * Mutable holder for one data assignment: source and target expressions, a record-creation type, a
 * truncate-output flag and a pre or post type. Fields stay null or false until set, and the
 * setters do no checks.
 */
package mellano.bpm;

public class DataAssignment
{
	/**
	 * Shared zero-length array for places that need an empty set of assignments without
	 * allocating.
	 */
	static DataAssignment[] emptyDataArrayCN = new DataAssignment[0];

	private String sourceExpr;

	private String targetExpr;
	
	private RecordCreationType recordCreationType;
	
	private boolean truncateOutput;
	
	// it indicates what type of data assignment we are dealing with -- pre or post
	private DataAssignmentType type;	

	public String getSourceExpr()
	{
		return sourceExpr;
	}

	public void setSourceExpr(String sourceExpr)
	{
		this.sourceExpr = sourceExpr;
	}

	public String getTargetExpr()
	{
		return targetExpr;
	}

	public void setTargetExpr(String targetExpr)
	{
		this.targetExpr = targetExpr;
	}

	public RecordCreationType getRecordCreationType()
	{
		return recordCreationType;
	}

	public void setRecordCreationType(RecordCreationType recordCreationType)
	{
		this.recordCreationType = recordCreationType;
	}

	public boolean getTruncateOutput()
	{
		return truncateOutput;
	}

	public void setTruncateOutput(boolean truncateOutput)
	{
		this.truncateOutput = truncateOutput;
	}

	public DataAssignmentType getType()
	{
		return type;
	}

	public void setType(DataAssignmentType type)
	{
		this.type = type;
	}
}

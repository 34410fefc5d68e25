package mellano.bpm;

/**
 * Services for controlling partitioning of database tables during deployment and assembly.
 */
public interface PartitionController{

 /**
  * Used to update partition's partitioner.  For use during assembly in a PartPrep step.  
  * 
  * @param rootProcInst root process instance being assembled.
  * @param newValueOfVirtualPartitioner new value to be assigned to all virtual partitioners.
  * @param codePartitionerUpdatePolicy specifies the type of update to be implemented between 
  *  the partitioning scheme previously implemented and that of the currently deployed BusinessProcess.
  *
  */
  public boolean updatePartitioner(ProcInst rootProcInst, Object newValueOfVirtualPartitioner, 
    PartitionerUpdatePolicy codePartitionerUpdatePolicy) throws BpmOpFailedException;

 /**
  * Used to update a partition's partitioner.  For use on live/deployed partition.  
  * 
  * @param rootLiteProcInstId id of the root lite process instance.
  * @param newValueOfVirtualPartitioner new value to be assigned to all virtual partitioners.
  *
  */
  public void updatePartitioner(String rootLiteProcInstId, Object newValueOfVirtualPartitioner) throws BpmOpFailedException;

 /**
  * Used to return special implementation-specific object used as the newValueOfVirtualPartitioner for a 
  * partitioning scheme that is founded on the value of the virtual partitioner, but where the new 
  * root process id is not available yet.
  * @return Object partition value on creation
  *
  */
  public Object getPartitionValueOnCreation();

 /**
  * Replaces schema tag [PARTITIONED] found in text with the current table name appropriate for the current partition.
  *
  */
  public String replaceTableNames(String text);

 /**
  * Translates a tree of table names into a mirrored tree of table names appropriate for the current partition.
  *
  */
  public String name2replacementName(String origTblName);
}

package mellano.bpm.monitor.valueobject;

/**
 * Represents an instance of a business process.
 */
public interface ProcInstNode extends InstanceTreeNode {
}

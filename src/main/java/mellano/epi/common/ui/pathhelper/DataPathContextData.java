/*
 * Abstract holder for the context object that a DataPathInfoSource is initialised with. Two
 * holders are equal when their held objects are equal.
 */
package mellano.epi.common.ui.pathhelper;

public abstract class DataPathContextData {
	protected Object contextData = null;

	public abstract String toString();

	public boolean equals(DataPathContextData ctxData) {
		return this.contextData.equals(ctxData.contextData);
	}
}

/*
 * Supplies an objid only when a lazy focus object first needs it.
 */
package mellano.bpm;

public interface LazyObjidComputer {
	Object computeObjid();

}

/* Stand-in for the platform library (mellano.epi.reflect): callback after an object's attributes are loaded. */
package mellano.epi.reflect;

/**
 * The data manager calls onLoad() after it has filled a persistent object from a stored row.
 */
public interface OnLoad {

    void onLoad();
}

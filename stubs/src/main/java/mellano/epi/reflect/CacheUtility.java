/* Stand-in for the platform library (mellano.epi.reflect): which persistent classes are cached per session. */
package mellano.epi.reflect;

/**
 * Tells whether the data manager keeps a class's loaded objects in the session's cache. This data
 * manager caches every object it implements per session (an object is loaded once per session and
 * then found by its key), so the answer is true for every business object class.
 */
public class CacheUtility {

    private CacheUtility() {
    }

    public static boolean isPerSessionCaching(Class cls) {
        return cls != null && (AbstractBusinessObject.class.isAssignableFrom(cls)
                || UsesCacheDefaultCache.class.isAssignableFrom(cls));
    }
}

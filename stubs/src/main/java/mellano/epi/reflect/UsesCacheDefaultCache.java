/* Stand-in for the platform library (mellano.epi.reflect): marker for classes cached per session. */
package mellano.epi.reflect;

/**
 * Marks a persistent class whose loaded objects the data manager keeps in the session's object
 * cache (see {@link CacheUtility#isPerSessionCaching(Class)}).
 */
public interface UsesCacheDefaultCache {
}

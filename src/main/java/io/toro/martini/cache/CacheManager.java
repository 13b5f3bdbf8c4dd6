package io.toro.martini.cache;

/**
 * Cache Manager maintains a set of named caches.
 *
 * <p>Lookup is based on cache configuration name, provided in configuration file, and matching
 * cache's factory.
 */
public interface CacheManager extends AutoCloseable {

  /**
   * Obtains cache with the given configuration name.
   *
   * <p>Configuration name should match your configuration file.
   *
   * @param name the name of cache configuration to load
   * @param <K> the resulting type of cache elements keys
   * @param <V> the resulting type of cache elements
   * @return A cache instance
   */
  <K, V> Cache<K, V> getCache(String name);

  /**
   * Cache manager for environments without a configured cache manager; {@link #getCache} always
   * throws a {@link CacheManagerException}.
   */
  enum None implements CacheManager {

    /** Default cache manager instance. */
    INSTANCE;

    @Override
    public <K, V> Cache<K, V> getCache(String name) {
      // Fails for every name, including null or empty, because no argument check runs first.
      throw new CacheManagerException("No cache manager is configured for this environment");
    }

    /**
     * There is nothing to release, so closing does nothing and can be repeated.
     */
    @Override
    public void close() throws Exception {}
  }
}

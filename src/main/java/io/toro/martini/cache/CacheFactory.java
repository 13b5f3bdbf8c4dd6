package io.toro.martini.cache;

/**
 * Creates caches for one provider name; found through {@link java.util.ServiceLoader}, so each
 * implementation is listed in a {@code META-INF/services} file named after this interface.
 */
public interface CacheFactory extends AutoCloseable {

  /** The provider name that a cache configuration uses to pick this factory. */
  String name();

  /** Creates the cache named {@code name} from its configuration section. */
  <K, V> Cache<K, V> create(String name, CacheConfig config);
}

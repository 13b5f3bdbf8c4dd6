/*
 * Backs provider map in tests: create builds a MapCache from the name and section and records it,
 * and close clears every recorded cache so tests can see that closing reached this factory.
 */
package io.toro.martini.cache;

import com.typesafe.config.ConfigRenderOptions;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test factory for provider {@code map}: its caches are plain maps, cleared when it closes. */
public final class MapCacheFactory implements CacheFactory {

  /**
   * A copy-on-write list, so close iterates over a snapshot even while create adds to it.
   */
  private final List<MapCache<?, ?>> created = new CopyOnWriteArrayList<>();

  @Override
  public String name() {
    return "map";
  }

  @Override
  public <K, V> Cache<K, V> create(String name, CacheConfig config) {
    final MapCache<K, V> cache = new MapCache<>(name, config);
    created.add(cache);
    return cache;
  }

  @Override
  public void close() {
    created.forEach(MapCache::clear);
  }

  /** A map-backed cache that keeps the name and configuration it was made from. */
  static final class MapCache<K, V> extends ConcurrentHashMap<K, V> implements Cache<K, V> {

    final String name;
    final CacheConfig config;

    MapCache(String name, CacheConfig config) {
      this.name = name;
      this.config = config;
    }

    @Override
    public String toString() {
      // Renders the section as concise JSON, for example users {"provider":"map","size":10}.
      return name + " " + config.getConfig().root().render(ConfigRenderOptions.concise());
    }
  }
}

package io.toro.martini.cache;

/**
 * A named cache obtained from a {@link CacheManager}; its factory decides what it holds and how.
 *
 * @param <K> the type of cache elements keys
 * @param <V> the type of cache elements
 */
public interface Cache<K, V> {}

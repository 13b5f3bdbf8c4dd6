/*
 * Lets tests check that one factory's failing close does not stop the manager from closing the
 * rest. Its create returns null for any name.
 */
package io.toro.martini.cache;

/** Test factory whose close always fails; it is registered, and so closed, before {@code map}. */
public final class FailingCloseFactory implements CacheFactory {

  @Override
  public String name() {
    return "failing-close";
  }

  @Override
  public <K, V> Cache<K, V> create(String name, CacheConfig config) {
    return null;
  }

  @Override
  public void close() {
    throw new IllegalStateException("close failed");
  }
}

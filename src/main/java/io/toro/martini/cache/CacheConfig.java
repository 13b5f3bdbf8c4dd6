/*
 * Wraps one cache's configuration section; only package code can create it, and factories read the
 * section back unchanged.
 */
package io.toro.martini.cache;

import com.typesafe.config.Config;

/** One cache's configuration section, handed to its {@link CacheFactory}. */
public final class CacheConfig {

  private final Config config;

  private CacheConfig(Config config) {
    this.config = config;
  }

  static CacheConfig create(Config config) {
    return new CacheConfig(config);
  }

  /** The cache's section of the configuration file, including its {@code provider}. */
  public Config getConfig() {
    return config;
  }
}

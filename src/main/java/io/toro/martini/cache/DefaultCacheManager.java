/*
 * Resolves named caches from a Typesafe Config file and the cache factories found through
 * ServiceLoader, keeping each created cache in a concurrent map keyed by name. getCache returns a
 * stored cache at once; on a miss it checks that the file exists, then computeIfAbsent runs
 * createCache. createCache re-reads the file, takes the block under the name, passes it through
 * the replaceable configTransformer and gives it to the first factory whose name equals that
 * block's provider value. close closes only the factories, logging and skipping any that throw.
 */
package io.toro.martini.cache;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class DefaultCacheManager implements CacheManager {

  private static final Logger logger = LoggerFactory.getLogger(DefaultCacheManager.class);

  /** Configuration key for a cache's provider, or the <i>factory name</i>. */
  private static final String KEY_PROVIDER = "provider";

  /**
   * Loaded once at construction in ServiceLoader order; that order decides which factory wins when
   * two report the same name.
   */
  private final List<CacheFactory> cacheFactories;
  /**
   * A name is stored only after createCache returns, so a failed creation leaves no entry and the
   * next call tries again.
   */
  private final Map<String, Cache> caches;
  private final Path configurationFile;

  /**
   * Turns one cache's config block into the CacheConfig handed to the factory; defaults to
   * CacheConfig::create.
   */
  private Function<Config, CacheConfig> configTransformer;

  DefaultCacheManager(Path configurationFile) {
    this(configurationFile, null);
  }

  /**
   * A null class loader makes ServiceLoader use the system class loader.
   */
  DefaultCacheManager(Path configurationFile, ClassLoader classLoader) {
    this.configurationFile = Preconditions.checkNotNull(configurationFile, "null configFile");
    this.caches = new ConcurrentHashMap<>(16);
    this.cacheFactories = Lists.newArrayList(ServiceLoader.load(CacheFactory.class, classLoader));
    this.configTransformer = CacheConfig::create;
  }

  /**
   * Null is ignored, so the transformer can never become null and fail later inside createCache.
   */
  void setConfigTransformer(final Function<Config, CacheConfig> configTransformer) {
    if (configTransformer != null) {
      this.configTransformer = configTransformer;
    }
  }

  @Override
  public <K, V> Cache<K, V> getCache(String name) {
    Preconditions.checkArgument(!Strings.isNullOrEmpty(name), "name is empty");

    // Stored names return here without touching the file, so later edits or deletion of the file
    // don't affect caches already made.
    if (caches.containsKey(name)) {
      return caches.get(name);
    }

    if (!Files.isRegularFile(configurationFile)) {
      throw new CacheManagerException(
          "The '" + configurationFile + "' path is not a valid file");
    }

    // Only one createCache runs per name; concurrent callers for the same name wait for and share
    // its result.
    return caches.computeIfAbsent(name, this::createCache);
  }

  /**
   * Builds {@link Cache} instance from cache configuration identified by {@code name}.
   */
  @SuppressWarnings("unchecked")
  private Cache createCache(String name) {
    // The file is parsed again for every uncached name, so edits are seen by caches created
    // afterwards.
    final Config config;
    try {
      config = ConfigFactory.parseURL(configurationFile.toUri().toURL());
    } catch (MalformedURLException e) {
      throw new CacheManagerException(
          "Failed to parse the '" + configurationFile + "' path into URL", e);
    }

    if (!config.hasPath(name)) {
      throw new CacheManagerException(
          "File '"
              + configurationFile.getFileName()
              + "' does not contain a "
              + "cache configuration for '"
              + name
              + "'");
    }

    // Example: getCache("users") with a block users { provider = "local" } takes that block, and
    // provider must appear inside it.
    final Config cacheConfig = config.getConfig(name);
    if (!cacheConfig.hasPath(KEY_PROVIDER)) {
      throw new CacheManagerException(
          "Cache config for '"
              + name
              + "' didn't contain an entry "
              + "for '"
              + KEY_PROVIDER
              + "'");
    }

    // The transformer runs before a factory is matched, so it is applied even when no factory
    // fits.
    final CacheConfig transformedCacheConfig = configTransformer.apply(cacheConfig);
    final String cacheFactoryName = cacheConfig.getString(KEY_PROVIDER);
    for (CacheFactory cacheFactory : cacheFactories) {
      if (cacheFactory.name().equals(cacheFactoryName)) {
        return cacheFactory.create(name, transformedCacheConfig);
      }
    }

    // Reached when no factory name equals the provider value, listing the names that were
    // available.
    throw new CacheManagerException(
        "Cache config for '"
            + name
            + "' didn't contain any of the available "
            + "cache factories: "
            + getCacheFactoryNames());
  }

  /**
   * Names in factory order, used for the no-match error message.
   */
  @VisibleForTesting
  List<String> getCacheFactoryNames() {
    final List<String> result = new ArrayList<>();
    for (CacheFactory cacheFactory : cacheFactories) {
      result.add(cacheFactory.name());
    }
    return Collections.unmodifiableList(result);
  }

  @Override
  public void close() {
    // The map of caches is not cleared here, and a factory that throws doesn't stop the remaining
    // ones from being closed.
    for (CacheFactory cacheFactory : cacheFactories) {
      try {
        cacheFactory.close();
      } catch (Exception ex) {
        logger.warn("Unable to fully close '{}', got exception: {}", cacheFactory, ex);
      }
    }
  }
}

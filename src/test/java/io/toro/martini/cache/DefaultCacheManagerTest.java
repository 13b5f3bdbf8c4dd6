/*
 * Exercises DefaultCacheManager against a temporary caches.conf holding two map-provider sections,
 * using the map and failing-close factories registered in test resources. Each test gets a fresh
 * file and manager from setUp. The get helper casts results to MapCache so tests can inspect the
 * name and configuration a cache was built from. The tests cover building each name once, failed
 * lookups storing nothing, replacing the configuration, and closing every factory.
 */
package io.toro.martini.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.typesafe.config.ConfigValueFactory;
import io.toro.martini.cache.MapCacheFactory.MapCache;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Tests {@link DefaultCacheManager} with the factories registered in test resources. */
public class DefaultCacheManagerTest {

  @Rule public final TemporaryFolder folder = new TemporaryFolder();

  private Path file;
  private DefaultCacheManager manager;

  @Before
  public void setUp() throws IOException {
    file = folder.getRoot().toPath().resolve("caches.conf");
    write("users { provider = map, size = 10 }\norders { provider = map, size = 20 }");
    manager = new DefaultCacheManager(file);
  }

  private void write(String content) throws IOException {
    Files.write(file, content.getBytes("UTF-8"));
  }

  private MapCache<Object, Object> get(String name) {
    return (MapCache<Object, Object>) manager.getCache(name);
  }

  @Test
  public void getCacheBuildsEachNameOnceFromItsSection() throws IOException {
    final MapCache<Object, Object> users = get("users");
    // The concise rendering shows that the cache was built from its own section, including the
    // provider key.
    assertEquals("users {\"provider\":\"map\",\"size\":10}", users.toString());
    assertEquals("orders {\"provider\":\"map\",\"size\":20}", get("orders").toString());
    // Deleting the file shows that the second lookup is served from the stored instance rather
    // than by rereading.
    Files.delete(file);
    assertSame(users, get("users"));
  }

  @Test
  public void getCacheErrorsStoreNothing() throws IOException {
    assertThrows(IllegalArgumentException.class, () -> get(null));
    assertThrows(IllegalArgumentException.class, () -> get(""));
    assertThrows(CacheManagerException.class, () -> get("carts"));
    // Each failed lookup for carts must store nothing, so every rewrite of the file is read
    // afresh: first no section, then no provider, then an unknown provider.
    write("carts { size = 1 }");
    assertThrows(CacheManagerException.class, () -> get("carts"));
    write("carts { provider = redis }");
    final String message = assertThrows(CacheManagerException.class, () -> get("carts"))
        .getMessage();
    // The message for an unknown provider is expected to end with the names of the registered
    // factories.
    assertTrue(message, message.endsWith("cache factories: [failing-close, map]"));
    Files.delete(file);
    // A directory in place of the file makes reading it fail.
    Files.createDirectory(file);
    assertThrows(CacheManagerException.class, () -> get("carts"));

    // After all those failures, a valid section still yields a new cache named carts.
    Files.delete(file);
    write("carts { provider = map }");
    assertEquals("carts", get("carts").name);
  }

  @Test
  public void setConfigTransformerReplacesTheConfigUnlessNull() {
    manager.setConfigTransformer(
        config -> CacheConfig.create(config.withValue("size", ConfigValueFactory.fromAnyRef(99))));
    // Null is expected to be ignored, so the earlier transformer still applies and size reads 99
    // instead of 10.
    manager.setConfigTransformer(null);
    assertEquals(99, get("users").config.getConfig().getInt("size"));
  }

  @Test
  public void closeClosesEveryFactoryEvenWhenOneFails() {
    final MapCache<Object, Object> users = get("users");
    users.put("id", "ada");
    // failing-close is closed first and throws, yet this call must not throw, and the emptied map
    // cache shows that the later map factory was still closed.
    manager.close();
    assertTrue(users.isEmpty());
  }

  @Test
  public void noneRefusesEveryNameAndClosesQuietly() throws Exception {
    assertThrows(CacheManagerException.class, () -> CacheManager.None.INSTANCE.getCache("users"));
    assertThrows(CacheManagerException.class, () -> CacheManager.None.INSTANCE.getCache(null));
    CacheManager.None.INSTANCE.close();
  }
}

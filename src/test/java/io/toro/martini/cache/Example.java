/*
 * Command-line demo that opens a manager on the given file and looks up each named cache twice.
 * For each name it prints the cache and whether both lookups returned the same instance, and
 * try-with-resources closes the manager at the end.
 */
package io.toro.martini.cache;

import java.nio.file.Paths;

/** Example caller: gets each cache named in the arguments from the file named first. */
public final class Example {

  private Example() {}

  public static void main(String[] args) {
    if (args.length < 2) {
      System.err.println("usage: Example <configuration file> <cache name>...");
      return;
    }
    // Its own class loader, so that the factories on the test classpath are found under exec:java.
    try (DefaultCacheManager manager =
        new DefaultCacheManager(Paths.get(args[0]), Example.class.getClassLoader())) {
      for (int i = 1; i < args.length; i++) {
        try {
          final Cache<Object, Object> cache = manager.getCache(args[i]);
          System.out.println(args[i] + ": " + cache + ", same instance again: "
              + (cache == manager.getCache(args[i])));
        } catch (RuntimeException e) {
          System.out.println(args[i] + ": " + e.getMessage());
        }
      }
    }
  }
}

/*
 * Unchecked exception for cache manager failures, created only inside this package through its
 * package-private constructors.
 */
package io.toro.martini.cache;

/** Exception for cache manager errors. */
public final class CacheManagerException extends RuntimeException {

  CacheManagerException(String message) {
    super(message);
  }

  CacheManagerException(String message, Throwable cause) {
    super(message, cause);
  }
}

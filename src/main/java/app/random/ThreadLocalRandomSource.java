/*
 * Serves a Kotlin Random from the calling thread's ThreadLocalRandom, so no single generator is
 * shared between threads.
 */
package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomSource extends kotlin.random.AbstractPlatformRandom {
  @Override
  public int nextInt(int origin, int exclusiveBound) {
      // This throws IllegalArgumentException unless origin is less than exclusiveBound.
      return ThreadLocalRandom.current().nextInt(origin, exclusiveBound);
  }

  @Override
  public Random getImpl() {
    return ThreadLocalRandom.current();
  }
}

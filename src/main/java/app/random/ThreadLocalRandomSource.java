package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomSource extends ra.a_2 {
  @Override
  public int f(int origin, int exclusiveBound) {
      return ThreadLocalRandom.current().nextInt(origin, exclusiveBound);
  }

  @Override
  public Random g() {
    return ThreadLocalRandom.current();
  }
}

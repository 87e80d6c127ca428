/*
 * Tracks, for one stream, how many units have been sent in total and how many acknowledged. It
 * keeps the rule that acknowledged never exceeds total. All methods are synchronized, so the pair
 * is read and changed together.
 */
package app.flow;

public final class WindowCounter {
  private final int streamId;

  private long total;

  private long acknowledged;

  public WindowCounter(int streamId) {
    this.streamId = streamId;
  }

  public synchronized void record(long totalDelta, long acknowledgedDelta) {
    if (!(totalDelta >= 0)) {
      throw new IllegalStateException("Check failed.");
    }
    boolean valid = true;
    if (!(acknowledgedDelta >= 0)) {
      throw new IllegalStateException("Check failed.");
    }
    // With total 10 and acknowledged 4, record(0, 7) would make 11 > 10, so it throws and leaves
    // both counters unchanged.
    if (this.acknowledged + acknowledgedDelta > this.total + totalDelta) {
      valid = false;
    }
    if (valid) {
      this.total += totalDelta;
      this.acknowledged += acknowledgedDelta;
      return;
    }
    throw new IllegalStateException("Check failed.");
  }

  public synchronized long inFlight() {
    return total - acknowledged;
  }

  @Override
  public synchronized String toString() {
    return "" + "WindowCounter(" + "streamId=" + streamId + ", total=" + total + ", " + "acknowledged=" + acknowledged + ", unacknowledged=" + inFlight() + ')';
  }
}

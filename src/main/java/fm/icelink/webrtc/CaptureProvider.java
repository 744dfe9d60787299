/*
 * Supplies random decisions that let the capture process drop or delay packets, and by how much.
 * All three draws come from one Randomizer created with the instance.
 */
package fm.icelink.webrtc;

import fm.Dynamic;
import fm.Randomizer;

/**
 * Provides various data to the capture process.
 */
public class CaptureProvider extends Dynamic
{
  /**
   * Creates an instance of CaptureProvider.
   */
  public CaptureProvider()
  {
    _randomizer = new Randomizer();
  }

  /**
   * Gets the delay a packet should have. The smallest possible value is one.
   *
   * @param max The maximum delay interval.
   * @return The delay this packet should have.
   */
  protected int getPacketDelay(int max)
  {
    // The +1 lifts the lowest possible delay from 0 to 1, as the documentation promises.
    return _randomizer.next(0, max) + 1;
  }

  /**
   * Gets a value indicating whether a given packet should be delayed.
   *
   * @param chance The chance (out of 100) that a packet should be delayed.
   * @return True if the packet should be delayed; false if the packet should proceed without delay.
   */
  protected boolean shouldDelayPacket(int chance)
  {
    // Succeeds when the chance exceeds a draw taken between 0 and 100, so a larger chance delays
    // more packets.
    return chance > _randomizer.next(0, 100);
  }

  /**
   * Gets a value indicating whether a given packet should be dropped.
   *
   * @param chance The chance (out of 100) that a packet should be dropped.
   * @return True if the packet should be dropped; false if the packet should proceed to its destination.
   */
  protected boolean shouldDropPacket(int chance)
  {
    // Same draw and comparison as shouldDelayPacket, made independently of it.
    return chance > _randomizer.next(0, 100);
  }

  private Randomizer _randomizer;
}

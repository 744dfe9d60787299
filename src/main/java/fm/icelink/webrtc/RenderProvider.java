/*
 * Gives subclasses randomized drop, delay and delay-length decisions, each drawn from one instance
 * Randomizer, to simulate network impairment.
 */
package fm.icelink.webrtc;

import fm.Dynamic;
import fm.Randomizer;

public class RenderProvider extends Dynamic
{
	protected int getPacketDelay(int maximumDelay)
	{
		return _randomizer.next(0, maximumDelay) + 1;
	}
	private Randomizer _randomizer = new Randomizer();

	protected boolean shouldDelayPacket(int probability)
	{
		return probability > _randomizer.next(0, 100);
	}

	protected boolean shouldDropPacket(int probability)
	{
		return probability > _randomizer.next(0, 100);
	}

}

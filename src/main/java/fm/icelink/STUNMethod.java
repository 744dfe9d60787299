/*
 * Names the method numbers that STUNMessage.encodeType spreads across the type field and that
 * STUNMessage.create switches on to choose a message subclass when parsing.
 */
package fm.icelink;

/**
 * STUN method numbers: Binding (RFC 5389), TURN (RFC 5766) and TURN-TCP (RFC 6062).
 */
class STUNMethod
{
	public static final int Binding = 0x001;
	public static final int Allocate = 0x003;
	public static final int Refresh = 0x004;
	public static final int Send = 0x006;
	public static final int Data = 0x007;
	public static final int CreatePermission = 0x008;
	public static final int ChannelBind = 0x009;
	public static final int Connect = 0x00A;
	public static final int ConnectionBind = 0x00B;
	public static final int ConnectionAttempt = 0x00C;
}

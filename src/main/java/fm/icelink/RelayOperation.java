package fm.icelink;

/**
 * The TURN operation a server is authenticating or checking a nonce for.
 */
enum RelayOperation
{
	Allocate,
	Refresh,
	CreatePermission,
	ChannelBind,
	Send
}

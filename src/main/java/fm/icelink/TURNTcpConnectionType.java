/*
 * Labels the role a TCP connection plays in TURN TCP relaying.
 */
package fm.icelink;

enum TURNTcpConnectionType
{
	Unknown,
	Control,
	ClientData,
	PeerData
}

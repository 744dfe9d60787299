/*
 * Codes for the role a connection end plays: the server is 0 and the client is 1.
 */
package fm.icelink;

class TLSConnectionEnd
{
    public TLSConnectionEnd() { }

    public static int _server = 0;

    public static int _client = 1;
}

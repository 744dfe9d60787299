/*
 * Record-layer content type codes, sent as one byte in each record header, running from 20 to 23.
 */
package fm.icelink;

class TLSContentType
{
    public TLSContentType() { }

    public static int _change_cipher_spec = 20;

    public static int _alert = 21;

    public static int _handshake = 22;

    public static int _application_data = 23;

}

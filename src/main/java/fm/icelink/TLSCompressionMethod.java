/*
 * Holds compression method codes; _null and __null both equal 0, the code for no compression.
 */
package fm.icelink;

class TLSCompressionMethod
{
    public TLSCompressionMethod() { }

    public static int _null = 0;

    public static int __null = 0;

    public static int _deflate = 1;
}

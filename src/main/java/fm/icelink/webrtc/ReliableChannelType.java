/*
 * Supplies the channel-type bytes that ReliableDataManager writes into a channel-open message;
 * each unordered variant is its ordered counterpart with the high bit 0x80 set.
 */
package fm.icelink.webrtc;

import fm.BitAssistant;

class ReliableChannelType
{
    public ReliableChannelType()
    {
    }

    public static byte getDataChannelReliable()
    {
        return 0x00;
    }

    public static byte getDataChannelReliableUnordered()
    {
        // 0x80 is outside Java's signed byte range, so it goes through castByte instead of being a
        // plain byte literal.
        return BitAssistant.castByte(0x80);
    }

    public static byte getDataChannelPartialReliableREXMIT()
    {
        return 0x01;
    }

    public static byte getDataChannelPartialReliableREXMITUnordered()
    {
        return BitAssistant.castByte(0x81);
    }

    public static byte getDataChannelPartialReliableTimed()
    {
        return 0x02;
    }

    public static byte getDataChannelPartialReliableTimedUnordered()
    {
        return BitAssistant.castByte(0x82);
    }
}

/*
 * Builds and parses RED payloads: a chain of block headers followed by the block payloads. parse
 * makes two passes. The first walks the headers and collects payload types, timestamp offsets and
 * lengths in three parallel collections. The second cuts each payload out of the bytes after the
 * headers, and the last block takes whatever remains. getBytes writes only single-block packets.
 * Truncated or inconsistent input makes parse return null rather than throw.
 */
package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.BitAssistant;
import fm.ByteCollection;
import fm.IntegerCollection;
import fm.ShortCollection;

import java.util.ArrayList;

public class RedPacket
{
	/**
	 * Offset given to the final block, whose one-byte header has no offset field.
	 */
	private static short _defaultTimestampOffset = 0;
	
	private RedBlock[] _blocks;
	public RedBlock[] getBlocks() { return _blocks; }
	private void setBlocks(RedBlock[] value) { _blocks = value; }
	
	public RedBlock getBlock()
	{
		// Assumes at least one block; parse always yields one, but an empty array passed to the
		// constructor would make this index throw.
		return (getBlocks() == null) ? null : getBlocks()[0];
	}
	
	public byte[] getBytes() throws Exception
	{
		ByteCollection bytes = new ByteCollection();
		
		for (int i = 0; i < ArrayExtensions.getLength(getBlocks()); i++)
		{
			RedBlock block = getBlocks()[i];
			
			// The high bit marks that another header follows, so only the last block's header
			// leaves it clear; a lone block of type 100 is written as 0x64.
			bytes.add((byte)((byte)block.getPayloadType() | ((i < ArrayExtensions.getLength(getBlocks()) - 1) ? (byte)0x80 : (byte)0x00)));
			
			if (i < ArrayExtensions.getLength(getBlocks()) - 1)
			{
				throw new Exception("Multi-block RED packets are not currently supported.");
			}
			else
			{
				bytes.addRange(block.getPayload());
			}
		}
		
		return bytes.toArray();
	}
	
	public static RedPacket parse(byte[] packetBytes)
	{
		if (packetBytes == null)
		{
			return null;
		}
		
		boolean hasMore = true;
		int index = 0;
		
		ByteCollection bytes = new ByteCollection();
		ShortCollection shorts = new ShortCollection();
		IntegerCollection integers = new IntegerCollection();
		
		while (hasMore)
		{
			// Do more blocks follow?
			
			if (index >= packetBytes.length)
			{
				return null;
			}
			
			// The high bit of each header byte says whether a four-byte header (more blocks) or a
			// one-byte final header follows.
			if ((packetBytes[index] & 0x80) == 0x80)
			{
				hasMore = true;
			}
			else
			{
				hasMore = false;
			}
			
			// Payload type
			
			byte payloadType = (byte)(packetBytes[index] & 0x7F);
			bytes.add(payloadType);
			index++;
			
			if (hasMore)
			{
				// The extended header needs three more bytes after the type byte: 14 bits of
				// timestamp offset and 10 bits of length.
				if (index + 3 > packetBytes.length)
				{
					return null;
				}
				
				// Timestamp offset
				
				byte[] header = BitAssistant.subArray(packetBytes, index, 2);
				// These steps shift the 16 bits right by two to keep the top 14 bits; bytes 0x12
				// 0x34 become 0x04 0x8D, an offset of 0x048D.
				byte upper = (byte)((byte)((byte)(header[0] & (byte)0x03) << 6));
				header[0] = (byte)((byte)((byte)(header[0] >> 2) & (byte)0x3F));
				header[1] = (byte)((byte)((byte)(header[1] >> 2) & (byte)0x3F) | upper);
				short timestampOffset = BitAssistant.toShortNetwork(header, 0);
				shorts.add(timestampOffset);
				// Advances by one only, because the second byte is shared with the length field.
				index++;
				
				// Payload length
				
				byte[] lengthBytes = BitAssistant.subArray(packetBytes, index, 2);
				// Keeps the low 10 bits; bytes 0x35 0x02 give (0x01 << 8) | 0x02 = 258.
				lengthBytes[0] &= (byte)0x03;
				int blockLength = BitAssistant.toIntegerFromShortNetwork(lengthBytes, 0);
				integers.add(blockLength);
				index += 2;
			}
		}
		
		ArrayList<RedBlock> blocks = new ArrayList<RedBlock>();
		
		// index now points at the first payload byte, just past the final one-byte header.
		for (int i = 0; i < bytes.getCount(); i++)
		{
			byte payloadType = bytes.get(i);
			
			if (i == bytes.getCount() - 1)
			{
				// The final block has no length field, so it takes every remaining byte.
				blocks.add(new RedBlock(payloadType, _defaultTimestampOffset, BitAssistant.subArray(packetBytes, index)));
			}
			else
			{
				short timestampOffset = shorts.get(i);
				int blockLength = integers.get(i);
				// Rejects a declared length that runs past the end of the packet.
				if (blockLength < 0 || index + blockLength > packetBytes.length)
				{
					return null;
				}
				blocks.add(new RedBlock(payloadType, timestampOffset, BitAssistant.subArray(packetBytes, index, blockLength)));
				index += blockLength;
			}
		}
		
		return new RedPacket(blocks.toArray(new RedBlock[0]));
	}
	
	public RedPacket(RedBlock[] blocks)
	{
		setBlocks(blocks);
	}
}

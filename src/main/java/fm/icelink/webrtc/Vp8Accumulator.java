/*
 * Reassembles VP8 frames from RTP packets. add turns each packet into a fragment and returns
 * single-packet frames at once. Other fragments are collected in a map keyed by RTP timestamp
 * until their Vp8FragmentedPacket reports itself complete; the entry is then removed and its
 * assembled bytes are returned. Before a new timestamp gets an entry, clearAged ages every pending
 * entry, so an incomplete frame is dropped once enough newer frames have started.
 */
package fm.icelink.webrtc;

import fm.HashMapExtensions;
import fm.Holder;
import fm.LongExtensions;
import fm.icelink.RTPPacket;

import java.util.ArrayList;
import java.util.HashMap;

public class Vp8Accumulator {

	private HashMap<String, Vp8FragmentedPacket> _fragmentedPacketsMap = new HashMap<String, Vp8FragmentedPacket>();

	public byte[] add(RTPPacket packet) {
		Vp8Fragment fragment = extractFragment(packet);
		// A fragment that starts a partition and also carries the marker bit is a whole frame, so
		// it never enters the map.
		if (fragment.getFirst() && fragment.getLast()) {
			return fragment.getData();
		}
		else {
			String key = LongExtensions.toString(packet.getTimestamp());
			Holder<Vp8FragmentedPacket> fragmentedPacket = new Holder<Vp8FragmentedPacket>(null);
			boolean fragmentedPacketFound = HashMapExtensions.tryGetValue(_fragmentedPacketsMap, key, fragmentedPacket);
			Vp8FragmentedPacket fragmentedPacketT = fragmentedPacket.getValue();
			if (fragmentedPacketFound) {
				fragmentedPacketT.add(fragment);
				if (fragmentedPacketT.getIsComplete()) {
					HashMapExtensions.remove(_fragmentedPacketsMap, key);
					return fragmentedPacketT.assemble();
				}
			}
			else {
				// Aging runs before the new entry is stored, so the new entry is not aged. With
				// the default max age of 2, an entry made for timestamp A reaches age 1 when B
				// starts and is dropped when C starts.
				clearAged();
				HashMapExtensions.getItem(_fragmentedPacketsMap).put(key, new Vp8FragmentedPacket(fragment));
			}
			return null;
		}
	}

	/// <summary>
	/// Find and remove old fragmented packets and return the number of packets removed.
	/// </summary>
	public int clearAged() {
		int cleared = 0;

		// Keys are copied first so that entries can be removed while looping over them.
		ArrayList<String> fragmentedPacketKeys = new ArrayList<String>();
		for (String key : HashMapExtensions.getKeys(_fragmentedPacketsMap)) {
			fragmentedPacketKeys.add(key);
		}
		for (String key : fragmentedPacketKeys) {
			Vp8FragmentedPacket fragmentedPacket = HashMapExtensions.getItem(_fragmentedPacketsMap).get(key);
			fragmentedPacket.increaseAge();
			if (fragmentedPacket.getIsAged()) {
				HashMapExtensions.remove(_fragmentedPacketsMap, key);
				cleared++;
			}
		}

		return cleared;
	}

	private Vp8Fragment extractFragment(RTPPacket rtpPacket) {
		Vp8Packet payloadPacket = Vp8Packet.parseBytes(rtpPacket.getPayload());

		Vp8Fragment fragment = new Vp8Fragment();
		fragment.setFirst(payloadPacket.getStartOfPartition());
		fragment.setLast(rtpPacket.getMarker());
		fragment.setSequenceNumber(rtpPacket.getSequenceNumber());
		fragment.setData(payloadPacket.getPayload());

		return fragment;
	}

}

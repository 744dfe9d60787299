/*
 * Static helpers that send data-channel payloads from a conference, either to one peer looked up
 * by peer ID or to every link the conference returns. Each send to a single link is delegated to
 * LinkExtensions, and the conference-wide variants loop over getLinks and combine the per-link
 * results.
 */
package fm.icelink.webrtc;

import fm.HashMapExtensions;
import fm.IntegerMap;
import fm.icelink.Conference;
import fm.icelink.Link;

public abstract class ConferenceExtensions
{
    /**
    * Sends data over the specified peer connection.
    */
	public static int sendData(Conference self, DataChannelInfo channelInfo, String data, String peerId) {
		Link link = self.getLink(peerId);

		if (link != null) {
			return LinkExtensions.sendData(link, channelInfo, data);
		}

		// No link exists for this peer ID, so -1 is returned instead of a LinkExtensions result.
		return -1;
	}

	/**
    * Sends data over all peer connections.
    */
	public static IntegerMap sendData(Conference self, DataChannelInfo channelInfo, String data) {
		Link[] links = self.getLinks();

		IntegerMap mappedBytes = new IntegerMap();

		for (Link link : links) {
			// Results are keyed by peer ID, so a link whose peer ID repeats overwrites the earlier
			// entry.
			HashMapExtensions.getItem(mappedBytes).put(link.getPeerId(), LinkExtensions.sendData(link, channelInfo, data));
		}

		return mappedBytes;
	}

	/**
   	* Sends data over all peer connections.
   	*/
	public static boolean sendReliableBytes(Conference self, ReliableDataChannel channel, byte[] data) throws Exception {
		Link[] links = self.getLinks();

		boolean isOk = true;

		for (Link link : links) {
			// The send is evaluated before the isOk check, so every link still gets the data after
			// one fails; the result is true only if all sends succeeded, and true when there are
			// no links.
			if (!LinkExtensions.sendReliableBytes(link, channel, data) || !isOk) {
				isOk = false;
			}
		}

		return isOk;
	}

   	/**
   	* Sends data over the specified peer connection.
   	*/
	public static boolean sendReliableBytes(Conference self, ReliableDataChannel channel, byte[] data, String peerId) throws Exception {
		Link link = self.getLink(peerId);

		if (link != null) {
			return LinkExtensions.sendReliableBytes(link, channel, data);
		}else{
			return false;
		}
	}

	/**
   	* Sends data over all peer connections.
   	*/
	public static boolean sendReliableString(Conference self, ReliableDataChannel channel, String data) throws Exception {
		Link[] links = self.getLinks();

		boolean isOk = true;

		for (Link link : links) {
			// Same all-links rule as the byte variant: a failure does not stop later sends, and an
			// empty link list gives true.
			if (!LinkExtensions.sendReliableString(link, channel, data) || !isOk) {
				isOk = false;
			}
		}

		return isOk;
	}

	/**
   	* Sends data over the specified peer connection.
   	*/
	public static boolean sendReliableString(Conference self, ReliableDataChannel channel, String data, String peerId) throws Exception {
		Link link = self.getLink(peerId);

		if (link != null) {
			return LinkExtensions.sendReliableString(link, channel, data);
		}else{
			return false;
		}
	}
}

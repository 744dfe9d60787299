/*
 * Abstract stream that always uses the default encryption mode and records whether DTLS should be
 * offered, leaving type and formats to subclasses.
 */
package fm.icelink.webrtc;

import fm.icelink.EncryptionMode;
import fm.icelink.Stream;
import fm.icelink.StreamFormat;
import fm.icelink.StreamType;

/**
 * Base stream type.
 */
public abstract class BaseStream extends Stream {
	/**
	 * Initializes a new instance of the BaseStream class.
	 * @param type The stream type.
	 * @param formats The media formats.
	 * @param offerDtls Should DTLS be offered.
	 * @throws Exception Unable to initialize stream.
	 */
	public BaseStream(StreamType type, StreamFormat[] formats, boolean offerDtls) throws Exception {
		super(type, formats, new EncryptionMode[] { EncryptionMode.Default });
		// The superclass constructor has to run first, so the DTLS flag is applied to the stream
		// it has just built.
		super.setOfferDtls(offerDtls);
	}
}

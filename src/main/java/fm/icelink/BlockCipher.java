package fm.icelink;

/**
 * Base type for block ciphers.
 */
class BlockCipher {

	public BlockCipher() {}

}

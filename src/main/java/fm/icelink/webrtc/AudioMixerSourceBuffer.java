/*
 * Lock-guarded single slot: put replaces the held array and get returns it and clears it, so each
 * array is taken at most once.
 */
package fm.icelink.webrtc;

class AudioMixerSourceBuffer {
    private Object __lock = new Object();
    private byte[] __buffer = null;

    public byte[] get() {
        synchronized (__lock) {
            byte[] buffer = __buffer;
            this.__buffer = null;
            return buffer;
        }
    }

    public void put(byte[] buffer) {
        synchronized (__lock) {
            this.__buffer = buffer;
        }
    }
}

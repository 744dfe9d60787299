/*
 * Per-source queue for the mixer. write converts an incoming buffer to the mixer's clock rate and
 * channel count and stores a copy in a five-slot ring, and read takes the next slot in turn.
 * Writer and reader each move their own index, and every slot hands data over through its own
 * lock.
 */
package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.BitAssistant;

class AudioMixerSource {
    public AudioMixerSource(int clockRate, int channels, int targetClockRate, int targetChannels) throws Exception {
        __clockRate = clockRate;
        __channels = channels;
        __targetClockRate = targetClockRate;
        __targetChannels = targetChannels;

        // With equal rates no resampler is made and null is passed on, leaving only channel
        // conversion.
        if (clockRate != targetClockRate) {
            __resampler = new Resampler(clockRate, targetClockRate);
        }

        __ring = new AudioMixerSourceBuffer[5];
        for (int b = 0; b < ArrayExtensions.getLength(__ring); b++) {
            __ring[b] = new AudioMixerSourceBuffer();
        }
    }

    private int __clockRate;
    public int getClockRate() {
        return __clockRate;
    }

    private int __channels;
    public int getChannels() {
        return __channels;
    }

    private int __targetClockRate;
    public int getTargetClockRate() {
        return __targetClockRate;
    }

    private int __targetChannels;
    public int getTargetChannels() {
        return __targetChannels;
    }

    private Resampler __resampler;

    private AudioMixerSourceBuffer[] __ring;
    private int __readIndex;
    private int __writeIndex;

    /**
     * The index moves on even when the slot held nothing, and null is returned in that case.
     */
    public byte[] read() {
        byte[] buffer = __ring[__readIndex].get();

        __readIndex++;
        if (__readIndex == ArrayExtensions.getLength(__ring)) {
            __readIndex = 0;
        }

        return buffer;
    }

    public boolean write(AudioBuffer audioBuffer) throws Exception {
        if (Resampler.resampleAndConvert(audioBuffer, __resampler, __channels, __targetChannels)) {
            // Copies only the valid range after conversion; if the reader has not yet taken this
            // slot, the older buffer in it is replaced.
            __ring[__writeIndex].put(BitAssistant.subArray(audioBuffer.getData(), audioBuffer.getIndex(), audioBuffer.getLength()));

            __writeIndex++;
            if (__writeIndex == ArrayExtensions.getLength(__ring)) {
                __writeIndex = 0;
            }

            return true;
        } else {
            return false;
        }
    }
}

/*
 * Stand-in for the recorder library com.zlw.main.recorderlib (not served by any registry):
 * converts 16-bit little-endian PCM bytes to samples.
 */
package com.zlw.main.recorderlib.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteUtils {
    public static short[] toShorts(byte[] src) {
        short[] samples = new short[src.length / 2];
        ByteBuffer.wrap(src).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }
}

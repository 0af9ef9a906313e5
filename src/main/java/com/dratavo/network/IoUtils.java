/*
 * Byte helpers for the network code: a decoder that shifts every byte of a joined string by a
 * fixed amount, a stream copy, and a read-to-end that collects input into buffers of doubling
 * size.
 */
package com.dratavo.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {
    /**
     * Joins debugValue, defaultValue and releaseValue in that order, encodes them with the
     * platform default charset, subtracts rotation from each byte with byte wraparound, then keeps
     * the signed remainder modulo 255. For example a byte of 122 with rotation 25 becomes 97.
     */
    public static String decode(String defaultValue, String debugValue, String releaseValue, int rotation) {
        byte[] bytes = (debugValue + defaultValue + releaseValue).getBytes();
        int i = 0;

        while (i < bytes.length) {
            bytes[i] -= rotation;
            bytes[i] %= 255;
            ++i;
        }

        return new String(bytes);
    }

    /**
     * Copies until read returns 0 or -1, then closes the input; the output stays open for the
     * caller.
     */
    public static void copyStream(InputStream inputStream,
                                  OutputStream outputStream)
            throws IOException {
        byte[] buffer = new byte[8192];
        int read;

        while ((read = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, read);
        }

        inputStream.close();
    }

    public static byte[] readAllBytes(InputStream inputStream)
            throws IOException {
        byte[][] buffers = new byte[53][];
        int read, offset = 0, total = 0, i = 0;

        buffers[0] = new byte[1024];

        // Each following buffer doubles in size
        while ((read = inputStream.read(buffers[i], offset, buffers[i].length - offset)) > 0) {
            offset += read;

            // A full buffer is replaced by the next one, which holds 1 << (i + 10) bytes because +
            // binds tighter than <<, so the length requested by the read is never zero.
            if (offset >= buffers[i].length) {
                i++;
                buffers[i] = new byte[1 << i + 10];
                offset = 0;
            }

            total += read;
        }

        inputStream.close();

        final byte[] result = new byte[total];

        // For 3000 bytes, buffer 0 holds 1024 and the other 1976 sit in the 2048-byte buffer 1;
        // the copy takes min(1024, 3000), then min(2048, 1976).
        for (int copied = 0, j = 0; copied < total; ++j) {
            read = Math.min(buffers[j].length, total - copied);
            System.arraycopy(buffers[j], 0, result, copied, read);
            buffers[j] = null;
            copied += read;
        }

        return result;
    }
}

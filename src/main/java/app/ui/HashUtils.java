/*
 * Computes a hex digest of a whole file. hashFile reads the file fully into memory, and toHex
 * digests the bytes with a fresh MessageDigest from createDigest and formats the result as
 * uppercase hex. If the algorithm is unavailable, the error is logged and the result is an empty
 * string.
 */
package app.ui;

import kotlin.io.FilesKt;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public abstract class HashUtils {

    public static final Companion Companion = new Companion();

    /** The hex digest of a file (the device info's APK checksum). */
    public static final String checksumOf(String path) {
        return Companion.hashFile(path);
    }

    public static final class Companion {

        private Companion() {
        }

        public final MessageDigest createDigest() {
            MessageDigest digest = null;

            try {
                digest = MessageDigest.getInstance(StringDecoder.Companion.decode("TEU0", 1));
            } catch (NoSuchAlgorithmException e) {
                ErrorLogger.logError(e);
            }

            return digest;
        }

        public final String toHex(byte[] bs) {
            MessageDigest digest = createDigest();

            if (digest == null) {
                return "";
            }

            digest.reset();
            digest.update(bs);
            byte[] digestBytes = digest.digest();
            // BigInteger(1, ...) reads the digest as unsigned, and the width 2n zero-pads it, so n
            // digest bytes give exactly 2n uppercase digits with leading zero bytes kept.
            String hex = String.format("%0" + (digestBytes.length * 2) + "X", Arrays.copyOf(new Object[]{new BigInteger(1, digestBytes)}, 1));
            return hex;
        }

        public final String hashFile(String path) {
            return toHex(FilesKt.readBytes(new File(path)));
        }
    }
}

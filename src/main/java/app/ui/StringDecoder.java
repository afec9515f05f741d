/*
 * One shared Decoder, reachable as decoder, INSTANCE or Companion, turns Base64 text into a UTF-8
 * string after undoing a single-byte XOR.
 */
package app.ui;

import android.util.Base64;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public abstract class StringDecoder {
    public static final Decoder decoder = new Decoder(null);
    public static final Decoder INSTANCE = decoder, Companion = decoder;

    public static final class Decoder {
        private Decoder() {
        }

        public /* synthetic */ Decoder(DefaultConstructorMarker marker) {
            this();
        }

        // Base64-decodes the string and XORs every byte with the low byte of the key.
        public final String decode(String s, int n) {
            Intrinsics.checkNotNullParameter(s, "s");
            // Flag 0 is Base64.DEFAULT; malformed input makes decode throw
            // IllegalArgumentException.
            byte[] res = Base64.decode(s, 0);
            // The cast keeps only the low 8 bits, so n = 0x1FF and n = -1 both XOR with 0xFF.
            byte xor = (byte) n;
            for (int i = 0; i < res.length; i++) {
                res[i] = (byte) (res[i] ^ xor);
            }
            Intrinsics.checkNotNullExpressionValue(res, "bytes");
            return new String(res, Charsets.UTF_8);
        }
    }
}

/*
 * Reads a whole stream as text using the platform default charset, joining the lines with single
 * newlines, so line terminators are normalized and there is no trailing newline.
 */
package app.ui;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import kotlin.jvm.internal.Intrinsics;

public abstract class StreamUtilsKt {
    public static final String readText(InputStream stream) {
        try {
            Intrinsics.checkNotNullParameter(stream, "<this>");
            InputStreamReader streamReader = new InputStreamReader(stream);
            BufferedReader reader = new BufferedReader(streamReader);
            StringBuffer sb = new StringBuffer();

            while (true) {
                while (true) {
                    String line2 = reader.readLine();
                    if (line2 == null) {
                        streamReader.close();
                        String text = sb.toString();
                        Intrinsics.checkNotNullExpressionValue(text, "sb.toString()");
                        return text;
                    }

                    // The check looks at the buffer length rather than a line count, so leading
                    // empty lines add nothing: the lines "", "" and "a" give "a".
                    if (sb.length() > 0) {
                        sb.append('\n');
                    }

                    sb.append(line2);
                }
            }
        } catch (Throwable thrown) {
            // Any failure, including a checked IOException from readLine, is rethrown unchanged
            // rather than wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as IOException without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

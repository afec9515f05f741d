/*
 * A JsonStore persisted as JSON text in the file at path. load parses the file's text through
 * StringUtilsKt, and store creates the parent directory and then replaces the file with the whole
 * serialized object.
 */
package app.ui;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.json.JSONObject;

public final class PrefsStore extends JsonStore {

    public PrefsStore(String path) {
        super(path);
    }

    @Override
    public JSONObject load(String path) {
        return StringUtilsKt.parseJson(StringUtilsKt.readFileText(path));
    }

    @Override
    public void store(JSONObject o, String path) {
        try {
            StringUtilsKt.ensureDirectory(StringUtilsKt.parentDirectory(path));
            Writer writer = null;
            try {
                // FileWriter truncates any existing file before writing.
                writer = new FileWriter(new File(path));
                writer.write(o.toString());
            } catch (IOException e) {
                // Failures while opening or writing are logged and not thrown, while failures from
                // flush, close or creating the directory reach the outer catch and are rethrown
                // unchecked.
                ErrorLogger.log(e);
            } finally {
                if (writer != null) {
                    writer.flush();
                }
                if (writer != null) {
                    writer.close();
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Turns an XML string into a tree of ArrayMaps and answers path queries on it. The constructor
 * only hands the string to a pull parser. parse or isLoaded must run first, walking the events
 * once and filling root, before get, select and the node readers see anything. Element nodes keep
 * their tag, attributes, accumulated text and parent link under reserved keys, beside their child
 * lists.
 */
package app.ui;

import android.util.Xml;

import androidx.collection.ArrayMap;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// Builds a tree of maps: each node maps child tag names to lists of child nodes.
public final class XmlTreeParser {
    private final XmlPullParser parser;
    private final ArrayMap root;
    private final String nameKey;
    private final String attrKey;
    private final String textKey;
    private final String parentKey;
    private ArrayMap currentNode;

    public XmlTreeParser(String str) {
        Intrinsics.checkNotNullParameter(str, "s");
        XmlPullParser xpp = Xml.newPullParser();
        Intrinsics.checkNotNullExpressionValue(xpp, "newPullParser()");
        this.parser = xpp;
        this.root = new ArrayMap();
        // The reserved keys share a node with child tag names, so an element whose tag equals one
        // of these strings would clash with them.
        this.nameKey = "__tmd__key_name__";
        this.attrKey = "__tmd__key_attr__";
        this.textKey = "__tmd__key_text__";
        this.parentKey = "__tmd__key_parent__";
        try {
            xpp.setInput(new StringReader(str));
        } catch (XmlPullParserException e) {
            // Throws the original XmlPullParserException even though the constructor declares no
            // checked exception.
            throw rethrow(e);
        }
    }

    private final void parseEvents() throws IOException, XmlPullParserException {
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    // getEventType starts at START_DOCUMENT, so the walk begins at root; once the
                    // input is used up it reports END_DOCUMENT, and a second parse adds nothing
                    // and returns true.
                    currentNode = root;
                    break;
                case XmlPullParser.START_TAG:
                    // Same-named siblings share one list, so <a><b/><b/></a> gives root {a: [A]}
                    // and A {b: [B0, B1]}.
                    Object obj = currentNode.get(parser.getName());
                    ArrayList children = obj instanceof ArrayList ? (ArrayList) obj : null;
                    if (children == null) {
                        children = new ArrayList();
                        currentNode.put(parser.getName(), children);
                    }
                    ArrayMap attributes = new ArrayMap();
                    int count = parser.getAttributeCount();
                    for (int i = 0; i < count; i++) {
                        attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    ArrayMap newNode = new ArrayMap();
                    newNode.put(nameKey, parser.getName());
                    newNode.put(attrKey, attributes);
                    ArrayMap parent = currentNode;
                    if (parent != null) {
                        // Top-level elements link back to root, so their END_TAG returns the walk
                        // to root.
                        newNode.put(parentKey, parent);
                    }
                    children.add(newNode);
                    currentNode = newNode;
                    break;
                case XmlPullParser.END_TAG:
                    Object parentValue = currentNode.get(parentKey);
                    ArrayMap enclosing = parentValue instanceof ArrayMap ? (ArrayMap) parentValue : null;
                    MathUtilsKt.debugAssert(this, enclosing != null);
                    currentNode = enclosing;
                    break;
                case XmlPullParser.TEXT:
                    Object textValue = currentNode.get(textKey);
                    StringBuffer text = textValue instanceof StringBuffer ? (StringBuffer) textValue : null;
                    // Text is appended to one buffer per node, so <p>a<b/>c</p> gives p the text
                    // "ac", and whitespace between child tags is kept too.
                    if (text == null) {
                        text = new StringBuffer();
                        currentNode.put(textKey, text);
                    }
                    text.append(parser.getText());
                    break;
            }
            event = parser.next();
        }
    }

    public final Object get(String s) {
        Intrinsics.checkNotNullParameter(s, "s");
        return JsonPathKt.findPath(root, s);
    }

    public final ArrayMap getAttributes(ArrayMap d) {
        Intrinsics.checkNotNullParameter(d, "d");
        Object obj = d.get(attrKey);
        // null when d holds no attribute map, as with root.
        return obj instanceof ArrayMap ? (ArrayMap) obj : null;
    }

    public final boolean parse() {
        try {
            parseEvents();
        } catch (Exception x) {
            return false;
        }
        return true;
    }

    public final String getText(ArrayMap d) {
        Intrinsics.checkNotNullParameter(d, "d");
        Object obj = d.get(textKey);
        if (obj instanceof StringBuffer) {
            return obj.toString();
        } else if (obj instanceof String) {
            return (String) obj;
        } else {
            // null when the node had no text; a String value is also accepted.
            return null;
        }
    }

    // The caption cache's names: isLoaded parses the input, select finds a path such as
    // "/transcript@0/text", attributes and text read a node.
    public final boolean isLoaded() {
        return parse();
    }

    public final Object select(String s) {
        return get(s);
    }

    public final ArrayMap attributes(ArrayMap d) {
        return getAttributes(d);
    }

    public final String text(ArrayMap d) {
        return getText(d);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

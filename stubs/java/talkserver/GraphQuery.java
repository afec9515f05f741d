package talkserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the outside talk/config/status servers (see TalkServer): reads the
 * query text the app posts, e.g. "query($k:KeyType!,$q:String!){v:tsearch(k:$k,q:$q){ps,c,l{name}}}",
 * into fields (alias, name, arguments resolved from the posted variables, sub-fields), and cuts a
 * computed result down to the sub-fields asked for.
 */
final class GraphQuery {
    static final class Field {
        String alias;
        String name;
        final Map<String, Object> args = new LinkedHashMap<>();
        final List<Field> fields = new ArrayList<>();

        String key() {
            return alias != null ? alias : name;
        }
    }

    private final String s;
    private final Map<String, Object> variables;
    private int i;

    private GraphQuery(String s, Map<String, Object> variables) {
        this.s = s;
        this.variables = variables;
    }

    /** The top-level fields of the query's selection set. */
    static List<Field> parse(String query, Map<String, Object> variables) {
        GraphQuery p = new GraphQuery(query, variables);
        p.skip();
        // Only query and mutation headers are skipped: a subscription header ends in "'{'
        // expected", and fragments are not read at all.
        if (p.s.startsWith("query", p.i) || p.s.startsWith("mutation", p.i)) {
            p.name();
            p.skip();
            // The operation name and the variable definitions are skipped unread, and variables
            // come only from the map passed in, so a default value written in the query never
            // applies, unlike GraphQL.
            if (p.i < p.s.length() && p.s.charAt(p.i) != '(' && p.s.charAt(p.i) != '{') p.name();
            p.skip();
            if (p.i < p.s.length() && p.s.charAt(p.i) == '(') p.skipGroup('(', ')');
        }
        p.skip();
        return p.selectionSet();
    }

    private IllegalArgumentException error(String what) {
        return new IllegalArgumentException("query: " + what + " at " + i);
    }

    private void skip() {
        while (i < s.length() && (Character.isWhitespace(s.charAt(i)) || s.charAt(i) == ',')) i++;
    }

    private String name() {
        int start = i;
        while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_')) i++;
        if (start == i) throw error("name expected");
        return s.substring(start, i);
    }

    private void skipGroup(char open, char close) {
        int depth = 0;
        do {
            char c = s.charAt(i++);
            if (c == open) depth++;
            else if (c == close) depth--;
        } while (depth > 0);
    }

    private List<Field> selectionSet() {
        if (i >= s.length() || s.charAt(i) != '{') throw error("'{' expected");
        i++;
        List<Field> list = new ArrayList<>();
        skip();
        while (s.charAt(i) != '}') {
            Field f = new Field();
            f.name = name();
            skip();
            if (s.charAt(i) == ':') {
                i++;
                skip();
                f.alias = f.name;
                f.name = name();
                skip();
            }
            if (s.charAt(i) == '(') {
                i++;
                skip();
                while (s.charAt(i) != ')') {
                    String arg = name();
                    skip();
                    if (s.charAt(i) != ':') throw error("':' expected");
                    i++;
                    skip();
                    f.args.put(arg, value());
                    skip();
                }
                i++;
                skip();
            }
            if (s.charAt(i) == '{') {
                f.fields.addAll(selectionSet());
                skip();
            }
            list.add(f);
        }
        i++;
        return list;
    }

    private Object value() {
        char c = s.charAt(i);
        if (c == '$') {
            i++;
            return variables.get(name());
        }
        if (c == '{') {
            Map<String, Object> object = new LinkedHashMap<>();
            i++;
            skip();
            while (s.charAt(i) != '}') {
                String key = name();
                skip();
                if (s.charAt(i) != ':') throw error("':' expected");
                i++;
                skip();
                object.put(key, value());
                skip();
            }
            i++;
            return object;
        }
        // A string literal ends at the next quote and keeps backslashes as they are, where GraphQL
        // decodes escapes such as \n.
        if (c == '"') {
            int start = ++i;
            while (s.charAt(i) != '"') i++;
            return s.substring(start, i++);
        }
        int start = i;
        while (i < s.length() && ",){} ".indexOf(s.charAt(i)) < 0) i++;
        String literal = s.substring(start, i);
        // Only whole numbers become values of their own. A float such as 1.5 comes back as the
        // String "1.5", and an enum value such as KEY as the String "KEY", where GraphQL reads the
        // first as a Float.
        if (literal.matches("-?[0-9]+")) return Long.parseLong(literal);
        if (literal.equals("true") || literal.equals("false")) return Boolean.valueOf(literal);
        if (literal.equals("null")) return null;
        return literal;
    }

    /** Keeps only the asked-for sub-fields, in the order asked, through objects and lists. */
    static Object project(Object value, List<Field> fields) {
        if (fields.isEmpty() || value == null) return value;
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) value) out.add(project(o, fields));
            return out;
        }
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Field f : fields) out.put(f.key(), project(((Map<?, ?>) value).get(f.name), f.fields));
            return out;
        }
        return value;
    }
}

/*
 * Reads each .json file under the talks folder, in file-name order, into a Talk record; the
 * constructor throws IOException when that folder has none. Lookups by name or sid scan the list
 * in order and give null when nothing matches. Media and image paths are built from the talk's
 * name.
 */
package talkserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in for the outside talk/config/status servers (see TalkServer): the talks it
 * serves, read from DATA/talks/*.json, with their media (DATA/media/NAME.mp3) and images
 * (DATA/images/NAME.png). DATA/make_media.py made the media, images and caption timings.
 */
final class TalkData {
    static final class Talk {
        String name;
        String sid;
        String title;
        String speaker;
        String description;
        long publishedMs;
        int duration;
        List<String> tags = new ArrayList<>();
        List<String> languages = new ArrayList<>();
        double offsetStream;
        double offsetDownload;
        /** Each cue: start (ms), dur (ms), text (language code to line). */
        List<Map<String, Object>> cues = new ArrayList<>();

        String combined() {
            return speaker + ": " + title;
        }

        boolean hasLanguage(String lang) {
            if (lang == null || lang.isEmpty()) return true;
            String l = lang.toLowerCase(Locale.ROOT);
            String base = l.contains("-") ? l.substring(0, l.indexOf('-')) : l;
            return languages.contains(l) || languages.contains(base);
        }

        @SuppressWarnings("unchecked")
        String line(Map<String, Object> cue, String lang) {
            Object text = ((Map<String, Object>) cue.get("text")).get(lang);
            return text instanceof String ? (String) text : null;
        }
    }

    final File dir;
    final List<Talk> talks = new ArrayList<>();

    @SuppressWarnings("unchecked")
    TalkData(File dir) throws IOException {
        this.dir = dir;
        File[] files = new File(dir, "talks").listFiles((d, n) -> n.endsWith(".json"));
        if (files == null || files.length == 0) throw new IOException("no talks in " + new File(dir, "talks"));
        Arrays.sort(files);
        for (File f : files) {
            Map<String, Object> m = Json.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            Talk t = new Talk();
            t.name = (String) m.get("name");
            t.sid = (String) m.get("sid");
            t.title = (String) m.get("title");
            t.speaker = (String) m.get("speaker");
            t.description = (String) m.get("description");
            t.publishedMs = LocalDate.parse((String) m.get("published")).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
            t.duration = ((Number) m.get("duration")).intValue();
            for (Object o : (List<Object>) m.get("tags")) t.tags.add((String) o);
            for (Object o : (List<Object>) m.get("languages")) t.languages.add((String) o);
            t.offsetStream = ((Number) m.get("offsetStream")).doubleValue();
            t.offsetDownload = ((Number) m.get("offsetDownload")).doubleValue();
            for (Object o : (List<Object>) m.get("cues")) t.cues.add((Map<String, Object>) o);
            talks.add(t);
        }
    }

    Talk byName(String name) {
        for (Talk t : talks) if (t.name.equals(name)) return t;
        return null;
    }

    Talk bySid(String sid) {
        for (Talk t : talks) if (t.sid.equals(sid)) return t;
        return null;
    }

    File media(Talk t) {
        return new File(dir, "media/" + t.name + ".mp3");
    }

    File image(Talk t) {
        return new File(dir, "images/" + t.name + ".png");
    }
}

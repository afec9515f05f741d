#!/usr/bin/env python3
"""Data generator for the stand-in talk server (stubs/java/talkserver): makes each talk's short
media file and thumbnail and writes the caption timings into its talks/<name>.json.

Speech: espeak-ng speaks each English cue; the cues are joined with short pauses, and lame encodes
the result as a small mono MP3 (media/<name>.mp3). Each cue's start and length (ms) and the talk's
duration (s) come from the spoken audio. Image: a small gradient PNG (images/<name>.png) from the
talk's two colours, written here with zlib. Needs: apt-get install espeak-ng lame.
Run from this directory:  python3 make_media.py
"""
import glob, json, math, os, struct, subprocess, tempfile, wave, zlib

GAP_MS = 400
RATE = 8000


def speak(text, path):
    subprocess.run(["espeak-ng", "-v", "en-us", "-s", "150", "-w", path, text], check=True)


def gradient_png(path, top, bottom, w=96, h=54):
    c1 = [int(top[i:i + 2], 16) for i in (1, 3, 5)]
    c2 = [int(bottom[i:i + 2], 16) for i in (1, 3, 5)]
    rows = b""
    for y in range(h):
        px = bytes(int(a + (b - a) * y / (h - 1)) for a, b in zip(c1, c2))
        rows += b"\0" + px * w

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    for talk_file in sorted(glob.glob(os.path.join(here, "talks", "*.json"))):
        with open(talk_file, encoding="utf-8") as f:
            talk = json.load(f)
        name = talk["name"]
        frames, width, rate, pos = b"", 2, None, 0
        with tempfile.TemporaryDirectory() as tmp:
            for k, cue in enumerate(talk["cues"]):
                part = os.path.join(tmp, "%d.wav" % k)
                speak(cue["text"]["en"], part)
                with wave.open(part) as w:
                    rate, width = w.getframerate(), w.getsampwidth()
                    data = w.readframes(w.getnframes())
                ms = int(len(data) / width * 1000 / rate)
                cue["start"], cue["dur"] = pos, ms
                frames += data + b"\0" * (width * rate * GAP_MS // 1000)
                pos += ms + GAP_MS
            joined = os.path.join(tmp, "all.wav")
            with wave.open(joined, "wb") as w:
                w.setnchannels(1); w.setsampwidth(width); w.setframerate(rate); w.writeframes(frames)
            subprocess.run(["lame", "--quiet", "-m", "m", "-b", "8", "--resample", str(RATE // 1000),
                            joined, os.path.join(here, "media", name + ".mp3")], check=True)
        talk["duration"] = int(math.ceil(pos / 1000.0))
        a, b = talk["color"]
        gradient_png(os.path.join(here, "images", name + ".png"), a, b)
        with open(talk_file, "w", encoding="utf-8") as f:
            json.dump(talk, f, ensure_ascii=False, indent=1)
            f.write("\n")
        print(name, talk["duration"], "s")


if __name__ == "__main__":
    main()

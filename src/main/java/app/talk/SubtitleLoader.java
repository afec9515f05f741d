package app.talk;

import java.util.ArrayList;
import java.util.Iterator;

import app.dictation.JsonArrayStore;
import app.dictation.ContentStore;
import app.dictation.SheetStyle;
import app.dictation.TextUtilsKt;

import app.ui.MathUtilsKt;
import app.ui.JsonStore;
import app.ui.PrefsStore;
import app.ui.StringUtilsKt;

import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubtitleLoader extends ContentStore {
   private final String[] continuationWords = new String[] { "\"", "and ", "and,", "also ", "also,", "this ", "these ", "that ", "those ", "who ", "when ", "what ", "where ", "how ", "why ", "one ", "whose ", "nowhere ", "noone ", "is ", "are ", "do ", "does ", "did ", "am ", "was ", "have ", "haven't ", "haven't ", "hasn't ", "will ", "would ", "won't ", "wouldn't ", "may ", "might ", "can ", "could ", "can't ", "couldn't ", "here ", "there ", "about ", "so,", "so ", "even ", "even,", "because ", "because,", "for ", "but ", "but,", "now ", "now,", "my ", "your ", "his ", "her ", "our ", "their ", "you ", "he ", "she ", "we ", "they ", "you'", "he'", "she'", "we'", "they'", "the ", "it ", "it'", "mr.", "mr,", "ms.", "ms,", "mrs.", "mrs,", "a ", "if ", "put ", "pick ", "make ", "get ", "take ", "go ", "give ", "set ", "everyone ", "everything ", "someone ", "somebody ", "somehow ", "somewhere ", "something ", "anyone ", "anybody ", "always ", "usually ", "often ", "still ", "yet ", "already ", "before ", "after ", "all ", "every ", "most ", "some ", "any ", "none ", "much ", "many ", "both ", "probably,", "in ", "through ", "althrough ", "may ", "maybe ", "before ", "after ", "yes ", "yes,", "no ", "no,", "not " };
   private final String[] conjunctionWords = new String[] { "and ", "and,", "also ", "also," };

   public SubtitleLoader(String name) {
      super(name);
   }

   private final ArrayList mergeBracketsAhead(ArrayList inArray) {
      return this.mergeBracketed(inArray, IncrementIndexA.INSTANCE, IncrementIndexB.INSTANCE);
   }

   private final ArrayList mergeBracketsSame(ArrayList inArray) {
      return this.mergeBracketed(inArray, IdentityIndexA.INSTANCE, IdentityIndexB.INSTANCE);
   }

   private final ArrayList mergeBracketed(ArrayList inArray, Function1 getIndexAtoB, Function1 getIndexBtoA) {
      try {
         ArrayList codeSets = CollectionsKt.arrayListOf(new Character[][]{{'[', ']'}, {'{', '}'}, {'(', ')'}, {'<', '>'}});
         ArrayList output = new ArrayList();

         for(int x = 0; x < inArray.size(); ++x) {
            boolean hasContent = false;
            JSONObject d = (JSONObject)inArray.get(x);
            String raw = d.getString("content");
            String content = StringsKt.trim(raw).toString();
            if (content.length() > 0) {
               char char1 = content.charAt(0);
               Iterator codeIterator = codeSets.iterator();

               while(codeIterator.hasNext()) {
                  Character[] codes = (Character[])codeIterator.next();
                  if (codes[0] == char1) {
                     if (((Number)getIndexAtoB.invoke(x)).intValue() == x) {
                        int index1 = StringsKt.indexOf(content, codes[1], 1, false);
                        if (index1 != -1 && index1 < content.length() - 1) {
                           continue;
                        }
                     }

                     int e = MathUtilsKt.minInt(x + 4, inArray.size());

                     for(int y = ((Number)getIndexAtoB.invoke(x)).intValue(); y < e; ++y) {
                        String otherRaw = ((JSONObject)inArray.get(y)).getString("content");
                        String other = StringsKt.trim(otherRaw).toString();
                        if (other.length() > 0) {
                           char char2 = other.charAt(other.length() - 1);
                           if (codes[1] == char2) {
                              x = ((Number)getIndexBtoA.invoke(y)).intValue();
                              hasContent = true;
                              break;
                           }
                        }
                     }
                  }
               }
            }

            if (!hasContent) {
               output.add(d);
            }
         }

         return output;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   private final ArrayList removeSpeakerPrefix(ArrayList inArray) {
      try {
         if (!inArray.isEmpty()) {
            JSONObject d = (JSONObject)inArray.get(0);
            String raw = d.getString("content");
            String str = StringsKt.trim(raw).toString();
            int index = StringsKt.indexOf(str, ":", 0, false);
            if (index != -1) {
               String prefix = str.substring(0, index);
               prefix = StringsKt.trim(prefix).toString();
               Iterator labels = CollectionsKt.arrayListOf(new String[]{"Transcriber", "Translator", "Translation", "Reviewer", "Script", "Scripts", "Text", "Author", "Writer", "Creator", "Maker", "Content", "Copyright"}).iterator();

               while(labels.hasNext()) {
                  String p = (String)labels.next();
                  if (StringsKt.compareTo(prefix, p, true) == 0) {
                     inArray.remove(0);
                     break;
                  }
               }
            }
         }

         return inArray;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   private final boolean shouldJoinLines(String next, String previous) {
      if (next.length() == 0) {
         return false;
      } else if (AppContext.x.getDictionaries().getDictionary("en").containsWord(next)) {
         return false;
      } else {
         int found;
         int index;
         if (previous.length() >= 90) {
            char lastChar = previous.charAt(previous.length() - 1);
            int count;
            if (lastChar != ',' && lastChar != ':' && lastChar != '.') {
               count = this.conjunctionWords.length;
               index = 0;

               while(true) {
                  if (index >= count) {
                     return true;
                  }

                  String lower = next.toLowerCase();
                  String word = this.conjunctionWords[index];
                  found = StringsKt.indexOf(lower, word, 0, false);
                  if (found != -1 && found == 0) {
                     return false;
                  }

                  ++index;
               }
            } else {
               count = this.continuationWords.length;
               index = 0;

               while(true) {
                  if (index >= count) {
                     return true;
                  }

                  String lower = next.toLowerCase();
                  String word = this.continuationWords[index];
                  found = StringsKt.indexOf(lower, word, 0, false);
                  if (found != -1 && found == 0) {
                     return false;
                  }

                  ++index;
               }
            }
         } else {
            return true;
         }
      }
   }

   private final boolean isIgnorable(String text) {
      return this.isSymbolsOnly(text) ? true : AppContext.x.getDictionaries().getDictionary("en").isLabeledEntry(text);
   }

   private final boolean isSymbolsOnly(String text) {
      String dup = TextUtilsKt.stripBrackets(text);
      if (dup.length() == 0) {
         return true;
      } else {
         SheetStyle dict = AppContext.x.getDictionaries().getDictionary("en");
         int x = 0;

         for(int a = dup.length(); x < a; ++x) {
            if (dict.isWordCharAt(dup, x)) {
               return false;
            }
         }

         return true;
      }
   }

   private final ArrayList buildSegments(ArrayList inArray) {
      try {
         ArrayList output = new ArrayList();

         for(int x = 0; x < inArray.size(); ++x) {
            ContentStore.ContentEntry first = this.toSegment(inArray, x);
            if (!this.isIgnorable(first.getContentText())) {
               String text = first.getContentText();
               ++x;
               ContentStore.ContentEntry last = first;

               // The outer index advances past every line merged here.
               while(x < inArray.size()) {
                  ContentStore.ContentEntry e = this.toSegment(inArray, x);
                  if (this.isIgnorable(e.getContentText())) {
                     ++x;
                     continue;
                  }

                  if (!this.shouldJoinLines(e.getContentText(), text)) {
                     --x;
                     break;
                  }

                  text = AppFiles.concat(text, e.getContentText());
                  ++x;
                  last = e;
               }

               JSONObject d = new JSONObject();
               d.put("startTime", first.getStartIndex());
               d.put("stopTime", last.getEndIndex());
               d.put("content1", text);
               output.add(d);
            }
         }

         return output;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   private final ArrayList buildAlignedSegments(ArrayList inArray, ArrayList sub2) {
      try {
         ArrayList output = new ArrayList();

         for(int index = 0; index < inArray.size(); ++index) {
            ContentStore.ContentEntry first = this.toSegment(inArray, index);
            if (!this.isIgnorable(first.getContentText())) {
               String t1 = first.getContentText();
               float quarter = 4;
               int startPoint = (int)((float)(first.getEndIndex() - first.getStartIndex()) / quarter + (float)first.getStartIndex());
               int z = JsonArrayStore.timeLookup.findIndexAt(startPoint, sub2);
               ++index;
               ContentStore.ContentEntry last = first;

               while(index < inArray.size()) {
                  ContentStore.ContentEntry e = this.toSegment(inArray, index);
                  if (this.isIgnorable(e.getContentText())) {
                     ++index;
                     continue;
                  }

                  if (!this.shouldJoinLines(e.getContentText(), t1)) {
                     --index;
                     break;
                  }

                  t1 = AppFiles.concat(t1, e.getContentText());
                  ++index;
                  last = e;
               }

               int endPoint = (int)((float)(last.getEndIndex() - last.getStartIndex()) * 3 / quarter + (float)last.getStartIndex());
               int y = JsonArrayStore.timeLookup.findIndexAt(endPoint, sub2);
               String t2 = new String();
               if (z <= y) {
                  int p = z;

                  while(true) {
                     JSONObject d = (JSONObject)sub2.get(p);
                     String content = d.getString("content");
                     content = this.normalizeText(content);
                     t2 = AppFiles.concat(t2, content);
                     if (p == y) {
                        break;
                     }

                     ++p;
                  }
               }

               JSONObject segment = new JSONObject();
               segment.put("startTime", first.getStartIndex());
               segment.put("stopTime", last.getEndIndex());
               segment.put("content1", t1);
               segment.put("content2", t2);
               output.add(segment);
            }
         }

         return output;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   private final ContentStore.ContentEntry toSegment(ArrayList a, int x) throws JSONException {
      JSONObject a1 = (JSONObject)a.get(x);
      int startPos = a1.optInt("startTime", 0);
      int endPos = a1.optInt("duration", 0) + startPos;
      String content = a1.getString("content");
      content = this.normalizeText(content);
      return new ContentStore.ContentEntry(startPos, endPos, content);
   }

   private final String normalizeText(String text) {
      return AppFiles.trimEnd(AppFiles.trimStart(TextUtilsKt.collapseWhitespace(TextUtilsKt.stripTags(StringUtilsKt.unescapeHtml2(text))), true), true);
   }

   @Override
   protected ArrayList loadArray(String k) {
      ArrayList a = super.loadArray(k);
      if (a != null) {
         return a;
      } else {
         String cachePath = AppFiles.cachePath(this.getName(), k);
         JsonStore prefs = new PrefsStore(cachePath);
         a = this.loadTranslationsForLevel(k, 4);
         if (a != null) {
            prefs.put("arr", new JSONArray(a));
            prefs.commit();
            this.getArrayCache().put(k, a);
         }

         return a;
      }
   }

   public final ArrayList loadTranslationsForLevel(String keyTrans, int level) {
      MovieItem xitem = AppContext.x.getItemStore().getItem(this.getName());
      if (xitem == null) {
         return null;
      } else {
         JsonArrayStore loader = new CaptionLoader(this.getName());
         ArrayList a = loader.getCachedArray(xitem.getDictKey());
         if (a == null) {
            return null;
         } else {
            ArrayList x;
            switch (level) {
               case 1:
                  x = a;
                  break;
               case 2:
                  x = this.mergeBracketsAhead(a);
                  break;
               case 3:
                  x = this.mergeBracketsAhead(this.removeSpeakerPrefix(a));
                  break;
               default:
                  x = this.mergeBracketsSame(this.removeSpeakerPrefix(a));
            }

            a = x;
            ArrayList a1;
            if (!Intrinsics.areEqual(keyTrans, xitem.getDictKey())) {
               a1 = loader.loadArray(keyTrans);
               if (a1 == null) {
                  return this.buildSegments(a);
               } else {
                  return this.buildAlignedSegments(a, a1);
               }
            } else {
               a1 = this.buildSegments(a);
               return a1;
            }
         }
      }
   }

   /** The script lines (objects with "content1") in the item's translation language. */
   public final ArrayList getLines() {
      return loadDefaultTranslation();
   }

   public final ArrayList getItems() {
      return loadDefaultTranslation();
   }

   public final ArrayList loadDefaultTranslation() {
      MovieItem xitem = AppContext.x.getItemStore().getItem(this.getName());
      return xitem == null ? null : this.loadArray(xitem.getTranslationKey());
   }

   // Rethrows checked JSON exceptions without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}

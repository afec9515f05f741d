/*
 * Builds lookup tables for a fixed set of named character references and offers a binary search
 * over their names. A builder collects code and name pairs in registration order. The constructor
 * copies a 161-entry per-character level array and derives two sorted views: codes ascending with
 * their names, and names ascending with their codes. Four shared tables, created once at class
 * load, come from the basic and full factories, each with and without whitespace escaping. Name
 * lookups compare raw text ranges against the sorted names without building substrings.
 */
package htmlescape;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

final class EntityTable {
   static final EntityTable basicEncoder = BasicEscapes.basicEscaper(false);
   static final EntityTable fullEncoder = FullEscapes.fullEscaper(false);
   static final EntityTable basicAttrEncoder = BasicEscapes.basicEscaper(true);
   static final EntityTable fullAttrEncoder = FullEscapes.fullEscaper(true);
   /**
    * Holds the level for each code from 0 to 160, copied from the factory's array so that later
    * writes to that array do not reach the table.
    */
   final byte[] charFlags = new byte[161];
   /**
    * sortedCodes[i] pairs with codeNames[i], and sortedNames[i] pairs with nameCodes[i]. For the
    * five basic entries the names sort as &amp;, &apos;, &gt;, &lt;, &quot;, so nameCodes holds
    * 38, 39, 62, 60, 34.
    */
   final int[] sortedCodes;
   final char[][] codeNames;
   final char[][] sortedNames;
   final int[] nameCodes;
   final EntityFilter filter;

   EntityTable(EntityTable.EntityBuilder builder, byte[] flags, EntityFilter filter) {
      this.filter = filter;
      System.arraycopy(flags, 0, this.charFlags, 0, 161);
      int size = builder.entries.size();
      ArrayList names = new ArrayList(size + 5);
      ArrayList codes = new ArrayList(size + 5);
      Iterator iterator = builder.entries.iterator();

      while(iterator.hasNext()) {
         EntityTable.EntityEntry entry = (EntityTable.EntityEntry)iterator.next();
         names.add(entry.name);
         codes.add(Integer.valueOf(entry.value));
      }

      this.sortedCodes = new int[size];
      this.codeNames = new char[size][];
      this.sortedNames = new char[size][];
      this.nameCodes = new int[size];
      ArrayList sortedNameList = new ArrayList(names);
      // Orders names as String.compareTo does, which is the order compareEntityName reproduces
      // character by character and binarySearchEntity relies on.
      Collections.sort(sortedNameList, new Comparator() {
         public int compare(char[] left, char[] right) {
            return new String(left).compareTo(new String(right));
         }

         @Override
         public int compare(Object left, Object right) {
            return this.compare((char[])left, (char[])right);
         }
      });
      ArrayList sortedCodeList = new ArrayList(codes);
      Collections.sort(sortedCodeList);

      // Pair every sorted code with the name it was registered under.
      for(short codeIndex = 0; codeIndex < size; ++codeIndex) {
         int code = (Integer)sortedCodeList.get(codeIndex);
         this.sortedCodes[codeIndex] = code;

         // When several entries share a code, the scan stops at the first registered one, so that
         // name fills every slot holding that code; the name loop below resolves duplicate names
         // the same way.
         for(short entryIndex = 0; entryIndex < size; ++entryIndex) {
            if (code == ((Integer)codes.get(entryIndex)).intValue()) {
               this.codeNames[codeIndex] = (char[])names.get(entryIndex);
               break;
            }
         }
      }

      // Pair every sorted name with the code it was registered with.
      for(short nameIndex = 0; nameIndex < size; ++nameIndex) {
         char[] name = (char[])sortedNameList.get(nameIndex);
         this.sortedNames[nameIndex] = name;

         for(short entryIndex = 0; entryIndex < size; ++entryIndex) {
            if (Arrays.equals(name, (char[])names.get(entryIndex))) {
               this.nameCodes[nameIndex] = (Integer)codes.get(entryIndex);
               break;
            }
         }
      }

   }

   /**
    * Returns the index of the name equal to text[start, end), or Integer.MIN_VALUE when none
    * matches. Callers treat that value as a negative miss. The names must be in the order the
    * constructor gives sortedNames.
    */
   static int binarySearchEntity(char[][] names, String text, int start, int end) {
      int high = names.length - 1;
      int low = 0;

      while(low <= high) {
         // The sum is shifted without sign, so the midpoint stays non-negative even if low + high
         // overflows.
         int mid = low + high >>> 1;
         int comparison = compareEntityName(names[mid], text, start, end);
         // A result of -1 means the probed name sorts before the text, so the search moves up. For
         // text "&lt;" probing "&gt;", 'g' < 'l' gives -1 and low moves past mid.
         if (comparison == -1) {
            low = mid + 1;
            continue;
         }

         if (comparison != 1) {
            return mid;
         }

         high = mid - 1;
      }

      return Integer.MIN_VALUE;
   }

   // Comparison starts at index 1, skipping the leading '&' both sides share.
   private static int compareEntityName(char[] name, String text, int start, int end) {
      // Compares the name with text[start, end). When one is a prefix of the other, the shorter
      // sorts first, as with String.compareTo. Because the names carry their ';', text "&lt" sorts
      // below "&lt;" and does not match.
      int textLength = end - start;
      int limit = Math.min(name.length, textLength);

      int index;
      for(index = 1; index < limit; ++index) {
         char textChar = text.charAt(start + index);
         char nameChar = name[index];
         if (nameChar < textChar) {
            return -1;
         }

         if (nameChar > textChar) {
            return 1;
         }
      }

      // The shared characters all matched, so a name longer than the text sorts after it.
      if (name.length > index) {
         return 1;
      }

      // Likewise, text longer than the name sorts after it; only equal lengths reach 0.
      if (textLength > index) {
         return -1;
      }

      return 0;
   }

   private static final class EntityEntry {
      private final char[] name;
      private final int value;

      private EntityEntry(String name, int value) {
         this.name = name.toCharArray();
         this.value = value;
      }
   }

   static final class EntityBuilder {
      private final List entries = new ArrayList(200);

      void add(int value, String name) {
         this.entries.add(new EntityTable.EntityEntry(name, value));
      }
   }
}

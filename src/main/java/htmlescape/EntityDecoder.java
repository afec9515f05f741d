package htmlescape;

abstract class EntityDecoder {
   private static final char[] decimalPrefix = "&#".toCharArray();
   private static final char[] hexPrefix = "&#x".toCharArray();
   private static char[] upperHexDigits = "0123456789ABCDEF".toCharArray();
   private static char[] lowerHexDigits = "0123456789abcdef".toCharArray();

   /**
    * Accepts a hex digit of either case whatever the radix, and any other character counts as -1.
    * For example, "41" in radix 16 gives 4*16+1 = 65. A value past U+10FFFF, however many digits,
    * gives -1.
    */
   static int parseNumeric(String text, int start, int end, int radix) {
      int result = 0;

      while(start < end) {
         char current = text.charAt(start);
         int digit = 0;

         while(true) {
            char[] digits = upperHexDigits;
            if (digit >= digits.length) {
               digit = -1;
               break;
            }

            if (current == digits[digit] || current == lowerHexDigits[digit]) {
               break;
            }

            ++digit;
         }

         ++start;
         result = result * radix + digit;
         if (result > 0x10FFFF) {
            return -1;
         }
      }

      return result;
   }

   /**
    * Returns the same instance when nothing is decoded, because the builder is created only at the
    * first decoded reference. For "a&lt;b", it appends "a", then '<' in place of "&lt;", and
    * finally the tail "b".
    */
   static String unescapeEntities(String text, EntityTable table) {
      StringBuilder builder = null;
      if (text == null) {
         return null;
      }

      int length = text.length();
      int readOffset = 0;
      int referenceEnd = 0;

      for(int pos = 0; pos < length; ++pos) {
         char current = text.charAt(pos);
         if (current == '&') {
            int next = pos + 1;
            if (next < length) {
               int codepoint;
               if (current == '&') {
                  char following = text.charAt(next);
                  // An '&' followed by a space, newline, tab, form feed, '<' or another '&' stays
                  // literal. So does an '&' at the very end of the text.
                  if (following == ' ' || following == '\n' || following == '\t' || following == '\f' || following == '<'
                        || following == '&') {
                     continue;
                  }

                  if (following == '#') {
                     int numberStart = pos + 2;
                     if (numberStart >= length) {
                        continue;
                     }

                     char marker = text.charAt(numberStart);
                     int hexStart;
                     // Only a lowercase 'x' opens a hex reference. "&#X41;" reaches the decimal
                     // branch, whose marker is not a digit, so it stays literal. A lone 'x' at the
                     // end of the text is treated the same way.
                     if (marker == 'x' && (hexStart = pos + 3) < length) {
                        int end;
                        for(end = hexStart; end < length; ++end) {
                           char digit = text.charAt(end);
                           if ((digit < '0' || digit > '9') && (digit < 'A' || digit > 'F') && (digit < 'a' || digit > 'f')) {
                              break;
                           }
                        }

                        // A numeric reference needs at least one digit and a closing ';', so
                        // "&#x;" and "&#65" stay literal.
                        if (end - hexStart <= 0 || end >= length || text.charAt(end) != ';') {
                           continue;
                        }

                        codepoint = parseNumeric(text, hexStart, end, 16);
                        referenceEnd = end;
                     } else {
                        if (marker < '0' || marker > '9') {
                           continue;
                        }

                        int end;
                        for(end = numberStart; end < length; ++end) {
                           char digit = text.charAt(end);
                           if (digit < '0' || digit > '9') {
                              break;
                           }
                        }

                        if (end - numberStart <= 0 || end >= length || text.charAt(end) != ';') {
                           continue;
                        }

                        codepoint = parseNumeric(text, numberStart, end, 10);
                        referenceEnd = end;
                     }
                  } else {
                     int end;
                     for(end = next; end < length; ++end) {
                        char nameChar = text.charAt(end);
                        if ((nameChar < 'a' || nameChar > 'z') && (nameChar < 'A' || nameChar > 'Z')
                              && (nameChar < '0' || nameChar > '9')) {
                           break;
                        }
                     }

                     // A name spans only letters and digits. A following ';' is added to the span
                     // and takes part in the lookup.
                     if (end - next <= 0) {
                        continue;
                     }

                     if (end < length && text.charAt(end) == ';') {
                        ++end;
                     }

                     int index = EntityTable.binarySearchEntity(table.sortedNames, text, pos, end);
                     if (index < 0) {
                        continue;
                     }

                     codepoint = table.nameCodes[index];
                     // Marks the last consumed character, which is the ';' when present and
                     // otherwise the final character of the name.
                     referenceEnd = end - 1;
                  }
               } else {
                  codepoint = 0;
               }

               // A numeric reference past U+10FFFF stays literal, as other invalid references do.
               if (codepoint < 0) {
                  continue;
               }

               if (builder == null) {
                  builder = new StringBuilder(length + 5);
               }

               if (pos - readOffset > 0) {
                  builder.append(text, readOffset, pos);
               }

               // Copying resumes after the reference. pos jumps to the reference's end, so the
               // loop increment lands on the next unread character.
               readOffset = referenceEnd + 1;
               // Values above 65535 become a surrogate pair, so "&#128512;" appends two chars.
               if (codepoint > 65535) {
                  builder.append(Character.toChars(codepoint));
               } else {
                  builder.append((char)codepoint);
               }

               pos = referenceEnd;
            }
         }
      }

      if (builder == null) {
         return text;
      }

      // Copies whatever follows the last decoded reference.
      if (length - readOffset > 0) {
         builder.append(text, readOffset, length);
      }

      return builder.toString();
   }
}

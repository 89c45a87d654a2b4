package app.text.search;

public class ArabicNormalizer {
    public static String[] sourceChars = {"\u0622", "\u0623", "\u0625", "\u0649", "\u0626", "\u0624", "\u06cc", "\u06a9", "\u0629"};
    public static String[] targetChars =  {"\u0627", "\u0627", "\u0627", "\u064a", "\u064a", "\u0648", "\u064a", "\u0643", "\u0647"};

    /**
     * Replacements run in array order: each char in sourceChars becomes the char at the same index
     * of targetChars. Each entry swaps one char for one char, so the string's length does not
     * change.
     */
    public static String normalizeLetters(String string) {
        for (int i = 0 ; i < sourceChars.length; i++)
            string = string.replaceAll(sourceChars[i], targetChars[i]);
        return string;
    }

    /**
     * Removes each listed mark and punctuation char in turn. findMatchRange calls this on one-char
     * substrings and treats an empty result as a char to skip.
     */
    public static String removeDiacritics (String string) {
        String clean = string;

        clean = clean.replaceAll("\u0650", "");
        clean = clean.replaceAll("\u0651", "");
        clean = clean.replaceAll("\u0652", "");
        clean = clean.replaceAll("\u064E", "");
        clean = clean.replaceAll("\u064F", "");
        clean = clean.replaceAll("\u064D", "");
        clean = clean.replaceAll("\u064B", "");
        clean = clean.replaceAll("\u200C", "");
        clean = clean.replaceAll("\u064C", "");
        clean = clean.replaceAll("\u061F", "");
        clean = clean.replaceAll("/.", "");
        clean = clean.replaceAll("!", "");
        clean = clean.replaceAll(";", "");
        clean = clean.replaceAll("/?", "");
        clean = clean.replaceAll("\u060C", "");
        clean = clean.replaceAll(":", "");

        return clean;
    }

    // Returns the start and end index of needle in haystack from startIndex on, or -1 for both if not found
    public static int[] findMatchRange(String haystack,
                                       String needle,
                                       int startIndex,
                                       boolean ignoreDiacritics) {
        int[] range = new int[2];
        haystack = haystack.toLowerCase().replace("\u200c", " ");
        needle = needle.toLowerCase().replace("\u200c", " ");

        if (!ignoreDiacritics) {
            haystack = normalizeLetters(haystack);
            needle = normalizeLetters(needle);
        }

        // The needle must not be empty, because its first char is read here. The scan starts at
        // that char's first occurrence from startIndex.
        int firstMatch = haystack.indexOf(needle.charAt(0), startIndex);
        if (firstMatch < 0) {
            range[0] = -1;
            range[1] = -1;
            return range;
        }

        String normalizedChar;
        int matchedCharCount = 0;
        for (int i = firstMatch; i < haystack.length(); i++) {
            normalizedChar = removeDiacritics(haystack.substring(i, i + 1));

            if (normalizedChar.equals(""))
                continue;

            // The last needle char closes the match, and range[1] is exclusive. It reaches one
            // char further when the next char is one that removeDiacritics empties. Example:
            // haystack abc with needle bc sets range[0] = 1 at i = 1, then matches c at i = 2 and
            // returns [1, 3].
            if (needle.length() - 1 == matchedCharCount && normalizedChar.equals(needle.substring(matchedCharCount, matchedCharCount + 1))) {
                if (matchedCharCount == 0)
                    range[0] = i;

                if ((i + 1) >= haystack.length() || !removeDiacritics(haystack.substring(i + 1, i + 2)).isEmpty()) // no diacritic follows
                    range[1] = i + 1;
                else // include the diacritic that follows
                    range[1] = i + 2;

                return range;
            }

            // A mismatch after a partial match starts over one char after that match's start, so a
            // match that overlaps it is still found.
            if (matchedCharCount > 0 && !normalizedChar.equals(needle.substring(matchedCharCount, matchedCharCount + 1)))
                return findMatchRange(haystack, needle, range[0] + 1, true);

            // With nothing matched yet, the search starts again at i. Recursive calls pass true so
            // the already folded strings are not folded a second time.
            if (!normalizedChar.equals(needle.substring(matchedCharCount, matchedCharCount + 1)))
                return findMatchRange(haystack, needle, i, true);

            if (matchedCharCount == 0) {
                range[0] = i;
            }

            matchedCharCount++;
        }

        // Running out of haystack in the middle of a match gives -1 for both ends, the same as
        // finding no first char.
        range[0] = -1;
        range[1] = -1;
        return range;
    }


}

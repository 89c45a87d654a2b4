/*
 * Static helpers for Persian text clean-up (punctuation, diacritics, letter and digit mapping),
 * keyword highlighting in spannables, locale and font setup, theme colors and pixel units,
 * RecyclerView scrollbar metrics, purchase signature checks, and index-check messages.
 * normalizePersian is built on removeDiacritics, and the bounds checks build their messages
 * through formatPositionError and lenientFormat. The three scroll methods share the same
 * empty-list guard and inputs, so a layout manager can call them together for a matching extent,
 * offset and range. The only static state is the pair of reflection fields that isTraceEnabled
 * caches.
 */
package app.text.util;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Trace;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.Log;
import android.util.Property;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.hafez.App;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.OrientationHelper;

import com.orhanobut.logger.Printer;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import app.text.search.ArabicNormalizer;
import app.ui.click.ItemClickAttachListener;
import app.ui.click.OnItemClickCallback;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public final class StringUtils {

    /**
     * Bitmask read by reflection in isTraceEnabled; it stays 0 until that path runs and is then
     * passed to isTagEnabledMethod.
     */
    public static long traceTagApp;
    /**
     * Cached reflective handle; while it is null, isTraceEnabled first tries Trace.isEnabled, and
     * once set every later call goes straight to reflection.
     */
    public static Method isTagEnabledMethod;

    /**
     * Each listed mark is passed with an empty replacement before diacritics are handled, and the
     * result then goes through trim before being returned.
     */
    public static final String normalizePersian(String text) {
        text = StringsKt.replace(text, "\u061f", "", false);
        text = StringsKt.replace(text, "!", "", false);
        text = StringsKt.replace(text, ":", "", false);
        // removeDiacritics also lowercases with the Persian locale, so the trimmed result is
        // lowercased too.
        text = removeDiacritics(text);
        return StringsKt.trim(text).toString();
    }

    public static final void applyPersianLocale(AppCompatActivity activity) {
        Locale persianLocale = new Locale("fa");
        // Changes the JVM-wide default locale as well as this activity's resources, so formatting
        // elsewhere in the process also switches to Persian.
        Locale.setDefault(persianLocale);
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(persianLocale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        // Builds the inflation pipeline with the Calligraphy font interceptor
        CalligraphyInterceptor interceptor = new CalligraphyInterceptor(new CalligraphyConfig.Builder().build());
        // Installs a global ViewPump with the font interceptor; views inflated before this call
        // keep their old fonts.
        io.github.inflationx.viewpump.ViewPump.init(io.github.inflationx.viewpump.ViewPump.builder().addInterceptor(interceptor).build());
    }

    public static final SpannableString highlightKeyword(SpannableString spannable,
                                                         String keyword, int color) {
        // Keywords of zero or one character are never highlighted, so the spannable comes back
        // unchanged.
        if (keyword.length() == 0 || keyword.length() == 1) {
            return spannable;
        } else {
            String sentence = spannable.toString();
            int[] firstMatch = ArabicNormalizer.findMatchRange(sentence, keyword, 0, false);
            // Keeps looping while findMatchRange reports a start of zero or more; a negative start
            // ends the loop, and if the first search finds nothing, no span is added.
            for (int start = firstMatch[0], end = firstMatch[1]; start >= 0; ) {
                UnderlineSpan underlineSpan = new UnderlineSpan();
                // start + (end - start) is just end, so each span covers the half-open match range
                // [start, end).
                spannable.setSpan(underlineSpan, start, start + (end - start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                spannable.setSpan(colorSpan, start, start + (end - start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The next search begins at the previous end, so matches never overlap: "aaaa"
                // with keyword "aa" marks 0..2 and 2..4.
                int[] matchRange = ArabicNormalizer.findMatchRange(sentence, keyword, start + end - start, false);
                start = matchRange[0];
                end = matchRange[1];
            }
            return spannable;
        }
    }

    public static final int resolveColor(Context context, int colorAttr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(colorAttr, typedValue, true);
        int color = typedValue.data;
        // A resolved value of 0 is treated as "not found", so a theme attribute that really
        // resolves to fully transparent black also falls through to the lookup below.
        if (color != 0) {
            return color;
        }
        return androidx.core.content.ContextCompat.getColor(context, colorAttr);
    }

    public static final Printer getLogger() {
        // Each printer carries a fixed tag: an empty one here and "Data" in getDataLogger.
        return com.orhanobut.logger.Logger.t("");
    }

    public static final Printer getDataLogger() {
        return com.orhanobut.logger.Logger.t("Data");
    }

    @SuppressLint("NewApi")
    public static boolean isTraceEnabled() {
        // Stays false, and is returned only when the reflective lookup fails with an exception
        // other than InvocationTargetException.
        boolean isTagEnabled = false;
        // On new versions of Android, we can efficiently check the trace tag.
        try {
            if (isTagEnabledMethod == null) {
                return Trace.isEnabled();
            }
        } catch (NoSuchMethodError | NoClassDefFoundError ignored) {
        }
        // On older versions of android, we have to call the private isTagEnabled method using
        // reflection.
        try {
            if (isTagEnabledMethod == null) {
                // Get the value of TRACE_TAG_APP, which is a constant (bitmask) of the
                // tag we want to check for.
                traceTagApp = Trace.class.getField("TRACE_TAG_APP").getLong(null);
                // Then, get the method we actually need.
                isTagEnabledMethod = Trace.class.getMethod("isTagEnabled", Long.TYPE);
            }
            // Errors thrown inside isTagEnabled come back wrapped in InvocationTargetException;
            // they are unwrapped below and rethrown rather than logged.
            return (Boolean) isTagEnabledMethod.invoke(null, traceTagApp);
        } catch (Exception e) {
            if (e instanceof InvocationTargetException) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                } else {
                    throw new RuntimeException(cause);
                }
            }
            // Unable to get the method we needed.
            Log.v("Trace", "Unable to call isTagEnabled via reflection", e);
        }
        return isTagEnabled;
    }

    public static boolean verifyPurchase(String str, String base64PublicKey, String signedData, String signature) {
        // If any of the key, signed data or signature is empty, no signature check is made and
        // only the special test branch below can return true.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            // Accepts the reserved test product ids only on debuggable builds, so release builds
            // always fail when data is missing.
            if (isDebuggableBuild() && (str.equals("android.test.purchased") || str.equals("android.test.canceled") || str.equals("android.test.refunded") || str.equals("android.test.item_unavailable"))) {
                return true;
            }
            Log.e("IABUtil/Security", "Purchase verification failed: missing data.");
            return false;
        }
        try {
            // Failures while decoding or parsing the key throw from the outer catches, while
            // failures during verification are logged and return false.
            byte[] bytes = Base64.decode(base64PublicKey, 0);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(bytes));
            try {
                Signature signatureAlgorithm = Signature.getInstance("SHA1withRSA");
                signatureAlgorithm.initVerify(publicKey);
                // getBytes() uses the platform default charset, so the signed data must have been
                // signed over the same byte encoding.
                signatureAlgorithm.update(signedData.getBytes());
                byte[] bytes2 = Base64.decode(signature, 0);
                if (!signatureAlgorithm.verify(bytes2)) {
                    Log.e("IABUtil/Security", "Signature verification failed.");
                    return false;
                }
                return true;
            } catch (NoSuchAlgorithmException e) {
                Log.e("IABUtil/Security", "NoSuchAlgorithmException.");
            } catch (InvalidKeyException e) {
                Log.e("IABUtil/Security", "Invalid key specification.");
            } catch (SignatureException e) {
                Log.e("IABUtil/Security", "Signature exception.");
            } catch (IllegalArgumentException e) {
                Log.e("IABUtil/Security", "Base64 decoding failed.");
            }
            return false;
        } catch (NoSuchAlgorithmException e) {
            // An unavailable RSA KeyFactory is treated as fatal rather than as a failed
            // verification.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.e("IABUtil/Security", "Invalid key specification.");
            throw new IllegalArgumentException(e);
        } catch (IllegalArgumentException e) {
            Log.e("IABUtil/Security", "Base64 decoding failed.");
            throw e;
        }
    }

    private static boolean isDebuggableBuild() {
        Context context = App.getAppContext();
        // Reports false when the app context is not yet available, which turns off the
        // test-purchase shortcut.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isEqual(@CheckForNull Object a, @CheckForNull Object b) {
        // The == test covers both-null and same-instance cases; a null a with a non-null b gives
        // false without calling equals.
        return a == b || (a != null && a.equals(b));
    }

    public static void checkRangeBounds(int start, int end, int size) {
        if (start < 0 || end < start || end > size) {
            // Picks the first failing bound for the message: start 2, end 1, size 5 gives "end
            // index (1) must not be less than start index (2)".
            throw new IndexOutOfBoundsException(
                    start < 0 || start > size
                            ? formatPositionError(start, size, "start index")
                            : end < 0 || end > size
                            ? formatPositionError(end, size, "end index")
                            : lenientFormat(
                            "end index (%s) must not be less than start index (%s)", end, start));
        }
    }

    public static String formatPositionError(int index, int size, @NullableDecl String desc) {
        // A negative index is reported before size is checked, so index -1 with size -3 yields a
        // message instead of IllegalArgumentException.
        if (index < 0) {
            return lenientFormat("%s (%s) must not be negative", desc, index);
        } else if (size < 0) {
            throw new IllegalArgumentException(new StringBuilder(26)
                    .append("negative size: ")
                    .append(size)
                    .toString());
        } else {
            return lenientFormat("%s (%s) must not be greater than size (%s)", desc, index, size);
        }
    }

    public static final void setItemClickListener(RecyclerView recyclerView,
                                                  OnItemClickCallback onClickListener) {
        // Each call registers another attach listener; calling it twice on one RecyclerView
        // attaches two.
        recyclerView.addOnChildAttachStateChangeListener(new ItemClickAttachListener(recyclerView, onClickListener));
    }

    public static int computeScrollExtent(RecyclerView.State state, OrientationHelper orientation, View startChild, View endChild,
                                          RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled) {
        // Any missing child or empty adapter yields 0, the same guard the offset and range methods
        // use.
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || startChild == null || endChild == null) {
            return 0;
        }
        if (!smoothScrollbarEnabled) {
            // Without smooth scrolling the extent is an item count: positions 4 and 9 give 6.
            return Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1;
        }
        // Pixel span from the top edge of the first visible child to the bottom edge of the last,
        // including decorations, capped at the visible space.
        int extend = orientation.getDecoratedEnd(endChild) - orientation.getDecoratedStart(startChild);
        return Math.min(orientation.getTotalSpace(), extend);
    }

    public static int computeScrollOffset(RecyclerView.State state, OrientationHelper orientation, View startChild, View endChild,
                                          RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled, boolean reverseLayout) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || startChild == null || endChild == null) {
            return 0;
        }

        // Children may be passed in either order, so min and max positions are taken.
        int minPosition = Math.min(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild));
        int maxPosition = Math.max(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild));
        // With reverseLayout the position counts from the end: 50 items and a larger position of 9 give 40.
        int startPosition = reverseLayout ? Math.max(0, state.getItemCount() - maxPosition - 1) : Math.max(0, minPosition);
        if (!smoothScrollbarEnabled) {
            return startPosition;
        } else {
            int endVisiblePixel = orientation.getDecoratedEnd(endChild);
            int startVisiblePixel = orientation.getDecoratedStart(startChild);
            int visibleItemsCount = Math.abs(endVisiblePixel - startVisiblePixel);
            int itemsBeforeCount = Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1;
            // Average pixel height per visible item: a span of 650 px over positions 4 to 9 gives
            // 650 / 6, about 108.3.
            float actualSize = (float) visibleItemsCount / itemsBeforeCount;
            // With startPosition 4, about 108.3 px per item, padding start 0 and the first child
            // at -50, this gives round(433.3 + 50) = 483.
            return Math.round(startPosition * actualSize + (orientation.getStartAfterPadding() - startVisiblePixel)); // position * actualSize is listBefore view offset
        }
    }

    public static int computeScrollRange(RecyclerView.State state, OrientationHelper orientation, View startChild, View endChild,
                                         RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || startChild == null || endChild == null) {
            return 0;
        }
        if (!smoothScrollbarEnabled) {
            // Without smooth scrolling, range and extent are item counts, matching
            // computeScrollExtent's count.
            return state.getItemCount();
        }
        int listSize = orientation.getDecoratedEnd(endChild) - orientation.getDecoratedStart(startChild);
        int itemCount = state.getItemCount();
        int visibleItemsCount = Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1;
        // Estimates the full list height from the average visible item size: 650 px over 6 items
        // with 50 items gives 5416 after truncation.
        return (int) ((float) listSize / visibleItemsCount * itemCount);
    }

    public static final int dpToPx(Context context, int dp) {
        // The cast truncates: 3 dp at density 2.625 gives 7.875 and so 7 px.
        return (int) ((float) dp * context.getResources().getDisplayMetrics().density);
    }

    public static final String escapeRegex(String text) {
        // Prefixes each regex metacharacter with a backslash, so "a.b" becomes "a\.b" for use as a
        // literal pattern.
        return Pattern.compile("([.^$*+?()\\]\\[{}\\\\|-])").matcher(text).replaceAll("\\\\$1");
    }

    public static final void commitOrApply(SharedPreferences.Editor editor, boolean needsResult) {
        if (needsResult) {
            // commit writes synchronously and blocks the caller; apply queues the write and
            // returns at once. The boolean result of commit is not passed on here.
            editor.commit();
            return;
        }
        editor.apply();
    }

    public static final String toPersianDigits(String text) {
        String[] englishNumbers = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        List persianNumbers = CollectionsKt.listOf(new String[]{"\u06f0", "\u06f1", "\u06f2", "\u06f3", "\u06f4", "\u06f5", "\u06f6",
                "\u06f7", "\u06f8", "\u06f9"});
        Iterable sourceList = CollectionsKt.listOf(englishNumbers);
        int nextIndex = 0;
        // Replaces each ASCII digit with the entry at the same index in the second list, so "120"
        // becomes the same number written in Persian digits.
        for (Object t : sourceList) {
            int index = nextIndex++;
            String numberStr = (String) t;
            text = StringsKt.replace(text, numberStr, (String) persianNumbers.get(index),
                    false);
        }

        return text;
    }

    public static final String removeDiacritics(String text) {
        Iterable diacritics = CollectionsKt.listOf(
                new String[]{
                        "\u064e",
                        "\u0650",
                        "\u064f",
                        "\u0651",
                        "\u0652",
                        "\u064c",
                        "\u064d",
                        "\u064b"
                }
        );
        // Every listed mark is deleted wherever it appears; the base letters stay.
        for (Object element : diacritics) {
            String dia = (String) element;
            text = StringsKt.replace(text, dia, "", false);
        }
        Locale locale = new Locale("fa");
        return text.toLowerCase(locale);
    }

    public static final String normalizeArabicLetters(String text) {
        String[] arabicLetters = {"\u0622", "\u0623", "\u0625", "\u0626", "\u0624", "\u064a", "\u0649", "\u0643",
                "\u0629"};
        List persianLetters = CollectionsKt.listOf(new String[]{"\u0627", "\u0627", "\u0627", "\u06cc", "\u0648", "\u06cc", "\u06cc",
                "\u06a9", "\u0647"});
        Iterable sourceList = CollectionsKt.listOf(arabicLetters);
        int nextIndex = 0;
        // Maps by index; several source letters share one target (the first three map to the same
        // letter), so the mapping cannot be reversed.
        for (Object t : sourceList) {
            int index = nextIndex++;
            String letter = (String) t;
            text = StringsKt.replace(text, letter,
                    (String) persianLetters.get(index), false);
        }
        Locale locale = new Locale("fa");
        return text.toLowerCase(locale);
    }

    public static final String removePunctuation(String text) {
        String[] punctuations = {"\u061f", ".", "!", ";", "?", "\u060c", ":", "\u200c"};
        List replacements = CollectionsKt.listOf(new String[]{"", "", "", "", "", "", "", " "});
        Iterable sourceList = CollectionsKt.listOf(punctuations);
        int nextIndex = 0;
        // All marks are deleted except the last one, the zero-width non-joiner, which becomes a
        // space so the word parts it joined stay apart.
        for (Object t : sourceList) {
            int index = nextIndex++;
            String item = (String) t;
            text =
                    StringsKt.replace(text, item, (String) replacements.get(index),
                            false);
        }
        Locale locale = new Locale("fa");
        return text.toLowerCase(locale);
    }

    public static final Integer parseIntOrNull(NumberFormat numberFormat, String from) {
        Integer result = null;
        try {
            // NumberFormat.parse reads only a leading number, so "12abc" gives 12; intValue
            // truncates, so "3.7" gives 3.
            Number parse = numberFormat.parse(from);
            result = parse.intValue();
        } catch (Exception ignore) {
        }
        return result;
    }

    public static final String getAppString(int id, Object... args) {
        // The varargs are copied into a fresh array before being used as format arguments.
        return App.getAppContext().getResources().getString(id, Arrays.copyOf(args, args.length));
    }

    public static <T> ObjectAnimator createPathAnimator(T target, Property<T, PointF> property,
                                                        Path path) {
        // With a null converter, the animated PointF follows the points along the path.
        return ObjectAnimator.ofObject(target, property, null, path);
    }

    /**
     * Returns the seconds elapsed since 2001-01-01 00:00:00 UTC.
     */
    public static final double toAppleTimestamp(Date date) {
        return ((double) date.getTime() / ((double) 1000)) - ((double) 978307200L);
    }

    public static final String encodeBase64(String $this$encodeBase64) {
        // Encodes the UTF-8 bytes with flag 0 (DEFAULT), so the output has line breaks every 76
        // characters and a trailing newline.
        byte[] bytes = ($this$encodeBase64).getBytes(kotlin.text.Charsets.UTF_8);
        String encodeToString = Base64.encodeToString(bytes, 0);
        return encodeToString;
    }

    public static int checkElementIndex(int index, int size, @NullableDecl String desc) {
        // Valid indices are returned unchanged so the call can be used inline.
        if (index >= 0 && index < size) {
            return index;
        }
        String message;
        if (index >= 0) {
            if (size < 0) {
                throw new IllegalArgumentException(new StringBuilder(26)
                        .append("negative size: ")
                        .append(size)
                        .toString());
            }
            // For index 5 and size 5 the message is "index (5) must be less than size (5)".
            message = lenientFormat("%s (%s) must be less than size (%s)", "index", index, size);
        } else {
            message = lenientFormat("%s (%s) must not be negative", "index", index);
        }
        throw new IndexOutOfBoundsException(message);
    }

    public static String lenientFormat(
            @CheckForNull String template, @CheckForNull Object... args) {
        // Convert each argument to a string, tolerating failing toString() calls
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg == null) {
                arg = "null";
            } else {
                try {
                    arg = arg.toString();
                } catch (Exception e) {
                    String objectToString =
                            arg.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(arg));

                    Logger.getLogger("com.google.common.base.Strings")
                            .logp(
                                    Level.WARNING,
                                    "com.google.common.base.Strings",
                                    "lenientToString",
                                    "Exception during lenientFormat for " + objectToString,
                                    e);
                    // A failing toString is replaced by a marker naming the class, identity hash
                    // and exception type, so formatting itself never fails.
                    arg = "<" + objectToString + " threw " + e.getClass().getName() + ">";
                }
            }
            // Overwrites the caller's array slots with strings, so a passed-in array is changed
            // after the call.
            args[i] = arg;
        }

        StringBuilder builder = new StringBuilder(template.length() + (args.length * 16));
        int templateStart = 0;
        int i = 0;
        while (i < args.length) {
            // Only "%s" counts as a placeholder; other % sequences are copied as they are.
            int placeholderStart = template.indexOf("%s", templateStart);
            if (placeholderStart == -1) {
                break;
            }
            builder.append(template, templateStart, placeholderStart);
            builder.append(args[i++]);
            templateStart = placeholderStart + 2;
        }
        // Copies the text after the last placeholder used; placeholders left over when arguments
        // run out stay as literal "%s".
        builder.append(template, templateStart, template.length());

        // if we run out of placeholders, append the extra args in square braces
        if (i < args.length) {
            builder.append(" [");
            builder.append(args[i++]);
            while (i < args.length) {
                builder.append(", ");
                builder.append(args[i++]);
            }
            builder.append(']');
        }

        return builder.toString();
    }
}

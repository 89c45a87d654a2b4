/*
 * Each wrapper passes its receiver, if it has one, as the first argument to one StringUtils method
 * and returns that result untouched. Null handling, exceptions and the returned instance therefore
 * all follow StringUtils.
 */
package app.hafez.extension

import android.content.Context
import android.text.SpannableString
import androidx.recyclerview.widget.RecyclerView
import app.text.util.StringUtils
import app.ui.click.OnItemClickCallback
import java.text.NumberFormat

/*
 * The extension form in which SearchFragment calls the text helpers. Each one hands on to the
 * app.text.util.StringUtils member that holds the logic.
 */

fun RecyclerView.addItemClickSupport(onClickListener: OnItemClickCallback) =
    StringUtils.setItemClickListener(this, onClickListener)

fun String.escapeRegex(): String = StringUtils.escapeRegex(this)

/**
 * The spread operator passes each vararg on as its own argument; without it, getAppString would
 * receive the whole Array as a single argument.
 */
fun formattedString(id: Int, vararg args: Any): String = StringUtils.getAppString(id, *args)

fun localizedString(id: Int): String = StringUtils.getAppString(id)

fun Context.getColorCompat(id: Int): Int = StringUtils.resolveColor(this, id)

fun SpannableString.highlight(keyword: String, color: Int): SpannableString =
    StringUtils.highlightKeyword(this, keyword, color)

fun String.normalizeCharacters(): String = StringUtils.normalizeArabicLetters(this)

fun String.removeDiacritics(): String = StringUtils.removeDiacritics(this)

fun String.simplifyForSearch(): String = StringUtils.removePunctuation(this)

fun String.toDisplayText(): String = StringUtils.toPersianDigits(this)

/**
 * The receiver format becomes the first argument and the text the second.
 */
fun NumberFormat.parseIntOrNull(from: String): Int? = StringUtils.parseIntOrNull(this, from)

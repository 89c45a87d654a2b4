/*
 * List is read-only, so doSort returns the ordered list rather than sorting in place.
 */
package app.adapter

/** Orders a list submitted to a [DiffAdapter] before it is diffed and shown. */
interface ListTransformer<T> {
    fun doSort(list: List<T>): List<T>
}

package app.widget.sticky;

/**
 * Marks the view holder of a section header that {@link StickyHeaderDecoration} pins at the top of
 * the list.
 */
public interface StickyHeader {

    /**
     * Identifies what the header shows. When the header row is bound again with a different key,
     * the pinned copy is bound again too.
     */
    Object headerKey();
}

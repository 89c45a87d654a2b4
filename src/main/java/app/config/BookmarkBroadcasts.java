/*
 * Holds the broadcast action names sent when a bookmark is added or deleted, each a shared prefix
 * plus a fixed suffix.
 */
package app.config;

import kotlin.jvm.internal.Intrinsics;

public final class BookmarkBroadcasts {
    public static final BookmarkBroadcasts instance = new BookmarkBroadcasts();

    /**
     * instance must be declared above this line, since the prefix reads its class name, giving
     * example.publisher.app.config.BookmarkBroadcasts.
     */
    public static final String actionPrefix = Intrinsics.stringPlus("example.publisher.", instance.getClass().getName());
    public static final String bookmarkAddedAction = Intrinsics.stringPlus(actionPrefix, ".bookmarkDidAdd");
    public static final String bookmarkDeletedAction = Intrinsics.stringPlus(actionPrefix, ".bookmarkDidDelete");
}

package com.velrevel.util.db.book;

import com.velrevel.ffk.BaseApplication;

/**
 * Booking helpers.
 */
public class BookUtil {

    /**
     * Removes every booking of the book's channel (its resourceCode), from the database and from
     * BaseApplication.bookListinfos.
     */
    public static void deleteBook(Book book) {
        String code = book.getResourceCode();
        if (code == null) {
            return;
        }
        if (BaseApplication.bookDBHelper != null) {
            BaseApplication.bookDBHelper.deleteByResourceCode(code);
        }
        for (Book b : BaseApplication.bookListinfos) {
            if (code.equals(b.getResourceCode())) {
                BaseApplication.bookListinfos.remove(b);
            }
        }
    }
}

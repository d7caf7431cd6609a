/*
 * Stand-in for the xUtils 2 class DbException, written for this app (the library is not served by
 * any registry). Checked exception thrown by every DbUtils operation.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    private static final long serialVersionUID = 1L;

    public DbException(Throwable cause) {
        super(cause);
    }
}

/*
 * Small replacement for xUtils 3 (org.xutils.ex.DbException), written here for LoveLearn: the
 * checked exception of the DbManager replacement.
 */
package org.xutils.ex;

/**
 * Checked exception built from a message or a cause.
 */
public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(String detailMessage) {
		super(detailMessage);
	}

	public DbException(Throwable throwable) {
		super(throwable);
	}
}

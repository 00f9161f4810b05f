/*
 * Small replacement for xUtils 3 (org.xutils.db.Selector), written here for LoveLearn: a query of
 * one bean table, as db.selector(Class).findAll() uses it.
 */
package org.xutils.db;

import org.xutils.ex.DbException;

import java.util.List;

/**
 * Has no where, orderBy, limit or count, unlike xUtils's Selector.
 */
public final class Selector<T> {

	private final DbManagerImpl db;
	private final Class<T> entityType;

	Selector(DbManagerImpl db, Class<T> entityType) {
		this.db = db;
		this.entityType = entityType;
	}

	/** All rows of the table; null when the table was never created. */
	public List<T> findAll() throws DbException {
		return db.queryAll(entityType);
	}
}

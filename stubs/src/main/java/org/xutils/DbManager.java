/*
 * Small replacement for xUtils 3 (org.xutils.DbManager), written here for LoveLearn: the database
 * of @Table/@Column beans that x.getDb(DaoConfig) opens, with the calls the app makes.
 */
package org.xutils;

import org.xutils.db.Selector;
import org.xutils.ex.DbException;

import java.util.List;

public interface DbManager {

	/** Saves a bean (or each bean of a List): inserts a new row or replaces the row of its id. */
	void saveOrUpdate(Object entity) throws DbException;

	/** Writes the given columns (all when none are named) of the row with the bean's id. */
	void update(Object entity, String... updateColumnNames) throws DbException;

	/** Deletes the row of the bean's id (or of each bean of a List). */
	void delete(Object entity) throws DbException;

	<T> T findById(Class<T> entityType, Object idValue) throws DbException;

	<T> Selector<T> selector(Class<T> entityType) throws DbException;

	/**
	 * Holds only a name and a version; unlike xUtils's DaoConfig there is no directory or upgrade
	 * listener, so any version change drops every table.
	 */
	class DaoConfig {
		private String dbName = "xUtils.db";
		private int dbVersion = 1;

		public DaoConfig setDbName(String dbName) {
			this.dbName = dbName;
			return this;
		}

		public String getDbName() {
			return dbName;
		}

		public DaoConfig setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
			return this;
		}

		public int getDbVersion() {
			return dbVersion;
		}
	}
}

/*
 * Small replacement for xUtils 3 (org.xutils.x), written here for LoveLearn. It stands for the
 * library's entry point: the Application set by x.Ext.init, the HTTP file downloader (okhttp) and
 * the SQLite DbManager. Only the members the app calls.
 */
package org.xutils;

import android.app.Application;

import org.xutils.db.DbManagerImpl;

/**
 * app() throws until Ext.init runs; http() lazily creates one shared HttpManager under the class
 * lock.
 */
public final class x {

	private static Application app;
	private static HttpManager httpManager;

	private x() {
	}

	public static Application app() {
		if (app == null) {
			throw new RuntimeException("please invoke x.Ext.init(app) on Application#onCreate()");
		}
		return app;
	}

	public static synchronized HttpManager http() {
		if (httpManager == null) {
			httpManager = new HttpManager();
		}
		return httpManager;
	}

	public static DbManager getDb(DbManager.DaoConfig daoConfig) {
		return DbManagerImpl.getInstance(daoConfig);
	}

	public static class Ext {

		private Ext() {
		}

		public static void init(Application application) {
			app = application;
		}
	}
}

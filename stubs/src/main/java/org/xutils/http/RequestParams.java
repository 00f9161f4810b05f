/*
 * Small replacement for xUtils 3 (org.xutils.http.RequestParams), written here for LoveLearn: the
 * url of a file download and how it is saved (path, resume, rename, executor, fast cancel).
 */
package org.xutils.http;

import java.util.concurrent.Executor;

/**
 * Plain holder with the uri fixed at construction and the other settings settable; autoResume
 * defaults to true and the rest to false or null.
 */
public class RequestParams {

	private final String uri;
	private String saveFilePath;
	private boolean autoResume = true;
	private boolean autoRename = false;
	private Executor executor;
	private boolean cancelFast = false;

	public RequestParams(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

	public String getSaveFilePath() {
		return saveFilePath;
	}

	public void setSaveFilePath(String saveFilePath) {
		this.saveFilePath = saveFilePath;
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public boolean isAutoRename() {
		return autoRename;
	}

	public void setAutoRename(boolean autoRename) {
		this.autoRename = autoRename;
	}

	public Executor getExecutor() {
		return executor;
	}

	public void setExecutor(Executor executor) {
		this.executor = executor;
	}

	public boolean isCancelFast() {
		return cancelFast;
	}

	public void setCancelFast(boolean cancelFast) {
		this.cancelFast = cancelFast;
	}
}

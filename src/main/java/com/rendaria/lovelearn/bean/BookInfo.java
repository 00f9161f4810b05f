/*
 * Describes a book that xUtils stores in the BookInfo table with gid as the primary key, and
 * derives its download URL and local paths from its fields. isDownFullBook chooses between the
 * path archive and the free_path archive. Progress, length and state are kept twice, once with a
 * full prefix and once without. Every local path starts from getBookSavePath, which is the
 * FileUtils app path followed by BookRes/.
 */
package com.rendaria.lovelearn.bean;

import com.rendaria.lovelearn.ui.book.download.DownloadState;

import java.io.File;
import java.io.Serializable;

import net.ixvetor.app.common.FileUtils;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 书籍信息
 * 
 */
@Table(name = "BookInfo")
public class BookInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The primary key column, so saving a second record with the same gid targets the same row.
	 */
	@Column(isId = true, name = "gid")
	public String gid;
	@Column(name = "name")
	public String name;

	@Column(name = "picture")
	public String picture;
	@Column(name = "url")
	public String url;
	/** 下载文件zip */
	@Column(name = "path")
	public String path;
	@Column(name = "free_path")
	public String free_path;
	@Column(name = "zip_path")
	public String zip_path;
	@Column(name = "buy")
	public int buy;
	@Column(name = "rmb")
	public String rmb;
	
	@Column(name = "fileLength")
	private long fileLength;
	@Column(name = "fullFileLength")
	private long fullFileLength;
	/**
	 * Both states start as DownloadState.DOWN on a freshly built object until a setter or a
	 * database load changes them.
	 */
	@Column(name = "state")
	private DownloadState state = DownloadState.DOWN;
	@Column(name = "fullstate")
	private DownloadState fullstate = DownloadState.DOWN;
	@Column(name = "progress")
	private int progress;// 下载进度
	@Column(name = "fullProgress")
	private int fullProgress;// 下载进度
	/** 剩余页数 */
	@Column(name = "remPageNum")
	public int remPageNum;
	@Column(name = "isFreeUnZip")
	public boolean isFreeUnZip = false;
	@Column(name = "isFullUnZip")
	public boolean isFullUnZip = false;

	// 是否下载完整书籍
	public boolean isDownFullBook() {
		// Any non-zero buy counts as bought. For example, buy 0 with rmb "0.00" still returns true
		// because isFree parses it as 0.
		return buy != 0 || isFree();
	}

	public boolean isFree() {
		// rmb is parsed as a double. "0" and "0.0" give true and "9.9" gives false. A null or
		// non-numeric rmb throws inside the try and falls through to false.
		try {
			double money = Double.parseDouble(rmb);
			if (money == 0)
				return true;
		} catch (Exception e) {
		}
		return false;
	}

	/** 获取下载文件地址 */
	public String getDownBookZipUrl() {
		String downUrl;
		if (isDownFullBook()) {
			// The base url and the file name are joined with File.separatorChar, which is '/' on
			// Android.
			downUrl = url + File.separatorChar + path;
		} else {
			downUrl = url + File.separatorChar + free_path;
		}
		return downUrl;
	}

	/** 获取下载文件保存地址 */
	public String getBookZipSavePath() {
		// getBookSavePath already ends in '/', so zip_path is appended directly and "/all" is
		// added. For example, zip_path "b1" gives <app path>/BookRes/b1/all.
		return getBookSavePath() + zip_path + "/all";
	}

	/** 获取解压文件夹 */
	public String getBookUnZipPath() {
		// The unpacked folder is built from the same zip_path as the archive, so both sit under
		// the BookRes folder.
		return getBookSavePath() + File.separatorChar + zip_path;
	}

	/** 获取书本json文件夹 */
	public String getBookJsonPath() {
		// The folder name is the decimal String.hashCode of "book_json" plus gid. It may be
		// negative, and a null gid still hashes the text "book_jsonnull".
		return getBookUnZipPath() + File.separatorChar
				+ ("book_json" + gid).hashCode() + "";
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public int getFullProgress() {
		return fullProgress;
	}

	public void setFullProgress(int fullProgress) {
		this.fullProgress = fullProgress;
	}

	public long getFullFileLength() {
		return fullFileLength;
	}

	public void setFullFileLength(long fullFileLength) {
		this.fullFileLength = fullFileLength;
	}

	public DownloadState getFullstate() {
		return fullstate;
	}

	public void setFullstate(DownloadState fullstate) {
		this.fullstate = fullstate;
	}

	public DownloadState getState() {
		return state;
	}

	public void setState(DownloadState state) {
		this.state = state;
	}

	/**
	 * Static so callers can locate the storage root without a BookInfo instance.
	 */
	public static String getBookSavePath() {
		return FileUtils.getAppPath() + "/" + "BookRes/";
	}

}

/*
 * Plain holder for one picture's source; isLocal tells readers whether path is a file path or a
 * web address.
 */
package net.ixvetor.app.bean;

/**
 * One picture of an image grid: a local file path (isLocal) or a web address.
 */
public class ImageItem {

	public boolean isLocal;

	private String path;

	public ImageItem(boolean isLocal, String path) {
		this.isLocal = isLocal;
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}

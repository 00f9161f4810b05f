/*
 * Small replacement for the MediaItem of geniusgithub's MediaPlayer library
 * (com.geniusgithub.mediaplayer.upnp), written here for LoveLearn: one track or video of a
 * player's list. resInfo.res is what is played (an url or a local path); enRes/chRes are the
 * English and Chinese sources a picture book chooses from.
 */
package com.geniusgithub.mediaplayer.upnp;

import java.io.Serializable;

public class MediaItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String stringid;
	public String title;
	public String albumarturi;
	public String mediaContent;
	/** "1" when the user has collected it. */
	public String isCollect;
	public boolean isLocal;
	public ResInfo resInfo = new ResInfo();

	public MediaItem() {
	}

	public static class ResInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		public String res;
		public String enRes;
		public String chRes;
	}
}

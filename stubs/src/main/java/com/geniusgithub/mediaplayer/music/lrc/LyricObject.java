/*
 * Small replacement for the LyricObject of geniusgithub's MediaPlayer library
 * (com.geniusgithub.mediaplayer.music.lrc), written here for LoveLearn: one lyric line and the
 * time (ms from the start of the track) at which it begins.
 */
package com.geniusgithub.mediaplayer.music.lrc;

public class LyricObject {
	public int timeline;
	public String lrc;
}

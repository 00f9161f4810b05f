/*
 * Every field is implicitly public static final, so each DisplayImageOptions set is built once,
 * when the interface is first initialised, and then shared by all its users. The sets vary along a
 * few axes. One is the placeholder drawable. Another is the pixel format: RGB_565 uses two bytes
 * per pixel with no alpha, while the two large backgrounds use ARGB_8888 at four bytes. The last
 * is the scale type, where EXACTLY decodes to the target size, IN_SAMPLE_POWER_OF_2 only halves by
 * powers of two, and NONE keeps the full size. Sets without showImageOnLoading leave the old
 * picture in the view until the new one arrives.
 */
package com.rendaria.lovelearn.common;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rendaria.lovelearn.R;

/**
 * The app's image loader (Universal-Image-Loader) and its display options, shared as constants
 * by every class that implements this interface. The loader is configured once by AppContext
 * (ImageLoader.init) before any image is shown.
 */
public interface LoveLearnSyncImg {

	/**
	 * Only the singleton reference is taken here, when the interface is first initialised; display
	 * calls on it fail until ImageLoader.init has run. Callers pair it with one of the options
	 * below. resetOptions alone skips the memory cache and applies EXIF rotation, so page images
	 * are decoded again from the disk cache each time and photos taken sideways show upright.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();

	/** List and grid pictures: grey placeholder while loading and on failure. */
	DisplayImageOptions itemOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ll_img_default)
			.showImageForEmptyUri(R.drawable.ll_img_default)
			.showImageOnFail(R.drawable.ll_img_default).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY).build();

	/** User and teacher avatars. */
	DisplayImageOptions avatorOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ll_avatar_default)
			.showImageForEmptyUri(R.drawable.ll_avatar_default)
			.showImageOnFail(R.drawable.ll_avatar_default).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY).build();

	/** Avatars drawn with rounded corners of 60 px. */
	DisplayImageOptions avatorOptions60 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ll_avatar_default)
			.showImageForEmptyUri(R.drawable.ll_avatar_default)
			.showImageOnFail(R.drawable.ll_avatar_default).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(60)).build();

	/** Avatars drawn with rounded corners of 80 px. */
	DisplayImageOptions avatorOptions80 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ll_avatar_default)
			.showImageForEmptyUri(R.drawable.ll_avatar_default)
			.showImageOnFail(R.drawable.ll_avatar_default).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(80)).build();

	/** The avatar on the home map; keeps the previous picture while the new one loads. */
	DisplayImageOptions avatorHomeOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ll_avatar_default)
			.showImageOnFail(R.drawable.ll_avatar_default).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	/** Dubbing role pictures. */
	DisplayImageOptions roleOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ll_avatar_default)
			.showImageForEmptyUri(R.drawable.ll_avatar_default)
			.showImageOnFail(R.drawable.ll_avatar_default).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	/** Word pictures. */
	DisplayImageOptions wordOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ll_img_default)
			.showImageForEmptyUri(R.drawable.ll_img_default)
			.showImageOnFail(R.drawable.ll_img_default).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

	/** Knowledge-point pictures. */
	DisplayImageOptions knowOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ll_img_default)
			.showImageForEmptyUri(R.drawable.ll_img_default)
			.showImageOnFail(R.drawable.ll_img_default).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

	/** Unit cover in the unit picker. */
	DisplayImageOptions suOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ll_img_default)
			.showImageForEmptyUri(R.drawable.ll_img_default)
			.showImageOnFail(R.drawable.ll_img_default).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	/** Large background of the home card: full colour, no placeholder over the old picture. */
	DisplayImageOptions bgHomeOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

	/** Unit map pictures; their size sets the row height, so they are not scaled down. */
	DisplayImageOptions homeItemOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ll_img_default)
			.showImageOnFail(R.drawable.ll_img_default).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.NONE).build();

	/** Album cover of the nursery player; its failure branch draws its own default. */
	DisplayImageOptions bgNurOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.ARGB_8888).build();

	/** Nursery audio list covers. */
	DisplayImageOptions itemNurAudioOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ll_img_default)
			.showImageForEmptyUri(R.drawable.ll_img_default)
			.showImageOnFail(R.drawable.ll_img_default).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	/** Nursery audio covers drawn round (corner radius larger than any cover). */
	DisplayImageOptions itemNurCirAudioOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ll_img_default)
			.showImageForEmptyUri(R.drawable.ll_img_default)
			.showImageOnFail(R.drawable.ll_img_default).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(1000)).build();

	/** Book and picture-book pages: the view is cleared before each page loads. */
	DisplayImageOptions resetOptions = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true).cacheInMemory(false)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY).considerExifParams(true)
			.build();
}

/*
 * Lays out a list of image items as a table of four cells per row, followed by an optional add
 * cell, and reports taps by index. initImgData rebuilds the table from the list it is given and
 * reuses cached row and cell views by position. An image comes from bitmapList when a live bitmap
 * is cached under the item's path, and otherwise from the image loader through loadingImg. unAdd,
 * setImgMaxSize and setOnItemImgListener only take effect on the next initImgData call, so they
 * must be set before it.
 */
package com.rendaria.lovelearn.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixvetor.app.bean.ImageItem;

public class ComGridImageView extends LinearLayout implements LoveLearnSyncImg {

	private final Context context;

	private TableLayout mTable;

	@SuppressLint("UseSparseArrays")
	private final Map<Integer, View> cellList = new HashMap<Integer, View>();
	@SuppressLint("UseSparseArrays")
	private final Map<Integer, TableRow> rowList = new HashMap<Integer, TableRow>();
	private final int rowSize = 4;
	private OnItemImgListener mListener;

	/**
	 * Grid positions from this index on are not drawn; when the list fills it, the add cell is
	 * dropped.
	 */
	private int imgMaxSize = 9;// 可以添加图片的最大数量

	private HashMap<String, Bitmap> bitmapList = new HashMap<String, Bitmap>();
	private boolean isEnAdd = true;
	private List<ImageItem> imgList = new ArrayList<ImageItem>();

	public ComGridImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ComGridImageView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public void unAdd() {
		isEnAdd = false;
	}

	public void setImgMaxSize(int size) {
		imgMaxSize = size;
	}

	private void init() {
		final LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.sns_preview_view, this, true);
		mTable = (TableLayout) v.findViewById(R.id.content);
	}

	public void setOnItemImgListener(OnItemImgListener listener) {
		mListener = listener;
	}

	public static abstract class OnItemImgListener {
		public abstract void OnItemClick(int index);

		/**
		 * Shared by every cell; the tag carries the item index, or -1 for the add cell, and
		 * untagged views are ignored.
		 */
		View.OnClickListener mClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag() != null) {
					OnItemClick((Integer) v.getTag());
				}
			}
		};
	}

	/**
	 * Recycles each cached bitmap still alive; the map itself is not emptied.
	 */
	public void clean() {
		for (Bitmap bitmap : bitmapList.values()) {
			if (isBitmapUser(bitmap)) {
				bitmap.recycle();
			}
		}
	}

	public List<ImageItem> getImgList() {
		return imgList;
	}

	public void initImgData(final List<ImageItem> dataList) {
		if (dataList == null)
			return;
		this.imgList = dataList;
		// All rows are detached first so cached rows and cells can be attached again, since a view
		// may have only one parent.
		mTable.removeAllViews();

		// One extra cell for the add button: five items give six cells, laid out as four in the
		// first row and two in the second, the last being the add cell.
		final int cellCount = dataList.size() + 1;

		TableRow row = null;
		int rowCount = 0;

		for (int i = 0, colsToAdd = 0; i < cellCount;) {
			colsToAdd = rowSize;

			row = rowList.get(rowCount);
			if (row == null) {
				row = new TableRow(context);
				rowList.put(rowCount, row);
			}
			row.removeAllViews();

			for (int colCount = 0; colCount < colsToAdd && i < cellCount; ++colCount, ++i) {

				// Moving i forward and breaking makes every remaining pass end at once, so no cell
				// from imgMaxSize on is shown; with imgMaxSize 9 and nine items, cell 9, the add
				// cell, is skipped.
				if (i >= imgMaxSize) {// 如果超过了最大上传数量，则不显示添加图标

					i = i + 1;

					break;
				}

				View cell = cellList.get(i);
				if (cell == null) {
					cell = View.inflate(context, R.layout.listitem_img_grid_item, null);
					cellList.put(i, cell);
				}

				// The add cell gets an empty path; every other cell takes its item's path, which
				// is also the key into bitmapList.
				final String info = (i == cellCount - 1) ? "" : dataList.get(i).getPath();

				final ImageView imageView = (ImageView) cell.findViewById(R.id.image);
				if (i != cellCount - 1) {

					imageView.setBackgroundDrawable(null);
					imageView.setTag(info);
					Bitmap bm = bitmapList.get(info);
					if (isBitmapUser(bm)) {
						imageView.setImageBitmap(bm);
					} else {
						loadingImg(i, imageView);
					}

				} else {
					if (isEnAdd) {
						imageView.setBackgroundResource(R.drawable.sns_add_item);
						imageView.setImageDrawable(null);
					} else {
						// With adding disabled the add cell is not attached, and i is moved past
						// the end.
						cell.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						i++;
						break;
					}

				}

				if (mListener != null) {
					if (i == cellCount - 1) {
						// -1 marks the add cell for the listener.
						cell.setTag(-1);
						cell.setOnClickListener(mListener.mClick);
						cell.setClickable(true);
					} else {
						cell.setTag(i);
						cell.setOnClickListener(mListener.mClick);
						cell.setClickable(true);
					}
				}
				row.addView(cell);
			}

			// A row left empty by a skipped cell is not attached.
			if (row.getChildCount() > 0) {
				mTable.addView(row);
			}
			++rowCount;
		}
	}

	/**
	 * 加载图片
	 */
	private void loadingImg(final int position, ImageView imageView) {
		ImageItem item = imgList.get(position);
		String imgPath;
		if (item.isLocal) {
			imgPath = "file://" + item.getPath();
		} else {
			imgPath = item.getPath();
		}
		imageLoader.displayImage(imgPath, imageView, itemOptions);
	}

	/**
	 * True only for a non-null bitmap that has not been recycled.
	 */
	public static boolean isBitmapUser(Bitmap bitmap) {

		return bitmap != null && !bitmap.isRecycled();

	}
}

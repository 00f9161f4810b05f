/*
 * Lists the user's feedback entries and any service replies, page by page, using BaseListActivity.
 * onRefreshListview requests a page through AppContext.FeedBackGet and turns each entry's
 * '$'-separated picture names into full URLs in imgList, using the response's pictureurl prefix.
 * It then passes the page to loadLvData. FeeBackAdapter draws each row with the user's avatar, the
 * text, an optional reply and the images. The avatar URL is read once in initView from the stored
 * user and shared by every row.
 */
package com.rendaria.lovelearn.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.FeeBack;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.adapter.CBaseAdapter;
import net.ixvetor.app.base.BaseListActivity;
import net.ixvetor.app.bean.LLUser;
import net.ixvetor.app.bean.ResultList;

public class MineFeeBackActivity extends BaseListActivity<FeeBack> implements View.OnClickListener {

	private String userImgUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_message);
		((TextView) findViewById(R.id.head_title)).setText(R.string.str_mine_feebackmsg);
		findViewById(R.id.action_bar_back).setOnClickListener(this);
		initView();
		onRefresh();
	}

	@Override
	protected void initView() {
		super.initView();
		LLUser mLLUser = AppContext.getInstance().getUser_2();
		// Every row shows this same avatar, because the feedback items carry no picture of their
		// own sender.
		userImgUri = mLLUser.picture;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back:
			finish();
			break;

		default:
			break;
		}
	}

	class FeeBackAdapter extends CBaseAdapter<FeeBack> implements LoveLearnSyncImg {

		public FeeBackAdapter(Activity context, List<FeeBack> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Views are looked up only when a row is first inflated and are cached in the tag, so
			// recycled rows skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.listview_fee_back_layout, null);
				viewHolder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
				viewHolder.iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
				viewHolder.tv_usercontent = (TextView) convertView.findViewById(R.id.tv_usercontent);
				viewHolder.big_img = (ImageView) convertView.findViewById(R.id.big_img);
				viewHolder.ll_imglist = convertView.findViewById(R.id.ll_imglist);
				viewHolder.album_img[0] = (ImageView) convertView.findViewById(R.id.album_img_0);
				viewHolder.album_img[1] = (ImageView) convertView.findViewById(R.id.album_img_1);
				viewHolder.album_img[2] = (ImageView) convertView.findViewById(R.id.album_img_2);
				viewHolder.album_img[3] = (ImageView) convertView.findViewById(R.id.album_img_3);

				viewHolder.rl_service = convertView.findViewById(R.id.rl_service);
				viewHolder.iv_serhead = (ImageView) convertView.findViewById(R.id.iv_serhead);
				viewHolder.tv_sercontent = (TextView) convertView.findViewById(R.id.tv_sercontent);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			FeeBack e = listItems.get(position);
			viewHolder.timestamp.setText(e.reply_time);
			viewHolder.tv_usercontent.setText(e.content);

			// The reply area is hidden before the check because a recycled row may still show the
			// reply of another entry.
			viewHolder.rl_service.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(e.reply)) {
				viewHolder.rl_service.setVisibility(View.VISIBLE);
				viewHolder.tv_sercontent.setText(e.reply);
			}

			imageLoader.displayImage(userImgUri, viewHolder.iv_userhead, avatorOptions80);
			// Both image areas are hidden first for the same reason, and an entry without images
			// leaves them hidden.
			viewHolder.big_img.setVisibility(View.GONE);
			viewHolder.ll_imglist.setVisibility(View.GONE);
			// A single image is shown large, and two or more go in the grid of four slots (the
			// feedback screen sends at most four).
			if (e.imgList.size() > 0) {
				// For example, one image goes into big_img; three images fill slots 0 to 2 and
				// clear slot 3; a fifth or later image is never shown.
				if (e.imgList.size() == 1) {
					viewHolder.big_img.setVisibility(View.VISIBLE);
					imageLoader.displayImage(e.imgList.get(0), viewHolder.big_img, itemOptions);
				} else {
					viewHolder.ll_imglist.setVisibility(View.VISIBLE);
					for (int i = 0; i < viewHolder.album_img.length; i++) {
						if (i < e.imgList.size()) {
							imageLoader.displayImage(e.imgList.get(i), viewHolder.album_img[i], itemOptions);
						} else {
							// A recycled row may still show a picture of an earlier entry here.
							imageLoader.cancelDisplayTask(viewHolder.album_img[i]);
							viewHolder.album_img[i].setImageDrawable(null);
						}
					}
				}
			}
			return convertView;
		}

		class ViewHolder {
			public TextView timestamp;
			public ImageView iv_userhead;
			public TextView tv_usercontent;
			public ImageView big_img;
			public View ll_imglist;
			/**
			 * Four slots, matching album_img_0 to album_img_3 in the row layout.
			 */
			public ImageView[] album_img = new ImageView[4];
			public View rl_service;
			public ImageView iv_serhead;
			public TextView tv_sercontent;
		}
	}

	@Override
	public BaseAdapter getAdapter(List<FeeBack> data) {
		return new FeeBackAdapter(this, data);
	}

	@Override
	public void onRefreshListview(int mCurrentPage) {
		// The page number is sent as its decimal string.
		AppContext.getInstance().FeedBackGet(new StringBuilder().append(mCurrentPage).toString(),
				new OperationResponseHandler(this, false) {

					@Override
					public void onSuccess(int code, String result) throws Exception {
						JSONObject job = JSON.parseObject(result);
						// pictureurl is the prefix joined to each file name.
						String imgUrl = job.getString("pictureurl");
						ResultList<FeeBack> list = new ResultList<FeeBack>();
						list.parse(job.getString("list"), FeeBack.class);
						for (int i = 0; i < list.getList().size(); i++) {
							FeeBack e = list.getList().get(i);
							// picture holds several file names separated by '$'
							List<String> sList = Arrays.asList(TextUtils.split(e.picture, Pattern.compile("[$]")));
							for (String s : sList) {
								s = new StringBuilder(String.valueOf(imgUrl)).append(s).toString();
								e.imgList.add(s);
							}
						}
						// The page size is passed along with the parsed list.
						loadLvData(list.getPageSize(), list);
					}

					@Override
					public void onFailure(int code, String errorMessage) {
						// A failed request is reported to the base list with page size -1 and no
						// data.
						loadLvData(-1, null);
					}
				});
	}

	@Override
	public boolean isIdEquals(FeeBack e1, FeeBack e2) {
		// Returning false means no two entries are ever reported as the same item.
		return false;
	}

}

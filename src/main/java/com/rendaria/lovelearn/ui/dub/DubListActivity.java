/*
 * Shows an expandable list of units, with each unit's dialog items as its children. A page loaded
 * through UnitGet has every item's path prefixed with the reply's dialogurl and its page size set
 * to the number of units returned. Unit rows show the name, price, purchase state and first
 * knowledge point. An unpurchased unit can be bought after a confirmation dialog, and its buy flag
 * is then set locally. Tapping an item loads role data into DubUtil.dubUserMap and then opens the
 * dub unit screen.
 */
package com.rendaria.lovelearn.ui.dub;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.OnClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.DubUnit;
import com.rendaria.lovelearn.bean.DubUnitItem;
import com.rendaria.lovelearn.bean.DubUser;
import com.rendaria.lovelearn.bean.WordUnit;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.ui.word.WordActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseExpandableListActivity;
import net.ixvetor.app.bean.ResultList;
import net.ixvetor.app.dialog.SimpleAlertDialog;

public class DubListActivity extends BaseExpandableListActivity<DubUnit> implements View.OnClickListener {
	/**
	 * Created in getAdapter; onPay refreshes through it after a successful purchase.
	 */
	private DubAdapter mInfofAdapter;

	@Override
	public int getLayoutResID() {
		return R.layout.activity_dublist;

	}

	@Override
	public boolean isFirstRefreshList() {
		return true;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("文章");
		findViewById(R.id.action_bar_back).setOnClickListener(this);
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

	/**
	 * Reads the base class's mData directly and keeps no list of its own; the list passed to
	 * getAdapter is not stored.
	 */
	class DubAdapter extends BaseExpandableListAdapter implements LoveLearnSyncImg {
		protected LayoutInflater listContainer;

		public DubAdapter() {
			super();
			listContainer = LayoutInflater.from(DubListActivity.this);
		}

		@Override
		public int getGroupCount() {
			return mData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A unit's children are the entries of its Dialog list.
			return mData.get(groupPosition).Dialog.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mData.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mData.get(groupPosition).Dialog.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are the positions themselves; e.g. group 2, child 0 gives group id 2 and child
			// id 0.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.listview_unit_item, null);
				viewHolder.is_pay = (TextView) convertView.findViewById(R.id.is_pay);
				viewHolder.item_word = (TextView) convertView.findViewById(R.id.item_word);
				viewHolder.item_name = (TextView) convertView.findViewById(R.id.item_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final DubUnitItem e = (DubUnitItem) getChild(groupPosition, childPosition);
			viewHolder.item_name.setText(e.name);
			viewHolder.is_pay.setVisibility(View.GONE);
			// Replaced on every bind so that a recycled row opens the item it now shows.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick(e);
				}
			});
			viewHolder.item_word.setVisibility(View.GONE);
			return convertView;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.listview_unit_item, null);
				viewHolder.is_pay = (TextView) convertView.findViewById(R.id.is_pay);
				viewHolder.item_name = (TextView) convertView.findViewById(R.id.item_name);
				viewHolder.item_word = (TextView) convertView.findViewById(R.id.item_word);
				viewHolder.item_price = (TextView) convertView.findViewById(R.id.item_price);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final DubUnit e = (DubUnit) getGroup(groupPosition);
			viewHolder.item_name.setText(e.name);
			// e.g. rmb 30 is shown as "30学习豆".
			viewHolder.item_price.setText(e.rmb + "学习豆");
			// A purchased unit shows its label with no click action; otherwise a tap opens the
			// purchase confirmation.
			if (e.getBuyState()) {
				viewHolder.is_pay.setText("已购买");
				// 复用的视图可能还带着购买点击
				viewHolder.is_pay.setOnClickListener(null);
			} else {
				viewHolder.is_pay.setText("未购买");
				viewHolder.is_pay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onPay(e);
					}
				});
			}
			// Hidden first, so a recycled row from a unit that has knowledge points shows nothing
			// stale for a unit that has none.
			viewHolder.item_word.setVisibility(View.GONE);
			if (e.KnowledgePoint.size() > 0) {
				viewHolder.item_word.setVisibility(View.VISIBLE);
				// Only the first knowledge point is shown, however many the unit has.
				viewHolder.item_word.setText(e.KnowledgePoint.get(0).name);
				viewHolder.item_word.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onKnowledgePoint(e);
					}
				});
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class ViewHolder {
			public TextView item_price, is_pay, item_word, item_name;
		}
	}

	/**
	 * Reached only from the word view, which is shown only when KnowledgePoint has an entry. Opens
	 * the first word unit of the first knowledge point under the extra "DubUnitWord"; a point with
	 * no words only shows a toast.
	 */
	public void onKnowledgePoint(DubUnit data) {
		ArrayList<WordUnit> list = data.KnowledgePoint.get(0).list;
		if (list.size() > 0) {
			Intent intent = new Intent(this, WordActivity.class);
			intent.putExtra("DubUnitWord", list.get(0));
			startActivity(intent);
		} else {
			Toast.makeText(DubListActivity.this, "该知识点没单词", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Asks for confirmation in a dialog that neither back nor an outside touch can dismiss. The
	 * positive button sends a one-element JSON array, e.g. gid "u1" gives [{"unitgid":"u1"}]. On
	 * success buy is set to 1 and the list is redrawn.
	 */
	public void onPay(final DubUnit data) {
		SimpleAlertDialog exitAppDialog = new SimpleAlertDialog(this, new SimpleAlertDialog.onButtonClick() {
			@Override
			public void onPosBtnClick() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("unitgid", data.gid);
				List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				list.add(map);
				String value = JSON.toJSONString(list);
				AppContext.getInstance().BuyUnit(value, new OperationResponseHandler(DubListActivity.this, true) {
					@Override
					public void onSuccess(int code, String result) throws Exception {
						Toast.makeText(DubListActivity.this, result, Toast.LENGTH_SHORT).show();
						data.buy = 1;
						mInfofAdapter.notifyDataSetChanged();
					}

				});
			}

			@Override
			public void onNegBtnClick() {
			}
		}, "请确认要购买？", "购买", "取消");
		exitAppDialog.setCancelable(false);
		exitAppDialog.setCanceledOnTouchOutside(false);
		exitAppDialog.show();
	}

	/**
	 * Fetches the roles before opening the unit. A non-empty reply replaces the whole map, keyed
	 * by each role's gid, with each picture prefixed by pictureurl, e.g. "P/" and "a.png" give
	 * "P/a.png". An empty reply leaves the previous map as it was. The unit screen opens in both
	 * cases.
	 */
	public void onItemClick(final DubUnitItem data) {
		AppContext.getInstance().DialogRoleGet(new OperationResponseHandler(DubListActivity.this, true) {
			@Override
			public void onSuccess(int code, String result) throws Exception {
				JSONObject json = JSON.parseObject(result);
				String pictureurl = json.getString("pictureurl");
				List<DubUser> list = JSON.parseArray(json.getString("list"), DubUser.class);
				if (list.size() > 0) {
					DubUtil.dubUserMap.clear();
					for (int i = 0; i < list.size(); i++) {
						DubUser e = list.get(i);
						e.picture = pictureurl + e.picture;
						DubUtil.dubUserMap.put(e.gid, e);
					}
				}
				UIHelper.showDubUnitActivity(DubListActivity.this, data);
			}

		});
	}

	@Override
	public BaseExpandableListAdapter getAdapter(List<DubUnit> list) {
		// The list argument is ignored because the adapter reads mData itself.
		mInfofAdapter = new DubAdapter();
		return mInfofAdapter;
	}

	@Override
	public void onRefreshListview(int mCurrentPage) {
		// Sends the page number as a string and reads the units from the reply's "Unit" array.
		AppContext.getInstance().UnitGet(mCurrentPage + "", new OperationResponseHandler(this, false) {
			@Override
			public void onSuccess(int code, String result) throws Exception {
				JSONObject j = JSON.parseObject(result);
				List<DubUnit> mDubUnitList = new ArrayList<DubUnit>();
				mDubUnitList.addAll(JSON.parseArray(j.getString("Unit"), DubUnit.class));
				// Dialog audio paths are relative to the reply's dialogurl, as the home list reads them.
				String dialogurl = j.getString("dialogurl");
				for (DubUnit u : mDubUnitList) {
					for (DubUnitItem d : u.Dialog) {
						// e.g. dialogurl "D/" and path "1.mp3" give "D/1.mp3". The prefix is added
						// once, when the page is loaded.
						d.path = dialogurl + d.path;
					}
				}
				ResultList<DubUnit> list = new ResultList<DubUnit>();
				list.getList().addAll(mDubUnitList);
				// The page size is the number of units in this reply, e.g. 8 units give 8, and
				// that count goes to loadLvData.
				list.setPageSize(mDubUnitList.size());
				loadLvData(list.getPageSize(), list);
			}

			@Override
			public void onFailure(int code, String errorMessage) {
				// A failure passes -1 and null to loadLvData.
				loadLvData(-1, null);
			}
		});
	}

	@Override
	public boolean isIdEquals(DubUnit e1, DubUnit e2) {
		return false;
	}
}

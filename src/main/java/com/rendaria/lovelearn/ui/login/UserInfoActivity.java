/*
 * Profile editor that fills a form from the logged-in user and lets the user change sex, grade,
 * city and school before uploading the profile. City and school are picked in other activities,
 * which report back through EventBus events. onEventMainThread handles those events, which is why
 * the activity registers in onCreate and unregisters in onDestroy. The sex code, grade value, area
 * code and school id are kept in fields apart from the displayed text, and save sends these
 * fields. When the save succeeds, the returned user replaces the stored one, the mine view is
 * asked to refresh, and the screen closes with RESULT_OK.
 */
package com.rendaria.lovelearn.ui.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.GradeInfo;
import com.rendaria.lovelearn.common.LOG;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.ui.ProvinceActivity;
import com.rendaria.lovelearn.ui.SchoolListActivity;

import de.greenrobot.event.EventBus;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseImageChooseActivity;
import net.ixvetor.app.bean.LLUser;

/**
 * 用户信息编辑
 */
public class UserInfoActivity extends BaseImageChooseActivity implements
		LoveLearnSyncImg, View.OnClickListener {
	private EditText edit_nickname, edit_sign;
	private ImageView iv_avator;
	private TextView tv_sex, tv_lognid, tv_grade, tv_city, tv_school;
	private Button btn_save;
	/**
	 * The logged-in user, read in iniView; when it is null, no fields are prefilled.
	 */
	private LLUser mLLUser;
	/**
	 * These are the codes sent on save. userSex is "1" for male and "2" for female. grade holds a
	 * GradeInfo value rather than its display key, and stays null until a match is found or a
	 * grade is picked.
	 */
	private String userSex, grade;
	/**
	 * Start as empty strings, are taken from the stored user, and are replaced when CityInfo or
	 * SchoolInfo events arrive.
	 */
	String AreaCode="";
	String SchoolGid="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		EventBus.getDefault().register(this);
		((TextView) findViewById(R.id.head_title)).setText(R.string.str_userinfo);
		findViewById(R.id.action_bar_back).setOnClickListener(this);
		findViewById(R.id.lin_city).setOnClickListener(this);
		findViewById(R.id.lin_school).setOnClickListener(this);
		iniView();
	}

	private void iniView() {
		findViewById(R.id.ll_avator).setOnClickListener(editerClickListener);
		edit_nickname = (EditText) findViewById(R.id.edit_nickname);
		edit_sign = (EditText) findViewById(R.id.edit_sign);

		iv_avator = (ImageView) findViewById(R.id.iv_avator);

		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_lognid = (TextView) findViewById(R.id.tv_lognid);
		tv_grade = (TextView) findViewById(R.id.tv_grade);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_school = (TextView) findViewById(R.id.tv_school);
		btn_save = (Button) findViewById(R.id.btn_save);

		btn_save.setBackgroundResource(R.drawable.icon_login_buttonenable);
		tv_grade.setOnClickListener(this);
		tv_city.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		tv_sex.setOnClickListener(this);
		mLLUser = AppContext.getInstance().getUser_2();
		if (mLLUser != null) {
			userSex = mLLUser.sex;
			AreaCode = mLLUser.areacode;
			SchoolGid = mLLUser.schoolgid;
			edit_nickname.setText(mLLUser.nickname);
			// Displayed values get four trailing spaces as padding, which is trimmed off when the
			// city name is read back for saving or for the school picker.
			tv_city.setText(mLLUser.address + "    ");
			if (!TextUtils.isEmpty(mLLUser.picture)) {
				imageLoader.displayImage(mLLUser.picture, iv_avator,
						avatorOptions80);
			}
			tv_sex.setText(TextUtils.equals(userSex, "1") ? getString(R.string.str_male)
					: getString(R.string.str_female) + "    ");
			tv_lognid.setText(mLLUser.mobile + "");
			if (!TextUtils.isEmpty(mLLUser.signature)) {
				edit_sign.setText("" + mLLUser.signature);
			}
			if (!TextUtils.isEmpty(mLLUser.school)) {
				tv_school.setText(mLLUser.school + "    ");
			}
			// The grade label can only be shown once the grade list is loaded, which may need a
			// fetch first.
			getGradelist();
		}
	}

	private void getGradelist() {
		// The grade list is a shared static cache: it is fetched from the server only while empty
		// and reused after that.
		if (AppContext.mGradeList.size() == 0) {
			AppContext.getInstance().GradeGet(
					new OperationResponseHandler(this, true) {
						@Override
						public void onSuccess(int code, String result)
								throws Exception {
							// Clearing first keeps a repeated fetch from adding duplicate entries.
							AppContext.mGradeList.clear();
							AppContext.mGradeList.addAll(JSON.parseArray(
									result, GradeInfo.class));
							iniGradelist();
						}
					});
		} else {
			iniGradelist();
		}
	}

	private void iniGradelist() {
		// Shows the key of the entry whose value equals the user's grade; if nothing matches,
		// grade stays unset and saving asks for a stage.
		for (GradeInfo e : AppContext.mGradeList) {
			if (TextUtils.equals(e.value, mLLUser.grade)) {
				tv_grade.setText(e.key + "    ");
				grade = mLLUser.grade;
			}
		}
	}

	/** 更新用户资料 **/
	private void modifyuserInfo() {
		String nickname = edit_nickname.getText().toString();
		// The city text without its display padding, so the saved address does not grow.
		String cityName = tv_city.getText().toString().trim();
		// The checks run in order (nickname, then grade, then city), and only the first failure is
		// shown as a toast.
		if (TextUtils.isEmpty(nickname)) {
			UIHelper.ToastMessage(this, "昵称不能为空！");
		} else if (TextUtils.isEmpty(grade)) {
			UIHelper.ToastMessage(this, "请选择学习阶段！");
		} else if (TextUtils.isEmpty(cityName)) {
			UIHelper.ToastMessage(this, "请选择地区！");
		} else {
			String banji = "";
			String nianji = "";
			// An empty class or year is sent as an empty string rather than null.
			if (!TextUtils.isEmpty(mLLUser.banji)) {
				banji = mLLUser.banji;
			}
			if (!TextUtils.isEmpty(mLLUser.nianji)) {
				nianji = mLLUser.nianji;
			}
			AppContext.getInstance().UserUp(
					grade,
					userSex,
					nickname,
					"",
					"",
					cityName,
					theThumbnail,
					nianji,
					banji,
					edit_sign.getText().toString(),
					AreaCode,
					SchoolGid,
					new OperationResponseHandler(this, true) {
						@Override
						public void onSuccess(int code, String result)
								throws Exception {
							// The response body is parsed as the updated user and becomes the
							// app's stored user.
							LLUser user = JSON.parseObject(result, LLUser.class);
							AppContext.getInstance().setUser(user);
							EventBus.getDefault().post(
									new AppActionEvent(AppActionEvent.EventType.RefreshMineView));
							setResult(RESULT_OK);
							finish();
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			modifyuserInfo();
			break;
		case R.id.action_bar_back:
			finish();
			break;
		case R.id.tv_sex:
			// An exact match with the male label preselects index 0; any other text preselects
			// index 1.
			String sex = tv_sex.getText().toString();
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.please_choose_sex))
					.setSingleChoiceItems(
							new String[] { getString(R.string.str_male),
									getString(R.string.str_female) },
							!TextUtils.equals(sex,
									getString(R.string.str_male)) ? 1 : 0,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Index 0 maps to code "1" and index 1 to code "2"; the label
									// is set with padding and the dialog is closed.
									if (which == 0) {
										userSex = "1";
										tv_sex.setText(getString(R.string.str_male)
												+ "    ");
									} else if (which == 1) {
										userSex = "2";
										tv_sex.setText(getString(R.string.str_female)
												+ "    ");
									}
									dialog.dismiss();
								}
							}).show();
			break;
		case R.id.tv_grade:
			// The picker lists the shared grade list; a pick stores the entry's value, shows its
			// key and closes the picker.
			final SelectGradeFragment f = SelectGradeFragment
					.newInstance(AppContext.mGradeList);
			f.setOnItemListener(new SelectGradeFragment.OnItemListener() {

				@Override
				public void OnItem(GradeInfo e) {
					grade = e.value;
					tv_grade.setText(e.key + "    ");
					f.dismiss();
				}
			});
			f.show(getSupportFragmentManager(), "SelectGradeFragment");
			break;
		case R.id.lin_city:
		case R.id.tv_city:
			Intent cityIntent=new Intent(this,ProvinceActivity.class);
			startActivity(cityIntent);
			break;
		case R.id.lin_school:
			Intent schoolIntent=new Intent(this,SchoolListActivity.class);
			// Passes the trimmed city name and the current area code to the school list.
			schoolIntent.putExtra("Name", tv_city.getText().toString().trim());
			schoolIntent.putExtra("Code", AreaCode);
			startActivity(schoolIntent);
			break;
		}
	}

	@Override
	public void getImgByChoose(String theThumbnail) {
		// Only shows a preview of the chosen local file in the avatar view; nothing is uploaded
		// until save.
		imageLoader.displayImage("file://" + theThumbnail, iv_avator,
				avatorOptions80);
	}

	/**
	 * EventBus delivers these on the main thread, so views are updated directly; obj carries the
	 * display name and obj2 the code that is saved.
	 */
	public void onEventMainThread(AppActionEvent e) {
		switch (e.eventType) {
		case CityInfo:
			tv_city.setText((String)e.obj + "    ");
			AreaCode=(String)e.obj2;
			break;
		case SchoolInfo:
			tv_school.setText((String)e.obj + "    ");
			SchoolGid=(String)e.obj2;
			LOG.v("SchoolGid = "+SchoolGid);
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops city and school events from reaching a destroyed activity.
		EventBus.getDefault().unregister(this);
	}
}

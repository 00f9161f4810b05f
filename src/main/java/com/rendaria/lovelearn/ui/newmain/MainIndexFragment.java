/*
 * Shows the home page for the signed-in user: avatar, nickname, a grade label and the last study
 * record read from shared preferences, all refreshed in onResume. Clicks lead to the profile,
 * messages, unit selection or the class page, and send a signed-out user to login. A user with no
 * classID goes through a join flow: a class-code dialog, then GetTeaDetail for the teacher's
 * details, then a confirm dialog, then JoinTeacher, which stores the class on the cached user. The
 * fragment registers with EventBus in onCreate and unregisters in onDestroy, but both event
 * handlers are empty.
 */
package com.rendaria.lovelearn.ui.newmain;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.GradeHome;
import com.rendaria.lovelearn.bean.GradeHomeUnit;
import com.rendaria.lovelearn.common.LOG;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.ui.MyClassActivity;
import com.rendaria.lovelearn.ui.SelectUnitActivity;
import com.rendaria.lovelearn.ui.home.HomeUnitLayout;
import com.rendaria.lovelearn.widget.JoinTeaDialog;
import com.rendaria.lovelearn.widget.RoundImageView;
import com.rendaria.lovelearn.widget.TeacherDataDialog;

import de.greenrobot.event.EventBus;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseUmengFragment;
import net.ixvetor.app.bean.LLUser;
import net.ixvetor.app.bean.LoginActionEvent;

/**
 * Needed because onCreateView inflates with a null parent, which lint flags.
 */
@SuppressLint("InflateParams")
public class MainIndexFragment extends BaseUmengFragment implements HomeUnitLayout.CloseCenterListenr , LoveLearnSyncImg, View.OnClickListener{
	private RoundImageView iv_avator;
	private TextView tv_class, tv_nickname , tv_lasttitle ,tv_unti, tv_endtime ,tv_mine_bean;
	private GradeHome mCurGrade;
    private GradeHomeUnit mCurUnit;
    private FrameLayout base_root_right;
    /**
     * Sent as extras to SelectUnitActivity; nothing in this class changes them from 0.
     */
    private int curGradeIndex = 0;
    private int curUnitIndex = 0;

	public MainIndexFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so delivery covers the fragment's whole lifetime,
        // not just the time its view exists.
        EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the layout params on the XML root element are ignored and the view is
		// not attached here.
		View v = inflater.inflate(R.layout.fragment_home3, null);
		// The view fields must be set before onResume, which writes to them without null checks.
		initFreamView(v);
        return v;
	}


    private void initFreamView(View v) {
    	v.findViewById(R.id.lin_english).setOnClickListener(this);
    	v.findViewById(R.id.lin_class).setOnClickListener(this);
        v.findViewById(R.id.frame_kc).setOnClickListener(this);

        iv_avator = (RoundImageView) v.findViewById(R.id.iv_avator);
		iv_avator.setRectAdius(100);
		iv_avator.setOnClickListener(this);
		tv_nickname = (TextView) v.findViewById(R.id.tv_nickname);
		tv_class = (TextView) v.findViewById(R.id.tv_class);
		tv_class.setTextColor(getActivity().getResources().getColor(R.color.p_bg_color2));
		
		tv_endtime = (TextView) v.findViewById(R.id.tv_endtime);
        tv_lasttitle = (TextView) v.findViewById(R.id.tv_lasttitle);
        tv_unti = (TextView) v.findViewById(R.id.tv_unti);

        base_root_right = (FrameLayout) v.findViewById(R.id.base_root_right);
        tv_mine_bean = (TextView)v.findViewById(R.id.tv_mine_bean);
        // Hidden here, and nothing else in this class makes it visible again.
        tv_mine_bean.setVisibility(View.GONE);
        base_root_right.setOnClickListener(this);
		
	}

	@Override
	public void onResume() {
		super.onResume();
        // An empty default means the key is missing, so the label keeps its layout text.
        String u = AppContext.getStringFromSharePrefs("LAST_LEARN_UNIT", "");
        if(u.length()>0)
            tv_unti.setText(u);
        // Only the codes "0" to "3" set a title; any other stored value leaves the previous text.
        String t = AppContext.getStringFromSharePrefs("LAST_LEARN_TYPE", "");
        if(t.length()>0){
            if(t.equals("0")){
                tv_lasttitle.setText("上次学习到：文章");
            }else if(t.equals("1")){
                tv_lasttitle.setText("上次学习到：知识点");
            }else if(t.equals("2")){
                tv_lasttitle.setText("上次学习到：单词");
            }else if(t.equals("3")){
                tv_lasttitle.setText("上次学习到：单元测试");
            }
        }
        String time = AppContext.getStringFromSharePrefs("LAST_LEARN_TIME","");
        if(time.length()>0){
            tv_endtime.setText("结束时间： "+time);
        }
        // A null user means signed out, so the else branch clears the text fields; the avatar is
        // reset only in onHiddenChanged.
        LLUser LL =AppContext.getInstance().getUser_2();
        if (LL != null) {
            ImageLoader.getInstance().displayImage(LL.picture, iv_avator);
            tv_nickname.setText(""+LL.nickname);
            String myclass = "";
            // Codes 0 to 4 map to a label, and any other code leaves the label empty. A user with
            // no grade yet (null or empty) counts as 0, 未选择.
            switch (TextUtils.isEmpty(LL.grade) ? 0 : Integer.parseInt(LL.grade)) {
                case 0:
                    myclass = "未选择";
                    break;
                case 1:
                    myclass = "入门AB(三年级四年级)";
                    break;
                case 2:
                    myclass = "初级AB(五年级)";
                    break;
                case 3:
                    myclass = "中级AB(六年级)";
                    break;
                case 4:
                    myclass = "高级AB(小升初提优)";
                    break;
                default:
                    break;
            }
            // For example, grade "2" and stored unit "Unit 3" give "初级AB(五年级)    Unit 3"; with no
            // stored unit, only the label and four spaces remain.
            tv_class.setText(myclass+"    "+u);
        }else{
            tv_class.setText("");
            tv_nickname.setText("");
            tv_lasttitle.setText("");
            tv_unti.setText("");
            tv_endtime.setText("");
        }
	}

    /**
     * Empty, so a login event changes nothing; the screen refreshes only in onResume.
     */
    public void onEventMainThread(LoginActionEvent item) {

    }

    /**
     * No cases yet, so every AppActionEvent is ignored.
     */
    public void onEventMainThread(AppActionEvent item) {
        switch (item.eventType) {

        }
    }


    /**
     * Opens unit selection for a signed-in user, and login otherwise.
     */
    public void showUnitName(){
        if (AppContext.getInstance().getUser_2() != null) {
            Intent i = new Intent();
            i.putExtra("curGradeIndex",curGradeIndex);
            i.putExtra("curUnitIndex",curUnitIndex);
            i.setClass(getActivity(), SelectUnitActivity.class);
            startActivity(i);
        } else {
            UIHelper.showLoginForResult(this);
        }
    }

	/**
	 * Dispatches on view id; the listeners come from initFreamView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_avator:
			if (AppContext.getInstance().getUser_2() != null) {
				UIHelper.showUserInfo(getActivity());
			} else {
				UIHelper.showLoginForResult(getActivity());
			}
			break;

        case R.id.base_root_right:
            if (AppContext.getInstance().getUser_2() != null) {
                UIHelper.showMineMessageActivity(getActivity());
            } else {
                UIHelper.showLoginForResult(this);
            }
            break;
			
		case R.id.ll_userinfo:
			UIHelper.showMine(getActivity());
			break;

            case R.id.frame_kc:
                showUnitName();
                break;
                
                // No user opens login, an empty classID starts the join flow, and otherwise the
                // class page opens.
                case R.id.lin_class:
           LLUser m =     AppContext.getInstance().getUser_2();
           if (m == null) {
               UIHelper.showLoginForResult(this);
           } else {
               if (TextUtils.isEmpty(m.classID)) {
                    showJoinTeacher();
               } else {
                   Intent i  = new Intent();
                   i.setClass(getActivity(), MyClassActivity.class);
                   startActivity(i);
               }
           }
            break;
		}
	}



    /**
     * The positive button reads the typed class code and passes it to GetTeaDetail; the dialog
     * reopens from the teacher dialog's next button, so a wrong code can be entered again.
     */
    private void showJoinTeacher(){
        final JoinTeaDialog j = new JoinTeaDialog(getActivity());
        j.builder().setPositiveButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String d = j.GetClassCode();
                GetTeaDetail(d);
            }
        });
        j.show();
    }

	/**
	 * Runs when a hide/show switch makes the fragment visible again. It only clears the fields of
	 * a signed-out user, and null-checks them because the view may not be created yet. A signed-in
	 * user's data is not reloaded here.
	 */
	@Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            LLUser LL =AppContext.getInstance().getUser_2();
            if(LL == null){
                if(tv_nickname != null)
                    tv_nickname.setText("");
                if(tv_class != null)
                    tv_class.setText("");
                if(iv_avator != null)
                    iv_avator.setImageResource(R.drawable.ic_default_avatar);
                if(tv_lasttitle != null)
                    tv_lasttitle.setText("");
                if(tv_unti != null)
                    tv_unti.setText("");
                if(tv_endtime != null)
                    tv_endtime.setText("");
            }
        }
    }


    /**
     * classCode is final so the confirm button can pass this same code to JoinTeacher; the next
     * button goes back to code entry.
     */
    private void showTeacherData(final String classCode , String name, String head, String age, String sex, String school){

        TeacherDataDialog d = new TeacherDataDialog(getActivity());
        d.builder(name , head , age , sex , school).setPositiveButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JoinTeacher(classCode);
            }
        }).setNextButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showJoinTeacher();
            }
        }).show();
    }


	/**
	 * On success the response's classID and teacher fields are copied onto the cached user and
	 * saved with setUser. A later lin_class click then sees a non-empty classID and opens
	 * MyClassActivity directly.
	 */
	private void JoinTeacher(String ClassCode){
        LOG.v("ClassCode = "+ClassCode);
		AppContext.getInstance().JoinClass(ClassCode, new OperationResponseHandler(getActivity(), true) {

			@Override
			public void onSuccess(int code, String result) throws Exception {
                LLUser user = AppContext.getInstance().getUser_2();
                LOG.v("result = "+result);
				JSONObject jsonObject = JSON.parseObject(result);
                // These keys are lower camel case, while the GetTeaDetail response uses
                // capitalised keys; fastjson returns null for an absent key.
                String classID = jsonObject.getString("classID");
                String teacherHead = jsonObject.getString("teacherHead");
                String teacherName = jsonObject.getString("teacherName");
                user.classID = classID;
                user.teacherhead = teacherHead;
                user.teacher = teacherName;
                AppContext.getInstance().setUser(user);
                Intent i  = new Intent();
                i.setClass(getActivity(), MyClassActivity.class);
                startActivity(i);
				
				
			}
		});
		
	}
	
	/**
	 * Looks up the teacher behind a class code and shows the details for confirmation; the join
	 * request is sent only when the user confirms.
	 */
	private void GetTeaDetail(final String ClassCode){
        LOG.v("ClassCode = "+ClassCode);
		AppContext.getInstance().GetTeaDetail(ClassCode, new OperationResponseHandler(getActivity(), true) {

			@Override
			public void onSuccess(int code, String result) throws Exception {
				
				JSONObject json = JSON.parseObject(result);
                String TeacherName = json.getString("TeacherName");
                String TeacherHead = json.getString("TeacherHead");
                String TeacherAge = json.getString("TeacherAge");
                String Sex = json.getString("Sex");
                String School = json.getString("School");
                showTeacherData(ClassCode , TeacherName , TeacherHead , TeacherAge ,Sex, School);
			}
		});
	    
	}
	/**
	 * Required by HomeUnitLayout.CloseCenterListenr; this fragment does nothing when the call
	 * arrives.
	 */
	@Override
	public void closeCenter(float viewX) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Matches the register in onCreate, so the destroyed fragment gets no more events.
        EventBus.getDefault().unregister(this);
	}
	



	@Override
	public String getPagename() {
		return "MineIndexFragment";
	}

}

/*
 * Shows one teacher homework page for a unit: the speaking page when Index is 0, otherwise the
 * word-book page, for a unit taken from the launching intent or from the unit picker. The activity
 * registers with EventBus, so posted events can reload the teacher's details or move the page to a
 * teacher message's unit. Confirming the picker also tells the page which unit to load. The
 * activity is also the pages' playback callback: the OnPlay methods store the play type, record
 * and views, and onPlayCompletion later uses them to restore the play controls, while
 * getCurPlayDubItem walks the static subtitle list during play-all.
 */
package com.rendaria.lovelearn.ui.teacher;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.DubLevelSrt;
import com.rendaria.lovelearn.bean.MineTeacher;
import com.rendaria.lovelearn.bean.RecordDialog;
import com.rendaria.lovelearn.bean.TeacherMsg;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.ui.dub.UnitSelectLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;

public class TeaTaskActivity extends BaseDubWordMediaActivity implements OnClickListener, OnClickPlayListener,LoveLearnSyncImg{

	private List<Fragment> fragments = new ArrayList<Fragment>();
	private Button btn_right2;
	private UnitSelectLayout rl_unit;
	public String UnitGID="";
	public String UnitName="";
	public String UnitDialogGID="";
	public String TeacherName = "";
	public String TeacherHead = "";
	public int Index = 0;
	private TextView tv_unit_name;
	/**
	 * Static, so every instance of this activity shares one list; play-all reads its items in
	 * order by index.
	 */
	public static ArrayList<DubLevelSrt> mSrtList = new ArrayList<DubLevelSrt>();
	private View[] ll_play;
	private MineTeacher mTeacher;
	private RecordDialog mRecord;
	/**
	 * Kind of playback last started; onPlayCompletion chooses which ll_play views to show or hide
	 * from it (0, 2, 4 or any other value).
	 */
	private int play_type;
	/**
	 * Never assigned here, so it stays 0 and always points at the single page in fragments.
	 */
	private int mCurTabIndex;
	private boolean IsLearned=false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tea_task);
		// Paired with the unregister in onDestroy; without it the onEventMainThread handler gets
		// no events.
		EventBus.getDefault().register(this);
		Index = getIntent().getIntExtra("Index", 0);
		// A missing string extra gives null, which TextUtils.isEmpty treats as empty, so the
		// picker's current unit is used.
		UnitGID = getIntent().getStringExtra("UnitGID");
		UnitName = getIntent().getStringExtra("UnitName");
		UnitDialogGID = getIntent().getStringExtra("UnitDialogGID");
		TeacherName = getIntent().getStringExtra("TeacherName");
		TeacherHead =getIntent().getStringExtra("TeacherHead");
		IsLearned= getIntent().getBooleanExtra("IsLearned", false);
		findViewById(R.id.action_bar_back).setOnClickListener(this);
		initView(savedInstanceState);		
	}
	


	@SuppressLint("NewApi")
	protected void initView(Bundle bundle) {
		btn_right2 = (Button) findViewById(R.id.btn_right2);
		btn_right2.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
				R.drawable.icon_teacher_screening, 0);
		btn_right2.setVisibility(View.VISIBLE);
		btn_right2.setOnClickListener(this);
		// The unit's name shows on the picker button.
		tv_unit_name = btn_right2;
		rl_unit = (UnitSelectLayout) findViewById(R.id.rl_unit);
		rl_unit.setVisibility(View.GONE);
		// Must follow the lookup of rl_unit, because it reads the picker's current unit.
		intUnitData();
		rl_unit.tv_confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
				// Reloads the page with the picked unit before hiding the picker.
				initUnit();
				rl_unit.setVisibility(View.GONE);				
            }

        });		
		findViewById(R.id.tv_submit_task).setOnClickListener(this);
	}
	private void intUnitData() {
			// With no unit name passed in, the label falls back to the picker's current unit name.
			if(TextUtils.isEmpty(UnitName)){
				btn_right2.setText(rl_unit.mUnit.name);
			}else{
				btn_right2.setText(UnitName);
			}
		// With no UnitGID, the page starts on the picker's current unit and its dialog; otherwise
		// it uses the intent's ids. The word page takes only the unit gid.
		if (TextUtils.isEmpty(UnitGID)) {
			if (Index == 0) {
				((TextView) findViewById(R.id.head_title)).setText("我的口语");
				fragments.add(TeaTaskDubFragment.newInstance(rl_unit.mUnit.gid,
						rl_unit.mUnit.getDialog().gid, TeacherName,
						TeacherHead, IsLearned,this));
			} else {
				((TextView) findViewById(R.id.head_title)).setText("我的单词本");
				fragments.add(TeaTaskWordFragment.newInstance(rl_unit.mUnit.gid,TeacherName,
						TeacherHead, IsLearned,this));
			}
		} else {
			if (Index == 0) {
				((TextView) findViewById(R.id.head_title)).setText("我的口语");
				fragments.add(TeaTaskDubFragment.newInstance(UnitGID,
						UnitDialogGID, TeacherName,
						TeacherHead, IsLearned,this));
			} else {
				((TextView) findViewById(R.id.head_title)).setText("我的单词本");
				fragments.add(TeaTaskWordFragment.newInstance(UnitGID, TeacherName,
						TeacherHead, IsLearned,this));
			}
		}		
		setFragmentPage(0);
	}


	private void initUnit() {
		// Does nothing when the picker has no unit or the unit has no dialog, even for the word
		// page, which needs no dialog id.
		if (rl_unit.mUnit != null && rl_unit.mUnit.getDialog() != null) {
			btn_right2.setText(rl_unit.mUnit.name);
			if (Index == 0){
			((TeaTaskDubFragment) fragments.get(0)).initData(
					rl_unit.mUnit.gid, rl_unit.mUnit.getDialog().gid);
			}else{
				 ((TeaTaskWordFragment)fragments.get(0)).initData(rl_unit.mUnit.gid);			
			}
		}
	}
	public void onEventMainThread(AppActionEvent event) {
		TeacherMsg msg;
		switch (event.eventType) {
		case RefreshTea:
				// For RefreshTea, the event object carries the teacher gid as a String.
				initTeaData((String) event.obj);
			break;
		case SelectTeaMsg:
			msg = (TeacherMsg) event.obj;			
		     // Only one page is ever added (at 0): a message loads its unit when it is of that page's kind.
		     if(msg.ctype==1 && fragments.get(0) instanceof TeaTaskDubFragment){
	         	( (TeaTaskDubFragment) fragments.get(0)).initData(
							msg.unitgid,msg.dgid);				        	
				}else if(msg.ctype==2 && fragments.get(0) instanceof TeaTaskWordFragment){
					(( TeaTaskWordFragment)fragments.get(0)).initData(msg.unitgid);
				}		
		     // The label changes even when the message's ctype matches neither kind of page.
		     tv_unit_name.setText(msg.name);
			break;
		default:
			break;
		}
	}
	
	
	private void initTeaData(String tgid) {		
		// A null or empty gid sends no request.
		if (!TextUtils.isEmpty(tgid)){
		      AppContext.getInstance().TGidSel(tgid,
					new OperationResponseHandler(this,false) {
						@Override
						public void onSuccess(int code, String result)throws Exception {
						mTeacher =JSON.parseObject(result, MineTeacher.class);
						// The picture path is prefixed with the base turl; only a word page is
						// handed the teacher's name and picture.
						mTeacher.picture=AppContext.getInstance().getBaseURLs().turl+mTeacher.picture;							
						if (fragments.get(0) instanceof TeaTaskWordFragment) {
							((TeaTaskWordFragment)fragments.get(0)).initTeaData(mTeacher.name,mTeacher.picture);
						}
						}
					});
		}
	}

    @Override
    public void OnPlayAll() {
        // Resets the controls of any earlier single play first, then starts the list at item 0; an
        // empty list starts nothing.
        onPlayCompletion();
       isAllplay=true;
        if(mSrtList.size()>0){
            mCurItemId=0;
            initPlayer(mSrtList.get(mCurItemId).path);
        }
    }

    @Override
    public void OnPlay(int play_type, RecordDialog mRecord,View... ll_play) {
    	// Resets the previous play's controls while ll_play and mRecord still point at them,
    	// before they are overwritten.
    	onPlayCompletion();
    	isAllplay=false;
		this.ll_play=ll_play;
		this.mRecord=mRecord;
        this.play_type=play_type;
		if(mRecord!=null){
            initPlayer(mRecord.path);
            mRecord.isPlay=true;
			// Type 0 swaps the first view for the second; any other type shows the first.
			// onPlayCompletion undoes this and clears isPlay.
			if(play_type==0){
				ll_play[0].setVisibility(View.GONE);
				ll_play[1].setVisibility(View.VISIBLE);
			}else{
				ll_play[0].setVisibility(View.VISIBLE);
			}			
		}

    }

    @Override
    public void OnPlay(int play_type,String path, View... ll_play) {
    	// Unlike the record variant, this does not reset earlier controls and leaves mRecord as it
    	// was.
    	isAllplay=false;
		this.ll_play=ll_play;
        this.play_type=play_type;
		initPlayer(path);	
		ll_play[0].setVisibility(View.VISIBLE);
		if(play_type==4){
			ll_play[1].setVisibility(View.GONE);
		}

    }  
    
    @Override
    public void onPlayCompletion() {
		// Type 2 hides the first view and type 4 swaps back to the second. Any other type undoes
		// the record variant's change, and only when a record and views were stored.
		if(play_type==2){
			ll_play[0].setVisibility(View.GONE);
		}else if(play_type==4){	
			ll_play[0].setVisibility(View.GONE);
			ll_play[1].setVisibility(View.VISIBLE);
		}else if(mRecord!=null && ll_play!=null){		
				mRecord.isPlay = false;
				if (play_type == 0) {
					ll_play[0].setVisibility(View.VISIBLE);
					ll_play[1].setVisibility(View.GONE);
				} else {
					ll_play[0].setVisibility(View.GONE);
				}			
		}

    }

	@Override
	public DubLevelSrt getCurPlayDubItem(int position) {
        final DubLevelSrt selected;
        // A position past the end means play-all has run out. For example, with 3 lines, position
        // 1 selects item 1, while position 3 pauses, clears the highlight and returns null.
        if(position<mSrtList.size()){
            mCurItemId=position%mSrtList.size();
            selected = mSrtList.get(mCurItemId);
            selected.isSeleted=true;
			// Posts the highlight refresh, so the page's list updates on the UI thread whatever
			// thread calls this.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Fragment f = fragments.get(mCurTabIndex);
					if (f instanceof TeaTaskDubFragment) {
						((TeaTaskDubFragment) f).onRefreshAdapter(selected.drgid);
					}
				}
			});
			return selected;
        }else{
            pausePlayer();
    		pausePlayerView();
            return null;
        }
	}
	private void pausePlayerView() {
		Fragment f = fragments.get(mCurTabIndex);
		// Passes an empty id in place of a line's drgid to the page's adapter refresh.
		if (f instanceof TeaTaskDubFragment) {
			((TeaTaskDubFragment) f).onRefreshAdapter("");
		}
	}
	
	/**
	 * Keeps one page under the tag "today" in R.id.main. It hides the current page, removes a
	 * different page left under that tag, adds the wanted page if it is not yet added, then shows
	 * it. Exceptions are caught and dropped.
	 */
	private void setFragmentPage(int ind) {
		boolean useSupportManager = false;
		FragmentManager mFragmentManager = null;
		try {
			if (useSupportManager == false)
				mFragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = mFragmentManager
					.beginTransaction();
			// The page at mCurTabIndex is hidden before the wanted page is shown, so both are
			// never visible at once.
			transaction.hide(fragments.get(mCurTabIndex));
			Fragment todayFragment = mFragmentManager
					.findFragmentByTag("today");
			// A page restored with a recreated screen gives way to this screen's own page.
			if (todayFragment != null && todayFragment != fragments.get(ind)) {
				transaction.remove(todayFragment);
			}
			if (!fragments.get(ind).isAdded() || todayFragment.isDetached()) {
				transaction.add(R.id.main, fragments.get(ind), "today");
			}
			transaction.show(fragments.get(ind)).commit();
		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.action_bar_back://返回	
			finish();
			break;
			case R.id.btn_right2:
				// Only shows the picker; the page changes when its confirm button is pressed.
				rl_unit.setVisibility(View.VISIBLE);
				break;
			case R.id.tv_submit_task:
				// Hands in the shown page's homework.
				if (fragments.get(0) instanceof TeaTaskDubFragment) {
					((TeaTaskDubFragment) fragments.get(0)).ChatAdd();
				} else {
					((TeaTaskWordFragment) fragments.get(0)).ChatAdd();
				}
				break;
		case R.id.tv_add_tea:
			UIHelper.showSearchTeacher(this, 0);
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops event delivery to this finished activity.
		EventBus.getDefault().unregister(this);
	}
}

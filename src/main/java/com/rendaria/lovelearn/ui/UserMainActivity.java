/*
 * Shows one student's page: a profile built from intent extras, that student's units, and for the
 * current unit a list of spoken comments, the dialog dubbing lines and the word recordings.
 * onCreate wires the views and calls StudentOpen, whose success picks a unit and calls
 * GetSpeakList, initDiaWordData and initWordData; a NewSelectUnit event repeats those three calls
 * for a bought unit. Playback shares play_type, ll_play, mRecord, mWord and v_play with inherited
 * fields, and onPlayCompletion branches on play_type to reset whatever was playing. Replies are
 * recorded in the footer and posted by pubTweet, with cType and ReplayGig choosing the target.
 */
package com.rendaria.lovelearn.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.DubLevelSrt;
import com.rendaria.lovelearn.bean.DubUser;
import com.rendaria.lovelearn.bean.GradeHome;
import com.rendaria.lovelearn.bean.GradeHomeUnit;
import com.rendaria.lovelearn.bean.RecordDialog;
import com.rendaria.lovelearn.bean.SpeakBean;
import com.rendaria.lovelearn.bean.StudentDialog;
import com.rendaria.lovelearn.bean.StudentWord;
import com.rendaria.lovelearn.common.LOG;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.dialog.ReplyTeaMsgFooter;
import com.rendaria.lovelearn.ui.dub.RoleSelectPlayFooter;
import com.rendaria.lovelearn.ui.dub.RoleSelectPlayFooter.OnRoleSelectPlayLinstener;
import com.rendaria.lovelearn.ui.newmain.UnitSelectFragment;
import com.rendaria.lovelearn.ui.teacher.BaseDubWordMediaActivity;
import com.rendaria.lovelearn.ui.teacher.OnClickPlayListener;
import com.rendaria.lovelearn.widget.RoundImageView;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.common.FileUtils;

public class UserMainActivity extends BaseDubWordMediaActivity implements OnClickListener, OnClickPlayListener {
  public static final String ALL_BODY = "全部";// 代表全部角色
  /**
   * The hashCode string of the label serves as the gid of the synthetic all-roles DubUser that
   * initDiaWordData puts first in mDubUserList; if the filter gets this id and no line's drgid
   * equals it, performFiltering falls back to the full list.
   */
  public static final String ALL_BODY_ID = ALL_BODY.hashCode() + "";// 代表全部角色
  RoundImageView image_head;
  TextView txt_unit;
  TextView txt_dub;
  TextView txt_word;
  TextView txt_name;
  TextView txt_sign;
  ImageView image_sex;
  View line1;// 下划线
  View line2;// 下划线
  ListView list_data;
  MyAdapter adapter;
  ImageView iv_reply;
  LinearLayout all_word;
  ReplyTeaMsgFooter reply_foot;
  /**
   * StudentGid comes from the intent; UnitGid stays empty until StudentOpen or a unit event sets
   * it, and all three loaders read the field rather than their argument.
   */
  String StudentGid = "";
  String UnitGid = "";
  private View[] ll_play;
  private RecordDialog mRecord;
  List<SpeakBean> mListData;
  /**
   * 0 when replying to the page's student through iv_reply, 1 when replying to a comment row;
   * pubTweet sends it as a string.
   */
  int cType = 0;
  /**
   * Selects the branch in onPlayCompletion: 0 and other values with a record, 2, 4 for comment
   * audio, 5 for dialog play-all, 6 for words.
   */
  private int play_type;
  private ArrayList<DubUser> mDubUserList = new ArrayList<>();
  protected List<StudentDialog> mData = new ArrayList<>();// 全部分类
  /**
   * listItems holds every known-role dialog line of the unit in sort order; mFilterList holds the
   * subset last published by mFilter.
   */
  protected ArrayList<DubLevelSrt> mFilterList = new ArrayList<>();
  private ArrayList<DubLevelSrt> listItems = new ArrayList<>();
  RecyclerView base_list_word;
  RoleSelectPlayFooter ll_rec_dub_all;
  private RecyclerView.Adapter<CViewHolder> mAdapter;
  /**
   * Starts as StudentGid and is overwritten with a commenter's id by onClickReply.
   */
  String ReplayGig = "";// 回复的学生ID
  boolean isMySelf = false;// 是不是我自己的作业
  protected ArrayList<StudentWord> mWordList = new ArrayList<>();
  /**
   * Grades with their units from StudentOpen, also handed to UnitSelectFragment.
   */
  private ArrayList<GradeHome> list = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_main);
    // Registration lets onEventMainThread receive unit changes; onDestroy unregisters it.
    EventBus.getDefault().register(this);
    findViewById(R.id.action_bar_back).setOnClickListener(this);
    findViewById(R.id.frame_unit).setOnClickListener(this);
    findViewById(R.id.play_all).setOnClickListener(this);// 播放全部

    iv_reply = (ImageView) findViewById(R.id.iv_reply);
    iv_reply.setOnClickListener(this);
    mListData = new ArrayList<>();
    // 用户图像
    image_head = (RoundImageView) findViewById(R.id.image_head);
    ll_rec_dub_all = (RoleSelectPlayFooter) findViewById(R.id.ll_rec_dub_all);
    base_list_word = (RecyclerView) findViewById(R.id.base_list_word);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);// 设置 recyclerview 布局方式为水平布局
    base_list_word.setLayoutManager(linearLayoutManager);
    // 单元名称
    txt_unit = (TextView) findViewById(R.id.txt_unit);
    txt_name = (TextView) findViewById(R.id.txt_name);
    txt_sign = (TextView) findViewById(R.id.txt_sign);
    txt_word = (TextView) findViewById(R.id.txt_word);
    txt_dub = (TextView) findViewById(R.id.txt_dub);
    txt_dub.setOnClickListener(this);
    txt_word.setOnClickListener(this);
    line1 = findViewById(R.id.line1);
    line2 = findViewById(R.id.line2);
    all_word = (LinearLayout) findViewById(R.id.all_word);
    image_sex = (ImageView) findViewById(R.id.image_sex);
    list_data = (ListView) findViewById(R.id.list_data);
    reply_foot = (ReplyTeaMsgFooter) findViewById(R.id.reply_foot);
    reply_foot.setVisibility(View.GONE);
    Intent intent = getIntent();
    image_head.setRectAdius(60f);
    ImageLoader.getInstance().displayImage(intent.getStringExtra("image_head"), image_head);
    txt_name.setText("" + intent.getStringExtra("name"));
    txt_sign.setText("" + intent.getStringExtra("sign"));
    // Defaults to 1 when the extra is absent; 1 shows the male icon, 2 the female icon, anything
    // else hides the icon.
    int sex = intent.getIntExtra("StudentSex", 1);
    if (sex == 1) {
      image_sex.setImageResource(R.drawable.icon_my_man);
    } else if (sex == 2) {
      image_sex.setImageResource(R.drawable.icon_my_women);
    } else {
      image_sex.setVisibility(View.GONE);
    }
    // The extra is required: equals is called on it directly. Matching the logged-in user's gid
    // marks the page as the user's own and hides the top reply button.
    StudentGid = intent.getStringExtra("StudentGid");
    ReplayGig = StudentGid;
    if (StudentGid.equals(AppContext.getInstance().getUser_2().gid)) {
      iv_reply.setVisibility(View.GONE);
      this.isMySelf = true;
    }
    // OnItem filters dialog lines by the role's gid; OnAll passes an empty constraint, which
    // performFiltering treats as no filter. Either way publishResults then starts play-all over
    // the result.
    ll_rec_dub_all.setOnRoleSelectPlayLinstener(new OnRoleSelectPlayLinstener() {

      @Override
      public void OnItem(DubUser e) {
        Log.v("resTra", "e.gid = " + e.gid);
        mFilter.filter(e.gid);
      }

      @Override
      public void OnAll() {
        mFilter.filter("");
      }
    });
    reply_foot.iv_submit.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        pubTweet();
      }
    });
    list_data.setDivider(new ColorDrawable(Color.GRAY));
    list_data.setDividerHeight(1);
    // StudentOpen is called before the adapters are assigned; its callbacks use adapter and
    // mAdapter, so both must be set by the time a response is handled.
    StudentOpen();
    adapter = new MyAdapter(this);
    list_data.setAdapter(adapter);
    mAdapter = new ComAdapter();
    base_list_word.setAdapter(mAdapter);
  }

  /**
   * 获取评论列表
   */
  private void GetSpeakList(String unid) {
    // The request uses the UnitGid field, not unid, so callers must set UnitGid first, as the
    // NewSelectUnit handler does.
    AppContext.getInstance().GetSpeakList(UnitGid, StudentGid, new OperationResponseHandler(this, true) {

      @Override
      public void onSuccess(int code, String result) throws Exception {
        // The list is replaced, not appended to, so each reload shows only the latest server list.
        mListData.clear();
        mListData.addAll(JSON.parseArray(result, SpeakBean.class));
        adapter.notifyDataSetChanged();
      }
    });
  }

  private void pubTweet() {
    // Posts only when the footer's recording file exists; otherwise it asks the user to record.
    if (FileUtils.checkFilePathExists(reply_foot.getRecordPath())) {
      // Sends the page's student, the reply target, the unit, the reply type and the recording's
      // length and path.
      AppContext.getInstance().SpeakToStudent(StudentGid, ReplayGig, UnitGid, "" + cType, "" + reply_foot.getTimeLen(),
          reply_foot.getRecordPath(), new OperationResponseHandler(this, true) {

            @Override
            public void onSuccess(int code, String result) throws Exception {
              // After a post, the list is reloaded, the local recording deleted, the recorder
              // reset and the footer hidden.
              GetSpeakList(UnitGid);// 刷新数据
              Toast.makeText(UserMainActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
              FileUtils.deleteBlankPath(reply_foot.getRecordPath());
              reply_foot.record.showAsAbortRecorded();
              reply_foot.setVisibility(View.GONE);
            }
          });
    } else {
      Toast.makeText(this, "请录音", Toast.LENGTH_SHORT).show();
    }
  }

  public void onEventMainThread(AppActionEvent item) {
    LOG.v("item.eventType = " + item.eventType);
    switch (item.eventType) {
      case NewSelectUnit:
        GradeHomeUnit mUnit = (GradeHomeUnit) item.obj2;
        // 更换单元
        if (mUnit.isBuy()) {
          UnitGid = mUnit.gid;
          GetSpeakList(mUnit.gid);
          txt_unit.setText(mUnit.name);
          // 动态初始化对白界面
          initDiaWordData(UnitGid);
          initWordData(UnitGid);
        }
        break;
      default:
        break;
    }
  }

  /**
   * 获取学生的单元列表
   */
  private void StudentOpen() {
    AppContext.getInstance().StudentUnitGet(StudentGid, new OperationResponseHandler(this, true) {

      @Override
      public void onSuccess(int code, String result) throws Exception {
        super.onSuccess(code, result);
        // The response is an object whose "list" holds GradeHome entries; the first unit of the
        // first grade becomes current, which expects that grade to have at least one unit. With no
        // grades UnitGid keeps its value and the three loads still run.
        JSONObject jre = JSON.parseObject(result);
        list.clear();
        list.addAll(JSON.parseArray(jre.getString("list"), GradeHome.class));
        if (list.size() > 0) {
          UnitGid = list.get(0).Unit.get(0).gid;
          txt_unit.setText("" + list.get(0).Unit.get(0).name);
        }
        LOG.v("UnitGid = " + UnitGid);
        GetSpeakList(UnitGid);
        initDiaWordData(UnitGid);
        initWordData(UnitGid);
      }
    });
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.action_bar_back:
        finish();
        break;
      case R.id.frame_unit:
        // 单元选择
        UnitSelectFragment usf = UnitSelectFragment.newInstance(list, StudentGid, txt_unit.getText().toString());
        usf.show(getSupportFragmentManager(), "UnitSelectFragment");
        break;
      case R.id.txt_dub:
        // 对白
        txt_dub.setTextColor(getResources().getColor(R.color.C1));
        line1.setVisibility(View.VISIBLE);
        txt_word.setTextColor(getResources().getColor(R.color.C7));
        line2.setVisibility(View.GONE);
        all_word.setVisibility(View.GONE);
        ll_rec_dub_all.setVisibility(View.VISIBLE);
        break;
      case R.id.txt_word:
        // 词汇
        txt_dub.setTextColor(getResources().getColor(R.color.C7));
        line2.setVisibility(View.VISIBLE);
        txt_word.setTextColor(getResources().getColor(R.color.C1));
        line1.setVisibility(View.GONE);
        all_word.setVisibility(View.VISIBLE);
        ll_rec_dub_all.setVisibility(View.GONE);
        break;
      case R.id.play_all:
        // 播放全部
        OnPlayWord(mWordList);
        break;
      case R.id.iv_reply:
        // 点击回复
        cType = 0;
        reply_foot.setVisibility(View.VISIBLE);
        break;
      default:
        break;
    }
  }

  @Override
  public void OnPlay(int play_type, RecordDialog mRecord, View... ll_play) {
    // Runs the completion pass first so the previous item's views are reset with the old play_type
    // and ll_play before they are replaced.
    onPlayCompletion();
    isAllplay = false;
    this.ll_play = ll_play;
    this.mRecord = mRecord;
    this.play_type = play_type;
    if (mRecord != null) {
      initPlayer(mRecord.path);
      mRecord.isPlay = true;
      // For type 0 the first view hides and the second shows; any other type shows the first view.
      // With a null record the fields are stored but no path is given to initPlayer.
      if (play_type == 0) {
        ll_play[0].setVisibility(View.GONE);
        ll_play[1].setVisibility(View.VISIBLE);
      } else {
        ll_play[0].setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public void OnPlay(int play_type, String path, View... ll_play) {
    isAllplay = false;
    this.ll_play = ll_play;
    this.play_type = play_type;
    initPlayer(path);
    ll_play[0].setVisibility(View.VISIBLE);
    if (play_type == 4) {
      ll_play[1].setVisibility(View.GONE);
    }
  }

  @Override
  public void OnPlayAll() {
  }

  @Override
  public void onPlayCompletion() {
    LOG.v("onPlayCompletion type = " + play_type);
    if (play_type == 2) {
      ll_play[0].setVisibility(View.GONE);
    } else if (play_type == 4) {
      ll_play[0].setVisibility(View.GONE);
      ll_play[1].setVisibility(View.VISIBLE);
    } else if (play_type == 6) {
      // Word play-all: the index moves on, and past the end playback pauses and -1 clears the
      // highlight. With 3 words, finishing index 2 makes mCurItemId 3, which is not below 3, so
      // playback stops. The modulo leaves an in-range index unchanged.
      if (playAllWord) {
        mCurItemId++;
        if (mCurItemId < mWordData.size()) {
          mCurItemId = mCurItemId % mWordData.size();
          StudentWord srt = mWordData.get(mCurItemId);
          srt.isPlay = true;
          // 继续播放，刷新上一页面
          initPlayer(mWordData.get(mCurItemId).path);
          // mWordData is a copy taken by OnPlayWord, while onRefreshWordAdapter indexes mWordList;
          // the two line up while the word list is not reloaded.
          onRefreshWordAdapter(mCurItemId);
        } else {
          pausePlayer();
          onRefreshWordAdapter(-1);
        }
      } else {
        // Single word: hide its indicator and clear its flag.
        if (v_play != null) {
          v_play.setVisibility(View.GONE);
        }
        if (mWord != null) {
          mWord.isPlay = false;
        }
      }
    } else if (play_type == 5) {// 对白播放
      // End of a dialog play: an empty id clears every role highlight.
      if (v_play != null) {
        v_play.setVisibility(View.GONE);
      }
      onRefreshAdapter("");
    } else if (mRecord != null && ll_play != null) {
      mRecord.isPlay = false;
      if (play_type == 0) {
        ll_play[0].setVisibility(View.VISIBLE);
        ll_play[1].setVisibility(View.GONE);
      } else {
        ll_play[0].setVisibility(View.GONE);
      }
    }
  }

  private void initDiaWordData(String unitId) {
    AppContext.getInstance().UserDialogDubGet(StudentGid, unitId, new OperationResponseHandler(this, true) {

      @Override
      public void onSuccess(int code, String result) throws Exception {
        // The response is an object whose "list" holds StudentDialog entries.
        String list = JSON.parseObject(result).getString("list");
        list.length();
        String duburl = AppContext.getInstance().getBaseURLs().duburl;
        mDubUserList.clear();
        listItems.clear();
        mFilterList.clear();
        mData.clear();
        mData.addAll(JSON.parseArray(list, StudentDialog.class));
        // 用处设置查询关键字
        mDubUserList.add(new DubUser(ALL_BODY_ID, ALL_BODY));
        for (StudentDialog e : mData) {
          // Each dialog's path is made absolute and copied with its role id onto its lines, so
          // every line in listItems carries its dialog's audio path and role.
          e.path = duburl + e.path;
          for (DubLevelSrt srt : e.list) {
            srt.path = e.path;
            srt.drgid = e.drgid;// 避免遍历
            // The role is looked up in AppContext's role map and added once. After the first check
            // adds it, the second holds for any non-null role, so in effect only lines with a
            // known role are kept.
            DubUser user = AppContext.getDubRolesMap().get(e.drgid);
            if (user != null && !mDubUserList.contains(user)) {
              mDubUserList.add(user);
            }
            if (user != null && mDubUserList.contains(user)) {
              listItems.add(srt);
            }
          }
        }
        try {
          // Sorts lines ascending by their sort field; any exception is swallowed and loading
          // continues.
          Collections.sort(listItems, new Comparator<DubLevelSrt>() {

            @Override
            public int compare(DubLevelSrt obj1, DubLevelSrt obj2) {
              return obj1.sort.compareTo(obj2.sort);
            }
          });
        } catch (Exception e) {
        }
        try {
          // A parse failure only shows a toast; the lines are still published below.
          DubLevelSrt.parseSrt(listItems);
        } catch (Exception e) {
          Toast.makeText(UserMainActivity.this, "时间格式录入错误，对话播放受影响", Toast.LENGTH_SHORT).show();
        }
        // Before any filter runs, the published subset equals the full list.
        mFilterList.addAll(listItems);
        ll_rec_dub_all.setListData(mDubUserList);
      }
    });
  }

  /**
   * Android runs performFiltering on a worker thread and publishResults on the UI thread.
   */
  Filter mFilter = new Filter() {

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
      // 依据constraint实现过滤
      List<DubLevelSrt> tempList = new ArrayList<>();
      // 角色ID匹配的放进新的结果集中
      if (!TextUtils.isEmpty(constraint)) {
        String keyword = constraint.toString();
        for (DubLevelSrt e : listItems) {
          if (TextUtils.equals(e.drgid, keyword)) {
            tempList.add(e);
          }
        }
      }
      // 判断当前是否有筛洗结果，如果没有则恢复原来列表
      if (tempList.size() == 0) {
        tempList.addAll(listItems);
      }
      // 将筛选得到新的结果赋给publishResults
      FilterResults filterResults = new FilterResults();
      // 赋值给results的values
      filterResults.values = tempList;
      filterResults.count = tempList.size();
      return filterResults;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
      // 筛选结果赋值给变量 mFilterList
      mFilterList.clear();
      mFilterList.addAll((ArrayList<DubLevelSrt>) results.values);
      LOG.v("mFilterList = " + mFilterList.size());
      // Every published result restarts play-all from its first line.
      OnPlay(mFilterList);// 播放全部
    }
  };

  /**
   * Play-all queue for dialog lines, indexed by getCurPlayDubItem.
   */
  ArrayList<DubLevelSrt> mAllList = new ArrayList<>();
  /** 播放全部 */
  boolean playAllWord = false;
  protected List<StudentWord> mWordData = new ArrayList<>();

  /**
   * Sets type 5, copies the lines, resets the index and gives initPlayer the first line's path,
   * which is its dialog's audio. With an empty list play_type and isAllplay still change, but no
   * path is given to initPlayer.
   */
  public void OnPlay(ArrayList<DubLevelSrt> mList) {
    play_type = 5;
    mAllList.clear();
    mAllList.addAll(mList);
    isAllplay = true;
    if (mAllList.size() > 0) {
      mCurItemId = 0;// 从头开始播放
      initPlayer(mAllList.get(0).path);
    }
  }

  public void OnPlayWord(ArrayList<StudentWord> mList) {
    isAllplay = false;
    play_type = 6;
    playAllWord = true;
    // Clears any role highlight from dialog play, then copies the words and highlights index 0
    // before handing its path to initPlayer.
    onRefreshAdapter("");
    mWordData.clear();
    mWordData.addAll(mList);
    if (mWordData.size() > 0) {
      mCurItemId = 0;// 从头开始播放
      onRefreshWordAdapter(mCurItemId);
      initPlayer(mWordData.get(mCurItemId).path);
    }
  }

  @Override
  public DubLevelSrt getCurPlayDubItem(final int position) {
    Log.e("resTra", "mAllList.size() = " + mAllList.size() + "  position = " + position);
    DubLevelSrt item = null;
    // Positions past the last line stop playback, clear the role highlight and return null.
    if (position < mAllList.size()) {
      mCurItemId = position % mAllList.size();
      item = mAllList.get(mCurItemId);
      item.isSeleted = true;
      final DubLevelSrt playing = item;
      // 找到播放中的人
      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          onRefreshAdapter(playing.drgid);
        }
      });
    } else {
      pausePlayer();
      pausePlayerView();
    }
    return item;
  }

  private void pausePlayerView() {
    onRefreshAdapter("");
  }

  /**
   * Marks only the role whose gid equals drgid as playing, then redraws the footer; callers pass
   * "" to clear the highlight.
   */
  public void onRefreshAdapter(String drgid) {
    // 刷新对白广播当前演讲
    for (DubUser e : mDubUserList) {
      e.isPlay = false;
      if (TextUtils.equals(drgid, e.gid)) {
        e.isPlay = true;
      }
    }
    ll_rec_dub_all.onRefreshRole();
  }

  /**
   * Flags only the word at position; -1 matches no index and clears every word.
   */
  public void onRefreshWordAdapter(int position) {
    // 刷新单词当前播放状态
    for (int i = 0; i < mWordList.size(); i++) {
      StudentWord e = mWordList.get(i);
      e.isPlay = false;
      if (position == i) {
        e.isPlay = true;
      }
    }
    mAdapter.notifyDataSetChanged();
  }

  public void initWordData(final String unitId) {
    // Reads the UnitGid field, not unitId. Picture names are prefixed with the word base URL and
    // audio paths with the dub base URL.
    AppContext.getInstance().UserWordDubGet(StudentGid, UnitGid, new OperationResponseHandler(this, true) {

      @Override
      public void onSuccess(int code, String result) throws Exception {
        String wordurl = AppContext.getInstance().getBaseURLs().wordurl;
        String duburl = AppContext.getInstance().getBaseURLs().duburl;
        JSONObject ojson = JSON.parseObject(result);
        mWordList.clear();
        mWordList.addAll(JSON.parseArray(ojson.getString("list"), StudentWord.class));
        // 拼装音频和图片路径
        for (StudentWord e : mWordList) {
          e.picture = wordurl + e.picture;
          e.path = duburl + e.path;
        }
        mAdapter.notifyDataSetChanged();
      }
    });
  }

  /**
   * One cell of the horizontal word strip; ll_play is the indicator shown while that word plays.
   */
  class CViewHolder extends RecyclerView.ViewHolder {
    View ll_root;
    ImageView iv_avator;
    TextView tv_en_name, tv_ch_name;
    View ll_play;

    public CViewHolder(View view) {
      super(view);
      ll_root = view.findViewById(R.id.ll_root);
      iv_avator = (ImageView) view.findViewById(R.id.iv_avator);
      tv_en_name = (TextView) view.findViewById(R.id.tv_en_name);
      tv_ch_name = (TextView) view.findViewById(R.id.tv_ch_name);
      ll_play = view.findViewById(R.id.ll_play);
    }

  }

  /**
   * Binds mWordList to the strip; tapping a cell plays only that word through OnPlay(StudentWord,
   * View).
   */
  class ComAdapter extends RecyclerView.Adapter<CViewHolder> implements LoveLearnSyncImg {

    @Override
    public CViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      View view = LayoutInflater.from(viewGroup.getContext())
          .inflate(R.layout.listitem_stu_task_word, viewGroup, false);
      CViewHolder mHolder = new CViewHolder(view);
      return mHolder;
    }

    @Override
    public int getItemCount() {
      return mWordList.size();
    }

    @Override
    public void onBindViewHolder(CViewHolder holder, int position) {
      final StudentWord e = mWordList.get(position);
      holder.tv_en_name.setText(e.en_name);
      holder.tv_ch_name.setText(e.cn_name);
      ImageLoader.getInstance().displayImage(e.picture, holder.iv_avator, itemOptions);
      holder.ll_root.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          OnPlay(e, holder.ll_play);
        }
      });
      // Visibility follows isPlay so a recycled cell does not keep another word's indicator.
      if (e.isPlay) {
        holder.ll_play.setVisibility(View.VISIBLE);
      } else {
        holder.ll_play.setVisibility(View.GONE);
      }
    }

  }

  public void OnPlay(StudentWord mWord, View view) {
    // play_type is set to 6 before the completion pass, so that pass runs the word branch: it
    // hides the previous word's indicator, but if a word play-all is still running it first
    // advances that queue. playAllWord is cleared only afterwards.
    play_type = 6;
    onPlayCompletion();
    v_play = view;
    this.mWord = mWord;
    v_play.setVisibility(View.VISIBLE);
    mWord.isPlay = false;
    isAllplay = false;
    playAllWord = false;
    initPlayer(mWord.path);
  }

  StudentWord mWord;
  View v_play;
  /**
   * Comment list over mListData; getItem returns null, so row data is read from mListData by
   * position.
   */
  private class MyAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    public MyAdapter(Context context) {
      this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
      return mListData.size();
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder holder = null;
      if (convertView == null) {
        convertView = mInflater.inflate(R.layout.iterm_speak, null);
        holder = new ViewHolder();
        holder.image_head = (RoundImageView) convertView.findViewById(R.id.image_head);// 用户头像
        holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);// 时间
        holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);// 用户名
        holder.pb_play = (ProgressBar) convertView.findViewById(R.id.pb_play);
        holder.play_image = (ImageView) convertView.findViewById(R.id.play_image);// 播放按钮
        holder.txt_recordtime = (TextView) convertView.findViewById(R.id.txt_recordtime);// 录音时长
        holder.txt_replay = (TextView) convertView.findViewById(R.id.txt_replay);// 回复
        holder.frame_recard = (FrameLayout) convertView.findViewById(R.id.frame_recard);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      // Listeners are set on every bind so a recycled row acts on its current position.
      holder.txt_replay.setOnClickListener(new onClickReply(position));
      holder.image_head.setRectAdius(80f);
      ImageLoader.getInstance().displayImage("" + mListData.get(position).StudentHead, holder.image_head);
      // One decimal place, for example 12.34 is shown as 12.3.
      holder.txt_recordtime.setText("" + String.format("%.1f", mListData.get(position).getTimeLen()));
      try {
        // Reformats CreateTime without year and seconds; on a parse failure the time view keeps
        // whatever text it had.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = sdf.parse(mListData.get(position).CreateTime);
        SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd HH:mm");
        String formatted = sdf1.format(date);
        holder.txt_time.setText("" + formatted);
      } catch (ParseException e) {
        System.out.println(e.getMessage());
      }
      // The per-row reply button is shown only on the user's own page.
      if (isMySelf) {
        holder.txt_replay.setVisibility(View.VISIBLE);
      } else {
        holder.txt_replay.setVisibility(View.GONE);
      }
      // ReplayName
      if (mListData.get(position).Type == 1) {
        String who = "我";
        if (!isMySelf) {
          who = "该同学";
        }
        String replyText = who + "回复" + mListData.get(position).ReplayName;
        SpannableStringBuilder style = new SpannableStringBuilder(replyText);
        // 设置文字的前景色
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.C5)), 0, who.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.C1)), who.length(), who.length() + 2,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.C5)), who.length() + 2, replyText.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.txt_name.setText(style);
        if (holder.txt_replay.getVisibility() == View.VISIBLE) {
          holder.txt_replay.setVisibility(View.GONE);
        }
      } else {
        holder.txt_name.setText("" + mListData.get(position).StudentName);
      }
      final ViewHolder boundHolder = holder;
      final int itemPosition = position;
      holder.frame_recard.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          View[] view = {boundHolder.pb_play, boundHolder.play_image};
          // The row's Content is played as an audio path with type 4, using the row's progress bar
          // and play icon as the two views.
          OnPlay(4, mListData.get(itemPosition).Content, view);
        }
      });
      return convertView;
    }

    public final class ViewHolder {
      public RoundImageView image_head;
      public TextView txt_name;
      public TextView txt_time;
      public TextView txt_replay;
      public ProgressBar pb_play;
      public ImageView play_image;
      public TextView txt_recordtime;
      public FrameLayout frame_recard;
    }

    /**
     * Targets the commenter of the tapped row: sets type 1 and their SpeakStudentID, then opens
     * the recording footer.
     */
    private class onClickReply implements OnClickListener {
      int pos;

      public onClickReply(int i) {
        pos = i;
      }

      @Override
      public void onClick(View paramView) {
        cType = 1;
        ReplayGig = mListData.get(pos).SpeakStudentID;
        reply_foot.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  protected void onDestroy() {
    // Unregisters before the base teardown so no event is delivered to a destroyed page.
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }
}

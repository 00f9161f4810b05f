/*
 * Shows the user's class. The header holds the teacher's photo, name, school, level and teaching
 * years, the class code and the student count; below it is a list of classmates with their
 * learning progress and unread-message badges. initView binds the views and adapter, then requests
 * the class detail. onRestart repeats the same request when the user returns, so the screen picks
 * up changes made elsewhere. Both callbacks fill the header and replace mListData, and MyAdapter
 * reads mListData and NoReadMsg when rows are drawn. Tapping a row opens UserMainActivity for that
 * student.
 */
package com.rendaria.lovelearn.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.StudentList;
import com.rendaria.lovelearn.common.LOG;
import com.rendaria.lovelearn.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseFragmentActivity;

/**
 * 我的班级
 */
public class MyClassActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    ListView base_list;
    MyAdapter adapter;
    /**
     * Backing list for MyAdapter; each class-detail response clears it and refills it completely.
     */
    List<StudentList> mListData = new ArrayList<StudentList>();
    TextView tv_tname, tv_school, tv_level, txt_pnum, txt_classno, txt_title;
    RoundImageView image_head;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_myclass);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.head_title)).setText("班级");
        findViewById(R.id.action_bar_back).setOnClickListener(this);
        base_list = (ListView) findViewById(R.id.base_list);
        tv_tname = (TextView) findViewById(R.id.tv_tname);
        tv_school = (TextView) findViewById(R.id.tv_school);
        tv_level = (TextView) findViewById(R.id.tv_level);
        txt_pnum = (TextView) findViewById(R.id.txt_pnum);
        txt_classno = (TextView) findViewById(R.id.txt_classno);
        txt_title = (TextView) findViewById(R.id.txt_title);
        image_head = (RoundImageView) findViewById(R.id.image_head);
        image_head.setRectAdius(100);
        adapter = new MyAdapter(this);
        base_list.setAdapter(adapter);
        base_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent i = new Intent();
                i.setClass(MyClassActivity.this, UserMainActivity.class);
                // getItemId returns the position, so id here is the row's index into mListData.
                StudentList d = mListData.get((int) id);
                // The student's id, name, signature, sex and avatar go to UserMainActivity under
                // these extra keys.
                i.putExtra("StudentGid", d.StudentID);
                i.putExtra("name", d.StudentName);
                i.putExtra("sign", d.StudentSign);
                i.putExtra("StudentSex", d.StudentSex);
                i.putExtra("image_head", d.StudentHead);
                startActivity(i);
            }
        });
        AppContext.getInstance().GetClassDetail(new OperationResponseHandler(this,
                true) {
            @Override
            public void onSuccess(int code, String result) throws Exception {
                LOG.v("result = " + result);
                JSONObject jsonObject = JSON.parseObject(result);
                // Teacher and ClassData arrive as JSON strings nested inside the response, so each
                // one is parsed again into its own object.
                JSONObject teacherObject = JSON.parseObject(jsonObject
                        .getString("Teacher"));
                JSONObject classDataObject = JSON.parseObject(jsonObject
                        .getString("ClassData"));

                ImageLoader.getInstance().displayImage(
                        teacherObject.getString("TeacherHead"), image_head);
                String Name = teacherObject.getString("TeacherName");
                // An empty name leaves whatever text the layout already shows.
                if (!TextUtils.isEmpty(Name)) {
                    tv_tname.setText("" + Name);
                }
                String SchoolName = teacherObject.getString("SchoolName");
                String TeacherGrade = teacherObject.getString("TeacherGrade");

                // The school line is written only when a school name exists. A non-empty grade
                // gets a suffix, e.g. grade "3" becomes "3年级任教", shown after the school name and
                // four spaces.
                if (!TextUtils.isEmpty(SchoolName)) {
                    if (!TextUtils.isEmpty(TeacherGrade)) {
                        TeacherGrade = TeacherGrade + "年级任教";
                    }
                    tv_school.setText(SchoolName + "    " + TeacherGrade);
                }

                String TeacherLevel = teacherObject.getString("TeacherLevel");
                // A missing level falls back to "普通教师". With TeachAge "5" the line reads "普通教师
                // 英语教学5年".
                if (TextUtils.isEmpty(TeacherLevel)) {
                    TeacherLevel = "普通教师";
                }
                String TeachAge = teacherObject.getString("TeachAge");
                tv_level.setText(TeacherLevel + "    英语教学" + TeachAge + "年");
                String ClassCode = classDataObject.getString("ClassCode");
                String StudentNum = classDataObject.getString("StudentNum");
                // Kept in a field because the adapter shows this class-level count on the first
                // row's badge.
                NoReadMsg = classDataObject.getIntValue("NoReadMsg");
                txt_classno.setText("" + ClassCode);
                txt_pnum.setText("" + StudentNum);
                // Clearing first keeps a repeated response from duplicating students.
                // notifyDataSetChanged then redraws the rows from the new list.
                mListData.clear();
                mListData.addAll((ArrayList<StudentList>) JSON.parseArray(
                        jsonObject.getString("StudentList"), StudentList.class));
                adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Class-level unread count, set from ClassData by each response; fastjson's getIntValue gives
     * 0 when the key is absent.
     */
    private int NoReadMsg = 0;
    Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    /**
     * Builds the classmate rows from mListData. getItem returns null, so clicks find the student
     * through the id, which equals the position.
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
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            // On first use a row is inflated and its child views are cached in a ViewHolder stored
            // as the tag; recycled rows take the holder back from the tag and skip the lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.iterm_classgroup, null);
                holder = new ViewHolder();
                holder.image_head = (RoundImageView) convertView
                        .findViewById(R.id.image_head);
                holder.tv_worknum = (TextView) convertView
                        .findViewById(R.id.tv_worknum);
                holder.tv_tname = (TextView) convertView
                        .findViewById(R.id.tv_tname);
                holder.tv_school = (TextView) convertView
                        .findViewById(R.id.tv_school);
                holder.tv_level = (TextView) convertView
                        .findViewById(R.id.tv_level);
                holder.tv_learnunit = (TextView) convertView
                        .findViewById(R.id.tv_learnunit);
                holder.tv_zishinum = (TextView) convertView
                        .findViewById(R.id.tv_zishinum);
                holder.txt_noread = (TextView) convertView
                        .findViewById(R.id.txt_noread);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 设置名称数据
            holder.tv_tname.setText("" + mListData.get(position).StudentName);
            holder.image_head.setRectAdius(100);

            // The default avatar is set explicitly when there is no URL, so a recycled row does
            // not keep the previous student's image.
            if (!TextUtils.isEmpty(mListData.get(position).StudentHead)) {
                ImageLoader.getInstance().displayImage(mListData.get(position).StudentHead, holder.image_head);
            } else {
                holder.image_head.setImageResource(R.drawable.ic_default_avatar);
            }

            // 设置学校和学习数据
            holder.tv_school.setText(mListData.get(position).School + "    "
                    + mListData.get(position).Class);
            holder.tv_level
                    .setText("个性签名：" + mListData.get(position).StudentSign);
            holder.tv_zishinum.setText("知识点："
                    + mListData.get(position).LearnKnowledge);
            holder.tv_learnunit.setText("已学单元："
                    + mListData.get(position).LearnUnit);
            holder.tv_worknum.setText("单词："
                    + mListData.get(position).LearnWord);
            //未读消息
            if (position == 0) {
                if (NoReadMsg > 0) {
                    holder.txt_noread.setVisibility(View.VISIBLE);
                    holder.txt_noread.setText("" + NoReadMsg);
                } else {
                    holder.txt_noread.setVisibility(View.GONE);
                }
            } else {
                if (mListData.get(position).NoReadMsg > 0) {
                    holder.txt_noread.setVisibility(View.VISIBLE);
                    holder.txt_noread.setText("" + mListData.get(position).NoReadMsg);
                } else {
                    holder.txt_noread.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        public final class ViewHolder {
            public RoundImageView image_head;
            public TextView tv_worknum, tv_tname, tv_school, tv_level,
                    tv_learnunit, tv_zishinum, txt_noread;
        }
    }

    /**
     * Reloads the class detail whenever the activity comes back to the foreground. It parses the
     * response and fills the header, mListData and NoReadMsg just as initView does, but passes
     * false instead of true to the handler and logs nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        AppContext.getInstance().GetClassDetail(new OperationResponseHandler(this, false) {
            @Override
            public void onSuccess(int code, String result) throws Exception {
                JSONObject jsonObject = JSON.parseObject(result);
                JSONObject teacherObject = JSON.parseObject(jsonObject
                        .getString("Teacher"));
                JSONObject classDataObject = JSON.parseObject(jsonObject
                        .getString("ClassData"));

                ImageLoader.getInstance().displayImage(
                        teacherObject.getString("TeacherHead"), image_head);
                String Name = teacherObject.getString("TeacherName");
                if (!TextUtils.isEmpty(Name)) {
                    tv_tname.setText("" + Name);
                }
                String SchoolName = teacherObject.getString("SchoolName");
                String TeacherGrade = teacherObject.getString("TeacherGrade");

                if (!TextUtils.isEmpty(SchoolName)) {
                    if (!TextUtils.isEmpty(TeacherGrade)) {
                        TeacherGrade = TeacherGrade + "年级任教";
                    }
                    tv_school.setText(SchoolName + "    " + TeacherGrade);
                }

                String TeacherLevel = teacherObject.getString("TeacherLevel");
                if (TextUtils.isEmpty(TeacherLevel)) {
                    TeacherLevel = "普通教师";
                }
                String TeachAge = teacherObject.getString("TeachAge");
                tv_level.setText(TeacherLevel + "    英语教学" + TeachAge + "年");
                String ClassCode = classDataObject.getString("ClassCode");
                String StudentNum = classDataObject.getString("StudentNum");
                NoReadMsg = classDataObject.getIntValue("NoReadMsg");
                txt_classno.setText("" + ClassCode);
                txt_pnum.setText("" + StudentNum);
                mListData.clear();
                mListData.addAll((ArrayList<StudentList>) JSON.parseArray(
                        jsonObject.getString("StudentList"), StudentList.class));
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_back:
                this.finish();
                break;
        }
    }

}

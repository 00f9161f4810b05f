/*
 * Intro screen for one dialog before dubbing starts. It reads the unit and dialog details from
 * intent extras into the header views. It then loads the dialog's lines from the server, orders
 * them by their sort field and turns them into the list of distinct roles shown in the footer. The
 * start button passes the ids, title, explanation and sort value to the dubbing screen, and back
 * closes this screen.
 */
package com.rendaria.lovelearn.ui.dub;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.DubSrt;
import com.rendaria.lovelearn.bean.DubUser;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.ui.dub.dialog.DubLearnActivity;
import com.rendaria.lovelearn.ui.dub.widget.RoleSelectPlayFooter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseFragmentActivity;

public class DubStartActivity extends BaseFragmentActivity implements View.OnClickListener, LoveLearnSyncImg {
    private View iv_head;
    private RoleSelectPlayFooter ll_rec_dub_all;
    protected List<DubUser> mDubUserList = new ArrayList<>();
    private TextView tv_article_tit, tv_unit_name, tv_article_content, tv_level_play;
    private String articleName, unitGid, unitName, explain, dialogId, target, finishNum;
    private int sort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dub_start);
        initView();
    }

    private void initView() {
        unitGid = getIntent().getStringExtra("unitGid");
        dialogId = getIntent().getStringExtra("dialogId");
        articleName = getIntent().getStringExtra("articleName");
        unitName = getIntent().getStringExtra("unitName");
        explain = getIntent().getStringExtra("explain");
        target = getIntent().getStringExtra("target");
        finishNum = getIntent().getStringExtra("finishNum");
        // 11 is used when the launching intent carries no sort value.
        sort = getIntent().getIntExtra("sort", 11);
        findViewById(R.id.view_line).setVisibility(View.GONE);
        // The action bar background is made fully transparent so the header image shows through
        // it.
        findViewById(R.id.base_action_bar_root).setBackgroundColor(Color.parseColor("#00000000"));
        iv_head = findViewById(R.id.iv_head);
        ViewGroup.LayoutParams para = iv_head.getLayoutParams();
        // The height is changed in place on the existing params to keep a 640:415 ratio to the
        // screen width; for example, a width of 1080 gives 1080 × 415 / 640 = 700 after integer
        // division.
        para.height = AppContext.getInstance().getScreenWidth() * 415 / 640;
        tv_article_tit = (TextView) findViewById(R.id.tv_article_tit);
        tv_unit_name = (TextView) findViewById(R.id.tv_unit_name);
        tv_article_content = (TextView) findViewById(R.id.tv_article_content);
        tv_level_play = (TextView) findViewById(R.id.tv_level_play);
        findViewById(R.id.tv_start).setOnClickListener(this);
        findViewById(R.id.action_bar_back).setOnClickListener(this);
        ll_rec_dub_all = (RoleSelectPlayFooter) findViewById(R.id.ll_rec_dub_all);
        // The footer only shows the roles on this screen, so touch on it is turned off.
        ll_rec_dub_all.unableTouch();
        tv_article_tit.setText(articleName);
        tv_unit_name.setText(unitName);
        tv_article_content.setText(target);
        tv_level_play.setText(String.format("共%s人完成", finishNum));
        initData();
    }

    private void initData() {
        AppContext.getInstance().DialogListGet(dialogId, new OperationResponseHandler(this, true) {

            @Override
            public void onSuccess(int statusCode, String content) throws Exception {
                List<DubSrt> items = new ArrayList<>();
                final JSONObject jb = JSON.parseObject(content);
                String listStr = jb.getString("list");
                // The response JSON carries the lines as an array under "list", which is parsed
                // into DubSrt objects.
                items.addAll(JSON.parseArray(listStr, DubSrt.class));
                Collections.sort(items, new Comparator<DubSrt>() {
                    @Override
                    public int compare(final DubSrt o1, final DubSrt o2) {
                        // Sorts ascending by sort, which every line must carry, since compareTo is
                        // called on it.
                        return o1.sort.compareTo(o2.sort);
                    }
                });
                for (DubSrt item : items) {
                    // Each line's drgid is looked up in the shared roles map. Unknown roles are
                    // skipped, and a role is added once, at its first line, so roles keep the
                    // order in which they first speak.
                    DubUser roleItem = AppContext.getDubRolesMap().get(item.drgid);
                    if (!mDubUserList.contains(roleItem) && roleItem != null) {
                        mDubUserList.add(roleItem);
                    }
                }
                ll_rec_dub_all.setListData(DubLearnActivity.ALL_BODY_ID, mDubUserList);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_back:
                finish();
                break;
            case R.id.tv_start:
                UIHelper.showDubLearn(this, unitGid, dialogId, articleName, explain, sort);
                break;
        }
    }
}

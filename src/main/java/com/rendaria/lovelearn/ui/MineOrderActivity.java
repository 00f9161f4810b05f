/*
 * Shows the user's orders and recharge records as two tabs over one container, switching between
 * two fragments that are created once and then kept alive. onCreate binds the header and tab
 * views, initView builds the tab array and fragment list, and setFragmentPage(0) then shows the
 * first tab. Tab clicks go through onClick, which restyles the tab labels before calling
 * setFragmentPage. initView must run before any setFragmentPage call, since that method indexes
 * both mTabs and fragments.
 */
package com.rendaria.lovelearn.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.ui.fragment.MineOrderFragment;
import com.rendaria.lovelearn.ui.fragment.MineReChageFragment;

import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.base.BaseShareFragmentActivity;

/**
 * 我的订单
 */
public class MineOrderActivity extends BaseShareFragmentActivity implements
        View.OnClickListener {
    // 当前Tab页索引
    private int mCurTabIndex = 0;
    private View[] mTabs;
    /**
     * Index 0 holds the order list and index 1 the recharge list, matching the positions in mTabs
     * and the indices passed to setFragmentPage.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private TextView txt_order, txt_rechage,txt_line,txt_line2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_order);
        ((TextView) findViewById(R.id.head_title)).setText(R.string.str_mine_order);
        txt_order = (TextView) findViewById(R.id.txt_order);
        txt_rechage = (TextView) findViewById(R.id.txt_rechage);
        txt_line= (TextView) findViewById(R.id.txt_line);
        txt_line2= (TextView) findViewById(R.id.txt_line2);
        findViewById(R.id.action_bar_back).setOnClickListener(this);
        initView();
        setFragmentPage(0);
    }

    private void initView() {
        mTabs = new View[2];
        mTabs[0] = findViewById(R.id.txt_order);
        mTabs[1] = findViewById(R.id.txt_rechage);
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setOnClickListener(this);
        }
        fragments.add(new MineOrderFragment());
        fragments.add(new MineReChageFragment());
        reuseRestoredTabs(fragments);

        // This listener is set after the one in onCreate, so it is the one that runs when the back
        // button is pressed.
        findViewById(R.id.action_bar_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    /**
     * Hides the old fragment instead of removing it, so each fragment keeps its views and state
     * across switches, and adds a fragment only if it is not yet added, tagged "tab" plus its
     * index (e.g. "tab1"). On the first call both indices are 0, so fragment 0 is hidden, then
     * added and shown in the same transaction.
     */
    private void setFragmentPage(int index) {
        // 切换显示的页面
        FragmentTransaction trx = getSupportFragmentManager()
                .beginTransaction();
        trx.hide(fragments.get(mCurTabIndex));
        if (!fragments.get(index).isAdded()) {
            trx.add(R.id.main, fragments.get(index), "tab" + index);
        }
        trx.show(fragments.get(index)).commit();
        if (mCurTabIndex >= 0) {
            mTabs[mCurTabIndex].setSelected(false);
        }
        // 把当前tab设为选中状态
        mTabs[index].setSelected(true);
        // Remembered so the next switch knows which fragment to hide and which tab to deselect.
        mCurTabIndex = index;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_bar_back:
                this.finish();
                break;
            case R.id.txt_order:
                // The selected label gets p_bg_color and the other turns gray, and only the
                // selected tab's underline view stays visible.
                txt_order.setTextColor(getResources().getColor(R.color.p_bg_color));
                txt_rechage.setTextColor(getResources().getColor(R.color.gray));
                txt_line.setVisibility(View.VISIBLE);
                txt_line2.setVisibility(View.GONE);
                setFragmentPage(0);
                break;
            case R.id.txt_rechage:
                txt_rechage.setTextColor(getResources().getColor(R.color.p_bg_color));
                txt_order.setTextColor(getResources().getColor(R.color.gray));
                txt_line2.setVisibility(View.VISIBLE);
                txt_line.setVisibility(View.GONE);
                setFragmentPage(1);
                break;
        }
    }

}

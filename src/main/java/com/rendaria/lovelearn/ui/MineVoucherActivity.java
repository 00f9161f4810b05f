/*
 * Lists the user's coupons page by page and, when opened for a result, lets the user pick one to
 * hand back. The "type" extra drives both: it goes out with each page request, is given to the
 * adapter, and when present decides which coupons can be picked. onCreate reads the extra and
 * calls initView before onRefresh, so the list and the header button exist before the first load.
 * Each page arrives in onRefreshListview and is passed to the base class through loadLvData.
 */
package com.rendaria.lovelearn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.adapter.VoucherInfoAdapter;
import com.rendaria.lovelearn.bean.VoucherInfo;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.ui.pay.BarcodeViewActivty;

import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseListFragmentActivity;
import net.ixvetor.app.bean.ResultList;

/**
 * 我的优惠券
 */
public class MineVoucherActivity extends
        BaseListFragmentActivity<VoucherInfo> implements
        View.OnClickListener {
    private Button btn_right2;
    private int type;
    private BarcodeViewActivty mBarcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_order);
        ((TextView) findViewById(R.id.head_title)).setText(R.string.str_mine_coupon);
        findViewById(R.id.action_bar_back).setOnClickListener(this);
        // Stays -1 when the caller passes no type, which makes the screen browse-only because
        // onItemClick then ignores taps.
        type = getIntent().getIntExtra("type", -1);
        initView();
        onRefresh();
    }

    @Override
    protected void initView() {
        super.initView();
        btn_right2 = (Button) findViewById(R.id.btn_right2);
        btn_right2.setText("添加");
        btn_right2.setVisibility(View.VISIBLE);
        btn_right2.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_bar_back:
                this.finish();
                break;
        }
    }

    @Override
    public BaseAdapter getAdapter(List<VoucherInfo> list) {
        return new VoucherInfoAdapter(this, type, list);
    }

    /**
     * Acts only when a type was given. A coupon with zt 1 or 3 is refused, and so is one whose
     * yhqlx differs from type, unless yhqlx is 0 or 7. For example, with type 4, a coupon with
     * yhqlx 7 and zt 2 passes, while one with yhqlx 3 is refused. A passing coupon with zt 2
     * returns its gid and jiage to the caller and closes the screen; other zt values do nothing.
     */
    @Override
    public void onItemClick(int position, VoucherInfo data) {
        if (type != -1) {
            if (data.zt == 1 || data.zt == 3 || (data.yhqlx != type && data.yhqlx != 0 && data.yhqlx != 7)) {
                Toast.makeText(this, "该卷无法使用", Toast.LENGTH_SHORT).show();
            } else if (data.zt == 2) {
                Intent i = new Intent();
                i.putExtra("gid", data.gid);
                i.putExtra("jiage", data.jiage);
                setResult(RESULT_OK, i);
                this.finish();
            }
        }
    }

    @Override
    public void onRefreshListview(int mCurrentPage) {
        // Type and page number are sent as strings, e.g. type -1 and page 2 become "-1" and "2".
        AppContext.getInstance().getyhq("" + type, "" + mCurrentPage, new OperationResponseHandler(
                this, false) {
            @Override
            public void onSuccess(int code, String result)
                    throws Exception {
                ResultList<VoucherInfo> list = new ResultList<VoucherInfo>();
                // The coupons arrive as a JSON string under the response's "list" key and are
                // parsed into VoucherInfo items.
                list.parse(JSON.parseObject(result).getString("list"),
                        VoucherInfo.class);
                loadLvData(list.getPageSize(), list);
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                // On failure, loadLvData gets -1 and a null list in place of a page size and data.
                loadLvData(-1, null);
            }
        });
    }

    /**
     * Reports every pair of coupons as different.
     */
    @Override
    public boolean isIdEquals(VoucherInfo e1, VoucherInfo e2) {
        return false;
    }

    private void checkBarcode(String quanhao) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan result comes back under REQUEST_CAPTURE, with the scanned text in the
        // "CAPTURE_CODE" extra; a null result intent is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case UIHelper.REQUEST_CAPTURE:
                    if (data != null) {
                        String capture_code = data.getStringExtra("CAPTURE_CODE");
                        checkBarcode(capture_code);
                    }
                    break;
            }
        }
    }

}

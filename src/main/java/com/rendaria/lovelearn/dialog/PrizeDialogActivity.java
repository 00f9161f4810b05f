/*
 * Activity shown as a prize alert. It inflates the alert layout, marks the background selected
 * when the launching intent carries type 1, and sizes the root to 277 by 294 dp. The close button
 * just finishes. The detail button opens the coupon screen for a logged-in user or the login
 * screen otherwise, then finishes in either case.
 */
package com.rendaria.lovelearn.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.common.UIHelper;

import net.ixvetor.app.base.BaseActivity;

public class PrizeDialogActivity extends BaseActivity implements View.OnClickListener {

    private View root_view;

    private int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_prize_alert);
        // With no type extra this defaults to 0, which leaves the background unselected.
        type = getIntent().getIntExtra("type", 0);
        initView();
    }

    public void initView() {

        root_view = findViewById(R.id.root_view);

        this.findViewById(R.id.iv_hongbao_cancel).setOnClickListener(this);
        this.findViewById(R.id.v_detail).setOnClickListener(this);

        if (type == 1) {
            findViewById(R.id.iv_bg).setSelected(true);
        }

        ViewGroup.LayoutParams mParams = root_view.getLayoutParams();
        mParams.width = getDisplayMetrics(this, 277);
        mParams.height = getDisplayMetrics(this, 294);
    }


    public static int getDisplayMetrics(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 277 dp at density 1.5 is
        // 415.5, plus 0.5 gives 416.
        return (int) (dip * scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_hongbao_cancel:
                finish();
                break;
            case R.id.v_detail:
                if (AppContext.getInstance().getUser_2() != null) {
                    UIHelper.showMineCouponActivity(this);
                } else {
                    UIHelper.showLoginForResult(this);
                }
                finish();
                break;
        }
    }
}

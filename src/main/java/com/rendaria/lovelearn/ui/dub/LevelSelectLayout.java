/*
 * Row of four level tabs tied by index 0 to 3 to the app's grade list. On creation it inflates its
 * layout and marks the tab for the index saved under "gradeIndex". Tapping a tab selects only that
 * tab, stores the matching grade in mGrade and posts a SelectUnit event carrying that grade on the
 * default EventBus. Tapping the spacer view hides the whole layout.
 */
package com.rendaria.lovelearn.ui.dub;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.GradeHome;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;

import de.greenrobot.event.EventBus;

public class LevelSelectLayout extends RelativeLayout implements LoveLearnSyncImg {
    private TextView tv_base, tv_improve, tv_advance, tv_excellence;
    /**
     * Grade of the selected tab; it stays null until a saved index is found or a tab is tapped.
     */
    public GradeHome mGrade;

    public LevelSelectLayout(Context context) {
        this(context, null);
    }

    public LevelSelectLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LevelSelectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.level_select_layout, this, true);
        initView();
    }

    private void initView() {
        tv_base = (TextView) findViewById(R.id.tv_base);
        tv_improve = (TextView) findViewById(R.id.tv_improve);
        tv_advance = (TextView) findViewById(R.id.tv_advance);
        tv_excellence = (TextView) findViewById(R.id.tv_excellence);
        try {
            // With an empty grade list nothing is marked; a saved index past the end makes get
            // throw, and the catch swallows it before any tab is marked.
            if (AppContext.getGradeHomeList().size() > 0) {
                int gradePos = AppContext.getStringFromSharePrefs("gradeIndex", 0);
                mGrade = AppContext.getGradeHomeList().get(gradePos);
                // The separate ifs can't both match, so at most one tab is marked, and an index
                // above 3 leaves all four unmarked.
                if (gradePos == 0) {
                    tv_base.setSelected(true);
                } if (gradePos == 1) {
                    tv_improve.setSelected(true);
                } if (gradePos == 2) {
                    tv_advance.setSelected(true);
                } if (gradePos == 3) {
                    tv_excellence.setSelected(true);
                }
            }
        } catch (Exception e) {

        }
        // Each tab clears the other three by hand so that exactly one stays selected. It also
        // indexes the grade list directly, so the list must hold more entries than the tab's
        // position.
        tv_base.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_base.setSelected(true);
                tv_improve.setSelected(false);
                tv_advance.setSelected(false);
                tv_excellence.setSelected(false);
                mGrade = AppContext.getGradeHomeList().get(0);
                EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.SelectUnit, mGrade));
            }
        });
        tv_improve.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_improve.setSelected(true);
                tv_base.setSelected(false);
                tv_advance.setSelected(false);
                tv_excellence.setSelected(false);
                mGrade = AppContext.getGradeHomeList().get(1);
                EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.SelectUnit, mGrade));
            }
        });
        tv_advance.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_advance.setSelected(true);
                tv_base.setSelected(false);
                tv_improve.setSelected(false);
                tv_excellence.setSelected(false);
                mGrade = AppContext.getGradeHomeList().get(2);
                EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.SelectUnit, mGrade));
            }
        });
        tv_excellence.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_excellence.setSelected(true);
                tv_base.setSelected(false);
                tv_improve.setSelected(false);
                tv_advance.setSelected(false);
                mGrade = AppContext.getGradeHomeList().get(3);
                EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.SelectUnit, mGrade));
            }
        });
        // Only hides this layout; the current selection and mGrade stay as they are.
        findViewById(R.id.view_space).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LevelSelectLayout.this.setVisibility(View.GONE);
            }
        });
    }
}

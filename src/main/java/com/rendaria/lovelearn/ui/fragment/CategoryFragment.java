/*
 * Builds the category tab. onCreateView inflates the layout, and initFreamView sets up the shared
 * action-bar widgets and registers this fragment as the click listener on the search icon and the
 * category tiles. onClick then maps each tapped view's id to a UIHelper call that opens the
 * matching screen or share dialog.
 */
package com.rendaria.lovelearn.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.common.UIHelper;

import net.ixvetor.app.base.BaseUmengFragment;

public class CategoryFragment extends BaseUmengFragment implements View.OnClickListener {
    private ImageView iv_right2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent leaves the view unattached. The returned view is what the
        // fragment displays.
        View view = inflater.inflate(R.layout.fragment_category, null);
        initFreamView(view);
        return view;
    }



    /**
     * Must run before the view is returned, or the tiles get no listeners. Each lookup assumes the
     * id exists in this layout; a missing one throws a NullPointerException here.
     */
    private void initFreamView(View view) {
        ((ImageView) view.findViewById(R.id.action_bar_back)).setImageResource(R.drawable.home_heard_logo);
        view.findViewById(R.id.line_left).setVisibility(View.VISIBLE);
        TextView tv_left1 = (TextView) view.findViewById(R.id.tv_left1);
        tv_left1.setVisibility(View.VISIBLE);
        tv_left1.setText(getString(R.string.tab_category));

        iv_right2 = (ImageView) view.findViewById(R.id.iv_right2);
        iv_right2.setVisibility(View.VISIBLE);
        iv_right2.setOnClickListener(this);
        iv_right2.setImageResource(R.drawable.ic_search_normal);


        // All six tiles share this fragment as their listener, so onClick tells them apart only by
        // view id.
        view.findViewById(R.id.fl_touch_read).setOnClickListener(this);
        view.findViewById(R.id.fl_nursery_school).setOnClickListener(this);
        view.findViewById(R.id.fl_tiny_class).setOnClickListener(this);
        view.findViewById(R.id.fl_dubbing).setOnClickListener(this);
        view.findViewById(R.id.fl_excellent_class).setOnClickListener(this);
        view.findViewById(R.id.fl_classroom).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // A view id that matches no case reaches default and does nothing.
        switch (view.getId()) {
            case R.id.iv_right2:
                // Opens search with an empty string as the query argument.
                UIHelper.showSearchActivity(this, "");
                break;

            case R.id.fl_excellent_class:
                UIHelper.showWordActivity(getActivity());
                break;

            case R.id.fl_classroom:
                UIHelper.showTeacherClassActivity(getActivity());
                break;
            case R.id.fl_nursery_school:
                UIHelper.showShareSDK(getActivity(),"dddd","ssss","","https://open.weixin.qq.com/cgi-bin/showdocument?action=dir_list&t=resource/res_list&verify=1&lang=zh_CN");
                break;
            case R.id.fl_dubbing:
                UIHelper.showDubListActivity(getActivity());
            default:
                break;
        }
    }

    @Override
    public String getPagename() {
        // A literal string, so the page name does not change if the class is renamed.
        return "CategoryFragment";
    }
}

/*
 * Displays a translucent, title-less dialog with three clickable views that share one click
 * handler. The factory sets the dialog style, onCreateView inflates the layout, and initView wires
 * the listeners. Back and re-dub both finish the host activity; the third action calls UIHelper
 * with an empty string and dismisses only the dialog.
 */
package com.rendaria.lovelearn.ui.dub.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.common.UIHelper;

@SuppressLint("InflateParams")
public class DubShareFragment extends DialogFragment implements View.OnClickListener {

    public static DubShareFragment newInstance() {
        DubShareFragment fragment = new DubShareFragment();
        // setStyle only takes effect before the dialog is created, so it is applied here in the
        // factory.
        fragment.setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent skips container-relative layout params; the class-level
        // SuppressLint silences that lint warning.
        View view = inflater.inflate(R.layout.fragment_dub_share, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        view.findViewById(R.id.action_bar_back).setOnClickListener(this);
        view.findViewById(R.id.tv_re_dub).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_dub).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_back:
                // Ends the whole host activity, not just this dialog; getActivity() must be
                // non-null, so this relies on the fragment still being attached.
                getActivity().finish();
                break;
            case R.id.tv_re_dub:
                getActivity().finish();
                break;
            case R.id.tv_mine_dub:
                UIHelper.showMineDubActivity(getActivity(), "");
                // Closes only the dialog and leaves the host activity running.
                dismiss();
                break;
            default:
                break;
        }
    }
}

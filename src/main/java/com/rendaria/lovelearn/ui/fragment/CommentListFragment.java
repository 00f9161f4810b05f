/*
 * Shows a pull-to-refresh, paged list of comments for the item whose id is passed as "lygid". The
 * header holds a comment input. Sending a comment requires a logged-in user, and after a
 * successful send the input is cleared and the list reloaded. Each page load stores the server's
 * picture URL prefix in imgPath, which the adapter adds in front of each comment's avatar path.
 * Tapping reply on a row scrolls back to the header and puts a quote of that comment into the
 * input's hint.
 */
package com.rendaria.lovelearn.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.BaseDataList;
import com.rendaria.lovelearn.bean.LLComment;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.widget.SnsCommentFooter;

import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.adapter.CBaseAdapter;
import net.ixvetor.app.base.BaseListFragment;
import net.ixvetor.app.bean.ResultList;

public class CommentListFragment extends BaseListFragment<LLComment> {
    private BaseAdapter mInfofAdapter;
    private SnsCommentFooter footerView;
    /**
     * lygid comes from the arguments and identifies whose comments are listed and posted to.
     * imgPath is overwritten by every successful page load.
     */
    private String lygid, imgPath;

    public static CommentListFragment newInstance(String lygid) {
        CommentListFragment f = new CommentListFragment();
        Bundle b = new Bundle();
        b.putString("lygid", lygid);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            lygid = bundle.getString("lygid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_pull_list_layout, null);
        return view;
    }

    @Override
    protected void initView(View v, Bundle bundle) {
        super.initView(v, bundle);
        // Touching the list hides the keyboard of the comment input. Returning false lets the list
        // still scroll and handle clicks. footerView is only set in getHeaderView, which must have
        // run before a touch arrives.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                footerView.hideSoftInput();
                return false;
            }
        });
    }

    @Override
    protected View getHeaderView(LayoutInflater inflater) {
        View headerView = inflater.inflate(R.layout.fragment_comment_list, null);
        footerView = (SnsCommentFooter) headerView.findViewById(R.id.comment_footer);
        footerView.setOnSendCommentListenner(new SnsCommentFooter.OnSendCommentListenner() {
            @Override
            public void onSendComment(String content) {
                // Without a logged-in user nothing is sent. The typed text stays in the input and
                // the login screen opens instead.
                if (AppContext.getInstance().getUser_2() != null) {
                    AppContext.getInstance().addcomment(lygid, content, new OperationResponseHandler(getActivity(), true) {
                        public void onSuccess(int code, String result) throws Exception {
                            footerView.clearContent();
                            // After a post the comments are reloaded, so the new comment appears
                            // among the others.
                            onRefresh();
                        }

                        // On failure the input is left as it is, so the user can try again.
                        public void onFailure(int code, String errorMessage) {
                        }
                    });
                } else {
                    UIHelper.showLoginForResult(getActivity());
                }
            }
        });
        return headerView;
    }

    private void replyUser(LLComment e) {
        // Only the hint changes, not the text. For nickname "Ann" and content "hi" the hint reads
        // "//@Ann：hi".
        footerView.setHitText("//@" + e.nicheng + "：" + e.nrong);
    }

    @Override
    public void onRefreshListview(int mCurrentPage) {
        // The page number is sent as text, so page 2 becomes "2".
        AppContext.getInstance().getcommentlist(lygid, mCurrentPage + "", new OperationResponseHandler(getActivity(), false) {
            public void onSuccess(int code, String result) throws Exception {
                BaseDataList mData = JSON.parseObject(result, BaseDataList.class);
                imgPath = mData.pictureurl;
                ResultList<LLComment> list = new ResultList<LLComment>();
                list.parse(mData.list, LLComment.class);
                // The parsed page and its page size go to the base list, which shows or appends
                // them. On failure, loadLvData(-1, null) reports that nothing was loaded.
                loadLvData(list.getPageSize(), list);
            }

            public void onFailure(int code, String errorMessage) {
                loadLvData(-1, null);
            }
        });
    }

    @Override
    public BaseAdapter getAdapter(List<LLComment> list) {
        mInfofAdapter = new CommentListAdapter(getActivity(), list);
        return mInfofAdapter;
    }

    @Override
    public boolean isIdEquals(LLComment first, LLComment second) {
        // No pair of comments is ever reported as equal.
        return false;
    }

    class CommentListAdapter extends CBaseAdapter<LLComment> implements LoveLearnSyncImg {

        public CommentListAdapter(Activity activity, List<LLComment> data) {
            super(activity, data);
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = listContainer.inflate(R.layout.listitem_comment_layout, null);
                holder.item_icon = (ImageView) convertView.findViewById(R.id.item_icon);
                holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
                holder.item_content = (TextView) convertView.findViewById(R.id.item_content);
                holder.item_time = (TextView) convertView.findViewById(R.id.item_time);
                holder.item_reply = (Button) convertView.findViewById(R.id.item_reply);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // e is final, so the reply click captures this row's comment. The listener is set
            // again on every bind because row views are recycled across positions.
            final LLComment e = listItems.get(position);
            holder.item_name.setText(e.nicheng);
            holder.item_content.setText(e.nrong);
            holder.item_time.setText(e.rukusj);

            // The avatar URL is the prefix from the latest page load followed by this comment's
            // picture path.
            String url = imgPath + e.tupian;
            if (!TextUtils.isEmpty(url)) {
                imageLoader.displayImage(url, holder.item_icon, avatorOptions60);
            }
            holder.item_reply.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Posting defers the work until the click has been handled. Selecting position
                    // 0 scrolls back to the header that holds the input.
                    mListView.post(new Runnable() {
                        public void run() {
                            mListView.setSelection(0);
                            replyUser(e);
                        }
                    });
                }
            });
            return convertView;
        }

        class ViewHolder {
            private ImageView item_icon;
            private TextView item_name, item_content, item_time;
            private Button item_reply;
        }
    }

    @Override
    public String getPagename() {
        return "CommentListFragment";
    }
}

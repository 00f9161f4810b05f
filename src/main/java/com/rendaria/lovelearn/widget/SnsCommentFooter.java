/*
 * Shows a comment input bar with a send button. The bar inflates its own layout, finds the text
 * box and button, and keeps the input-method manager for showing and hiding the keyboard. Pressing
 * send passes the text to the registered listener. When the hint contains a reply marker, the hint
 * is appended to the text first. setHitText sets that hint, and clearContent resets both the text
 * and the hint.
 */
package com.rendaria.lovelearn.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rendaria.lovelearn.R;

/**
 * 评论测底部发布
 */
public class SnsCommentFooter extends RelativeLayout {

	public EditText mContent;
	private Button send_btn;
	private InputMethodManager imm;
	private OnSendCommentListenner sendListenner;

	public SnsCommentFooter(Context context) {
		this(context, null);
	}

	public SnsCommentFooter(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SnsCommentFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The layout is attached to this view first, so initView can find its children by id.
		LayoutInflater.from(context).inflate(R.layout.sns_comment_footer, this, true);

		initView();
		// 获取软键盘管理
		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void initView() {
		mContent = (EditText) findViewById(R.id.album_comment_content_et);
		send_btn = (Button) findViewById(R.id.album_comment_send_btn);
		send_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String sendContent = mContent.getText().toString();
				// Empty text shows a toast. The toast also appears when no listener is registered,
				// even if text was entered.
				if (!TextUtils.isEmpty(sendContent) && sendListenner != null) {
					String hintText = mContent.getHint().toString();
					// For a reply, the hint carries the quoted part: text "nice" with hint
					// "//@name: hi" sends "nice//@name: hi".
					if (hintText.contains("//@")) {
						sendContent += hintText;
					}
					sendListenner.onSendComment(sendContent);
				} else {
					Toast.makeText(getContext(), "评论不能为空！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * 设置回复时的文本内容
	 * 
	 * @param hitStr
	 */
	public void setHitText(String hitStr) {
		mContent.setHint(hitStr);
	}

	/**
	 * 清除评论底部的编辑框内容
	 */
	public void clearContent() {
		// Resetting the hint as well stops a later plain comment from carrying the previous reply
		// marker.
		mContent.setText("");
		setHitText("");
	}

	/**
	 * 设置底部费评论可见
	 */
	public void setShowSnsFooter() {
		setVisibility(View.VISIBLE);
		// Focus is requested before the keyboard is shown, so the input goes to this text box.
		mContent.requestFocus();
		mContent.requestFocusFromTouch();
		imm.showSoftInput(mContent, InputMethodManager.SHOW_IMPLICIT);
	}

	public void hideSoftInput() {
		// Uses the text box's window token, so it only works while the view is attached to a
		// window.
		imm.hideSoftInputFromWindow(mContent.getWindowToken(), 0);
	}

	/**
	 * 发表评论
	 */
	public interface OnSendCommentListenner {
		public void onSendComment(String sendContent);
	}

	public void setOnSendCommentListenner(OnSendCommentListenner listenner) {
		sendListenner = listenner;
	}
}

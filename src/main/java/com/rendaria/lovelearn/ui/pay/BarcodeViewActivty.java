/*
 * Lets the user type or scan a serial number and redeem it through AppContext.BuyRMB. Either scan
 * control opens the zxing CaptureActivity for a result, and onActivityResult copies its
 * CAPTURE_CODE extra into the text field. The confirm button sends whatever the field holds. On
 * success the server's result is posted on EventBus as a Barcode AppActionEvent and the screen
 * closes, so a registered subscriber such as PayWayActivity receives it.
 */
package com.rendaria.lovelearn.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.plugin.zxing.CaptureActivity;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;

import de.greenrobot.event.EventBus;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseFragmentActivity;

public class BarcodeViewActivty extends BaseFragmentActivity implements View.OnClickListener {

	// request code for the barcode scanner
	private static final int REQUEST_BARCODE = 38;

	private EditText et_barcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_dialog_barcode);
		initView();
	}

	private void initView() {
		et_barcode = (EditText) findViewById(R.id.et_barcode);
		findViewById(R.id.iv_close).setOnClickListener(this);
		findViewById(R.id.iv_barcode).setOnClickListener(this);
		findViewById(R.id.btn_barcode).setOnClickListener(this);
		findViewById(R.id.btn_affirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_close:
			finish();
			break;
		case R.id.iv_barcode:
		case R.id.btn_barcode:
			// The icon and the button behave the same; the intent carries no extras, only the
			// request code.
			intent = new Intent(this, CaptureActivity.class);
			startActivityForResult(intent, REQUEST_BARCODE);
			break;
		case R.id.btn_affirm:
			// Empty text shows a toast and sends no request; text made only of spaces is not empty
			// and is sent as it is.
			if (!TextUtils.isEmpty(et_barcode.getText().toString())) {
				AppContext.getInstance().BuyRMB(et_barcode.getText().toString(),
						new OperationResponseHandler(BarcodeViewActivty.this, true) {
							@Override
							public void onSuccess(int code, String result) throws Exception {
								// The result string is the event payload; PayWayActivity passes it
								// to refreshUserInfo as the number of beans gained.
								EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.Barcode, result));
								BarcodeViewActivty.this.finish();
							}
						});
			} else {
				Toast.makeText(BarcodeViewActivty.this, "请输入的序列号", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan or null data leaves the field as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_BARCODE:
				if (data != null) {
					String capture_code = data.getStringExtra("CAPTURE_CODE");
					et_barcode.setText(capture_code);
				}
				break;
			default:
				break;
			}
		}
	}

}

/*
 * Feedback form: contact details, free text and up to four attached images, plus links to past
 * feedback and a phone call. Images come from the system content picker. onActivityResult resolves
 * each picked URI to a file path and appends it to imgList, which the PreviewImageView grid shows.
 * On submit the images are replaced with compressed thumbnails and uploaded with the text. After
 * the server accepts, the thumbnail files are deleted and a thank-you dialog closes the screen.
 */
package com.rendaria.lovelearn.ui.login;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.common.ImageUtils;
import com.rendaria.lovelearn.common.LOG;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.ui.home.HomeDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseFragmentActivity;
import net.ixvetor.app.bean.ImageItem;
import net.ixvetor.app.common.FileUtils;
import net.ixvetor.app.common.PhoneUtils;
import net.ixvetor.app.widget.PreviewImageView;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseFragmentActivity implements View.OnClickListener
{
	private EditText et_content, et_contact;
	private Button btn_submit;
	private TextView tv_phone;
	private PreviewImageView gvPhotos;
	/**
	 * Single list shared by the grid, the picker result handler and the upload; its paths are
	 * rewritten in place by setThumbnailImgs.
	 */
	private List<ImageItem> imgList= new ArrayList<ImageItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_feedback);
		initView();
	}

	private void initView() {
		et_content = (EditText) findViewById(R.id.et_content);
		et_contact = (EditText) findViewById(R.id.et_contact);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tv_phone = (TextView)findViewById(R.id.tv_phone);
		btn_submit.setOnClickListener(this);
		tv_phone.setOnClickListener(this);
		findViewById(R.id.iv_close).setOnClickListener(this);
		findViewById(R.id.tv_feedback).setOnClickListener(this);
		gvPhotos = (PreviewImageView)findViewById(R.id.gv_photos);
		gvPhotos.setImgMaxSize(4);
		gvPhotos.setOnAddImgListener(new PreviewImageView.OnAddImgListener() {
			@Override
			public void OnItemClick(int index) {
				// Only index -1 opens the picker; taps on existing images are ignored here.
				if (index == -1) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					// Request code 2 must match the case in onActivityResult, or picked images are
					// dropped.
					startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
				}
			}
		});
		gvPhotos.initImgData(imgList);

	}

	public void onAddItemClick(){
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
	}

	private void postimglist(){
		String content = et_content.getText().toString();
		String contact_way = et_contact.getText().toString();
		//联系方式不能为空
		if (TextUtils.isEmpty(contact_way))
		{
			Toast.makeText(this, "请留下您的联系方式", Toast.LENGTH_SHORT).show();
			return;
		}
		// Contact is required; after that, text or at least one image is enough, so an image-only
		// submission passes.
		if (TextUtils.isEmpty(content) && imgList.size()==0){
			Toast.makeText(this, "请留下您的反馈内容或者添加相关图片！", Toast.LENGTH_SHORT).show();
			return;
		}
		List<File> files = new ArrayList<File>();
		if (imgList.size() > 0) {
			// Thumbnails are made before the File list is built, so the uploaded files are the
			// compressed copies, not the picked originals.
			setThumbnailImgs();
			for (int i = 0; i < imgList.size(); i++) {
				files.add(new File(imgList.get(i).getPath()));
			}
		}
		feedback(content, contact_way, files);
	}

	private void feedback(String content, String contact_way, List<File> files){
		AppContext.getInstance().FeedBackAdd(content, contact_way, files,  new OperationResponseHandler(this, true)
		{
			@Override
			public void onSuccess(int code, String result) throws Exception {
				HomeDialogFragment homeDialogFragment = HomeDialogFragment.newInstance(R.drawable.ic_smiley_face, "感谢您的宝贵意见，我们会继续努力的！");
				// The dialog can't be dismissed by back or outside taps; both its buttons finish
				// the activity.
				homeDialogFragment.setCancelable(false);
				homeDialogFragment.setOnHomeDialogListener(new HomeDialogFragment.OnHomeDialogListener() {
					@Override
					public void onClose() {
						finish();
					}

					@Override
					public void onConfirm() {
						finish();
					}
				});
				homeDialogFragment.show(getSupportFragmentManager(), "HomeDialogFragment");

				// Because the paths were replaced with thumbnail paths, this deletes the
				// compressed copies that were uploaded.
				for (int i = 0; i < imgList.size(); i++) {
					FileUtils.deleteFileWithPath(imgList.get(i).getPath());
				}
			}
		});
	}
	private void setThumbnailImgs(){
		Iterator iterator = imgList.iterator();
		while (iterator.hasNext()){
			ImageItem item = (ImageItem)iterator.next();
			// Each item's path is overwritten with the path returned by createImageThumbnail.
			item.setPath(ImageUtils.createImageThumbnail(this, item.getPath(), 500, 80));//压缩图片，生成缩略图
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_close:
				finish();
				break;
			case R.id.tv_feedback:
				UIHelper.showMineFeeBackActivity(this);
				break;
			case R.id.btn_submit:
				postimglist();
				break;
			case R.id.tv_phone:
				PhoneUtils.CallPhone(this, "400-000-0000");
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
								 Intent data) {
		// Cancelled or failed picks return early with nothing added; only request code 2 is
		// handled.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
				case 2:
					Uri uri = data.getData();
					String[] proj = {"_data"};
					Cursor cursor = managedQuery(uri, proj, null, null, null);
					String thePath;
					if (cursor != null) {
						int column_index;
						try {
							// If the provider has no "_data" column, break leaves the switch and
							// no image is added.
							column_index = cursor.getColumnIndexOrThrow("_data");
						} catch (Exception e) {
							break;
						}
						cursor.moveToFirst();
						// On API 19 and above the path is taken from the URI via
						// GetPathFromUri4kitkat instead of the queried column.
						if (Build.VERSION.SDK_INT >= 19) {
							//因为在4.4及其以上版本返回的不再是真实路径而content://URL
							thePath = GetPathFromUri4kitkat.getPath(this, uri);
						} else {
							thePath = cursor.getString(column_index);
						}
					} else {
						// With no cursor, the URI's own path is used directly as the file path.
						thePath = data.getData().getPath();
					}
					LOG.v("thePath = " + thePath);
					imgList.add(new ImageItem(true, thePath));
					// The grid is reloaded with the whole list after each addition so the new
					// image appears.
					gvPhotos.initImgData(imgList);
					break;
				default:
					break;
			}
	}

}

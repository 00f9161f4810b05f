/*
 * Exercises FeedbackActivity against the in-process server. Text, a contact and picked pictures
 * are submitted, and the stored feedback row is checked. MineFeeBackActivity must then list the
 * entry with its pictures. Pictures are added by writing a PNG to the cache directory and
 * answering the gallery request that the grid's add cell starts. The second test covers the local
 * refusal of an empty submission, and shows that a picture alone is enough to send.
 */
package com.rendaria.lovelearn.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.ui.MineFeeBackActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import lovelearn.server.LoveLearnServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Feedback with pictures, then the user's feedback list. */
public class FeedbackTest extends AppTestBase {

	private static FeedbackActivity openFeedback() {
		return Robolectric.buildActivity(FeedbackActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)).setup().get();
	}

	/** Picks a picture through the grid's add cell, as the gallery would answer. */
	private static void addPicture(FeedbackActivity fb, String name) throws Exception {
		// The picked file must exist, with real image content, before the result is delivered.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The add cell is the view tagged -1 inside the photo grid. Clicking it must start an
		// activity for result.
		fb.findViewById(R.id.gv_photos).findViewWithTag(-1).performClick();
		// The started intent is handed back to receiveResult, so the answer matches the request
		// that the add cell made.
		Intent pick = shadowOf(fb).getNextStartedActivityForResult().intent;
		shadowOf(fb).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	private static int feedbackCount() {
		return LoveLearnServer.store().list("feedback").size();
	}

	@Test
	public void feedbackWithPicturesIsSentAndListed() throws Exception {
		login("13800000001");
		FeedbackActivity fb = openFeedback();
		((EditText) fb.findViewById(R.id.et_content)).setText("声音太小");
		((EditText) fb.findViewById(R.id.et_contact)).setText("13800000001");
		addPicture(fb, "a.png");
		addPicture(fb, "b.png");
		fb.findViewById(R.id.btn_submit).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return feedbackCount() == 1;
			}
		});
		settle();
		// A successful send leaves the fragment tagged HomeDialogFragment showing.
		assertNotNull(fb.getSupportFragmentManager().findFragmentByTag("HomeDialogFragment"));
		JSONObject row = (JSONObject) LoveLearnServer.store().list("feedback").get(0);
		assertEquals("声音太小", row.getString("content"));
		assertEquals("13800000001", row.getString("contact_way"));
		// Pictures are stored joined by '$', so two picked files give two parts. The split uses a
		// character class because a bare $ is a regex anchor.
		assertEquals(2, row.getString("picture").split("[$]").length);

		fb.findViewById(R.id.tv_feedback).performClick();
		MineFeeBackActivity mine = Robolectric.buildActivity(MineFeeBackActivity.class, nextStarted(fb)).setup().get();
		final ListView list = (ListView) mine.findViewById(R.id.base_list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A HeaderViewListAdapter counts footers too, so real rows exist only once the
				// count is larger than the footer count.
				return list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount();
			}
		});
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("声音太小", ((TextView) first.findViewById(R.id.tv_usercontent)).getText().toString());
		// For this entry the picture strip is shown and the single large image is hidden.
		assertEquals(View.VISIBLE, first.findViewById(R.id.ll_imglist).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.big_img).getVisibility());
		// A recycled row keeps no picture of an earlier entry in its unused slots.
		ImageView slot3 = (ImageView) first.findViewById(R.id.album_img_3);
		// Slot three gets a stray bitmap, and then the row is rebound as convertView. The
		// two-picture entry must clear that slot, leaving no drawable.
		slot3.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		list.getAdapter().getView(0, first, list);
		assertNull(slot3.getDrawable());
	}

	@Test
	public void emptyTextWithoutPictureIsRefusedAndAPictureAloneIsSent() throws Exception {
		login("13800000001");
		FeedbackActivity fb = openFeedback();
		((EditText) fb.findViewById(R.id.et_contact)).setText("13800000001");
		fb.findViewById(R.id.btn_submit).performClick();
		// The empty check happens before any request, so the toast appears at once. Even after
		// settle, no row is stored.
		assertEquals("请留下您的反馈内容或者添加相关图片！", ShadowToast.getTextOfLatestToast());
		settle();
		assertEquals(0, feedbackCount());

		addPicture(fb, "c.png");
		fb.findViewById(R.id.btn_submit).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return feedbackCount() == 1;
			}
		});
		// Only the picture is sent, so the stored picture field must be non-empty while the text
		// stays blank.
		assertTrue(((JSONObject) LoveLearnServer.store().list("feedback").get(0)).getString("picture").length() > 0);
	}
}

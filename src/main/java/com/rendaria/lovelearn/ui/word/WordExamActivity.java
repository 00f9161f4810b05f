/*
 * Runs a two-page word exercise: it fetches a word, then its picture list, and only then adds two
 * pages to a pager the user cannot swipe. Page one shows the word's coloured phonetic symbols,
 * picture and meaning, and playing the word's audio animates the symbol row and unlocks moving on.
 * Page two shows example sentences with the word highlighted, records the learner and plays the
 * reference audio followed by the recording for comparison. After a recording finishes, Next
 * uploads it, and a successful upload opens a finish dialog whose confirm button reports progress
 * and closes the screen. The pages are inner classes reading the activity's mWord, colos and
 * inherited media player, so they rely on both requests having succeeded before they are built.
 */
package com.rendaria.lovelearn.ui.word;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.WordImg;
import com.rendaria.lovelearn.bean.WordSoundmark;
import com.rendaria.lovelearn.bean.WordUnit;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.ui.dub.dialog.AudioPlayButton;
import com.rendaria.lovelearn.widget.DubAlertDialog;
import com.rendaria.lovelearn.widget.HackyViewPager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;

@SuppressLint("InflateParams")
public class WordExamActivity extends BaseMediaActivity implements View.OnClickListener,LoveLearnSyncImg,ViewPager.OnPageChangeListener{

	private PagerAdapter mAdapter;
	private HackyViewPager mViewPager;
	/**
	 * Backing list of the pager adapter; it stays empty, so the pager shows nothing, until
	 * getPictures succeeds.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Filled and URL-prefixed by initData; every page reads it while building its views.
	 */
	private WordUnit mWord;
	private String unitgid;
	
	private List<Integer> colos = new ArrayList<Integer>();
	private String wordGid;
	
	/**
	 * Server pictures with their URL prefix, followed by the word's own picture appended last.
	 */
	private List<WordImg> wordImgs = new ArrayList<WordImg>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages are inner fragments that the word loads again, so saved pages are not restored.
		super.onCreate(null);
		setContentView(R.layout.activity_word);
		((TextView) findViewById(R.id.head_title)).setText(R.string.str_word);
		findViewById(R.id.action_bar_back).setOnClickListener(this);
		unitgid = getIntent().getStringExtra("unitgid");
		wordGid = getIntent().getStringExtra("wordGid");
		// The symbol row and the coloured phonetic text cycle through these, as on the word screen.
		colos.add(Color.parseColor("#00a1e9"));
		colos.add(Color.parseColor("#dc4691"));
		colos.add(Color.parseColor("#f9bf00"));
		initView();
	}

	private void initView(){
		mViewPager = (HackyViewPager) findViewById(R.id.pager);
		mViewPager.setScrollable(false);
		// Swiping is disabled and every touch is consumed, so pages change only through
		// setCurrentItem calls in this code.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// With just two pages this keeps both alive, so page one's views and listeners persist
		// while page two is shown.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setSaveEnabled(false);
		mViewPager.addOnPageChangeListener(this);
		mAdapter = new CommFragmentAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		initData();
	}
	
	private void initData(){
		// The word comes first (WordGet, prefixed as on the word screen); the picture list needs
		// its name.
		AppContext.getInstance().WordGet(wordGid, new OperationResponseHandler(this, true) {
			@Override
			public void onSuccess(int code, String result) throws Exception {
				String wordurl = AppContext.getInstance().getBaseURLs().wordurl;
				mWord = JSON.parseObject(result, WordUnit.class);
				// The picture uses its own base (wpictureurl) while the audio fields use the
				// shared wordurl base.
				mWord.picture = mWord.wpictureurl + mWord.picture;
				mWord.en_audio = wordurl + mWord.en_audio;
				mWord.audio_demo = wordurl + mWord.audio_demo;
				for (WordSoundmark e : mWord.PhoneticSymbol) {
					e.path = wordurl + e.path;
					mWord.phonetic_symbol += e.psname;
				}
				// Wraps the joined symbol names in square brackets; page one's colouring searches
				// this bracketed string for each symbol.
				mWord.phonetic_symbol = String.format("[%s]", mWord.phonetic_symbol);
				getPictures();
			}
		});
	}

	private void getPictures(){
		AppContext.getInstance().PictureGet(mWord.en_name, new OperationResponseHandler(this,true) {
			@Override
			public void onSuccess(int arg0, String arg1) throws Exception {
				JSONObject jobj =  JSON.parseObject(arg1);
				String listStr =  jobj.getString("list");
				String pictureurl =  jobj.getString("pictureurl");
				// Each server picture gets the pictureurl prefix before the word's own picture is
				// appended, so the word's already-prefixed URL is not prefixed again.
				wordImgs.addAll(JSON.parseArray(listStr, WordImg.class));
				for (WordImg e : wordImgs) {
					e.picture = pictureurl + e.picture;
				}
				wordImgs.add(new WordImg(mWord.picture, mWord.en_name, mWord.cn_name));
				// The pages are created only here, after the word has loaded, because their
				// onCreateView reads mWord directly.
				WorkFragment0 f1 = new WorkFragment0();
				WorkFragment1 f2 = new WorkFragment1();
				fragments.add(f1);
				fragments.add(f2);
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {		
	}

	@Override
	public void onPageSelected(int index) {
		// Changing page stops any audio that is still playing.
		stopPlayer();
	}
	
	@Override
	public void onSeekBarPlayer(long progress) {
		// Progress reaches the record button only while page two is the current page.
		Fragment mf = fragments.get(mViewPager.getCurrentItem());
		if(mf != null && mf instanceof WorkFragment1){
			((WorkFragment1)mf).apb_record.setVoicePlayDuration(progress);
		}
	}
	
	/**
	 * 完成录制
	 */
	@Override
	public void finishRecord() {
		// Runs only when page two is current: it marks the word as recorded and turns Next into an
		// upload of the recording file for this unit and word.
		Fragment mf = fragments.get(mViewPager.getCurrentItem());
		if(mf != null && mf instanceof WorkFragment1){
			((WorkFragment1)mf).iv_word_record_flag.setText("已收录");
			((WorkFragment1)mf).iv_next.setImageResource(R.drawable.ic_word_next_3);
			((WorkFragment1)mf).iv_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppContext.getInstance().WordDubAdd(unitgid,mWord.gid,new File(getRecordPath()),
							new OperationResponseHandler(WordExamActivity.this,false) {
						@Override
						public void onSuccess(int arg0, String arg1)
								throws Exception {
							// Duration 0 is Toast.LENGTH_SHORT. This is the last page: after a
							// successful upload the finish dialog follows.
							Toast.makeText(WordExamActivity.this, arg1, 0).show();
							showFinishDialog();
						}
					});
				}
			});
		}
	}

	/**
	 * Case-insensitive search for the first occurrence of the word in the sentence, which is then
	 * coloured and underlined; for example, name "Cat" in "The cat sat." is found at 4 and spans 4
	 * to 7. If nothing is found, or an exception is thrown inside the try, the sentence is
	 * returned unstyled.
	 */
	private SpannableStringBuilder getColorStringBuilder(String name,String sentence){
		 SpannableStringBuilder builder = new SpannableStringBuilder(sentence);
		 try {
			int searchIndex = sentence.toLowerCase().indexOf(name.toLowerCase());
			if(searchIndex != -1){
				builder.setSpan(new ForegroundColorSpan(Color.parseColor("#EB6829")), searchIndex, searchIndex+name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(new UnderlineSpan(), searchIndex, name.length()+searchIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} catch (Exception e) {
		}
		return builder;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	public void showFinishDialog(){
		View view = LayoutInflater.from(this).inflate(R.layout.fragment_word_dialog, null);
		
		// The right button sends two requests: the UserToUnitAdd result is ignored, while a
		// successful WordUserADD posts the RefreshWordLock event for this word and closes the
		// screen.
		DubAlertDialog dd = new DubAlertDialog(this, "", "确定", new DubAlertDialog.onButtonClick() {
			@Override
			public void onRightClick() {
				AppContext.getInstance().UserToUnitAdd(unitgid, "1","1","2", wordGid,new OperationResponseHandler(WordExamActivity.this,true) {
					@Override
					public void onSuccess(int arg0, String arg1) throws Exception {
					}
				});
				AppContext.getInstance().WordUserADD(wordGid, new OperationResponseHandler(WordExamActivity.this,true) {
					@Override
					public void onSuccess(int arg0, String arg1)
							throws Exception {
						EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.RefreshWordLock,wordGid));
						finish();
					}
				});
			}
			
			@Override
			public void onLeftClick() {
				// The left button returns to page one so the word can be practised again.
				mViewPager.setCurrentItem(0);
			}
		});
		ImageView iv_word_img = (ImageView) view.findViewById(R.id.iv_word_img);
		TextView tv_en_word = (TextView) view.findViewById(R.id.tv_en_word);
		TextView tv_ch_word = (TextView) view.findViewById(R.id.tv_ch_word);
		tv_en_word.setText(mWord.en_name);
		tv_ch_word.setText(mWord.cn_name);
		ImageLoader.getInstance().displayImage(mWord.picture, iv_word_img,itemOptions);

		// The dialog cannot be dismissed by back or by an outside touch, so the learner must pick
		// one of the two buttons.
		dd.setCancelable(false);
		dd.setCanceledOnTouchOutside(false);
		dd.ll_content_view.removeAllViews();
		dd.ll_content_view.addView(view);
		dd.show();
	}
	
	
	/**
	 * 掌握界面
	 */
	public class WorkFragment0 extends Fragment {
		
		private TextView tv_ch_word;
		private TextView tv_en_mark;
		private ImageView iv_word_img;
		private ImageView iv_next;
		public MtLineLayout mt_layout;
		/**
		 * Index passed to wordAnimation; the play button sets it to the symbol count, which scales
		 * the whole row.
		 */
		private int playIndex;
		private int playCount = 0;
		
		private View iv_play_amin;
		private View iv_play;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_work0, container, false);
			
			tv_ch_word = (TextView) view.findViewById(R.id.tv_ch_word);
			tv_en_mark = (TextView) view.findViewById(R.id.tv_en_mark);
			iv_word_img = (ImageView) view.findViewById(R.id.iv_word_img);
			iv_next = (ImageView) view.findViewById(R.id.iv_next);
			mt_layout = (MtLineLayout) view.findViewById(R.id.mt_layout);
			
			// Colours are assigned by symbol position, matching the colouring of the bracketed
			// phonetic text below.
			mt_layout.setDataView(colos,mWord.PhoneticSymbol);
			tv_ch_word.setText(mWord.cn_name);
			iv_play_amin = view.findViewById(R.id.iv_play_amin);
			iv_play = view.findViewById(R.id.iv_play);
			// Play plays the word (the whole symbol row scales with it) and opens Next.
			iv_play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playIndex = mWord.PhoneticSymbol.size();
					startPlayer(mWord.en_audio);
					// Replaces the player's prepared listener so the row animation starts with the
					// audio and lasts as long as it.
					startComplePlayer();
					iv_next.setImageResource(R.drawable.ic_word_next_3);
					// The tag "3" marks Next as enabled; until the word has been played, tapping
					// Next does nothing.
					iv_next.setTag("3");
				}
			});
			
			iv_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(iv_next.getTag() instanceof String){
						if(TextUtils.equals(iv_next.getTag().toString(), "3")){
							mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
						}
					}
				}
			});
			
			//设置颜色
			try {
				SpannableStringBuilder builderMark = new SpannableStringBuilder(mWord.phonetic_symbol);
				// Running offset into the bracketed text so that a repeated symbol matches its own
				// later position rather than the earlier one. For "[kæt]" with symbols k, æ, t: k
				// is searched from 0 and found at 1, æ from 1 at 2, and t from 2 at 3. Empty
				// symbol names are skipped and do not advance the offset.
				int strLength = 0;
				for (int i = 0; i < mWord.PhoneticSymbol.size(); i++) {
					WordSoundmark e = mWord.PhoneticSymbol.get(i);
					if(!TextUtils.isEmpty(e.psname)){
						try {
							int searchIndex =  mWord.phonetic_symbol.indexOf( e.psname,strLength);
							if(searchIndex != -1){
								// Each matched symbol gets the colour at its position modulo the
								// colour count.
								builderMark.setSpan(new ForegroundColorSpan(colos.get(i % colos.size())), searchIndex, searchIndex+e.psname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						} catch (Exception ee) {}
						strLength += e.psname.length();
					}
				}
				
				tv_en_mark.setText(builderMark);
			} catch (Exception e) {
			}
			
			// itemOptions is the display configuration inherited from the base activity.
			ImageLoader.getInstance().displayImage(mWord.picture, iv_word_img,itemOptions);
			
			return view;
		}
		
		
		
		
		/**
		 * 开始播放音乐
		 */
		protected void startComplePlayer(){
			try {
				mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						// initPlayer is the base activity's flag for a usable player; if it is
						// false, a toast is shown instead of starting playback or the animation.
						if(mp != null){
							if (initPlayer) {
								// Animation length in milliseconds is the prepared audio's
								// duration.
								mt_layout.wordAnimation(playIndex,mp.getDuration());
								startPlayer();
							}else{
								Toast.makeText(WordExamActivity.this,R.string.init_media_player_error, 0).show();
							}
						}
					}
				});
			} catch (Exception e) {}
		}
	}

	public class WorkFragment1 extends Fragment {
		
		/**
		 * Public because the activity's onSeekBarPlayer and finishRecord write to it directly.
		 */
		public AudioPlayButton apb_record;
		private ImageView iv_next;
		private TextView iv_word_record_flag;
		private ImageView iv_word_img;
		private TextView tv_en_sentence;
		private TextView tv_ch_sentence;
		private Button iv_record;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_work1, container, false);
			iv_word_record_flag = (TextView) view.findViewById(R.id.iv_word_record_flag);
			iv_word_img = (ImageView) view.findViewById(R.id.iv_word_img);
			tv_en_sentence = (TextView) view.findViewById(R.id.tv_en_sentence);
			tv_ch_sentence = (TextView) view.findViewById(R.id.tv_ch_sentence);
			iv_record = (Button) view.findViewById(R.id.iv_record);
			apb_record = (AudioPlayButton) view.findViewById(R.id.apb_record);
			iv_next = (ImageView) view.findViewById(R.id.iv_next);
			
			// Both sentences highlight the word: the English word in the English sentence and the
			// Chinese name in the Chinese one.
			tv_en_sentence.setText(getColorStringBuilder(mWord.en_name,mWord.en_demo));
			tv_ch_sentence.setText(getColorStringBuilder(mWord.cn_name,mWord.cn_demo));
			ImageLoader.getInstance().displayImage(mWord.picture, iv_word_img,itemOptions);
			// Recording is driven by the touch listener inherited from the base activity.
			iv_record.setOnTouchListener(new OnRecorderBtnTouchListener());
			mAudioStreamManager.setOnRecordTickListener(new AudioStreamManager.OnRecordTickListener() {
				@Override
				public void onUpdateing(final long duration) {
					((Activity)getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							apb_record.setVoicePlayDuration(duration);
						}
					});
				}
			});
			
			// Compare plays the reference audio first and, when it completes, swaps the same
			// player to the learner's recording.
			view.findViewById(R.id.iv_word_compare).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startPlayer(mWord.en_audio);
					mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							try {
								mp.stop();
								mp.reset();
								mp.setDataSource(getRecordPath());
								mp.prepareAsync();
								// The completion listener removes itself so that the recording's
								// end does not restart the swap.
								mMediaPlayer.setOnCompletionListener(null);
							} catch (Exception e) {
							}
						}
					});
				}
			});
			return view;
		}

	}

	/**
	 * Pages come straight from the shared fragments list, so notifyDataSetChanged after adding to
	 * that list is what makes them appear.
	 */
	class CommFragmentAdapter extends FragmentStatePagerAdapter {
		public CommFragmentAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
		@Override
		public int getCount() {
			return fragments.size();
		}
	}
}

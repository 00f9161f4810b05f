/*
 * Runs a three-step lesson for one word. The word record is fetched by its gid, and a pager that
 * cannot be swiped shows a listening page, a read-aloud recording page and a handwriting page.
 * initData fills mWord and musicList before any page exists, because every page reads them in
 * onCreateView. The pages share the base activity's media player, and the listening and recording
 * pages set their own listeners on it. Pages change only through the next buttons or the finish
 * dialog, whose confirm button records completion, posts lock and task refresh events over
 * EventBus and closes the activity.
 */
package com.rendaria.lovelearn.ui.word;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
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
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.phatware.android.WritePadManager;
import com.phatware.android.recotest.InkView;
import com.phatware.android.recotest.OnRecognizedTextListener;
import com.phatware.android.recotest.RecognizerService;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.WordSoundmark;
import com.rendaria.lovelearn.bean.WordUnit;
import com.rendaria.lovelearn.common.LOG;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.ui.dub.dialog.AudioPlayButton;
import com.rendaria.lovelearn.widget.DubAlertDialog;
import com.rendaria.lovelearn.widget.HackyViewPager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;

/**
 * InflateParams is suppressed for the dialog layout that showFinishDialog inflates with a null
 * parent.
 */
@SuppressLint("InflateParams")
public class WordActivity extends BaseMediaActivity implements View.OnClickListener,
		LoveLearnSyncImg, ViewPager.OnPageChangeListener {
	/**
	 * Unit gid from the intent; it is sent with the recording upload and with the unit progress
	 * request.
	 */
	private String unitgid;
	/**
	 * Gid of the word to load; it also identifies the word in the finish requests and in the lock
	 * refresh event.
	 */
	private String wordGid;
	private HackyViewPager mViewPager;
	/**
	 * Pages in pager order. The list is empty until the word loads, and the playback callbacks
	 * index it by the pager's current item.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private PagerAdapter mAdapter;
	private WordUnit mWord;
	/**
	 * Palette cycled by index to color the phonetic symbols, both in the mark text and in
	 * MtLineLayout.
	 */
	private List<Integer> colos = new ArrayList<Integer>();
	/**
	 * Set to 0 by the compare button and to 1 by the demo sentence button; onPlayCompletion resets
	 * the record button only when it is 0.
	 */
	private int Play_type = 0;

	protected void onCreate(Bundle savedInstanceState) {
		// The pages are inner fragments that the word loads again, so saved pages are not restored.
		super.onCreate(null);
		setContentView(R.layout.activity_word);
		((TextView) findViewById(R.id.head_title)).setText(R.string.str_word);
		findViewById(R.id.action_bar_back).setOnClickListener(this);
		unitgid = getIntent().getStringExtra("unitgid");
		wordGid = getIntent().getStringExtra("wordGid");
		// Three colors, so symbol i takes color i % 3.
		colos.add(Color.parseColor("#00a1e9"));
		colos.add(Color.parseColor("#dc4691"));
		colos.add(Color.parseColor("#f9bf00"));
		initView();
	}

	private void initView() {
		mViewPager = (HackyViewPager) findViewById(R.id.pager);
		// Scrolling is disabled and every touch is consumed, so pages change only through
		// setCurrentItem calls from the next buttons and the finish dialog.
		mViewPager.setScrollable(false);
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
		// With three pages, a limit of 3 keeps every page alive. This stops the state adapter from
		// destroying the fragments whose views the callbacks cast and reach, and the page that
		// holds the recognizer binding.
		mViewPager.setOffscreenPageLimit(3);
		// Pager state is not saved, which matches onCreate discarding the saved bundle.
		mViewPager.setSaveEnabled(false);
		mViewPager.addOnPageChangeListener(this);
		mAdapter = new CommFragmentAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		initData();
	}

	private void initData() {
		AppContext.getInstance().WordGet(wordGid,
				new OperationResponseHandler(this, true) {
					@Override
					public void onSuccess(int code, String result)
							throws Exception {
						String wordurl = AppContext.getInstance()
								.getBaseURLs().wordurl;
						// Cleared first so that a repeated response does not append a second set
						// of sounds.
						musicList.clear();
						mWord = JSON.parseObject(result, WordUnit.class);
						// Pictures are prefixed with the word's own picture base, and audio paths
						// with the global word base.
						mWord.picture = mWord.wpictureurl + mWord.picture;
						// An empty example picture stays empty, so the recording page falls back
						// to the main picture.
						if (!TextUtils.isEmpty(mWord.example_picture)) {
							mWord.example_picture = mWord.wpictureurl
									+ mWord.example_picture;
						}
						mWord.en_audio = wordurl + mWord.en_audio;
						mWord.audio_demo = wordurl + mWord.audio_demo;
						// Each symbol's sound is queued in order and its name appended to the
						// mark; the whole word's audio is queued last. Example: three symbols give
						// four entries, indices 0 to 2 for the symbols and 3 for the word.
						for (WordSoundmark e : mWord.PhoneticSymbol) {
							e.path = wordurl + e.path;
							mWord.phonetic_symbol += e.psname;
							musicList.add(e.path);
						}
						musicList.add(mWord.en_audio);
						mWord.phonetic_symbol = String.format("[%s]", mWord.phonetic_symbol);
						// Pages are created only now because their onCreateView reads mWord;
						// notifyDataSetChanged makes the adapter report three pages.
						fragments.add(new WorkFragment0());
						fragments.add(new WorkFragment1());
						fragments.add(new WorkFragment2());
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
	public void onPageSelected(int arg0) {
		// Stops any sound left playing from the page being left.
		stopPlayer();
	}

	@Override
	public void onSeekBarPlayer(long duration) {
		// Updates the recording button's duration only while the recording page is current.
		Fragment mf = fragments.get(mViewPager.getCurrentItem());
		if (mf != null && mf instanceof WorkFragment1) {
			((WorkFragment1) mf).apb_record.setVoicePlayDuration(duration);
		}
	}

	@Override
	public void onPlayCompletion() {
		Fragment mf = fragments.get(mViewPager.getCurrentItem());
		// With Play_type 0 (the initial value, or set by compare) the record button returns to its
		// recorded look; after the demo sentence (1) it is left alone.
		if (mf != null && mf instanceof WorkFragment1 && Play_type == 0) {
			((WorkFragment1) mf).apb_record.showAsRecorded();
		}
	}

	@Override
	public void finishRecord() {
		// Marks the recording page as recorded. It sets the flag text and isRecord, which enables
		// compare, and gives the next button a non-null tag, which makes a tap upload the
		// recording.
		Fragment mf = fragments.get(mViewPager.getCurrentItem());
		if (mf != null && mf instanceof WorkFragment1) {
			((WorkFragment1) mf).iv_word_record_flag.setText("已收录");
			((WorkFragment1) mf).isRecord = true;
			((WorkFragment1) mf).iv_next.setImageResource(R.drawable.ic_word_next_3);
			((WorkFragment1) mf).iv_next.setTag("1");
		}
	}

	/**
	 * State adapter serving the shared fragments list; its count follows the list, so it is empty
	 * until the word loads.
	 */
	class CommFragmentAdapter extends FragmentStatePagerAdapter {
		public CommFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	/**
	 * Listening page: shows the picture, the Chinese meaning and the colored mark. It plays the
	 * symbol sounds and then the word, animating each symbol in step.
	 */
	public class WorkFragment0 extends Fragment {
		private ImageView iv_word_img;
		private TextView tv_ch_word, tv_en_mark;
		public MtLineLayout mt_layout;
		private View iv_play, iv_play_amin;
		private ImageView iv_next;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_work0, container,
					false);
			tv_ch_word = (TextView) view.findViewById(R.id.tv_ch_word);
			tv_en_mark = (TextView) view.findViewById(R.id.tv_en_mark);
			iv_word_img = (ImageView) view.findViewById(R.id.iv_word_img);
			iv_next = (ImageView) view.findViewById(R.id.iv_next);
			// An unlocked word enables next at once; otherwise stopPlayLoad enables it after three
			// full plays.
			if (mWord.islock != 0) {
				iv_next.setImageResource(R.drawable.ic_word_next_3);
				iv_next.setTag("3");
			}
			mt_layout = (MtLineLayout) view.findViewById(R.id.mt_layout);
			mt_layout.setDataView(colos, mWord.PhoneticSymbol);
			tv_ch_word.setText(mWord.cn_name);
			iv_play_amin = view.findViewById(R.id.iv_play_amin);
			iv_play = view.findViewById(R.id.iv_play);
			iv_play.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Restarts the chain at the first sound; startComplePlayer then installs the
					// listeners that step through musicList.
					if (musicList.size() > 0) {
						rotationView();
						playIndex = 0;
						startPlayer(musicList.get(playIndex));
						startComplePlayer();
					}
				}
			});
			iv_next.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Next works only with tag "3", set either above for an unlocked word or by
					// the third play.
					if (iv_next.getTag() instanceof String
							&& TextUtils.equals(iv_next.getTag().toString(),
									"3")) {
						mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
					}
				}
			});
			try {
				SpannableStringBuilder builderMark = new SpannableStringBuilder(mWord.phonetic_symbol);
				// Each symbol is searched from the summed length of the earlier names, so a
				// repeated symbol matches its later place. Example with "[dæd]": "d" is found at
				// 1, "æ" from 1 at 2, and the second "d" from 2 at 3 rather than 1, taking colors
				// 0, 1 and 2.
				for (int i = 0,strLength = 0; i < mWord.PhoneticSymbol.size(); i++) {
					WordSoundmark e = mWord.PhoneticSymbol.get(i);
					if (!TextUtils.isEmpty(e.psname)) {
						try {
							int searchIndex = mWord.phonetic_symbol.indexOf(e.psname, strLength);
							if (searchIndex != -1) {
								builderMark.setSpan(new ForegroundColorSpan(colos.get(i % colos.size())), searchIndex, searchIndex + e.psname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						} catch (Exception ex) {
						}
						strLength+=e.psname.length();
					}
				}
				tv_en_mark.setText(builderMark);
			} catch (Exception e) {}
			ImageLoader.getInstance().displayImage(mWord.picture, iv_word_img,itemOptions);
			return view;
		}

		/**
		 * Index into musicList of the sound now playing; it is also the symbol index passed to the
		 * line animation.
		 */
		private int playIndex;

		/**
		 * Installs two listeners on the shared player. The prepared listener animates the current
		 * symbol for the sound's duration and starts playback; the completion listener loads the
		 * next entry. Each prepareAsync leads back to the prepared listener, so the chain runs to
		 * the end of musicList.
		 */
		protected void startComplePlayer() {
			try {
				mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						if (mp != null) {
							// When initPlayer is false, only a toast is shown and no playback
							// starts, so the chain stops there.
							if (initPlayer) {
								mt_layout.wordAnimation(playIndex,
										mp.getDuration());
								startPlayer();
							} else {
								Toast.makeText(WordActivity.this,
										R.string.init_media_player_error, 0)
										.show();
							}
						}
					}
				});
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Example with four entries: completions at indices 0, 1 and 2 load
						// entries 1, 2 and 3; the completion at 3 makes playIndex 4 and ends the
						// run.
						playIndex++;
						if (musicList.size() > playIndex) {
							try {
								mp.stop();
								mp.reset();
								mp.setDataSource(musicList.get(playIndex));
								mp.prepareAsync();
							} catch (Exception e) {
							}
						} else {
							stopPlayLoad();
						}
					}
				});
			} catch (Exception e) {
			}
		}

		/**
		 * Number of complete runs through musicList; it drives the next button's icon.
		 */
		private int playCount = 0;

		private void stopPlayLoad() {
			try {
				playCount++;
				iv_play.setVisibility(View.VISIBLE);
				// The spinner is a nineoldandroids animator, which clearAnimation does not stop.
				spinner.cancel();
				// Runs 1 and 2 only change the icon; run 3 also sets tag "3", which enables next.
				// Later runs match no case and keep that state.
				switch (playCount) {
				case 1:
					iv_next.setImageResource(R.drawable.ic_word_next_1);
					break;
				case 2:
					iv_next.setImageResource(R.drawable.ic_word_next_2);
					break;
				case 3:
					iv_next.setImageResource(R.drawable.ic_word_next_3);
					iv_next.setTag("3");
					break;
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Hides the play button and spins the loading view endlessly, two linear turns every 4
		 * seconds. The animator is kept in spinner so that stopPlayLoad can cancel it.
		 */
		private void rotationView() {
			iv_play.setVisibility(View.GONE);
			ObjectAnimator animator = ObjectAnimator.ofFloat(iv_play_amin,
					"rotation", 0f, 720f);
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.setRepeatMode(-1);
			animator.setInterpolator(new LinearInterpolator());
			animator.setDuration(4000);
			animator.start();
			spinner = animator;
		}

		private ObjectAnimator spinner;
	}

	/**
	 * Recording page: shows the example sentences with the word highlighted and records the
	 * learner. It lets them compare their recording with the original and uploads it before moving
	 * on.
	 */
	public class WorkFragment1 extends Fragment {
		private ImageView iv_word_img;
		private TextView tv_en_sentence, tv_ch_sentence, iv_word_record_flag;
		private ImageView iv_next;
		private Button iv_record;
		public AudioPlayButton apb_record;
		public boolean isRecord = false;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_work1, container,
					false);
			iv_word_record_flag = (TextView) view.findViewById(R.id.iv_word_record_flag);
			iv_word_img = (ImageView) view.findViewById(R.id.iv_word_img);
			tv_en_sentence = (TextView) view.findViewById(R.id.tv_en_sentence);
			tv_ch_sentence = (TextView) view.findViewById(R.id.tv_ch_sentence);
			iv_record = (Button) view.findViewById(R.id.iv_record);
			apb_record = (AudioPlayButton) view
					.findViewById(R.id.apb_record);
			iv_next = (ImageView) view.findViewById(R.id.iv_next);
			// An unlocked word gets the enabled icon but no tag, and the next listener treats that
			// as advance without upload.
			if (mWord.islock != 0) {
				iv_next.setImageResource(R.drawable.ic_word_next_3);
			}
			iv_next.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Enabled when the word is unlocked or after finishRecord set a tag. Only a
					// recording made here for this word is uploaded (the file is shared by all
					// words), and the page then advances when the upload succeeds; an unlocked
					// word without one just advances.
					if (iv_next.getTag() == null && mWord.islock != 0) {
						mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
					} else if (iv_next.getTag() != null) {
						AppContext
								.getInstance()
								.WordDubAdd(
										unitgid,
										mWord.gid,
										new File(getRecordPath()),
										new OperationResponseHandler(
												WordActivity.this, false) {
											@Override
											public void onSuccess(int code,
													String result)
													throws Exception {
												Toast.makeText(WordActivity.this,result,0).show();
												mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
											}

										});
					}
				}
			});
			// Highlights the English word in the English sentence and the Chinese meaning in the
			// Chinese one.
			tv_en_sentence.setText(getColorStringBuilder(mWord.en_name,mWord.en_demo));
			tv_ch_sentence.setText(getColorStringBuilder(mWord.cn_name,mWord.cn_demo));
			if (!TextUtils.isEmpty(mWord.example_picture)) {
				ImageLoader.getInstance().displayImage(mWord.example_picture,
						iv_word_img, itemOptions);
			} else {
				ImageLoader.getInstance().displayImage(mWord.picture,
						iv_word_img, itemOptions);
			}
			iv_record.setOnTouchListener(new OnRecorderBtnTouchListener());
			// The duration is posted with runOnUiThread, so the button is touched only on the UI
			// thread whatever thread the tick runs on.
			mAudioStreamManager
					.setOnRecordTickListener(new AudioStreamManager.OnRecordTickListener() {
						@Override
						public void onUpdateing(final long arg0) {
							((Activity) getContext())
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											apb_record
													.setVoicePlayDuration(arg0);
										}
									});
						}
					});
			view.findViewById(R.id.iv_word_compare).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							// Comparing needs a recording, which finishRecord marks.
							if (!isRecord) {
								LOG.toast_S(getActivity(), "您还未跟读,请先跟读");
							}else{
								// Plays the original word, then loads the recording into the same
								// player when it completes. The completion listener is then
								// cleared so that the recording's own completion does not load it
								// again.
								Play_type = 0;
								startPlayer(mWord.en_audio);
								mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										try {
											mp.stop();
											mp.reset();
											mp.setDataSource(getRecordPath());
											mp.prepareAsync();
											mMediaPlayer.setOnCompletionListener(null);
										} catch (Exception e) {
										}
									}
								});
							}
						}
					});
			view.findViewById(R.id.iv_word_yuan).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							LOG.v("mWord.audio_demo = "+mWord.audio_demo);
							// Play_type 1 keeps onPlayCompletion from resetting the record button
							// after the demo sentence.
							Play_type = 1;
							startPlayer(mWord.audio_demo);
						}
					});
			apb_record.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startPlayer(getRecordPath());
				}
			});
			return view;
		}
	}

	/**
	 * Handwriting page: the learner writes the word on an ink pad bound to the recognizer service.
	 * Recognized letters are appended and checked against the word, and the forget button reveals
	 * the answer for five seconds.
	 */
	public class WorkFragment2 extends Fragment {
		private View iv_write, item_del;
		private InkView inkView;
		private View ll_root, tv_tip;
		private TextView tv_ch_word, tv_forget, tv_time, tv_en_word, tv_tip_write;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The recognizer language is set before any view is created.
			WritePadManager.setLanguage(WordActivity.this);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_work2, container,
					false);
			tv_en_word = (TextView) view.findViewById(R.id.tv_en_word);
			tv_ch_word = (TextView) view.findViewById(R.id.tv_ch_word);
			tv_tip_write = (TextView) view.findViewById(R.id.tv_tip_write);
			inkView = (InkView) view.findViewById(R.id.ink_view);
			item_del = view.findViewById(R.id.item_del);
			iv_write = view.findViewById(R.id.iv_write);
			ll_root = view.findViewById(R.id.ll_root);
			tv_tip = view.findViewById(R.id.tv_tip);
			tv_forget = (TextView) view.findViewById(R.id.tv_forget);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_time.setVisibility(View.GONE);
			item_del.setVisibility(View.GONE);
			inkView.setVisibility(View.GONE);
			tv_tip.setVisibility(View.GONE);
			tv_tip_write.setVisibility(View.GONE);
			tv_forget.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					tv_forget.setVisibility(View.GONE);
					tv_time.setVisibility(View.VISIBLE);
					tv_en_word.setText(mWord.en_name);
					// The answer is shown read-only until the timer clears it.
					tv_en_word.setEnabled(false);
					GetCodeTimer mTimer = new GetCodeTimer();
					mTimer.start();
				}
			});
			view.findViewById(R.id.iv_word_play).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							startPlayer(mWord.en_audio);
						}
					});
			iv_write.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Writing swaps the write button for the ink pad, the delete key and the
					// writing tip.
					iv_write.setVisibility(View.GONE);
					item_del.setVisibility(View.VISIBLE);
					inkView.setVisibility(View.VISIBLE);
					tv_tip_write.setVisibility(View.VISIBLE);
				}
			});

			item_del.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// Deletes the last character of the trimmed entry and clears the error
						// state, so a wrong letter can be undone.
						String str = tv_en_word.getText().toString().trim();
						if (!TextUtils.isEmpty(str)) {
							tv_en_word.setText(str.substring(0,
									str.length() - 1));
						}
						ll_root.setSelected(false);
						tv_tip.setVisibility(View.GONE);
					} catch (Exception e) {
					}
				}
			});

			tv_ch_word.setText(mWord.cn_name);
			inkView.setRecognizedTextListener(new OnRecognizedTextListener() {
				@Override
				public void OnRecognized(String result) {
					tv_tip_write.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(result)) {
						try {
							// Recognized text is trimmed and lowercased before it is appended; the
							// check below ignores case anyway.
							String recognized = result.trim().toLowerCase();
							tv_en_word.setText("" + tv_en_word.getText()
									+ recognized);
						} catch (Exception e) {
						}
					}
					try {
						String text = tv_en_word.getText().toString();
						// A shorter entry just waits for more strokes, an equal length is compared
						// ignoring case, and a longer one is an error. Example with
						// "cat": "ca" does nothing, "cat" opens the finish dialog, "cab" or "cats"
						// shows the error tip.
						if (mWord.en_name.length() == text.length()) {
							if (mWord.en_name.equalsIgnoreCase(text)) {
								showFinishDialog();
							} else {
								errorTip();
							}
						} else if (mWord.en_name.length() < text.length()) {
							errorTip();
						}
					} catch (Exception e) {
					}
				}
			});
			mConnection = new ServiceConnection() {
				public void onServiceConnected(ComponentName className,
					IBinder service) {
					// Called when the connection with the recognizer service has been
					// established; hand the service and the ink view's handler to each other.
					inkView.mBoundService = 
						((RecognizerService.RecognizerBinder)service).getService();
				    inkView.mBoundService.mHandler = inkView.getHandler();
				}

				public void onServiceDisconnected(ComponentName className) {
					// Called when the connection with the service has been
					// unexpectedly disconnected.
					inkView.mBoundService = null;
				}
			};
			// Bound on each view creation; onDestroy unbinds with the same connection.
			bindService(new Intent(WordActivity.this, RecognizerService.class), 
						             mConnection, Context.BIND_AUTO_CREATE);

			
			return view;
		}
		private ServiceConnection mConnection;

		private void errorTip() {
			// Marks the root as selected and shows the error tip and the forget button.
			ll_root.setSelected(true);
			tv_tip.setVisibility(View.VISIBLE);
			tv_forget.setVisibility(View.VISIBLE);
		}

		@Override
		public void onDestroy() {
			// Unbinds the recognizer service before the fragment ends and frees the recognizer
			// afterwards.
			unbindService(mConnection);
			super.onDestroy();
			WritePadManager.recoFree();
		}
		
		class GetCodeTimer extends CountDownTimer {
			public GetCodeTimer() {
				// Five seconds, with a tick every 100 ms.
				super(5 * 1000, 100);
			}

			@Override
			public final void onTick(long millisUntilFinished) {
				try {
					// Rounds up to whole seconds: 4950 ms shows 5s, 3999 ms shows 4s, and the last
					// ticks show 1s.
					tv_time.setText(String
							.format("%ss", millisUntilFinished / 1000 + 1));
				} catch (Exception e) {
				}
			}

			@Override
			public final void onFinish() {
				// Hides the answer again and re-enables entry so the learner can retry.
				tv_forget.setVisibility(View.VISIBLE);
				tv_time.setVisibility(View.GONE);
				tv_en_word.setText("");
				tv_en_word.setEnabled(true);
			}
		}
	}

	/**
	 * Finds the first case-insensitive occurrence of name in sentence, then colors and underlines
	 * it. If the name is absent, or the search throws, the sentence comes back unstyled. Example:
	 * "Cat" in "The cat sat." is found at 4, so characters 4 to 7 are styled.
	 */
	private SpannableStringBuilder getColorStringBuilder(String name,String sentence) {
		SpannableStringBuilder ss = new SpannableStringBuilder(sentence);
		try {
			int searchIndex = sentence.toLowerCase().indexOf(name.toLowerCase());
			if (searchIndex != -1) {
				ss.setSpan(new ForegroundColorSpan(Color.parseColor("#EB6829")), searchIndex,searchIndex + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//字体颜色
				ss.setSpan(new UnderlineSpan(), searchIndex,searchIndex + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} catch (Exception e) {}
		return ss;
	}
	@Override
	public void onClick(View view) {
		// Only the back button is handled; it closes the activity.
		switch (view.getId()) {
		case R.id.action_bar_back:
			finish();
			break;
		}
	}

	/**
	 * Sound URLs for the listening page, symbols first and then the word, filled in initData.
	 */
	private List<String> musicList = new ArrayList<String>();
	/**
	 * Shown when the handwritten entry matches. The dialog repeats the word, its picture and its
	 * meaning, and it cannot be dismissed without pressing a button.
	 */
	public void showFinishDialog() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.fragment_word_dialog, null);
		DubAlertDialog dialog = new DubAlertDialog(this, "", "确定",
				new DubAlertDialog.onButtonClick() {
					@Override
					public void onLeftClick() {
						// The left button restarts the lesson at the first page.
						mViewPager.setCurrentItem(0);
					}

					@Override
					public void onRightClick() {
						// The right button sends two requests. Only the success of WordUserADD
						// posts the refresh events and closes the activity; the unit request's
						// result is ignored.
						AppContext.getInstance().UserToUnitAdd(unitgid, "1",
								"1", "2", wordGid,
								new OperationResponseHandler(WordActivity.this,
										true) {
									@Override
									public void onSuccess(int code,
											String result) throws Exception {
									}
								});
						AppContext.getInstance().WordUserADD(
								wordGid,
								new OperationResponseHandler(
										WordActivity.this, true) {
									@Override
									public void onSuccess(int code,
											String result) throws Exception {
										// Posts a lock refresh for this word and a task refresh,
										// then closes the activity.
										EventBus.getDefault().post(
												new AppActionEvent(
														AppActionEvent.EventType.RefreshWordLock,
														wordGid));
										EventBus.getDefault().post(
												new AppActionEvent(
														AppActionEvent.EventType.RefreshTaskWord));
										WordActivity.this.finish();
									}
								});
					}
				});
		ImageView iv_word_img = (ImageView) view.findViewById(R.id.iv_word_img);
		TextView tv_en_word = (TextView) view.findViewById(R.id.tv_en_word);
		TextView tv_ch_word = (TextView) view.findViewById(R.id.tv_ch_word);
		tv_en_word.setText(mWord.en_name);
		tv_ch_word.setText(mWord.cn_name);
		ImageLoader.getInstance().displayImage(mWord.picture, iv_word_img,
				itemOptions);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// The dialog's own content is replaced by the word layout.
		dialog.ll_content_view.removeAllViews();
		dialog.ll_content_view.addView(view);
		dialog.show();
	}
}

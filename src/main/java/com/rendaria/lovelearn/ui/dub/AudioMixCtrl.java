/*
 * Joins the recorded audio of each subtitle line into one output file by copying their bytes back
 * to back, in list order. The constructor fixes the output path, start() opens that file and runs
 * the copy on a background thread, and the listener is then called on the UI thread with the path
 * or with a failure. The output stream and file fields are shared by the open, write and close
 * helpers, so close must run after a copy ends before the same instance starts again.
 */
package com.rendaria.lovelearn.ui.dub;

import android.app.Activity;

import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.bean.DubSrt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import net.ixvetor.app.bean.LLUser;

public class AudioMixCtrl {
    private byte[] mAudioBuffer = null;
    private File mWriteFile = null;
    private FileOutputStream mFileOutputStream = null;
    private List<DubSrt> mSrtList;
    private Activity activity;
    private String filePath;
    private CombinFinishListener mCombinFinishListener;

    /**
     * The list must hold at least one line because its first entry names the file; the signed-in
     * user's mobile, or a fixed default when there is no user, keeps different users' files apart.
     */
    public AudioMixCtrl(Activity activity, List<DubSrt> mSrtList, CombinFinishListener combinFinishListener) {
        this.activity = activity;
        this.mSrtList = mSrtList;
        this.mCombinFinishListener = combinFinishListener;
        LLUser user = AppContext.getInstance().getUser_2();
        String mobile = "10000000000";
        if (user != null) {
            mobile = user.mobile;
        }
        //用第一行字幕的gid+drgid来区分不同的配音文件。
        DubSrt dubSrtForFileName = mSrtList.get(0);
        String str = "" + dubSrtForFileName.gid + dubSrtForFileName.drgid;
        filePath = DubFilePathUtils.getDubPath() + File.separator
                + "all_and" + str.hashCode() + mobile + DubFilePathUtils.SUFFIX_MP3;
    }

    /**
     * If the output file can't be opened, start() returns without calling the listener.
     */
    public void start() {
        if (openWriteFile(filePath)) {
            mAudioBuffer = new byte[1024];
            try {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            //依次读取各段录音并写入合并文件
                            for (DubSrt mSrt : mSrtList) {
                                FileInputStream mFileInputStream = null;
                                int mRead = 0;
                                mFileInputStream = new FileInputStream(new File(mSrt.getRecordFilePath()));
                                while (mRead != -1) {
                                    // Reads at most 512 bytes per pass into the 1024-byte buffer;
                                    // -1 marks the end of this recording, which closes it and
                                    // moves on to the next.
                                    mRead = mFileInputStream.read(mAudioBuffer, 0, 512);
                                    if (mRead == -1) {
                                        if (mFileInputStream != null)
                                            mFileInputStream.close();
                                        break;
                                    }
                                    // A failed write becomes an exception, so the catch below
                                    // reports failure once and closes the output.
                                    if (!write(mAudioBuffer, mRead)) {
                                        throw new IOException("write failed");
                                    }
                                }
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mCombinFinishListener.success(filePath);
                                    closeWriteFile();
                                }
                            });
                        } catch (Exception e) {
                            // Any failure, such as a missing recording file, ends the whole mix;
                            // failed is posted to the UI thread while the output is closed here on
                            // the worker thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mCombinFinishListener.failed();
                                }
                            });
                            closeWriteFile();
                        }
                    }
                }.start();
            } catch (Exception ex) {
                mCombinFinishListener.failed();
            }
        }
    }

    /**
     * 初始化音频写文件对象
     */
    private boolean openWriteFile(String mWriteFilePath) {
        // Returns false for a null or empty path or when the file can't be created or opened. An
        // existing file is written from the start, so its old content is replaced, and a stream
        // that is already open is kept.
        boolean mRet = false;
        if (null != mWriteFilePath && !mWriteFilePath.isEmpty()) {
            try {
                mWriteFile = new File(mWriteFilePath);
                if (null != mWriteFile && !mWriteFile.exists()) {
                    mWriteFile.createNewFile();
                }
                if (mFileOutputStream == null)
                    mFileOutputStream = new FileOutputStream(mWriteFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return mRet;
            } catch (IOException e) {
                e.printStackTrace();
                return mRet;
            }
            mRet = true;
        }
        return mRet;
    }

    private boolean write(byte[] mByteBuffer, int mSize) {
        boolean mRet = false;
        // On a write error the stream is dropped, so later writes also fail and closeWriteFile has
        // nothing left to close.
        if (null != mWriteFile) {
            try {
                mFileOutputStream.write(mByteBuffer, 0, mSize);
                mRet = true;
            } catch (Exception e) {
                e.printStackTrace();
                mFileOutputStream = null;// 写文件失败后释放文件
            }
        }
        return mRet;
    }

    /**
     * Clears both the stream and the file even when flush or close throws, so the object can open
     * a file again.
     */
    private void closeWriteFile() {
        if (mFileOutputStream != null) {
            try {
                mFileOutputStream.flush();
                mFileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mFileOutputStream = null;
            }
        }
        mWriteFile = null;
    }

    public interface CombinFinishListener {
        void success(String filePath);

        void failed();
    }
}

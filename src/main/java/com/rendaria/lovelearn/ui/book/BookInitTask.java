/*
 * Prepares a book for reading in the background: it finds the book's stored record by the id
 * passed to execute, unpacks its downloaded zip into the book folder when needed, then loads the
 * page list. The page list comes from a cached JSON file or, failing that, from the server, and is
 * then written to that file. Unzip progress goes to the activity through publishProgress and
 * onProgressUpdate, and onPostExecute hands over the record, pages and any error text. The
 * mProgress counter is shared by all entries of one unzip, so progress keeps adding up across
 * files.
 */
package com.rendaria.lovelearn.ui.book;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.bean.BookInfo;
import com.rendaria.lovelearn.bean.BookPage;
import com.rendaria.lovelearn.common.JsonFileUtil;
import com.rendaria.lovelearn.common.WeakAsyncTask;
import com.rendaria.lovelearn.ui.book.download.DownloadService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import net.ixvetor.app.ApiHttpClient;
import net.ixvetor.app.bean.Result;
import net.ixvetor.app.common.DesUtils;
import net.ixvetor.app.common.FileUtils;
import net.ixvetor.app.common.Utils;

import okhttp3.Response;

public class BookInitTask extends
        WeakAsyncTask<String, Integer, Void, BookReadActivity> {
    /**
     * Zip file to unpack and folder to unpack into, both taken from the book record.
     */
    private File mInput;
    private File mOutput;
    /**
     * Total bytes written so far across every extracted entry, updated by
     * ProgressReportingOutputStream.
     */
    private int mProgress = 0;
    private ArrayList<BookPage> pageList;
    private String resDes;
    /**
     * Book record loaded by id; it is passed back to the activity and updated once unzipping
     * succeeds.
     */
    private BookInfo mBookInfo;

    public BookInitTask(BookReadActivity weakTarget) {
        super(weakTarget);
    }

    @Override
    protected Void doInBackground(final BookReadActivity target, String... params) {
        String bookgid = params[0];
        try {
            mBookInfo = DownloadService.getDownloadManager().db.findById(BookInfo.class, bookgid);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String mInputPath = mBookInfo.getBookZipSavePath();
        String mOutputPath = mBookInfo.getBookUnZipPath();
        mInput = new File(mInputPath);
        mOutput = new File(mOutputPath);

        if(!mOutput.exists()) mOutput.mkdirs();
        // Unzips only while the zip exists and the flag for the current download kind is unset.
        // For example, a full download with isFullUnZip false is unzipped; after success the flag
        // is stored and the zip is deleted, so the next open skips this step.
        if(mInput.exists()&&((!mBookInfo.isFullUnZip&&mBookInfo.isDownFullBook())||(!mBookInfo.isFreeUnZip&&!mBookInfo.isDownFullBook()))) {
            // OnStartUnZip and OnStartLoadData are called directly inside doInBackground rather
            // than through publishProgress.
            target.OnStartUnZip();
            unzip();
        }
        target.OnStartLoadData();
        try {
            // The cached JSON file is tried first; the network is used only if it yields no list.
            pageList = JsonFileUtil.readerFileToJson(mBookInfo.getBookJsonPath());
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        if(pageList==null&&Utils.isNetWorkAvailable(target)){
            try {
                Map<String, String> maps = new HashMap<String, String>();
                maps.put("bookgid", bookgid);
                Response res = ApiHttpClient.okHttpPost(target, "api.ashx?apiname=BookConfigureGet&usergid=",maps);
                if (res!=null&&res.isSuccessful()) {
                    // The response body is decrypted with the stored loginid when a user gid is
                    // set, otherwise with the one-argument decryptDES.
                    String resStr = res.body().string();
                    String str = "";
                    if (!TextUtils.isEmpty(AppContext.getInstance().getGid())) {
                        String loginid = AppContext.getStringFromSharePrefs("loginid", "");// 根据不同用户加密
                        str = DesUtils.decryptDES(loginid,resStr);
                    }else
                        str = DesUtils.decryptDES(resStr);
                    if(!TextUtils.isEmpty(str)) {
                        Result rs = JSON.parseObject(str, Result.class);
                        if (rs.OK()) {
                            pageList = (ArrayList<BookPage>) JSON.parseArray(
                                    rs.data, BookPage.class);
                            // The fetched list is cached to the JSON path, so later opens read the
                            // file without a request.
                            JsonFileUtil.writerJsonToFile(pageList, mBookInfo.getBookJsonPath());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null list at this point means both the file and the network failed, so the activity
        // receives this message instead of pages.
        if(pageList==null)
            resDes = "无法打开，请检查网络连接";
        return null;
    }

    @Override
    protected void onProgressUpdate(BookReadActivity target, Integer... values) {
        // The callback is skipped when the target is null.
        if(target!=null)
            target.OnZipProgress(values);
    }

    @Override
    protected void onPostExecute(BookReadActivity target, Void result) {
        if(target!=null)
            target.initTaskDone(mBookInfo,pageList,resDes);
    }

    private Void unzip() {
        ZipFile zipFile = null;
        try {
            // Two progress calls are made: first (0, total uncompressed bytes) to set the range,
            // then single running byte counts from each write.
            zipFile = new ZipFile(mInput);
            long uncompressedSize = getOriginalSize(zipFile);
            publishProgress(0, (int) uncompressedSize);
            // A trailing separator is added, so a sibling folder whose name starts with the same
            // text does not pass the prefix check.
            String outputRoot = mOutput.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                String currentEntry = entry.getName();
                File destFile = new File(mOutput, currentEntry);
                // Entries whose resolved path falls outside the output folder, for example names
                // containing "../", are skipped and not written.
                if (!destFile.getCanonicalPath().startsWith(outputRoot)) {
                    continue;
                }
                if (!destFile.getParentFile().exists()) {
                    destFile.getParentFile().mkdirs();
                }
                ProgressReportingOutputStream outputStream = new ProgressReportingOutputStream(destFile);

                if (copy(zipFile.getInputStream(entry), outputStream) == -1) {
                    throw new IOException("Failed to extract " + currentEntry);
                }
                outputStream.close();
                //解压后文件加密
                String dirPath = FileUtils.getFilePath(destFile.getAbsolutePath());
                // The extracted file is renamed in its folder to a name built from the entry
                // name's hashCode.
                destFile.renameTo(new File(dirPath+currentEntry.hashCode()));
            }
            try {
                // Only the flag for the current download kind is set, and the zip is deleted only
                // after the record update succeeds inside this block.
                if(mBookInfo.isDownFullBook())
                    mBookInfo.isFullUnZip = true;
                else mBookInfo.isFreeUnZip = true;
                DownloadService.getDownloadManager().db.update(mBookInfo);
                FileUtils.deleteFileWithPath(mBookInfo.getBookZipSavePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (ZipException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                zipFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Adds up the entry sizes, skipping -1 for unknown sizes; entries of 100, -1 and 50 bytes give
     * 150.
     */
    private long getOriginalSize(ZipFile file) {
        Enumeration<? extends ZipEntry> entries = file.entries();
        long originalSize = 0;
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            if (entry.getSize() >= 0) {
                originalSize += entry.getSize();
            }
        }
        return originalSize;
    }

    /**
     * Copies through 8 KB buffers and returns the number of bytes copied, or -1 on an IOException.
     * Both streams are closed before it returns, whatever the outcome.
     */
    private int copy(InputStream input, OutputStream output) {
        byte[] buffer = new byte[8 * 1024];
        BufferedInputStream in = new BufferedInputStream(input, 8 * 1024);
        BufferedOutputStream out = new BufferedOutputStream(output, 8 * 1024);
        int count = 0, n = 0;
        try {
            while ((n = in.read(buffer, 0, 8 * 1024)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            count = -1;
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * File stream that adds each write's byte count to the shared mProgress and publishes the
     * running total.
     */
    private final class ProgressReportingOutputStream extends FileOutputStream {
        public ProgressReportingOutputStream(File file)
                throws FileNotFoundException {
            super(file);
        }

        @Override
        public void write(byte[] buffer, int byteOffset, int byteCount)
                throws IOException {
            super.write(buffer, byteOffset, byteCount);
            mProgress += byteCount;
            publishProgress(mProgress);
        }
    }

    /**
     * Callbacks the task makes, in this order: OnStartUnZip and OnZipProgress only when unzipping,
     * then OnStartLoadData, and finally initTaskDone with the record, the page list and an error
     * text that is null on success.
     */
    public interface InitTaskCallBack {
        void OnZipProgress(Integer... values);
        void OnStartLoadData();
        void OnStartUnZip();
        void initTaskDone(BookInfo bb, ArrayList<BookPage> pl, String resDes);
    }
}

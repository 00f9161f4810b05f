/*
 * One clickable region on a page image, with the URLs of its audio. setPointInfo parses the
 * bracketed position text into pixel bounds and into fractions of the image size.
 * checkIsClickPoint compares a click against those fractions, so setPointInfo must run first and
 * the click must be given on the same 0 to 1 scale. The two mp3 path methods name local files by
 * the hash of each audio URL.
 */
package com.rendaria.lovelearn.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.regex.Pattern;

import net.ixvetor.app.common.FileUtils;

/**
 * 书本图上内容
 * 
 */
public class BookPageItem implements Serializable {
    
    private static final long serialVersionUID = 1L;

    /**
     * 内容id：跟随页的内容编号，形成唯一码
     */
    public String gid;

    /**
     * 模块位置，读/?纯文本/听：听对话；读=（横坐标，纵坐标，长，宽）
     */
    public String position;

    public String type;

    /**
     * 模块对话音频
     */
    public String dubgid;

    /**
     * 音频地址
     */
    public String en_url;
    public String cn_url;

    /**
     * 上传图片
     */
    public String lstupian;

    /**
     * 顺序
     */
    public int sort;

    public int skip_page;// 跳转页

    /**
     * Pixel bounds in image coordinates, set by setPointInfo; they stay 0 until it parses a valid
     * position.
     */
    private int left;
    private int top;
    private int right;
    private int bottom;

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }


    /**
     * Fractions of the image width and height. While they are all 0, no click can pass the strict
     * comparisons below.
     */
    private float startPontX;
    private float startPontY;
    private float endPontX;
    private float endPontY;

    public float getStartPontX() {
        return startPontX;
    }

    public void setStartPontX(float startPontX) {
        this.startPontX = startPontX;
    }

    public float getStartPontY() {
        return startPontY;
    }

    public void setStartPontY(float startPontY) {
        this.startPontY = startPontY;
    }

    public float getEndPontX() {
        return endPontX;
    }

    public void setEndPontX(float endPontX) {
        this.endPontX = endPontX;
    }

    public float getEndPontY() {
        return endPontY;
    }

    public void setEndPontY(float endPontY) {
        this.endPontY = endPontY;
    }


    /**
     * 检测是否点击了
     * 
     * @param clickX
     * @param clickY
     * @return
     */
    public boolean checkIsClickPoint(float clickX, float clickY) {
        boolean isCheck = false;
        // The comparisons are strict, so a click exactly on an edge misses. For example, with
        // startPontX 0.1 a click at x 0.1 returns false.
        if (clickX > getStartPontX() && clickX < getEndPontX() && clickY > getStartPontY()
                && clickY < getEndPontY()) {
            isCheck = true;
        }
        return isCheck;
    }

    /**
     * 获取图片真实点击点
     * 
     * @param imageWidth
     * @param imageHeight
     */
    public void setPointInfo(int imageWidth, int imageHeight) {
        String orgPoint = this.position;
        // A null, empty or two-character position is ignored, which leaves any earlier bounds
        // unchanged.
        if (TextUtils.isEmpty(orgPoint) || orgPoint.length() <= 2)
            return;
        // Drops the first and last characters (the enclosing brackets). For example,
        // "(10,20,30,40)" becomes "10,20,30,40".
        orgPoint = orgPoint.substring(1, orgPoint.length() - 1);

        // Splits on ASCII or full-width commas and periods. With fewer than four parts nothing is
        // set, and a non-numeric part throws NumberFormatException out of this method.
        String fs[] = TextUtils.split(orgPoint, Pattern.compile("[。，.,]"));
        if (fs == null || fs.length < 4)
            return;

        int startPX = Integer.parseInt(fs[0]);
        int startPY = Integer.parseInt(fs[1]);
        // The third and fourth numbers are a width and a height added to the start point. For
        // example, 10,20,30,40 gives right 40 and bottom 60.
        int endPX = Integer.parseInt(fs[2]) + startPX;
        int endPY = Integer.parseInt(fs[3]) + startPY;

        setLeft(startPX);
        setTop(startPY);
        setRight(endPX);
        setBottom(endPY);


        // With a 200x100 image and the bounds above, the start point is (0.05, 0.2) and the end
        // point is (0.2, 0.6).
        setStartPontX(divide(startPX, imageWidth));
        setStartPontY(divide(startPY, imageHeight));
        setEndPontX(divide(endPX, imageWidth));
        setEndPontY(divide(endPY, imageHeight));
    }

    private float divide(int v1, int v2) {
        // Float division, so a zero image size gives Infinity or NaN instead of throwing.
        return (float) v1 / (float) v2;
    }

    /** mp3下载保存默认位置 */
    public String getEnMp3Path() {
        // The directory comes from FileUtils.getFilePath for the URL and the file name is the
        // URL's hashCode, so en_url must not be null.
        return FileUtils.getFilePath(en_url) + en_url.hashCode();
    }

    /** mp3下载保存默认位置 */
    public String getChMp3Path() {
        return FileUtils.getFilePath(cn_url) + cn_url.hashCode();
    }
}

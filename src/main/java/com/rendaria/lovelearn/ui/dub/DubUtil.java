/*
 * Formats millisecond positions as clock text and keeps a shared map of dubbing roles by gid.
 */
package com.rendaria.lovelearn.ui.dub;

import com.rendaria.lovelearn.bean.DubUser;

import java.util.HashMap;
import java.util.Map;

public class DubUtil {
    /**
     * The roles by gid that the unit list loads before it opens DubUnitActivity.
     */
    public static final Map<String, DubUser> dubUserMap = new HashMap<String, DubUser>();

    /**
     * Splits the position into hours, minutes, seconds and milliseconds; hours wrap after 24 and
     * milliseconds are not zero-padded, so 61005 gives "00:01:01,5".
     */
    public static String getTimeStr(int position) {
        String mHRS = "00", mMIN = "00", mSED = "00", mMSE = "00";
        int mSeconds = 0, mMin = 0, mHrs = 0, mMilliSec = 0;
        try {
            // A zero position leaves every field at 0, giving "00:00:00,0".
            if (position != 0) {
                mMilliSec = (position % 1000);
                mSeconds = ((position / 1000) % 60);
                mMin = ((position / (1000 * 60)) % 60);
                mHrs = ((position / (1000 * 60 * 60)) % 24);
            }
            mHRS = String.format("%02d", mHrs);
            mMIN = String.format("%02d", mMin);
            mSED = String.format("%02d", mSeconds);
            mMSE = String.format("%d", mMilliSec);
        } catch (Exception ex) {

        }
        return String.format("%s:%s:%s,%s", mHRS, mMIN, mSED, mMSE);
    }

    /**
     * 不带毫秒数的时间格式，时、分、秒均补0
     */
    public static String getTimeStr2(int position) {
        // Same split without milliseconds; for example, 3725000 ms is 3725 s, which is 1 hour, 2
        // minutes and 5 seconds, giving "01:02:05".
        String mHRS = "00", mMIN = "00", mSED = "00";
        int mSeconds = 0, mMin = 0, mHrs = 0;
        try {
            if (position != 0) {
                mSeconds = ((position / 1000) % 60);
                mMin = ((position / (1000 * 60)) % 60);
                mHrs = ((position / (1000 * 60 * 60)) % 24);
            }
            mHRS = String.format("%02d", mHrs);
            mMIN = String.format("%02d", mMin);
            mSED = String.format("%02d", mSeconds);
        } catch (Exception ex) {
        }
        return String.format("%s:%s:%s", mHRS, mMIN, mSED);
    }
}

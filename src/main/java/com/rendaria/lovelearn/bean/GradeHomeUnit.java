/*
 * A home-page unit whose word, knowledge-point and test figures arrive as strings. Helper methods
 * turn these into progress and score numbers. getScheduleSum adds the learned counts zsd and word,
 * and getScheduleProgress adds the totals zsdnum and wordnum. getSchedule and getScore read those
 * results or the test strings. Each helper falls back to 0 on text it cannot parse.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 主页单元
 */
public class GradeHomeUnit implements Serializable {

    private static final long serialVersionUID = 1L;
    public String name;
    public String gid;

    /** 单词总数 */
    public String wordnum;
    /** 已学* */
    public String word;

    /** 知识点总数 */
    public String zsdnum;

    /** 获取单元测试总分数 */
    public String unittest;

    /** 测试分数 */
    public String testok;

    public String toppicture;


    /** 已学ß */
    public String zsd;

    /** 1 未付费 2已付费 **/
    public int buy;

    public int sort;

    /** 钱 **/
    public String rmb;

    /** 有对话才有课件的类型 **/
    public List<HomePart> Dialog = new ArrayList<HomePart>();

    /** 是否可购买或购买了 **/
    public boolean isBuy() {
        // Both 1 (unpaid) and 2 (paid) pass buy >= 1; only 0 or a negative value returns false.
        return buy >= 1;
    }


    public HomePart getDialog() {
        // Returns the first dialogue part, or null when the list is empty.
        return Dialog.size() > 0 ? Dialog.get(0) : null;
    }

    /**
     * logopicture : upload/Unit/94/94.png,upload/Unit/94/c_94.png title :
     * 集团:教育部/学校:ytest小学.../老师:ytest老师/班级:测试班/课程:测试课堂/课件:DEMO测试课件-20160424标题1
     * word : 3 zsd : 2 testok : 2 dalx : 2
     * */

    public String logopicture;

    public String title;

    public int teaopen;

    /** 已学单词数 +知识点数 */
    public int getScheduleSum() {
        BigDecimal zsd_t;
        BigDecimal zsd_w;
        try {
            zsd_t = new BigDecimal("0");
            zsd_w = new BigDecimal("0");
            try {
                // Each string is parsed on its own, and null or non-numeric text keeps that term
                // at zero. For example, zsd "2" with word null gives 2.
                zsd_t = new BigDecimal(zsd);
            } catch (Exception e) {

            }
            try {
                zsd_w = new BigDecimal(word);
            } catch (Exception e) {

            }
            // intValue drops any fraction, so "1.5" plus "1.6" gives 3.
            return zsd_t.add(zsd_w).intValue();

        } catch (Exception e) {
        }
        return 0;
    }

    /** 单词数+知识点 */
    public int getScheduleProgress() {
        BigDecimal zsd_t;
        BigDecimal zsd_w;
        try {
            zsd_t = new BigDecimal("0");
            zsd_w = new BigDecimal("0");
            try {
                // Uses the same per-field fallback as getScheduleSum, but on the totals zsdnum and
                // wordnum.
                zsd_t = new BigDecimal(zsdnum);
            } catch (Exception e) {

            }
            try {
                zsd_w = new BigDecimal(wordnum);
            } catch (Exception e) {

            }
            return zsd_t.add(zsd_w).intValue();
        } catch (Exception e) {
        }
        return 0;
    }

    /** 百分比 */
    public String getSchedule() {

        // The numerator is getScheduleSum() and the denominator getScheduleProgress(). For
        // example, 1 over 3 gives "33%", truncated to a whole percent. A zero denominator throws
        // and yields "0%".
        try {
            // Rounding half-up at ten decimals never reaches the percent digit, so 2 over 3 gives
            // 66.66666667, which is cut to "66%".
            BigDecimal schedule = new BigDecimal(getScheduleSum());
            BigDecimal scheduleSum = new BigDecimal(getScheduleProgress());
            // 指定精度，避免无限小数时抛出异常
            return schedule.divide(scheduleSum, 10, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal("100")).intValue()
                    + "%";
        } catch (Exception e) {
            return "0%";
        }
    }

    /** 百分比 */
    public double getScore() {

        try {
            // testok is divided by unittest, multiplied by 100 and rounded half-up to one decimal,
            // so "7" over "9" gives 77.8. Null, non-numeric or zero unittest is caught and gives
            // 0.
            BigDecimal schedule = new BigDecimal(testok);
            BigDecimal scheduleSum = new BigDecimal(unittest);
            return schedule.divide(scheduleSum, 10, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal("100")).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (Exception e) {
            return 0;
        }
    }

}

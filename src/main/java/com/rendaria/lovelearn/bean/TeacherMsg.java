/*
 * Serializable teacher message record; ctype is a boxed Integer, so it stays null until set.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;

public class TeacherMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    public String title;
    public String dgid;
    public String name;
    public String unitgid;
    public String addtime;
    public Integer ctype;//0 单词回复，  1 截图回复
}

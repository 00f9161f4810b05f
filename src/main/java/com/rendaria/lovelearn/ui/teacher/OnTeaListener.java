/*
 * Callback fired once a teacher has been added.
 */
package com.rendaria.lovelearn.ui.teacher;

public interface OnTeaListener {

    /**
     *
     * @function:添加老师成功
     * @return void
     */
    void OnAddTeaSucceed();

}

/*
 * Declares one callback that hands three boolean flags to its implementer.
 */
package com.rendaria.lovelearn.exer;

public interface OnExerListener {
    void OnExer(boolean exec, boolean finish, boolean correct);
}

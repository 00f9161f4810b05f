package com.rendaria.lovelearn.bean;

/**
 * Sort takes the codes 1 to 6 listed below. Other values have no listed meaning.
 */
public class UnitItemOpen {

    //1: 单词开放     2: 句型开放     3：训练营开放   4：对话单元开放  5：课文开放   6：句型训练开放
    public int Sort;

}

/*
 * Per-student record that combines profile strings with int learning counters and an unread
 * message count; the int fields start at 0.
 */
package com.rendaria.lovelearn.bean;

/**********************************
 * 
 * desrcption:班级学生
 * 
 *********************************/

public class StudentList
{
    public String Class;
    public int LearnKnowledge;
    public String School;
    public int LearnUnit;
    public int LearnWord;
    public String StudentHead;
    public String StudentID;
    public String StudentName;
    public int NoReadMsg;
    public String StudentSign;
    public int StudentSex;
}

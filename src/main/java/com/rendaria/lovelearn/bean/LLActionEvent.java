/*
 * Enum of two action event constants, with no fields or behaviour.
 */
package com.rendaria.lovelearn.bean;

public enum LLActionEvent {
	ReQueListstion,ReAnQueListstion;
}

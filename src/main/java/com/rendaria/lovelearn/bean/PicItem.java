/*
 * Picture entry with a tupian string and a flag marking it as local.
 */
package com.rendaria.lovelearn.bean;

public class PicItem {
   public String tupian;
   public boolean isLocal;
}

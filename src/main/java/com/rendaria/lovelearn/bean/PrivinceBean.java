/*
 * Plain area record: public fields plus getters that return the raw strings unchanged, so level
 * and the province and city codes are compared as text, not as numbers.
 */
package com.rendaria.lovelearn.bean;

/**
 * One area of assets/china.json: a province (level "1"), a city (level "2") or a district
 * (level "3"). sheng and di hold the province and city codes an area belongs to.
 */
public class PrivinceBean {

	public String code;
	public String sheng;
	public String di;
	public String name;
	public String level;

	public String getCode() {
		return code;
	}

	public String getSheng() {
		return sheng;
	}

	public String getDi() {
		return di;
	}

	public String getName() {
		return name;
	}

	public String getLevel() {
		return level;
	}
}

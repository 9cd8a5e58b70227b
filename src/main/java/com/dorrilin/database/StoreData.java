package com.dorrilin.database;

/**
 * One reading of data_list: the measured percent, the temperature, the date, the meter model,
 * the flag and the memo.
 */
public class StoreData {

	private String percent;
	private String temp;
	private String m_date;
	private String model;
	private String m_flg;
	private String m_memo;

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public String getTemp() {
		return temp;
	}

	public void setTemp(String temp) {
		this.temp = temp;
	}

	public String getM_date() {
		return m_date;
	}

	public void setM_date(String m_date) {
		this.m_date = m_date;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getM_flg() {
		return m_flg;
	}

	public String getM_memo() {
		return m_memo;
	}

	public void setM_memo(String m_memo) {
		this.m_memo = m_memo;
	}

}

package jp.torletor.fishing;

import java.io.Serializable;

class SerializableData implements Serializable {
	/**
	 * Stored instances are read back against this UID and these fields. Fields never set read as
	 * 0.
	 */
	private static final long serialVersionUID = 1L;
	private int admobtime_;
	private int adgtime_;
	private long posttime_;
	/**
	 * @return the posttime
	 */
	public long getPosttime() {
		return posttime_;
	}
	/**
	 * @param posttime the posttime to set
	 */
	public void setPosttime(long posttime) {
		this.posttime_ = posttime;
	}
	/**
	 * @return the admobtime
	 */
	public int getAdmobtime() {
		return admobtime_;
	}
	/**
	 * @param admobtime the admobtime to set
	 */
	public void setAdmobtime(int admobtime) {
		this.admobtime_ = admobtime;
	}
	/**
	 * @return adgtime
	 */
	public int getAdgtime() {
		return adgtime_;
	}
	/**
	 * @param adgtime the adgtime to set
	 */
	public void setAdgtime(int adgtime) {
		this.adgtime_ = adgtime;
	}
}

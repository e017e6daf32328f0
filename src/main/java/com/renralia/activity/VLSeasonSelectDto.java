package com.renralia.activity;

/**
 * シーズン選択画面のDto
 */
public class VLSeasonSelectDto {
	/**
	 * All fields start at 0 or null until the JSON values are set on them.
	 */
	private int displayFlag = 0;
	/**
	 * Set from new_gstory_type_id and sent on as the gstory extra when the season is chosen.
	 */
	private int gstoryType = 0;
	/**
	 * 0 means the display flag matches the hidden value, so the season select screen makes no
	 * button for this entry.
	 */
	private int seasonId = 0;
	private String seasonImageName = null;
	
	/**
	 * <code>displayFlag</code> を返します。
	 * @return displayFlag
	 */
	public int getDisplayFlag() {
		return displayFlag;
	}

	/**
	 * <code>gstoryType</code> を返します。
	 * @return gstoryType
	 */
	public int getGstoryTypeId() {
		return gstoryType;
	}

	/**
	 * <code>seasonId</code> を返します。
	 * @return seasonId
	 */
	public int getSeasonId() {
		return seasonId;
	}
	
	/**
	 * <code>seasonImageName</code> を返します。
	 * @return seasonImageName
	 */
	public String getSeasonImageFileName() {
		return seasonImageName;
	}
	
	/**
	 * <code>displayFlag</code> を設定します。
	 * @param displayFlag
	 */
	public void setDisplayFlag(int displayFlag) {
		this.displayFlag = displayFlag;
	}

	/**
	 * <code>gstoryType</code> を設定します。
	 * @param gstoryType
	 */
	public void setGstoryTypeId(int gstoryType) {
		this.gstoryType = gstoryType;
	}
	
	/**
	 * <code>seasonId</code> を設定します。
	 * @param seasonId
	 */
	public void setSeasonId(int seasonId) {
		this.seasonId = seasonId;
	}
	
	/**
	 * <code>seasonImageName</code> を設定します。
	 * @param seasonImageName
	 */
	public void setSeasonImageFileName(String seasonImageName) {
		this.seasonImageName = seasonImageName;
	}
	
}

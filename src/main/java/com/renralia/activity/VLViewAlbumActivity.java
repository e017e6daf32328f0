/*
 * Base for the album screens. It holds the currently selected season, story, genre, season
 * character and story type ids, which subclasses read and change through protected accessors. It
 * fixes the background music, and the layout is left to subclasses.
 */
package com.renralia.activity;

public abstract class VLViewAlbumActivity extends AppKoiGame
{
	/**
	 * All five ids start at 1, so a getter called before its setter returns 1.
	 */
	private int nowSeasonId = 1;
	private int nowSelectStoryId = 1;
	private int nowSelectGenreId = 1;
	private int nowSeasonCharaId = 1;
	private int nowSelectGStoryTypeId = 1;

	// get
	protected int getNowSeasonId(){	return this.nowSeasonId;}
	protected int getNowStoryId(){return this.nowSelectStoryId;}
	protected int getNowGenreId(){return this.nowSelectGenreId;}
	protected int getNowSeasonCharaId(){return this.nowSeasonCharaId;}
	protected int getNowGStoryTypeId(){	return this.nowSelectGStoryTypeId;}

	// set
	protected void setNowGStoryTypeId(int nowSelectGStoryTypeId) {this.nowSelectGStoryTypeId = nowSelectGStoryTypeId;}
	protected void setNowSeasonId(int nowSeasonId){ this.nowSeasonId = nowSeasonId;}
	protected void setNowStoryId(int nowSelectStoryId){ this.nowSelectStoryId = nowSelectStoryId;}
	protected void setNowGenreId(int nowSelectGenreId){ this.nowSelectGenreId = nowSelectGenreId;}
	protected void setNowSeasonCharaId(int nowSeasonCharaId) { this.nowSeasonCharaId = nowSeasonCharaId;}
	
	
	// BGMの指定
	@Override
	protected String getBgmName() 
	{
		return "bgm01.mp3";
	}

	

	/**
	 * Declared abstract again, so every concrete album screen must supply its own layout.
	 */
	@Override
	protected abstract int getLayoutId();
	// サブクラス側で実装
}

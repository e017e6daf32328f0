/*
 * Abstract base for story-selection screens: it fixes the background music and keeps the player's
 * current season, story, genre and story-type selection in instance fields, which subclasses read
 * and write through the protected accessors while supplying their own layout and screen name.
 */
package com.renralia.activity;

import com.unity3d.player.UnityPlayerProxyActivitya;

public abstract class VLViewStorySelectActivity extends AppKoiGame {

	/**
	 * Selections start at season 1, genre 1 and story type 1, with story 0 until a story is
	 * chosen; the setters store any int without checks.
	 */
	private int nowSeasonId = 1;
	private int nowSelectStoryId = 0;
	private int nowSelectGenreId = 1;
	private int nowSelectGStoryTypeId = 1;

    static {
        UnityPlayerProxyActivitya.a();
    }
	
    @Override
    protected abstract int getLayoutId();
    
    @Override
    protected String getBgmName() {
    	return "bgm01.mp3";
    }

    @Override
    protected abstract String getViewName();
    
    protected int getNowSeasonId() {
    	return nowSeasonId;
	}
    
    protected int getNowStoryId() {
    	return nowSelectStoryId;
	}
    
    protected void setNowStoryId(int storyId) {
    	nowSelectStoryId = storyId;
    }
    
    protected int getNowGenreId() {
    	return nowSelectGenreId;
	}
    
    protected void setNowGenreId(int genreId) {
    	nowSelectGenreId = genreId;
    }
    
    protected void setNowSeasonId(int seasonId) {
    	nowSeasonId = seasonId;
    }
    
    protected int getNowGStoryTypeId() {
    	return nowSelectGStoryTypeId;
    }
    
    protected void setNowGStoryTypeId(int storyTypeId) {
    	nowSelectGStoryTypeId = storyTypeId;
    }
}

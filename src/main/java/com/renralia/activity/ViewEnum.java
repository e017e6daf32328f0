/*
 * Maps each screen constant to the Activity class it opens, and getIntent turns that class into an
 * explicit Intent for a given Context. Several constants share one class, so the Intent alone does
 * not tell the target screen which role it plays. Callers such as ViewRoadMap add extras like
 * put_extra_season_id to pass that context.
 */
package com.renralia.activity;

import android.content.Context;
import android.content.Intent;

import com.renralia.activity.implement.SeasonSelectActivity;
import com.renralia.activity.implement.ViewAlbumSeason;
import com.renralia.activity.implement.ViewDL;
import com.renralia.activity.implement.ViewHOMEFirst;
import com.renralia.activity.implement.ViewHOMEPopUpWindow;
import com.renralia.activity.implement.ViewHelp;
import com.renralia.activity.implement.ViewMailResist;
import com.renralia.activity.implement.ViewMailResistPreread;
import com.renralia.activity.implement.ViewMenuFaq;
import com.renralia.activity.implement.ViewMovie;
import com.renralia.activity.implement.ViewNameResist;
import com.renralia.activity.implement.ViewRoadMap;
import com.renralia.activity.implement.ViewSetting;
import com.renralia.activity.implement.ViewStoryIntroductionExtraAddScene;
import com.renralia.activity.implement.ViewStorySelectSeason;
import com.renralia.activity.implement.ViewTitle;
import com.renralia.activity.implement.ViewWebChapter;
import com.renralia.activity.implement.ViewWebCorrelationDiagram;
import com.renralia.activity.implement.ViewWebExplainPlaying;
import com.renralia.activity.implement.ViewWebFullView;
import com.renralia.activity.implement.ViewWebGeneric;
import com.renralia.activity.implement.ViewWebInquire;
import com.renralia.activity.implement.ViewWebMaintenance;
import com.renralia.activity.implement.ViewWebOtherFaq;
import com.renralia.activity.implement.ViewWebPersonalInfo;
import com.renralia.activity.implement.ViewWebStillList;
import com.renralia.activity.implement.ViewWebStillListExtra;
import com.renralia.activity.implement.ViewWebTransfer;
import com.renralia.api.billing.BillingMain;
import com.renralia.g.tokso.ViewStart;

/**
 * 画面一覧<br><br>
 * 各画面の Activity クラスを保持し、遷移用の Intent を作る
 */
public enum ViewEnum {
	START(ViewStart.class),
	MOVIE(ViewMovie.class),
	TITLE(ViewTitle.class),
	FIRST_DOWNLOAD(ViewDL.class),
	NAME_RESIST(ViewNameResist.class),
	HOME(ViewHOMEPopUpWindow.class),
	HOME_FIRST(ViewHOMEFirst.class),
	SEASON_SELECT(SeasonSelectActivity.class),
	ROADMAP(ViewRoadMap.class),
	/**
	 * ROADMAP_FIRST and GENRE build exactly the same Intent as ROADMAP, so any difference between
	 * them has to come from extras the caller adds.
	 */
	ROADMAP_FIRST(ViewRoadMap.class),
	GENRE(ViewRoadMap.class),
	/**
	 * CHARACTER_SELECT and STORY_SELECT both open ViewStorySelectSeason, just as the two album
	 * constants below both open ViewAlbumSeason.
	 */
	CHARACTER_SELECT(ViewStorySelectSeason.class),
	STORY_SELECT(ViewStorySelectSeason.class),
	ALBUM_CHARA_SELECT(ViewAlbumSeason.class),
	ALBUM_STORY_SELECT(ViewAlbumSeason.class),
	ALBUM_LIST(ViewWebStillList.class),
	ALBUM_LIST_EXTRA(ViewWebStillListExtra.class),
	CHAPTER(ViewWebChapter.class),
	/**
	 * VLViewUnityActivity and VLViewErrorActivity have no import, so they resolve to this package,
	 * com.renralia.activity.
	 */
	UNITY(VLViewUnityActivity.class),
	BILLING(BillingMain.class),
	SETTING(ViewSetting.class),
	HELP(ViewHelp.class),
	FAQ(ViewMenuFaq.class),
	OTHER_FAQ(ViewWebOtherFaq.class),
	INQUIRE(ViewWebInquire.class),
	EXPLAIN_PLAYING(ViewWebExplainPlaying.class),
	TRANSFER(ViewWebTransfer.class),
	PERSONAL_INFO(ViewWebPersonalInfo.class),
	FULL_VIEW(ViewWebFullView.class),
	GENERICWEB(ViewWebGeneric.class),
	CORRELATION(ViewWebCorrelationDiagram.class),
	MAINTENANCE(ViewWebMaintenance.class),
	MAIL_RESIST(ViewMailResist.class),
	MAIL_RESIST_PREREAD(ViewMailResistPreread.class),
	ERROR(VLViewErrorActivity.class),
	EXTRA_STORY_INTRO(ViewStoryIntroductionExtraAddScene.class);

	/**
	 * Set once per constant in the constructor and final afterwards; it is non-null because every
	 * constant passes a class literal.
	 */
	private final Class<?> activityClass;

	ViewEnum(Class<?> activityClass) {
		this.activityClass = activityClass;
	}

	/**
	 * 画面を開く Intent を返す
	 * @param context コンテキスト
	 * @return Intent
	 */
	public Intent getIntent(Context context) {
		// Builds a fresh Intent on each call, so extras one caller adds never leak into another
		// caller's Intent.
		return new Intent(context, activityClass);
	}
}

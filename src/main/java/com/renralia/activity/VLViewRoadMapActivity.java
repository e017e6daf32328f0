/*
 * Holds selection state for a screen: season, genre, character, story type, display and payment
 * flags, purchase strings, and flags recording which screen opened it. initActivity registers this
 * instance as the activity and starts the menu BGM, and finishActivity clears that reference along
 * with the listeners. initSetting, which subclasses may override, fetches the base listeners and
 * copies the launch extras into the fields; it reads the genre ID only when one of the
 * launch-source flags is set. Subclasses read and write this state through the protected
 * accessors.
 */
package com.renralia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.api.ApiMediaMgr;
import com.renralia.function.FuncSendError;

import java.io.IOException;
import java.util.LinkedHashMap;

public abstract class VLViewRoadMapActivity extends AppKoiGame {

	static {
		UnityPlayerProxyActivitya.a();
	}

	// アクティビティ本体
	protected Activity mainActivity;

	// プロローグのジャンル情報
	protected LinkedHashMap<String, String> prologueGenreTypeIdList;
	protected LinkedHashMap<String, String> prologueGenreScenarioIdList;

	// 各ID
	private int prologueTypeId, prologueScenarioId;

	protected abstract int getLayoutId();

	protected View.OnTouchListener buttonOnTouchListener = null;
	protected View.OnClickListener buttonOnClickListener = null;

	/**
	 * The screen that launched this one, set by initSetting from the put_extra_from_activity
	 * extra.
	 */
	private ViewEnum whichFromActivity;
	/**
	 * The integer selection state defaults to 1 until initSetting or a subclass changes it;
	 * freeDisplayFlag and promotionFlag start at 0.
	 */
	private int nowSeasonId = 1;
	private int nowSelectGenreId = 1;
	private int nowSelectGenreSortNumber = 1;
	private int nowSelectCharaId = 1;
	private int nowGStoryTypeId = 1;
	private int nowStoryDisplayFlag = 1;
	private int nowStoryPaymentFlag = 1;
	private int freeDisplayFlag = 0;
	private boolean nowStorybuyFlag = true;
	private String nowCharaInfoImageName = null;
	private String buyStoryProductNumber = null;
	private String	nowWaistupImageFileName = null;
	private String buyButtonImageName = null;
	private String nowItemId = null;
	private int promotionFlag = 0;

	/**
	 * Launch-source flags: each defaults to false and is read from its own boolean extra, and any
	 * true one makes initSetting read the genre ID.
	 */
	private boolean fromContinuedFlag = false;
	private boolean fromNewsFlag = false;
	private boolean fromChapterFlag = false;
	private boolean fromAlbumFlag = false;
	private boolean fromCorrelationFlag = false;
	private boolean fromUnityFlag = false;

	@Override
	protected String getBgmName() {
		return "bgm01.mp3";
	}

	@Override
	protected void initActivity() {
		// Stores this instance so getActivity returns it until finishActivity resets it to null.
		setActivity(this);
		try {
			// An IOException from starting the BGM is logged, and setup continues.
			ApiMediaMgr.startMenuModeBGM(getApplicationContext(),
					"bgm01.mp3");
		} catch (IOException e) {
			FuncSendError.writeLog(getApplicationContext(), e);
		}
	}

	@Override
	protected void finishActivity() {
		// Drops the listener and activity references set during setup, then requests a garbage
		// collection.
		buttonOnClickListener = null;
		buttonOnTouchListener = null;
		setActivity(null);
		System.gc();
	}

	/*
	 * メニューの設定 必要時Overrideして使う
	 */
	protected void initSetting() {
		// ボタンのタッチ時処理
		buttonOnTouchListener = getButtonOnTouchListener();
		// ボタンのクリック処理
		buttonOnClickListener = getButtonOnClickListener();
		// インテントの追加情報取得
		Bundle b = this.getIntent().getExtras();
		// Without extras, every field keeps its default value.
		if (b != null) {
			// Bundle.get returns null for a missing key, so the source screen becomes null; a
			// value of another type would throw ClassCastException on this cast.
			this.setFromActivity((ViewEnum) b
					.get("put_extra_from_activity"));
			// A missing boolean extra reads as false.
			this.setFromContinuedFlag(b.getBoolean("put_extra_from_continued", false));
			this.setFromNewsFlag(b.getBoolean("put_extra_from_news", false));
			this.setFromChapterFlag(b.getBoolean("put_extra_from_chapter", false));
			this.setFromAlbumFlag(b.getBoolean("put_extra_from_album", false));
			this.setFromCorrelationFlag(b.getBoolean("put_extra_from_Correlation", false));
			this.setFromUnityFlag(b.getBoolean("put_extra_from_Unity", false));
			// シリーズIDを取得
			this.setNowSeasonId(b.getInt("put_extra_season_id"));
			// キャラクタIDを取得
			this.setNowCharaId((b.getInt("put_extra_season_chara_id")) % 15);
			// シリーズストーリータイプID
			this.setNowGStoryTypeId(b.getInt("put_extra_gstory_type_id"));
			// 割引画像表示フラグ設定
			this.setBuyPromotionFlag(b.getInt("put_extra_buy_promotion_image_flag"));
			// Only these launch sources carry a genre ID; otherwise nowSelectGenreId keeps its
			// earlier value, 1 by default. Missing int extras, here and above, read as 0, so a
			// missing season ID becomes 0.
			if (getFromNewsFlag() || getFromChapterFlag() || getFromAlbumFlag() || getFromCorrelationFlag()
					|| getFromUnityFlag() || getFromContinuedFlag() ) {
				// 選択したジャンル情報をセット
				this.setNowGenreId(b.getInt("put_extra_genre_id"));
			}
		}
	}

	// ========================アクセサメソッド========================

	protected void setFromActivity(ViewEnum whichFromActivity) {
		this.whichFromActivity = whichFromActivity;
	}

	protected ViewEnum getFromActivity() {
		return this.whichFromActivity;
	}

	protected void setActivity(Activity mainActivity) {
		this.mainActivity = mainActivity;
	}

	/**
	 * Set to this instance by initActivity and to null by finishActivity.
	 */
	protected Activity getActivity() {
		return this.mainActivity;
	}
	
	protected void setNowSeasonId(int nowSeasonId) {
		this.nowSeasonId = nowSeasonId;
	}

	protected int getNowSeasonId() {
		return this.nowSeasonId;
	}

	protected void setNowGenreId(int nowSelectGenreId) {
		this.nowSelectGenreId = nowSelectGenreId;
	}

	protected int getNowGenreId() {
		return this.nowSelectGenreId;
	}

	protected void setNowGenreSortNumber(int nowSelectGenreSortNumber) {
		this.nowSelectGenreSortNumber = nowSelectGenreSortNumber;
	}

	protected int getNowGenreSortNumber() {
		return this.nowSelectGenreSortNumber;
	}

	/**
	 * A zero ID is replaced by UnityPlayerProxyActivitya.i. initSetting passes in the extra modulo
	 * 15, so 17 becomes 2, while 15 or a missing extra becomes 0 and takes that replacement;
	 * Java's % keeps the sign, so -1 stays -1.
	 */
	protected void setNowCharaId(int charaId) {
		this.nowSelectCharaId = (charaId == 0) ? UnityPlayerProxyActivitya.i
				: charaId;
	}

	protected int getNowCharaId() {
		return this.nowSelectCharaId;
	}

	protected void setNowGStoryTypeId(int nowGStoryTypeId) {
		this.nowGStoryTypeId = nowGStoryTypeId;
	}

	protected int getNowGStoryTypeId() {
		return this.nowGStoryTypeId;
	}

	protected void setNowStoryDisplayFlag(int nowStoryDisplayFlag) {
		this.nowStoryDisplayFlag = nowStoryDisplayFlag;
	}

	protected int getNowStoryDisplayFlag() {
		return this.nowStoryDisplayFlag;
	}

	protected void setNowStoryPaymentFlag(int nowStoryPaymentFlag) {
		this.nowStoryPaymentFlag = nowStoryPaymentFlag;
	}

	protected int getNowStoryPaymentFlag() {
		return this.nowStoryPaymentFlag;
	}

	protected void setFreeDisplayFlag(int freeDisplayFlag) {
		this.freeDisplayFlag = freeDisplayFlag;
	}

	protected int getFreeDisplayFlag() {
		return this.freeDisplayFlag;
	}

	protected void setNowStoryBuyFlag(boolean nowStorybuyFlag) {
		this.nowStorybuyFlag = nowStorybuyFlag;
	}

	/**
	 * The purchase flag starts as true and changes only through setNowStoryBuyFlag.
	 */
	protected boolean isNowStoryBuyFlag() {
		return this.nowStorybuyFlag;
	}

	protected void setNowCharaInfoImageName(String nowCharaInfoImageName) {
		this.nowCharaInfoImageName = nowCharaInfoImageName;
	}

	protected String getNowCharaInfoImageName() {
		return this.nowCharaInfoImageName;
	}

	protected void setBuyStoryProductNumber(String buyStoryProductNumber) {
		this.buyStoryProductNumber = buyStoryProductNumber;
	}

	/**
	 * Returns the value stored by setBuyStoryProductNumber, even though the getter and setter
	 * names differ.
	 */
	protected String getBuyProductNumber() {
		return this.buyStoryProductNumber;
	}
	
	/**
	 * Public, unlike the other accessors here, so code outside subclasses can read and set it.
	 */
	public void setNowWaistupImageFileName(String nowWaistupImageFileName) {
		this.nowWaistupImageFileName = nowWaistupImageFileName;
	}
	
	public String getNowWaistupImageFileName() {
		return nowWaistupImageFileName;
	}

	protected void setNowBuyButtonImageName(String buyButtonImageName) {
		this.buyButtonImageName = buyButtonImageName;
	}

	protected String getNowBuyButtonImageName() {
		return buyButtonImageName;
	}

	protected void setNowItemId(String nowItemId) {
		this.nowItemId = nowItemId;
	}

	protected String getNowItemId() {
		return nowItemId;
	}

	/**
	 * Set by initSetting from put_extra_buy_promotion_image_flag, and 0 when that extra is absent.
	 */
	protected void setBuyPromotionFlag(int promotionFlag) {
		this.promotionFlag = promotionFlag;
	}

	protected int getBuyPromotionFlag() {
		return promotionFlag;
	}

	protected void setFromContinuedFlag(boolean fromContinuedFlag) {
		this.fromContinuedFlag = fromContinuedFlag;
	}

	protected boolean getFromContinuedFlag() {
		return fromContinuedFlag;
	}

	protected void setFromNewsFlag(boolean fromNewsFlag) {
		this.fromNewsFlag = fromNewsFlag;
	}

	protected boolean getFromNewsFlag() {
		return fromNewsFlag;
	}

	protected void setFromChapterFlag(boolean fromChapterFlag) {
		this.fromChapterFlag = fromChapterFlag;
	}

	protected boolean getFromChapterFlag() {
		return fromChapterFlag;
	}

	protected void setFromAlbumFlag(boolean fromAlbumFlag) {
		this.fromAlbumFlag = fromAlbumFlag;
	}

	protected boolean getFromAlbumFlag() {
		return fromAlbumFlag;
	}

	protected void setFromCorrelationFlag(boolean fromCorrelationFlag) {
		this.fromCorrelationFlag = fromCorrelationFlag;
	}

	protected boolean getFromCorrelationFlag() {
		return fromCorrelationFlag;
	}

	protected void setFromUnityFlag(boolean fromUnityFlag) {
		this.fromUnityFlag = fromUnityFlag;
	}

	protected boolean getFromUnityFlag() {
		return fromUnityFlag;
	}
}

package com.renralia.activity;

import com.unity3d.player.UnityPlayerProxyActivitya;

public abstract class VLViewStoryIntroductionActivity extends AppKoiGame {

	/**
	 * 現在選択しているシーズンID
	 */
	private int nowSeasonId = 1;

	/**
	 * 現在選択しているG世界観ID
	 */
	private int nowSelectGenreId = 1;

	/**
	 * 現在選択しているGストーリー種別ID
	 */
	private int nowSelectGStoryTypeId = 1;

	/**
	 * シーズン画面にて選択した男性キャラのID
	 */
	private int nowSeasonCharaId = 1;
	
	/**
	 *　購入ボタンのImageName
	 */
	private String buyButtonImageName = null;

	/**
	 * 購入フラグ
	 */
	private boolean buyFlag = true;

	/**
	 * 購入対象の商品番号
	 */
	private String buyStoryProductNumber = null;

	/**
	 * 購入対象のアイテム番号
	 */
	private String buyStoryItemId = null;

	/**
	 * 無料表示ステージ(0:無料表示なし、1:1話の無料表示必要)
	 */
	private int freeDisplayFlag = 0;

	/**
	 * 購入阻害フラグ(0:購入阻害なし、1:購入阻害あり)
	 */
	private int buyPromotionFlag = 0;

	/**
	 * 前のActivityからどこから遷移したのか(1：シーズン表示画面、2：Gストーリー画面)
	 */
	private int nowIntentFrom = 1;

	/**
	 * ストーリー設計(O)か否(X)か(0:X、1:O、2:Gストーリー、3:無料公開ストーリー)
	 */
	private int paymentFlag = 0;

	/**
	 * 有料ストーリーで使用するシナリオID
	 */
	private String buyStoryScenarioId = null;

	static {
		UnityPlayerProxyActivitya.a();
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	protected abstract String getViewName();

	/**
	 * レイアウトのIDを返す
	 */
	@Override
	protected abstract int getLayoutId();

	/**
	 * 現在選択しているシーズンIDを取得
	 * 
	 * @return nowSeasonId : 現在選択しているシーズンID
	 */
	protected int getNowSeasonId() {
		return this.nowSeasonId;
	}

	/**
	 * 現在選択しているシーズンIDを登録
	 * 
	 * @param nowSeasonId
	 *            : 現在選択しているシーズンID
	 */
	protected void setNowSeasonId(final int nowSeasonId) {
		this.nowSeasonId = nowSeasonId;
	}

	/**
	 * 現在選択しているG世界観IDを取得
	 * 
	 * @return nowSelectGenreId : 現在選択しているG世界観ID
	 */
	protected int getNowGenreId() {
		return this.nowSelectGenreId;
	}

	/**
	 * 現在選択しているG世界観IDを登録
	 * 
	 * @param nowSelectGenreId_local
	 *            : 現在選択しているG世界観ID
	 */
	protected void setNowGenreId(final int nowSelectGenreId_local) {
		this.nowSelectGenreId = nowSelectGenreId_local;
	}

	/**
	 * 現在選択しているGストーリー種別IDを取得
	 * 
	 * @return nowSelectGStoryTypeId : 現在選択しているGストーリー種別ID
	 */
	protected int getNowGStoryTypeId() {
		return this.nowSelectGStoryTypeId;
	}

	/**
	 * 現在選択しているGストーリー種別IDを登録
	 * 
	 * @param nowSelectGStoryType
	 *            : 現在選択しているGストーリー種別ID
	 */
	protected void setNowGStoryTypeId(final int nowSelectGStoryType) {
		this.nowSelectGStoryTypeId = nowSelectGStoryType;
	}

	/**
	 * シーズン画面にて選択した男性キャラのIDを取得
	 * 
	 * @return nowSeasonCharaId : シーズン画面にて選択した男性キャラのID
	 */
	protected int getNowSeasonCharaId() {
		return this.nowSeasonCharaId;
	}

	/**
	 * シーズン画面にて選択した男性キャラのIDを登録
	 * 
	 * @param nowSeasonCharaId
	 *            : シーズン画面にて選択した男性キャラのID
	 */
	protected void setNowSeasonCharaId(final int nowSeasonCharaId) {
		this.nowSeasonCharaId = nowSeasonCharaId;
	}
	
	/**
	 * 購入ボタンのImageNameを取得
	 * 
	 * @return String : 購入ボタンのImageName
	 */
	protected String getBuyButtonImageName(){
		return buyButtonImageName;
	}

	/**
	 * 購入ボタンのImageNameを登録
	 * 
	 * @param buyButtonImageName_local
	 *            : 購入ボタンのImageName
	 */
	protected void setBuyButtonImageName(final String buyButtonImageName_local) {
		this.buyButtonImageName = buyButtonImageName_local;
	}
	
	/**
	 * 購入フラグを取得
	 * 
	 * @return buyFlag : 購入フラグ
	 */
	protected boolean isBuyFlag() {
		return this.buyFlag;
	}

	/**
	 * 購入フラグを登録
	 * 
	 * @param setBuyFlag
	 *            : 購入フラグ
	 */
	protected void setBuyFlag(final boolean setBuyFlag) {
		this.buyFlag = setBuyFlag;
	}

	/**
	 * 購入対象の商品番号を取得
	 * 
	 * @return buyStoryProductNumber : 購入対象の商品番号
	 */
	protected String getBuyStoryProductNumber() {
		return this.buyStoryProductNumber;
	}

	/**
	 * 購入対象の商品番号を登録
	 * 
	 * @param buyStoryProductNumber
	 *            : 購入対象の商品番号
	 */
	protected void setBuyStoryProductNumber(
			final String buyStoryProductNumber) {
		this.buyStoryProductNumber = buyStoryProductNumber;
	}

	/**
	 * 購入対象のアイテム番号を取得
	 * 
	 * @return buyStoryItemId : 購入対象のアイテム番号
	 */
	protected String getBuyStoryItemId() {
		return this.buyStoryItemId;
	}

	/**
	 * 購入対象のアイテム番号を登録
	 * 
	 * @param buyStoryItemId
	 *            : 購入対象のアイテム番号
	 */
	protected void setBuyStoryItemId(final String buyStoryItemId) {
		this.buyStoryItemId = buyStoryItemId;
	}

	/**
	 * 無料表示ステージを取得
	 * 
	 * @return freeDisplayFlag :
	 *         無料表示ステージ(0:無料表示なし、1:1話の無料表示必要)
	 */
	protected int getFreeDisplayFlag() {
		return this.freeDisplayFlag;
	}

	/**
	 * 無料表示ステージを登録
	 * 
	 * @param freeDisplayFlag
	 *            : 設定したい無料表示ステージ
	 */
	protected void setFreeDisplayFlag(final int freeDisplayFlag) {
		this.freeDisplayFlag = freeDisplayFlag;
	}

	/**
	 * 購入阻害フラグを取得
	 * 
	 * @return buyPromotionFlag : 購入阻害フラグ
	 */
	protected int getBuyPromotionFlag() {
		return this.buyPromotionFlag;
	}

	/**
	 * 購入阻害フラグを登録
	 * 
	 * @param buyPromotionFlag
	 *            : 購入阻害フラグ
	 */
	protected void setBuyPromotionFlag(final int buyPromotionFlag) {
		this.buyPromotionFlag = buyPromotionFlag;
	}

	/**
	 * 前のActivityからどこから遷移したのかIDを取得
	 * 
	 * @return nowIntentFrom : 遷移元Activity
	 */
	protected int getNowIntentFrom() {
		return this.nowIntentFrom;
	}

	/**
	 * 前のActivityからどこから遷移したのかIDを登録
	 * 
	 * @param nowIntentFrom
	 *            : 遷移元Activity
	 */
	protected void setNowIntentFrom(final int nowIntentFrom) {
		this.nowIntentFrom = nowIntentFrom;
	}

	/**
	 * ストーリー設計(O)か否(X)か(0:X、1:O、2:Gストーリー、3:無料公開ストーリー)を取得
	 * 
	 * @return paymentFlag : ストーリー設計(O)か否(X)か
	 */
	protected int getPaymentFlag() {
		return this.paymentFlag;
	}

	/**
	 * ストーリー設計(O)か否(X)か(0:X、1:O、2:Gストーリー、3:無料公開ストーリー)を登録
	 * 
	 * @param paymentFlag
	 *            : ストーリー設計(O)か否(X)か
	 */
	protected void setPaymentFlag(final int paymentFlag) {
		this.paymentFlag = paymentFlag;
	}

	/**
	 * 有料ストーリーで使用するシナリオIDを取得
	 * 
	 * @return buyStoryScenarioId : 有料ストーリーで使用するシナリオID
	 */
	protected String getBuyStoryScenarioId() {
		return this.buyStoryScenarioId;
	}

	/**
	 * 有料ストーリーで使用するシナリオIDを登録
	 * 
	 * @param buyStoryScenarioId
	 *            : 有料ストーリーで使用するシナリオID
	 */
	protected void setBuyStoryScenarioId(final String buyStoryScenarioId) {
		this.buyStoryScenarioId = buyStoryScenarioId;
	}

	@Override
	protected String getBgmName() {
		return "bgm01.mp3";
	}

}

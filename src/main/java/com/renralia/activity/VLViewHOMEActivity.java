package com.renralia.activity;

/**
 * タイトル画面(Home)
 */
public abstract class VLViewHOMEActivity extends AppKoiGame
{
	/**
	 * 画面名称を取得
	 * @return {@link String}
	 */
	@Override
	protected abstract String getViewName(); 
	/**
	 * レイアウトIDを取得
	 */
	@Override
	protected abstract int getLayoutId();
	
	/**
	 * BGMファイルを返します。
	 * @return {@link String}
	 */
	@Override
	protected String getBgmName() { return "bgm01.mp3"; }
}

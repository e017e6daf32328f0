/*
 * Builds the season selection screen from the season JSON saved in preferences. Each top-level
 * key, in sorted order, holds an object that becomes a VLSeasonSelectDto. Only seasons whose
 * display_flag is not 0 get an image button, and each button is a quarter of the screen wide.
 * Tapping a button saves the season id and opens ROADMAP with the season extras, then finishes
 * this screen. Empty or unparsable data sends the user to ROADMAP without extras. A static
 * AppKoiGame, registered through init, is finished when this screen is destroyed.
 */
package com.renralia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.g.tokso.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 *  シーズン選択画面ベースクラス
 *  
 */
public abstract class VLSeasonSelectActivity extends AppKoiGame
{
	/**
	 * Static, so it is shared by every instance; set by init and cleared once it has been
	 * finished.
	 */
	private static AppKoiGame control = null;
	// ボタンリスナー
	protected View.OnTouchListener buttonOnTouchListener = null;
	// ボタンクリックリスナー
	protected View.OnClickListener buttonOnClickListener = null;
	/**
	 * Baseline compared with each season's display flag; seasons whose flag equals 0 get no
	 * button.
	 */
	private int seasonDisplayFlag = 0;
	
	/**
	 * Adds one button of the given width that fills the layout's height; its image comes from a
	 * file in the app's files directory.
	 */
	private void createSeasonButton(LinearLayout lay, int width, final VLSeasonSelectDto seasonSelectDto) {
		ImageButton seasonButton = new ImageButton(getApplicationContext());
		seasonButton.setPadding(0, 0, 0, 0);
		seasonButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Resource id 0 removes the default button background, so only the bitmap shows.
		seasonButton.setBackgroundResource(0);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.FILL_PARENT);
		seasonButton.setLayoutParams(param);

		try {
			// If the file is missing, loadFileData returns null and reading its length throws
			// inside this try; the button is then still added, just without an image.
			byte[] fileData = loadFileData(seasonSelectDto.getSeasonImageFileName(), getApplicationContext());
			Bitmap bitmap = getBitmapFromByte(fileData);
			seasonButton.setImageBitmap(bitmap);	
		} catch (Exception e) {
		}

		seasonButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent newIntent = ViewEnum.ROADMAP.getIntent(getApplicationContext());
				newIntent.putExtra("put_extra_from_activity", ViewEnum.SEASON_SELECT);
				newIntent.putExtra("put_extra_gstory_type_id", seasonSelectDto.getGstoryTypeId());
				newIntent.putExtra("put_extra_season_id", seasonSelectDto.getSeasonId());
				ApiTraceLog.LogD(getApplicationContext(),"gstory : " + seasonSelectDto.getGstoryTypeId());
				ApiTraceLog.LogD(getApplicationContext(),"seasonid : " + seasonSelectDto.getSeasonId());
				// The season character id is always sent as 1, whatever the season.
				newIntent.putExtra("put_extra_season_chara_id", 1);
				// Saved before the new screen starts, so the chosen season id is already stored
				// when ROADMAP opens.
				ApiPreferences.saveSeasonId(getApplicationContext(), seasonSelectDto.getSeasonId());
				startActivity(newIntent);
				// Finishing removes this screen from the back stack after the move.
				finish();
			}
		});
		lay.addView(seasonButton);
	}
	
	/**
	 * Missing int keys become 0 through VLJSONObject.getInt, so an entry without display_flag gets
	 * no button; a missing file_name gives null.
	 */
	private VLSeasonSelectDto createSeasonDto(VLJSONObject jsonObj){
		VLSeasonSelectDto dto = new VLSeasonSelectDto();
		dto.setSeasonId(jsonObj.getInt("m_season_id"));
		dto.setSeasonImageFileName(jsonObj.getString("file_name"));
		dto.setGstoryTypeId(jsonObj.getInt("new_gstory_type_id"));
		dto.setDisplayFlag(jsonObj.getInt("display_flag"));
		return dto;
	}

	// Home画面を終了する
	private void finishHomeActivity() 
	{
		if(control != null) {
			// Setting the field to null afterwards keeps a second destroy from finishing the same
			// activity again.
			control.finish();
			control = null;
		}
	}

	/**
	 * バイト配列からBitmapを取得します。<br>
	 * <br>
	 * @param bitmapFile バイト配列
	 * @return {@link Bitmap} 生成されたビットマップ
	 */
	private Bitmap getBitmapFromByte(byte[] bitmapFile) {
		return getBitmapFromByte(bitmapFile, 0, bitmapFile.length);
	}

	/**
	 * バイト配列からBitmapを取得します。<br>
	 * BitmapFactoryのオプション<br>
	 * 解析のために画像をJPEG非圧縮のために確保 32bit width * height で<br>
	 * アルファチャンネルを含む色情報(ARGB)は、各チャネルに 8bitずつ割り当て<br>
	 * <br>
	 * @param bitmapFile バイト配列
	 * @param offset ファイルのオフセット位置
	 * @param size ファイルのサイズ
	 * @return {@link Bitmap} 生成されたビットマップ
	 */
	private Bitmap getBitmapFromByte(byte[] bitmapFile, int offset, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();

		// ARGB_8888 takes 4 bytes per pixel, so a 200x100 image needs 80,000 bytes;
		// decodeByteArray returns null for data it cannot decode.
		options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeByteArray(bitmapFile, offset, size, options);
	}
	
	/**
	 * 初期化
	 * @param con {@link AppKoiGame}
	 */
	public static void init(AppKoiGame con) {
		control = con;
	}
	
	/**
	 * ファイルからバイト配列を取得し返します。<br>
	 * @param filePath ファイルのパス
	 * @param ctx {@link Context}
	 * @return バイト配列
	 */
	private byte[] loadFileData(String filePath, Context ctx) {
		byte[] tempBytes = null;
		BufferedInputStream bis = null;
		// The absolute path is built only for the existence check; openFileInput reads the same
		// name relative to the files directory.
		String absPath = ctx.getFilesDir().getAbsolutePath() + "/" + filePath;
		File fileName = new File(absPath);

		if (fileName != null && fileName.exists()) {
			try {
				bis = new BufferedInputStream(ctx.openFileInput(filePath));
				// The buffer is sized from available() and filled by a single read.
				tempBytes = new byte[bis.available()];
				bis.read(tempBytes);
				bis.close();
			} catch(FileNotFoundException e) {
				ApiTraceLog.LogD(getApplicationContext(),e.toString());
			} catch (IOException e) {
				ApiTraceLog.LogD(getApplicationContext(),e.toString());
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (Exception ee) {
						// NOP 例外処理無し
					}
				}
			}
		} else {
			ApiTraceLog.LogD(getApplicationContext(),"シーズン選択のボタン画像が見つかりませんでした");
		}
		// Null when the file does not exist or reading failed.
		return tempBytes;
	}

	/**
	 * Storyを選択する画面に遷移する
	 */
	private void transitStorySelect(){
		// No extras are added and this screen is not finished, unlike the button path.
		Intent nextIntent = ViewEnum.ROADMAP.getIntent(getApplicationContext());
		startActivity(nextIntent);
	}
	
	//---------------------------------------------------------------------
	//	　activity/View関連処理.
	//---------------------------------------------------------------------
	/***
	 * 生成
	 */
	@Override
	public void create(Bundle savedInstanceState) 
	{
		String json = ApiPreferences.loadSeasonData(getApplicationContext());
		// No saved season data means no buttons can be built, so the user goes straight on.
		if(json.length() == 0){
			transitStorySelect();
			return;
		}
		
		VLJSONObject jsonObj = null;
		try {
			jsonObj = VLJSONObject.create(json);
			if(jsonObj == null){
				transitStorySelect();
				return;
			}
		} catch (Exception e) {
			transitStorySelect();
			return;
		}
		
		List<String> keyList = jsonObj.getKeyList();
		
		WindowManager wm = getWindowManager();
		Display disp = wm.getDefaultDisplay();
		int screenWidth = disp.getWidth();
		// 4等分で分けて選択ボタンを作成する
		float dpWidth = screenWidth / 4f;
		int intWidth = (int)dpWidth;
		LinearLayout seasonLineLay = (LinearLayout)findViewById(R.id.season);
		seasonLineLay.setPadding(0, 0, 0, 0);
		for(String key : keyList){
			// Each key's value is expected to be a nested object describing one season.
			VLJSONObject jsonObject = jsonObj.getJSONObject(key);
			VLSeasonSelectDto seasonSelectDto = createSeasonDto(jsonObject);
			// For example, given {"1":{"display_flag":1},"2":{"display_flag":0}}, only season "1"
			// gets a button.
			if(seasonDisplayFlag != seasonSelectDto.getDisplayFlag() ){
				createSeasonButton(seasonLineLay, intWidth, seasonSelectDto);
			}
		}
	}
	/***
	 * 破棄処理
	 */
	@Override
	public void destroy() 
	{
		// The base teardown runs before the registered activity is finished.
		super.destroy();
		
		finishHomeActivity();
	}
}

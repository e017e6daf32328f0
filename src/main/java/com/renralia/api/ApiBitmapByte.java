package com.renralia.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * 画像ファイルのバイナリ化
 */
public class ApiBitmapByte {
	/**
	 * 指定したIDの画像を取得する。
	 * @param iDrawId drawableのリソースID
	 * @return Bitmap画像
	 */
	public static Bitmap getBitmap(Context context,int iDrawId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inPurgeable lets the decoded pixels be reclaimed under memory pressure on platform
		// versions that honor the flag.
		options.inPurgeable = true;
		// ARGB_8888 keeps full alpha at 4 bytes per pixel, so a 100x100 image takes 40,000 bytes.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeResource(context.getResources(), iDrawId, options);
	}
	
	/**
	 * 指定したドローアブルを取得する
	 * @param strDrawName ドローアブル名
	 * @return ドローアブルID
	 * @throws ClassNotFoundException 
	 * @throws IllegalAccessException 
	 * @throws NoSuchFieldException 
	 */
	public static int getDrawableIdFromActivity(Context context,String strDrawName) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException{
		int iReturn =0;
		String strGetClassName = null;
		String strPackage = null;
		String strClassParent =null;
		try {
			strPackage =	context.getPackageName();
			if(TextUtils.isEmpty(strPackage)){
				// With no package name, the top-level class "R" is used. Otherwise a package
				// "com.renralia.g.tokso" gives "com.renralia.g.tokso.R".
				strGetClassName ="R" ;
			}else{
				strGetClassName = strPackage +".R";	
			}
			
			// "$drawable" is the binary name of the nested class R.drawable, which is the form
			// loadClass requires.
			strClassParent =strGetClassName +"$drawable";
			
			Class<?> clsDraw = context.getClassLoader().loadClass(strClassParent);
			
			Field fld = clsDraw.getField(strDrawName);
			
			// R.drawable fields are static ints, so getInt needs no instance. A name with no
			// matching drawable throws NoSuchFieldException.
			iReturn = fld.getInt(null);
			
		} catch (ClassNotFoundException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (SecurityException e) {
			throw e;
		} catch (IllegalAccessException e) {
			throw e;
		} catch (NoSuchFieldException e) {
			throw e;
		}
		return iReturn;
		
	}

	
	/**
	 * 指定したドローアブル名の画像を取得する。
	 * @param context コンテキスト
	 * @param strValue ドロアブル内のファイル名（拡張子なし）
	 * @return 該当の画像
	 * @throws NoSuchFieldException 
	 * @throws IllegalAccessException 
	 * @throws ClassNotFoundException 
	 */
	public static Bitmap getBitmapFromActivity(Context context,String strValue) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
		return ApiBitmapByte.getBitmap(context,getDrawableIdFromActivity(context,strValue)) ;
	}
	
	
	/**
	 * 指定したバイナリから画像を取得する。
	 * @param bBinary バイナリデータ
	 * @return 該当の画像
	 */
	public static Bitmap getBitmapFromByte(byte[] bBinary){//Bitmap取得
		return getBitmapFromByte(bBinary,0,bBinary.length);
	}
	
	
	/**
	 * 指定したバイナリから画像を取得する。
	 * @param bBinary バイナリデータ
	 * @return 該当の画像
	 */
	public static Bitmap getBitmapFromByte(byte[] bBinary,int iDataOffset,int iDataLength){//Bitmap取得
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// decodeByteArray returns null when the bytes cannot be decoded as an image.
		return BitmapFactory.decodeByteArray(bBinary,iDataOffset,iDataLength,options);
	}
	
	/**
	 * 保存処理 	画像
	 * @param bDatas 保存するデータ
	 * @param context　コンテキスト
	 * @param strFileName 保存するデータ名
	 */
	public static void saveFileData(Context context,String strFileName,byte[] bDatas) throws IOException{
		BufferedOutputStream out = null;
		try {
			//出力ストリームを開く
		out = new BufferedOutputStream(context.openFileOutput(strFileName, Context.MODE_PRIVATE));
		// MODE_PRIVATE replaces any existing file of the same name rather than appending to it.
		out.write(bDatas, 0, bDatas.length);
		//ストリームを閉じる
		out.close();
		}  finally{
			// If the write throws, the stream is still closed here. Close errors are ignored so
			// they do not replace the original exception.
			if(out !=null){
				try {
					out.close();
				} catch (Exception e) {
				}
			}
			
		}
		
		return ;
	}
	
	/**
	 * 読み込み処理取得する
	 * @param context　コンテキスト
	 * @param strFileName 読み込みファイル名
	 * @return 読み込みデータ
	 */
	public static byte[] loadFileData(Context context,String strFileName)  throws IOException{
		byte[] bDatas =null;
		//ファイル読み込み
		
		BufferedInputStream in = null ;
		
		String strPathToFile= new StringBuffer().append(context.getFilesDir().getAbsolutePath()).append("/").append(strFileName).toString();
		File file = new File(strPathToFile);
		boolean boIsFileExists = file.exists();
		// A missing file gives null, while an existing empty file gives a zero-length array.
		if(boIsFileExists){
			try {
				in = new BufferedInputStream(context.openFileInput(strFileName));
				bDatas = new byte[in.available()];
				in.read(bDatas);
				in.close();
			}  finally{
				if(in !=null){
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
		}
    	
		return bDatas;
	}	

	/**
	 * 削除処理
	 * @param context　コンテキスト
	 * @param strFileName 削除ファイル名
	 * @return ファイルが存在した場合true
	 */
	public static boolean deleatFileData(Context context,String strFileName)  throws Exception{
		boolean boResult =false;
		
		String strPathToFile= new StringBuilder(context.getFilesDir().getAbsolutePath()).append("/").append(strFileName).toString();
		File file = new File(strPathToFile);
		boolean boIsFileExists = file.exists();
		// True only means the file existed before the delete call.
		if(boIsFileExists){
			try {
				file.delete();
				boResult =true;
			}  catch(Exception e){
				throw e;
			}
		}
    	
		return boResult;
	}

	
	
	
}

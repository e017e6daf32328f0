package com.renralia.api;

import com.renralia.g.define.define;

import java.io.IOException;

/**
 * 画像取得用エンジン.<br>
 * サーバーから画像データをbyteArrayで取得する.<br>
 */
public class ApiGetBinaryFromServer {

    /**
     * バイナリデータ取得.<br>
     * network時画像取得用<br>
     * 通信種別：GET<br>
     * 
     * @param imgName 画像名
     * @return byte[] 応答データ
     */
    public static byte[] getBinaryFromImgName(String imgName) {
        byte[] byteArray = null;
        try {
            // imgName is appended directly to the image base URL, so it must already be usable as
            // a URL path. Any IOException yields null.
            byteArray = ApiConnectMgr.httpGetData(define.url_image_dl + imgName, false, 3004);
        } catch (IOException e) {
            return null;
        }
        return byteArray;
    }

    /**
     * バイナリデータ取得.<br>
     * network時画像取得用<br>
     * 通信種別：GET<br>
     * 
     * @param fullPath 画像path
     * @return byte[] 応答データ
     */
    public static byte[] getBinaryFromFullPath(String fullPath) {
        byte[] byteArray = null;
        try {
            // fullPath is used as the complete URL; any IOException yields null.
            byteArray = ApiConnectMgr.httpGetData(fullPath, false, 3007);
        } catch (IOException e) {
            return null;
        }
        return byteArray;
    }
}

/*
 * Keeps the most recent exception's class name and stack frames in a text file on external
 * storage. When the SEND_ERROR feature flag is on, it posts the file's lines, with the app UID, OS
 * version and app version, to an error-report endpoint. setup() must run first: it resolves the
 * file path and, through isProvide, caches the flag that writeLog(Exception) checks.
 * writeLog(Context, Exception) logs the exception, overwrites the file and starts a post, and
 * setup() also posts any file left from an earlier run. Posting runs on a new thread, and the file
 * is deleted only after the server returns result 1.
 */
package com.renralia.function;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.g.define.define;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FuncSendError {

    /** 機能名 **/
    private static final String NAME = "SEND_ERROR";

    /** 保存キー結果 **/
    private static final String KEY_RESULT = "result";

    /** 保存キー形式 **/
    private static final String KEY_STACK_TRACE = "%02d";

    /**	プロバイド設定 **/
    private static boolean provide = false;

    /**	エラーレポートファイル **/
    private static File stackTraceLog = null;

    /** リトライした回数 **/
    protected static int connectRetryCount = 0;
    
    
    /**
     * エラーレポートを削除
     */
    private static void finish(){
        // Called only after a post returns result 1 for an unchanged file; the exists check skips
        // the delete when the file is already gone.
        if( stackTraceLog != null && stackTraceLog.exists() ){
            stackTraceLog.delete();
        }
    }

    /**
     * エラーレポート形式を変更
     * @return リスト形式
     */
    private static List<String> getListFileBody(){

        // Returns one element per line of the report file, or null when the file cannot be opened
        // or read, which postBugReport treats as nothing to send.
        List<String> bodyList = new ArrayList<String>();
        BufferedReader reader = null;
        try{
            reader = new BufferedReader(new FileReader(stackTraceLog));
            String body;
            while ((body = reader.readLine()) != null) {
                bodyList.add(body);
            }
        }catch(FileNotFoundException e){
            bodyList = null;
        }catch(IOException e){
            bodyList = null;
        }finally{
            if( reader != null ){
                try {
                    reader.close();
                    reader = null;
                } catch (IOException e) {
                }
            }
            reader = null;
        }
        return bodyList;
    }

    /**
     * 初期化
     * @param context コンテキスト
     */
    private static void initialize(Context context) {
        if( isProvide( context ) ){
            // The path is resolved once per process, and later calls keep the first File. For
            // example, package p gives the external storage root followed by p_ErrorReport.txt.
            if( stackTraceLog == null ){
                StringBuffer fileBuf = new StringBuffer()
                    .append( Environment.getExternalStorageDirectory().getPath() )
                    .append( File.separator )
                    .append( context.getPackageName() )
                    .append( "_ErrorReport.txt" );
                stackTraceLog = new File( fileBuf.toString() );
            }
        }
    }

    /**
     * 機能が提供可能か確認
     * @param context コンテキスト
     * @return	提供可能な場合はtrue
     */
    public static boolean isProvide( Context context ) {
        // Also refreshes the cached provide field as a side effect.
        provide = FuncPreferences.loadFunctionProvide( context, NAME );
        return provide;
    }

    /**
     * エラーレポート送信
     * @param context コンテキスト
     * @return 送信結果
     */
    private static int postBugReport( Context context ){
        // Stays -1 when there is no readable file, the JSON cannot be built, or no response
        // arrives.
        int result 					= -1;
        byte[] resultByte 			= null;
        JSONObject stackTracesJsonObj   	= new JSONObject();
        JSONObject bodyJsonObj 		= new JSONObject();
        List<String> bodys = getListFileBody();

        if(bodys != null){

            try {
                int size = bodys.size();
                for (int index = 0; index < size; index++) {
                    // Each line becomes its own entry, so three lines map to keys 00, 01 and 02
                    // inside stack_traces.
                    stackTracesJsonObj.put( String.format(KEY_STACK_TRACE, index), bodys.get(index) );
                }
                bodyJsonObj.put("stack_traces", stackTracesJsonObj);
                bodyJsonObj.put("dlap_uid", ApiPreferences.loadAplUid(context));
                bodyJsonObj.put("os_ver",Build.VERSION.SDK_INT );
                bodyJsonObj.put("apl_ver",ApiUtility.getApplicationVersion(context) );
            } catch (JSONException e) {
                return result;
            }

            // Each null response or exception uses one of the four attempts allowed while the
            // counter is below 4. Every report starts with all four.
            connectRetryCount = 0;
            while (connectRetryCount < 4) {
                try {
                    // 送信
                    StringBuffer urlBuf = new StringBuffer()
                            .append( define.URL_DOMAIN )
                            .append("/cgi-bin/appli/appli_errorreport_handler.cgi");
                    // The URL is rebuilt on each attempt from define.URL_DOMAIN; only a non-null
                    // byte array ends the loop before the attempts run out.
                    resultByte = ApiConnectMgr.httpPostData(urlBuf.toString(),
                                                            true, 3008, bodyJsonObj );
                    if ( resultByte == null ) {
                        connectRetryCount++;
                        continue;
                    } else {
                        connectRetryCount = 0;


                        break;
                    }
                }catch (Exception e) {
                    if (connectRetryCount >= 4) {
                        connectRetryCount = 0;
                        break;
                    } else {
                        connectRetryCount++;
                    }
                }
            }

            if (resultByte != null) {
                try {
                    JSONObject json = ApiCreateWiget.returnEncodingCode(resultByte);
                    // optInt gives 0 when the response has no result field; a decoding failure is
                    // swallowed and leaves the result at -1.
                    result = json.optInt(KEY_RESULT);
                    json = null;
                } catch (Exception e) { }
            }

        }
        return result;
    }

    /**
     * エラー送信
     * @param context コンテキスト
     */
    private static void postError( Context context ){
        // Re-reads the flag, so turning the feature off stops posting even when the file exists.
        if( isProvide( context ) ){
            if( stackTraceLog != null && stackTraceLog.exists() ){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Any result other than 1 keeps the file, so it is sent again on the next
                        // setup() or writeLog(). A file rewritten while posting holds a newer
                        // report and is kept too.
                        long written = stackTraceLog.lastModified();
                        if( postBugReport( context ) == 1 && written == stackTraceLog.lastModified() ){
                            finish();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * 設定
     * @param context コンテキスト
     * @param flag フラグ
     */
    public static void setProvide(Context context, boolean flag) {
        FuncPreferences.saveFunctionProvide(context, NAME, flag);
    }

    /**
     * セットアップ
     * @param context コンテキスト
     */
    public static void setup(Context context){
        // Order matters: initialize must resolve stackTraceLog before postError checks whether the
        // file exists.
        initialize( context );
        postError( context );
    }

    /**
     * エラー書き込み
     * @param context コンテキスト
     * @param e 例外
     */
    public static void writeLog( Context context, Exception e ){

        // The message and every frame go to the trace log whether or not the feature is on; only
        // the file write depends on the flag.
        ApiTraceLog.LogE("StackTrace = " + e.getMessage());

        StackTraceElement[] stackTrace = e.getStackTrace();
        for (int i = 0, size = stackTrace.length; i < size; i++) {
            ApiTraceLog.LogE("StackTrace = "+stackTrace[i].toString());
        }
        e.printStackTrace();
        // The write comes before postError so that the post sends this exception's frames.
        writeLog( e );
        postError( context );
    }

    /**
     * エラー書き込み本体
     * @param e
     */
    private static void writeLog( Exception e ){
        // Uses the cached flag, so the result depends on the last isProvide call, which setup and
        // postError make.
        if( provide && stackTraceLog != null ){
            PrintWriter writer = null;
            try{
                // FileOutputStream without append truncates the file, so it holds only the latest
                // exception; a path that cannot be opened skips writing.
                writer = new PrintWriter(new FileOutputStream(stackTraceLog));
            }catch( FileNotFoundException e1 ){
                return;
            }
            StringBuilder log = new StringBuilder();
            // The first line is the exception class name, followed by one trimmed frame per line;
            // these are the same lines getListFileBody later reads back.
            log.append(e.getClass().getName());
            writer.println(log);
            log.delete(0, log.length());

            StackTraceElement[] stackTrace = e.getStackTrace();
            for (int i = 0, size = stackTrace.length; i < size; i++) {
                log.append(stackTrace[i].toString().trim());
                writer.println(log);
                log.delete(0, log.length());
            }
            writer.close();
        }
    }
}

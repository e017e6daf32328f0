/*
 * Runs one in-app purchase for a story item, then sends the user to the next screen. onCreate
 * copies the launching Intent's extras into the memory fields and the static product fields, then
 * starts IabHelper setup. A successful setup queries the inventory, the inventory result starts
 * the purchase flow, and the store's answer returns through onActivityResult into the purchase
 * listener. A completed purchase is posted to the server on an AsyncTask whose onPostExecute calls
 * billingFinish, while failures along the chain call billingBack. Both exits pick their target
 * screen from the season id and finish this activity.
 */
package com.renralia.api.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.billing.util.IabHelper;
import com.renralia.api.billing.util.IabResult;
import com.renralia.api.billing.util.Inventory;
import com.renralia.api.billing.util.Purchase;
import com.renralia.function.FuncSendError;
import com.renralia.function.FuncTrackRemarketing;
import com.renralia.g.define.Language;
import com.renralia.g.define.define;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * State is shared across callbacks through fields: the purchase listener writes purchaseData, the
 * background thread reads it and onPostExecute clears it, while onDestroy nulls mHelper so that
 * late billing callbacks return early.
 */
public class BillingMain extends Activity {

	static final String TAG = "BillingMain";
	
	protected String VIEW_NAME = "課金画面.";
	
	boolean mIsPremium = true;
	
	boolean isIntentExecute = false;
	
	/**
	 * Request code given to launchPurchaseFlow; IabHelper.handleActivityResult uses it to
	 * recognise the store's reply in onActivityResult.
	 */
	static final int RC_REQUEST = 10001;
	
	/**
	 * These defaults of 1 only last when the Intent has no extras at all; with a Bundle, getInt
	 * returns 0 for a missing key and overwrites them.
	 */
	protected int memorySeasonId = 1;
 	protected int memoryCharaId = 1;
	protected int memoryGenreId = 1;
	protected int memoryGStoryTypeId = 1;
	
	protected String memoryButtonImageName = null;
	protected boolean memoryBuyFlag = false;
	protected String memoryProductNumber = null;
	protected String memoryItemId = null;

	protected int memoryFreeDisplayFlag = 0;
	
	/**
	 * Filled only when the season id is 4, and passed on only by the season-4 routes of
	 * billingBack and billingFinish.
	 */
	protected int memoryIntentFrom = 0;
	
	/**
	 * Static, so every instance shares them, and each onCreate overwrites them. productNumber is
	 * the SKU used for the inventory check, the purchase flow and the im parameter of the server
	 * request.
	 */
	public static String productNumber;
	public static String itemId;
	public static String gstoryTypeId;
	
	/**
	 * Carries the purchase from the purchase listener to AsyncConnectWrittingDb; onPostExecute
	 * resets it to null.
	 */
	protected Purchase purchaseData = null;
	public static String dlapUid;
	
	IabHelper mHelper;
	
	static {
		// Runs once when the class is loaded, before any instance exists.
		UnityPlayerProxyActivitya.a();
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isIntentExecute = false;
		Intent getIntent = this.getIntent();
		Bundle bundle = getIntent.getExtras();
		if (bundle != null) {
			this.setNowSeasonId(bundle.getInt("put_extra_season_id"));
			this.setNowCharaId(bundle.getInt("put_extra_season_chara_id"));
			this.setNowGenreId(bundle.getInt("put_extra_genre_id"));
			this.setNowGStoryTypeId(bundle.getInt("put_extra_gstory_type_id"));

			this.setBuyButtonImageName(bundle.getString("put_extra_buy_button"));
			this.setBuyFlag(bundle.getBoolean("put_extra_buy_flag"));
			
			this.setBuyStoryProductNumber(bundle.getString("put_extra_product_number"));
			this.setBuyStoryItemId(bundle.getString("put_extra_item_id"));
			
			this.setFreeDisplayFlag(bundle.getInt("put_extra_free_display_flag"));

			// Season 4 is the only case with a stored return target, so put_extra_story_intro_back
			// is read only then.
			if (this.getNowSeasonId() == 4) {
				this.setIntentFrom(bundle.getInt("put_extra_story_intro_back"));
			}
		}
		// Loaded before the purchase starts because writingPurchaseDataToVolDb sends it both as a
		// query parameter and inside the JSON payload.
		dlapUid = ApiPreferences.loadAplUid(getApplicationContext());

		// Read straight from the extras again, unlike the memory fields, into the static fields
		// used by the billing callbacks. itemId joins AD_GGL_PARAM, CONTENTS_SUB_DOMAIN and the
		// item id, so an item id of "12" gives a value ending in "12"; it is only logged later.
		productNumber = getIntent().getExtras().get("put_extra_product_number").toString();
		itemId = new StringBuffer().append(define.AD_GGL_PARAM).append(define.CONTENTS_SUB_DOMAIN).append(getIntent().getExtras().get("put_extra_item_id").toString()).toString();		
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		// Setup is asynchronous and onCreate does nothing after it, so this callback drives the
		// rest of the purchase.
		mHelper.startSetup(new
		IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + "onIabSetupFinished：START");
				// On setup failure the result is only logged and no navigation follows, so the
				// screen stays until the back key calls billingBack.
				if (!result.isSuccess()) {
					ApiTraceLog.LogD(getApplicationContext(), new StringBuffer().append(VIEW_NAME).append("onIabSetupFinished：").append(result.getMessage()).toString());
				} else {
					// mHelper is null after onDestroy, so a setup result that arrives after the
					// activity was destroyed is ignored.
					if (mHelper == null) return;
					try {
						mHelper.queryInventoryAsync(mGotInventoryListener);
					} catch (IllegalStateException e) {
						// An IllegalStateException from the query sends the user back, and the
						// return skips the END log.
						billingBack();
						return;
					}
					ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + "onIabSetupFinished：END");
				}
			}
		});			
	}
	
    /**
     * Any query failure leads back; on success the purchase flow starts whatever hasPurchase
     * reported for productNumber.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + "onQueryInventoryFinished：START");
            if (result.isFailure()) {
				billingBack();
				return;
            }
            else {
                mIsPremium = (inventory.hasPurchase(productNumber));
                requestPurchase();
                ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + "onQueryInventoryFinished：END");
            }                
        }
    };
    
    /**
     * Codes 0 and 7 with a non-null purchase both store it and start the server write. Any other
     * code, or a null purchase, returns to the previous screen.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        	ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + "onIabPurchaseFinished：START");
            if (mHelper == null) return;
            int responseCode = result.getResponse();
            if (responseCode == 0 && purchase != null) {
				setPurchaseData(purchase);
				// The network call has to stay off the main thread, hence the AsyncTask;
				// billingFinish runs only after the task completes.
				new AsyncConnectWrittingDb().execute();
            }
            else if (responseCode == 7 && purchase != null) {
				setPurchaseData(purchase);
				new AsyncConnectWrittingDb().execute();
            }
            else {
				billingBack();
			}
        	ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + "onIabPurchaseFinished：END");    
        }
    };
        
    /**
     * onPreExecute and onProgressUpdate only log. The work happens in doInBackground, and the
     * navigation happens in onPostExecute, which runs on the main thread.
     */
    protected class AsyncConnectWrittingDb extends AsyncTask<Void, Void, Void> {
    	@Override
    	protected void onPreExecute() {
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：START");

            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：END");
		}

		@Override
		protected Void doInBackground(final Void... params) {	
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：START");

            // Reads the field set just before execute(); it stays non-null until onPostExecute.
            writingPurchaseDataToVolDb(getPurchaseData());

            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：END");
            return null;
		}
    	    	
		@Override
		protected void onProgressUpdate(final Void... progress) {
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：START");

            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：END");
		}
        
		@Override
		protected void onPostExecute(final Void result) {
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：START");
		
			// Cleared before navigating so the finished purchase is not kept on the activity.
			setPurchaseData(null);
			
			// Runs whether or not the server accepted the record, since writingPurchaseDataToVolDb
			// returns nothing.
			billingFinish();
            
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：END");
		}
	}

	/**
	 * Returns to the screen that opened billing and passes back every value received in onCreate,
	 * so that screen can rebuild its state. Seasons below and above 4 go to ROADMAP tagged as
	 * coming from BILLING; season 4 goes to EXTRA_STORY_INTRO with its stored return target.
	 */
	public void billingBack() {
		ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + "billingBack：START");

		Intent intent = null;
		if (this.getNowSeasonId() < 4) {
			intent = ViewEnum.ROADMAP.getIntent(getApplicationContext());
			intent.putExtra("put_extra_from_activity", ViewEnum.BILLING);
		} else if (this.getNowSeasonId() == 4) {
			intent = ViewEnum.EXTRA_STORY_INTRO.getIntent(getApplicationContext());
			intent.putExtra("put_extra_story_intro_back", this.getIntentFrom());
		} else if (this.getNowSeasonId() > 4) {
			intent = ViewEnum.ROADMAP.getIntent(getApplicationContext());
			intent.putExtra("put_extra_from_activity", ViewEnum.BILLING);
		} else {
			intent = new Intent();
		}
		
		intent.putExtra("put_extra_gstory_type_id", this.getNowGStoryTypeId());
		intent.putExtra("put_extra_product_number", this.getBuyStoryProductNumber());
		intent.putExtra("put_extra_item_id", this.getBuyStoryItemId());
		
		intent.putExtra("put_extra_season_id", this.getNowSeasonId());
		intent.putExtra("put_extra_season_chara_id", this.getNowCharaId());
		intent.putExtra("put_extra_genre_id", this.getNowGenreId());

		intent.putExtra("put_extra_buy_button", this.getBuyButtonImageName());
		intent.putExtra("put_extra_buy_flag", this.isBuyFlag());
		
		intent.putExtra("put_extra_free_display_flag", this.getFreeDisplayFlag());
		
		// finish() follows startActivity so this activity leaves the stack and the back key on the
		// next screen does not return here.
		startActivity(intent);
		
		finish();	
	
		ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + "billingBack：END");

	}
	
	/**
	 * Success route. Season 2, for example, opens CHAPTER with season 2, its chara id and gstory
	 * type; season 4 reopens EXTRA_STORY_INTRO with the full state, as billingBack does. The three
	 * branches cover every int, so intent is set before startActivity.
	 */
	public void billingFinish() {
		ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + "billingFinish：START");

		Intent intent = null;
		if (this.getNowSeasonId() < 4) {
			intent = ViewEnum.CHAPTER.getIntent(getApplicationContext());
			intent.putExtra("put_extra_season_id", this.getNowSeasonId());
			intent.putExtra("put_extra_season_chara_id", this.getNowCharaId());
			intent.putExtra("put_extra_gstory_type_id", this.getNowGStoryTypeId());
		} else if (this.getNowSeasonId() == 4) {
			intent = ViewEnum.EXTRA_STORY_INTRO.getIntent(getApplicationContext());
			intent.putExtra("put_extra_gstory_type_id", this.getNowGStoryTypeId());
			intent.putExtra("put_extra_product_number", this.getBuyStoryProductNumber());
			intent.putExtra("put_extra_item_id", this.getBuyStoryItemId());

			intent.putExtra("put_extra_season_id", this.getNowSeasonId());
			intent.putExtra("put_extra_genre_id", this.getNowGenreId());

			intent.putExtra("put_extra_buy_button", this.getBuyButtonImageName());
			intent.putExtra("put_extra_buy_flag", this.isBuyFlag());
			intent.putExtra("put_extra_free_display_flag", this.getFreeDisplayFlag());

			intent.putExtra("put_extra_story_intro_back", this.getIntentFrom());
		} else if (this.getNowSeasonId() > 4) {
			intent = ViewEnum.CHAPTER.getIntent(getApplicationContext());
			intent.putExtra("put_extra_season_id", this.getNowSeasonId());
			intent.putExtra("put_extra_season_chara_id", this.getNowCharaId());
			intent.putExtra("put_extra_gstory_type_id", this.getNowGStoryTypeId());
		}

		
		startActivity(intent);
		
		finish();	
		
		ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + "billingFinish：END");
	}
	
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + "onActivityResult：START");
		
		if (mHelper == null) return;
        // Lets IabHelper match RC_REQUEST and call mPurchaseFinishedListener; only results it does
        // not handle go to the superclass.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } 
        // Runs after the helper for any non-null data, matched or not, and only logs the purchase
        // fields; a missing RESPONSE_CODE counts as 0.
        if (data != null) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            if (responseCode == 0) {
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
	            try { 
	            	// A missing or malformed purchase string makes the JSONObject constructor
	            	// throw; the empty catch skips the logging and nothing else changes.
	            	JSONObject jo = new JSONObject(purchaseData); 
	                ApiTraceLog.LogD(this.getApplicationContext(), "orderId = " + jo.optString("orderId"));
	                ApiTraceLog.LogD(this.getApplicationContext(), "packageName = " + jo.optString("packageName"));
	                ApiTraceLog.LogD(this.getApplicationContext(), "productId = " + jo.optString("productId"));
	                ApiTraceLog.LogD(this.getApplicationContext(), "purchaseTime = " + jo.optString("purchaseTime")); 
	                ApiTraceLog.LogD(this.getApplicationContext(), "purchaseState = " + jo.optString("purchaseState"));
	                ApiTraceLog.LogD(this.getApplicationContext(), "developerPayload = " + jo.optString("developerPayload"));
	                // the token itself is not written to the log
	                ApiTraceLog.LogD(this.getApplicationContext(), "purchaseToken = " + (jo.optString("purchaseToken").length() > 0 ? "***" : "")); 
				} catch (Exception e) {
				}
	        }
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + "onActivityResult：END");
        }
    }
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Only the back key is consumed; other keys return false and are not passed to super.
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ApiTraceLog.LogD(this.getApplicationContext(), VIEW_NAME + "onKeyDown：START");

			// Back is treated as a cancelled purchase and leaves through billingBack.
			billingBack();
			
			result = true;
		}
	
		return result;
	}
	
	@Override
	public void onDestroy() {
		ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + "onDestroy：START");

		super.onDestroy();
		
		// The mHelper == null guards in the callbacks rely on this dispose-then-null step.
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
		ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + "onDestroy：END");
	}
	
	protected void setIntentFrom(final int value) {
		this.memoryIntentFrom = value;
	}
	
	protected int getIntentFrom() {
		return this.memoryIntentFrom;
	}
	
	protected void setBuyButtonImageName(final String value) {
		this.memoryButtonImageName = value;
	}
	
	protected String getBuyButtonImageName() {
		return this.memoryButtonImageName;
	}
	
	protected void setFreeDisplayFlag(final int value) {
		this.memoryFreeDisplayFlag = value;
	}
	
	protected int getFreeDisplayFlag() {
		return this.memoryFreeDisplayFlag;
	}
	
	public void setBuyFlag(final boolean value) {
		this.memoryBuyFlag = value;
	}
	
	public boolean isBuyFlag() {
		return this.memoryBuyFlag;
	}
	
	protected void setBuyStoryProductNumber(final String value) {
		this.memoryProductNumber = value;
	}
	
	protected String getBuyStoryProductNumber() {
		return this.memoryProductNumber;
	}
	
	protected void setBuyStoryItemId(final String value) {
		this.memoryItemId = value;
	}
	
	protected String getBuyStoryItemId() {
		return this.memoryItemId;
	}
	
	/**
	 * The season id is the routing key for billingBack and billingFinish: 4 selects the extra
	 * story intro, and every other value selects the roadmap or chapter screens.
	 */
	protected void setNowSeasonId(final int value) {
		this.memorySeasonId = value;
	}
	
	protected int getNowSeasonId() {
		return this.memorySeasonId;
	}
	
	protected void setNowCharaId(final int value) {
		this.memoryCharaId = value;
	}
	
	protected int getNowCharaId() {
		return this.memoryCharaId;
	}
	
	protected void setNowGenreId(final int value) {
		this.memoryGenreId = value;
	}
	
	protected int getNowGenreId() {
		return this.memoryGenreId;
	}
	
	protected void setNowGStoryTypeId(final int value) {
		this.memoryGStoryTypeId = value;
	}
	
	protected int getNowGStoryTypeId() {
		return this.memoryGStoryTypeId;
	}
	
	/**
	 * The purchase listener writes this on the main thread and doInBackground reads it; execute()
	 * is called only after the write.
	 */
	protected void setPurchaseData(final Purchase value) {
		this.purchaseData = value;
	}
	
	protected Purchase getPurchaseData() {
		return this.purchaseData;
	}
	

	/**
	 * Called only from the inventory listener, so setup has finished; the store result arrives
	 * later in onActivityResult. An IllegalStateException from launchPurchaseFlow returns the user
	 * to the previous screen.
	 */
	void requestPurchase() {
        ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + "requestPurchase：START");


        try {
			mHelper.launchPurchaseFlow(this, productNumber, RC_REQUEST, mPurchaseFinishedListener);
		} catch (IllegalStateException e) {
			billingBack();
		}
        ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + "requestPurchase：END");
    }
	
	/**
	 * Runs on the AsyncTask's background thread. It posts the purchase to the server, records a
	 * remarketing event and catches every exception, so the caller gets no result.
	 */
	public void writingPurchaseDataToVolDb(Purchase purchase) {
		ApiTraceLog.LogD(getApplicationContext(), "writingPurchaseDataToVolDb：START");
		
		try {
	        // getOriginalJson is the purchase as returned by the store; dlap_uid is added to it
	        // before it is URL-encoded as jElement.
	        JSONObject jo = new JSONObject(purchase.getOriginalJson()); 
	        String orderId = jo.optString("orderId", "");

	        jo.put("dlap_uid", dlapUid);
	
	        String url = new StringBuffer()
	            .append(define.url_ahead_ticket_complete)
	            .append("dlap_uid=").append(dlapUid)
	            .append("&im=").append(productNumber)
	            .append("&order_id=").append(orderId)
	            .append("&jElement=").append(URLEncoder.encode(jo.toString(), "UTF-8"))
	            .toString();
	
	        // Up to five attempts. The loop stops early only when the body is exactly "1"; a
	        // different body, a null result or an IOException moves to the next attempt. After
	        // five misses the method still continues to the tracking call.
	        for (int i = 0; i < 5; ++i) {
		        try {
		            byte[] retData = ApiConnectMgr
		                    .httpGetData(url, false, 0);
		            if (retData != null) {
		                String ret = new String(retData);
		                ApiTraceLog.LogV(getApplicationContext(), "ReceiptData ret:" + ret);
		                if (ret.equals("1")) {
		                	ApiTraceLog.LogD(getApplicationContext(), "writingPurchaseDataToVolDb：DB Writing OK");
		                	break;
		                } else {
		                	ApiTraceLog.LogD(getApplicationContext(), "writingPurchaseDataToVolDb：DB Writing NG");
		                }
		            }
		        } catch (IOException e) {
		        	ApiTraceLog.LogD(getApplicationContext(), "writingPurchaseDataToVolDb：DB Connection Error");
		        }
	        }
	        
			// For Japanese, the action key built in onCreate is logged.
			if (define.LANGUAGE == Language.JAPANESE) {
				  ApiTraceLog.LogD(getApplicationContext(), "Action key : " + itemId);
				  ApiTraceLog.LogD(getApplicationContext(), "writingPurchaseDataToVolDb：AdStore OK");
			}
	        
	        // Reached after the loop whatever the server answered; skipped only when an exception
	        // escapes to the outer catch.
	        FuncTrackRemarketing.tracking(this.getApplicationContext(), "tokso_purchase");
	} catch (Exception e) {
		  // Catches JSON and encoding failures raised before the loop, and anything thrown outside
		  // the IOException handler, then logs it and hands it to FuncSendError.
		  ApiTraceLog.LogV(getApplicationContext(), "Connection Error:" + e);
		  FuncSendError.writeLog(getApplicationContext(), e);
		}	  		  
	}
}

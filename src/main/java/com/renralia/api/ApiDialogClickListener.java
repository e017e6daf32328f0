package com.renralia.api;

import android.content.DialogInterface;
import android.view.View;

/**
 * Base listener that sends the positive and negative buttons to the abstract handlers. It acts
 * only on the first click it receives.
 */
public abstract class ApiDialogClickListener implements DialogInterface.OnClickListener{
	/** ダイアログのボタンタイプ */
	protected int buttonType = 0;
	/** ボタン多重クリックチェック用 */
	private boolean doubleFlag = false;
	/** viewクリック対応用 */
	protected View view = null;
	/**
	 * コンストラクタ
	 */
	public ApiDialogClickListener(){
		super();
		this.doubleFlag = false; 
	}
	
	/**
	 * コンストラクタ
	 * @param buttonType ダイアログボタンのタイプ
	 */
	public ApiDialogClickListener( int buttonType ){
		this();
		this.buttonType = buttonType;
	}
	
	/**
	 * コンストラクタ
	 * @param v クリック後にクリック可能に戻すview
	 */
	public ApiDialogClickListener( View v ){
		this();
		this.view = v;
	}
	
	/**
	 * コンストラクタ
	 * @param buttonType ダイアログボタンのタイプ
	 * @param view クリック後にクリック可能に戻すview
	 */
	public ApiDialogClickListener( int buttonType,View view){
		this();
		this.buttonType = buttonType;
		this.view = view;
	}
	
	/**
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// doubleFlag is never reset, so one instance handles at most one click. Use a new listener
		// for each dialog showing.
		if( this.doubleFlag == false ) {
			this.doubleFlag = true;
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE :
				// キャンセルをした時
				clickNegative( dialog, which);
				break;
			case DialogInterface.BUTTON_POSITIVE :
				// 「はい」をクリックした時
				clickPositive( dialog, which);
				break;
			// A neutral click has no handler, but it still sets the flag and dismisses the dialog.
			case DialogInterface.BUTTON_NEUTRAL :
				// 「中立」をクリックした時
				break;
			}
			if( this.view != null ) {
				// The view given to the constructor is made clickable again after any handled
				// button.
				this.view.setClickable(true);
			}
			dialog.dismiss();
        }
	}
	
	/**
	 * ポジティブボタン 
	 * @param dialog
	 * @param which
	 */
	protected abstract void clickPositive(DialogInterface dialog, int which);
	
	/**
	 * ネガティブボタン 
	 * @param dialog
	 * @param which
	 */
	protected abstract void clickNegative(DialogInterface dialog, int which);
}

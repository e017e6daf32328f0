/*
 * A loading dialog with no title bar and a transparent window that shows the given drawable; the
 * user cannot cancel it, so whoever shows it must dismiss it.
 */
package com.renralia.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;

import com.renralia.g.tokso.R;

/**
 * 読み込み中インジケーター<br><br>
 * 背景画像の上にプログレスバーを重ねたダイアログ（レイアウト custom_dialog）
 */
public class CustomIndicator extends Dialog {

	public CustomIndicator(Context context, int drawableResId) {
		super(context);
		// This has to come before setContentView, since Android rejects window features once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		((ImageView) findViewById(R.id.loding)).setImageResource(drawableResId);
		setCancelable(false);
	}
}

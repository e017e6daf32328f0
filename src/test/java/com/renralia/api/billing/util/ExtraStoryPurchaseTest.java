/*
 * Tests the extra-story introduction screen and the billing activity it leads to, run against
 * GameServer and the IabHelper.store field. intro opens the introduction for season 4 with a story
 * type and back code 2. shown waits for the WebView's profile URL, then calls onPageFinished
 * itself so the buy-or-read button appears. buy walks from the buy button through the purchase
 * confirmation to the billing intent. The tests then check that intent's extras, what billing does
 * with no stored purchase and with one, how receipts are sent and resent, and the retry and error
 * dialogs shown when the server gives no answer.
 */
package com.renralia.api.billing.util;

import static com.renralia.HostSupport.nextDialog;
import static com.renralia.HostSupport.pressYes;
import static com.renralia.HostSupport.text;
import static com.renralia.HostSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.renralia.HostSupport;
import com.renralia.activity.ViewEnum;
import com.renralia.activity.implement.ViewStoryIntroductionExtra;
import com.renralia.activity.implement.ViewStoryIntroductionExtraAddScene;
import com.renralia.api.ApiPreferences;
import com.renralia.api.billing.BillingMain;
import com.renralia.g.define.define;
import com.renralia.g.tokso.R;
import com.renralia.server.GameServer;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 番外編のストーリー紹介と購入 (EXTRA_STORY_INTRO, BILLING)。課金の代役を購入済みにするのはこのテストだけ。 */
@RunWith(RobolectricTestRunner.class)
public class ExtraStoryPurchaseTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	/** 代役サーバは購入をuidごとに覚えている: テストごとに新しいuid */
	private final String uid = "tk" + System.nanoTime();

	@Before
	public void setUp() throws Exception {
		HostSupport.setUp();
		ApiPreferences.saveAplUid(ctx, uid);
		for (String se : new String[] { "se_01.ogg", "se_02.ogg" }) {
			// Mode 0 is MODE_PRIVATE; empty files are created under these sound names so that a
			// lookup by name finds a file.
			ctx.openFileOutput(se, 0).close();
		}
	}

	@After
	public void unpaid() {
		// Clearing the stored purchase after every test means later tests start with no purchase.
		IabHelper.store = null;
	}

	private Activity intro(int gstory) {
		// Back code 2 is expected to come back unchanged, both on the billing intent and on
		// billing's return intent.
		Intent intent = ViewEnum.EXTRA_STORY_INTRO.getIntent(ctx).putExtra("put_extra_season_id", 4)
				.putExtra("put_extra_gstory_type_id", gstory).putExtra("put_extra_story_intro_back", 2);
		return shown(Robolectric.buildActivity(ViewStoryIntroductionExtraAddScene.class, intent).setup().get());
	}

	/** 紹介ページの読み込みが終わると(WebViewの代わりに終了を知らせる)ボタンが出る */
	private static Activity shown(Activity a) {
		WebView page = a.findViewById(R.id.storyIntroExtraWebView);
		// The test polls up to 20 s for any loaded URL, then checks that it is the character
		// profile page.
		assertTrue(waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null, 20000));
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith(define.URL_DOMAIN + "/cgi-bin/appli/view_chara_profile.cgi?gstory_id="));
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		// Only after the finished-page call must the buy-or-paid button be visible.
		assertEquals(View.VISIBLE, a.findViewById(R.id.buyOrPaidButton).getVisibility());
		return a;
	}

	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Work posted by the click runs before the started intent is read.
		HostSupport.idle();
		return shadowOf(a).getNextStartedActivity();
	}

	private static void assertScreen(ViewEnum screen, Intent next) {
		assertEquals(screen.getIntent(RuntimeEnvironment.getApplication()).getComponent(), next.getComponent());
	}

	private static int albumImage(Activity a) {
		// The scene button's drawable shows whether the story is bought: button_album_off before
		// purchase, button_album after.
		return shadowOf(((ImageButton) a.findViewById(R.id.sceneButton)).getDrawable()).getCreatedFromResId();
	}

	/** 未購入: 購入ボタン → 確認 → 課金画面へ9つのextra */
	private Intent buy(int gstory) {
		Activity a = intro(gstory);
		assertEquals(R.drawable.button_album_off, albumImage(a));
		a.findViewById(R.id.buyOrPaidButton).performClick();
		AlertDialog dialog = nextDialog(null);
		assertEquals(define.PURCHASE_MSG, text(dialog));
		pressYes(dialog);
		// Pressing yes on the purchase dialog is expected to start billing; the intent it started
		// is removed and returned.
		return shadowOf(a).getNextStartedActivity();
	}

	private static List<String> receipts() {
		// Returns every logged request that contains the receipt-confirm script name, in the order
		// sent.
		return GameServer.requests().stream().filter(r -> r.contains("comfirm_ggl_receipt.php")).collect(Collectors.toList());
	}

	@Test
	public void unboughtStoryOffersBuyingWithTheStoryExtrasAndABoughtOneReads() {
		Intent billing = buy(412);
		assertScreen(ViewEnum.BILLING, billing);
		// The intent carries nine extras in all; eight of them are checked by value below.
		assertEquals(9, billing.getExtras().size());
		assertEquals(412, billing.getIntExtra("put_extra_gstory_type_id", 0));
		assertEquals("tokso_412", billing.getStringExtra("put_extra_product_number"));
		assertEquals("ggl_412", billing.getStringExtra("put_extra_item_id"));
		assertEquals(4, billing.getIntExtra("put_extra_season_id", 0));
		assertEquals(1, billing.getIntExtra("put_extra_genre_id", 0));
		assertEquals("buy_button_s4.png", billing.getStringExtra("put_extra_buy_button"));
		assertTrue(billing.getBooleanExtra("put_extra_buy_flag", false));
		assertEquals(2, billing.getIntExtra("put_extra_story_intro_back", 0));

		// 購入済み: 読む(メール未登録なら登録へ、登録済みならUnity)、アルバム、ホーム、もどる
		Activity a = intro(413);
		assertEquals(R.drawable.button_album, albumImage(a));
		Intent read = click(a, R.id.buyOrPaidButton);
		// With no mail address saved, reading goes to mail registration first, carrying scenario
		// 4131.
		assertScreen(ViewEnum.MAIL_RESIST_PREREAD, read);
		assertEquals(4131, read.getIntExtra("put_extra_scenario_id", 0));
		// Once an address is saved, read leads to UNITY; each later click uses a fresh intro
		// screen.
		ApiPreferences.saveMailAddress(ctx, "a@example.com");
		assertScreen(ViewEnum.UNITY, click(intro(413), R.id.buyOrPaidButton));
		assertScreen(ViewEnum.ALBUM_LIST_EXTRA, click(intro(413), R.id.sceneButton));
		assertScreen(ViewEnum.HOME, click(intro(413), R.id.buttonHome));
		assertScreen(ViewEnum.STORY_SELECT, click(intro(413), R.id.buttonReturnStoryIntro));
	}

	@Test
	public void notBoughtReturnsToTheIntroOrTheRoadMapAndTheStoryStaysUnpaid() {
		Intent billing = buy(412);
		// With IabHelper.store null, the billing screen has started its return intent by the end
		// of setup.
		BillingMain b = Robolectric.buildActivity(BillingMain.class, billing).setup().get();
		Intent back = shadowOf(b).getNextStartedActivity();
		assertScreen(ViewEnum.EXTRA_STORY_INTRO, back);
		assertEquals(412, back.getIntExtra("put_extra_gstory_type_id", 0));
		assertEquals(2, back.getIntExtra("put_extra_story_intro_back", 0));
		// No receipt was sent, and the reopened intro still shows the unbought album image.
		assertTrue(receipts().isEmpty());
		assertEquals(R.drawable.button_album_off, albumImage(shown(Robolectric.buildActivity(ViewStoryIntroductionExtraAddScene.class, back).setup().get())));

		// Adding season 1 and a season character sends the same unbought return to the road map
		// instead, marked as coming from BILLING.
		billing.putExtra("put_extra_season_id", 1).putExtra("put_extra_season_chara_id", 2);
		back = shadowOf(Robolectric.buildActivity(BillingMain.class, billing).setup().get()).getNextStartedActivity();
		assertScreen(ViewEnum.ROADMAP, back);
		assertEquals(ViewEnum.BILLING, back.getSerializableExtra("put_extra_from_activity"));
		assertEquals(2, back.getIntExtra("put_extra_season_chara_id", 0));
	}

	@Test
	public void paidPurchaseSendsTheReceiptAndMovesOn() {
		// A stored purchase whose productId equals the product number tokso_412.
		IabHelper.store = new Purchase("{\"orderId\":\"GPA.1234\",\"productId\":\"tokso_412\"}");
		Intent billing = buy(412);
		BillingMain b = Robolectric.buildActivity(BillingMain.class, billing).setup().get();
		assertTrue(waitUntil(b::isFinishing, 20000));
		Intent next = shadowOf(b).getNextStartedActivity();
		assertScreen(ViewEnum.EXTRA_STORY_INTRO, next);
		assertEquals(1, receipts().size());
		// The receipt request carries the uid, item, order id and a jElement parameter; decoded,
		// its JSON has dlap_uid right after productId.
		assertTrue(receipts().get(0), receipts().get(0).contains("dlap_uid=" + uid + "&im=tokso_412&order_id=GPA.1234&jElement="));
		assertTrue(URLDecoder.decode(receipts().get(0), StandardCharsets.UTF_8).contains("\"productId\":\"tokso_412\",\"dlap_uid\":\"" + uid + "\"}"));
		// 記録されたので紹介画面は「読む」
		Activity a = shown(Robolectric.buildActivity(ViewStoryIntroductionExtraAddScene.class, next).setup().get());
		assertEquals(R.drawable.button_album, albumImage(a));

		// 本編はチャプターへ。記録されない返事は5回まで送り直す
		GameServer.override("comfirm_ggl_receipt.php", "0");
		// Only the season changes, from 4 to 2; every other billing extra stays as before.
		billing.putExtra("put_extra_season_id", 2);
		b = Robolectric.buildActivity(BillingMain.class, billing).setup().get();
		assertTrue(waitUntil(b::isFinishing, 20000));
		assertScreen(ViewEnum.CHAPTER, shadowOf(b).getNextStartedActivity());
		// The total of 6 is the one receipt from the first purchase plus five sends for this one.
		assertEquals(6, receipts().size());
	}

	/** 応答なし: リトライで読み直す。いいえはエラー画面へ、待っていた通信も終わる(次の画面が読み込める) */
	@Test
	public void noAnswerOffersARetry() {
		GameServer.answer(false);
		Intent intent = ViewEnum.EXTRA_STORY_INTRO.getIntent(ctx).putExtra("put_extra_season_id", 4).putExtra("put_extra_gstory_type_id", 412);
		Activity a = Robolectric.buildActivity(ViewStoryIntroductionExtraAddScene.class, intent).setup().get();
		AlertDialog dialog = nextDialog(null);
		assertEquals(define.CONNECT_RETRY, text(dialog));
		GameServer.answer(true);
		pressYes(dialog);
		// After yes, with the server answering, the page loads and the button appears.
		shown(a);

		GameServer.answer(false);
		a = Robolectric.buildActivity(ViewStoryIntroductionExtraAddScene.class, intent).setup().get();
		// The dialog from the first run is passed to nextDialog, and the no button leads to the
		// ERROR screen.
		HostSupport.press(nextDialog(dialog), DialogInterface.BUTTON_NEGATIVE);
		assertScreen(ViewEnum.ERROR, shadowOf(a).getNextStartedActivity());
		GameServer.answer(true);
		intro(413);
	}

	/** もう一つの紹介画面(ViewStoryIntroductionExtra): 応答なしはこの画面でリトライ、4回の後は接続エラー、OKでエラー画面へ */
	@Test
	public void theOtherIntroductionScreenRetriesFourTimesThenEnds() {
		GameServer.answer(false);
		Intent intent = new Intent(ctx, ViewStoryIntroductionExtra.class).putExtra("put_extra_season_id", 4).putExtra("put_extra_gstory_type_id", 412);
		// This screen is opened by class rather than through ViewEnum, with the same season and
		// story extras.
		Activity a = Robolectric.buildActivity(ViewStoryIntroductionExtra.class, intent).setup().get();
		AlertDialog dialog = null;
		for (int retry = 0; retry < 4; retry++) {
			dialog = nextDialog(dialog);
			assertEquals(define.CONNECT_RETRY, text(dialog));
			pressYes(dialog);
		}
		dialog = nextDialog(dialog);
		assertEquals(define.CONNECT_ERROR, text(dialog));
		pressYes(dialog);
		// The ERROR screen follows the yes on the connection-error dialog.
		assertScreen(ViewEnum.ERROR, shadowOf(a).getNextStartedActivity());
	}
}

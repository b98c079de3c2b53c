/*
 * Robolectric tests of the page reader. Each test opens the reader for a book at a page position,
 * lets the ViewPager lay out its pages, and checks the position label, the saved reading place, a
 * locked chapter's purchase page and the two popups it opens. Purchases go either to ZJzfActivity,
 * checked through the order its bundle carries, or to VIPzfActivity. One test runs VIPzfActivity
 * through with PayTask shadowed and hands its result back to the reader. Unlocked chapters show up
 * as the pager's page count growing.
 */
package com.jalmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnotra.R;
import com.jalmerio.utils.GlobalDefine;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set by open and read by the helpers, so each test works on the reader it opened last.
	 */
	private ImagePagerActivity reader;
	private ViewPager pager;

	@Before
	public void pointAtTheStandIn() {
		Jm.server();
	}

	private void open(String book, String position) {
		Intent intent = new Intent().putExtra("bookcode", book).putExtra("pagerPosition", position);
		reader = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
		pager = reader.findViewById(R.id.pager);
		// The label is filled only once the pages are loaded, so a non-empty label marks the
		// reader as ready.
		Jm.until(() -> where().length() > 0);
	}

	private String where() {
		return ((TextView) reader.findViewById(R.id.t_weizhi)).getText().toString();
	}

	/** The page laid out at that position, letting the frames run. */
	private View page(int position) {
		// A one-slot array lets the polling lambda hand the found view out, because locals it
		// captures must be effectively final.
		View[] found = new View[1];
		Jm.until(() -> {
			// Each pass lets 20 ms of main-looper time run, so the pager's scroll and layout
			// frames can advance.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			for (int i = 0; i < pager.getChildCount(); i++) {
				// ViewPager places page n at n times its own width. The width check stops an
				// unlaid pager, where every left and the width are 0, from matching any child as
				// the page.
				if (pager.getWidth() > 0 && pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
					found[0] = pager.getChildAt(i);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Waits until the page at position shows its loaded image, not the failure one. */
	private void showsItsImage(int position) {
		Jm.until(() -> {
			View page = page(position);
			ImageView image = page.findViewById(R.id.image);
			// A drawable made from ic_error counts as a failed load, not as the page's image.
			return image != null && page.findViewById(R.id.loading).getVisibility() == View.GONE && image.getDrawable() != null
					&& shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.ic_error;
		});
	}

	/** Taps the purchase page's button holding the given id. */
	private PopupWindow tap(int position, int holding) {
		// The popup showing before the tap is kept, so the wait below ends only once a different
		// popup appears.
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((View) page(position).findViewById(holding).getParent()).performClick();
		Jm.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
		return BookActivityTest.newPopup(before);
	}

	private static String text(PopupWindow popup, int id) {
		return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
	}

	private static void press(PopupWindow popup, int id) {
		popup.getContentView().findViewById(id).performClick();
	}

	/** The order ZJzfActivity is asked for: type, book, chapters, price. */
	private static String order(IntentForResult started) {
		assertEquals(ZJzfActivity.class.getName(), started.intent.getComponent().getClassName());
		Bundle b = started.intent.getBundleExtra("bundle");
		// Joins the request code with the bundle's type, book code, chapter codes and price,
		// separated by spaces, so a single assertEquals checks the whole order.
		return started.requestCode + " " + b.getString("type") + " " + b.getString("bookcode") + " " + b.getString("chaptercode") + " "
				+ b.getString("chapterprice");
	}

	@Test
	public void showsThePagesAndSavesThePlaceOnEachPageChange() {
		open("B002", "3");
		assertEquals(13, pager.getAdapter().getCount());
		assertEquals(3, pager.getCurrentItem());
		assertEquals("第2话 午夜的客人 3/1", where());
		showsItsImage(3);
		// Logged out, the page change asks for a login and saves nothing.
		PopupWindow login = BookActivityTest.newPopup(null);
		pager.setCurrentItem(4);
		BookActivityTest.newPopup(login);

		// Once logged in, moving to page 5 saves the place: innum is the page position and
		// chaptercodename is the label's text.
		String user = Jm.login(app);
		pager.setCurrentItem(5);
		assertEquals("第2话 午夜的客人 3/3", where());
		showsItsImage(5);
		Jm.until(() -> BookActivityTest.place(user, "B002") != null);
		assertEquals("5", BookActivityTest.place(user, "B002").optString("innum"));
		assertEquals("第2话 午夜的客人 3/3", BookActivityTest.place(user, "B002").optString("chaptercodename"));
	}

	@Test
	public void noPlaceOpensTheFirstPageAndAFailedLoadIsReported() {
		// Without a pagerPosition extra the reader starts at page 0.
		open("B002", null);
		assertEquals(13, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		// Pointing the client at an address where the request fails makes the second reader's load
		// fail, which must end in the failure toast.
		GlobalDefine.weburl = "http://127.0.0.1:1/jm/";
		Robolectric.buildActivity(ImagePagerActivity.class, new Intent().putExtra("bookcode", "B002")).setup();
		Jm.until(() -> "加载失败！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aPaidChapterShowsItsPurchasePageAndVipOnDemandIsRefusedWithoutVip() {
		Jm.login(app);
		open("B001", "8");
		View buy = page(8);
		assertEquals("第3话 黑潮来袭 1/1", ((TextView) buy.findViewById(R.id.t_name)).getText().toString());
		assertEquals("1.00", ((TextView) buy.findViewById(R.id.z_chapterprice)).getText().toString());
		// A logged-in user without VIP gets the on-demand popup, showing no on-demand chapters
		// left and three still locked.
		PopupWindow popup = tap(8, R.id.v_chaptercode);
		assertEquals("0", text(popup, R.id.t_surpluschapternumber));
		assertEquals("3", text(popup, R.id.t_col));
		press(popup, R.id.vipdo_dz);
		Jm.until(() -> "您还不是VIP会员，请先开通VIP".equals(ShadowToast.getTextOfLatestToast()));
		// Unlocking one chapter is refused with a toast that appears later. Unlocking all
		// remaining is refused at once, since its toast is checked without waiting. The page count
		// stays at 11.
		press(popup, R.id.vipdo_sy);
		assertEquals("剩余章节不够，请购买VIP或单节点播", ShadowToast.getTextOfLatestToast());
		assertEquals(11, pager.getAdapter().getCount());
	}

	@Test
	@Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay")
	public void aVipUnlocksOneChapterThenAllRemainingOnDemand() {
		Jm.login(app);
		open("B001", "8");
		press(tap(8, R.id.v_chaptercode), R.id.l_gmvip);
		IntentForResult buyVip = shadowOf(reader).getNextStartedActivityForResult();
		// Robolectric does not run started activities by itself. So the VIP screen is built from
		// the intent the reader sent, its payment is submitted, and its result is handed back
		// through receiveResult.
		VIPzfActivity vip = Robolectric.buildActivity(VIPzfActivity.class, buyVip.intent).setup().get();
		LinearLayout types = vip.findViewById(R.id.l_vipmsg);
		Jm.until(() -> types.getChildCount() == 3);
		Jm.click(vip, "提交");
		Jm.until(() -> vip.isFinishing());
		shadowOf(reader).receiveResult(buyVip.intent, shadowOf(vip).getResultCode(), shadowOf(vip).getResultIntent());

		// The first VIP type gives 5 on-demand chapters; chapters 3 to 5 are locked.
		PopupWindow popup = tap(8, R.id.v_chaptercode);
		assertEquals("5", text(popup, R.id.t_surpluschapternumber));
		assertEquals("3", text(popup, R.id.t_col));
		press(popup, R.id.vipdo_dz);
		// Unlocking one chapter replaces its purchase page with its real pages, so the count
		// grows, here to 15, and the popup closes.
		Jm.until(() -> pager.getAdapter().getCount() == 15);
		assertFalse(popup.isShowing());
		showsItsImage(8);

		pager.setCurrentItem(13);
		assertEquals("第4话 守护之誓 1/1", where());
		popup = tap(13, R.id.v_chaptercode);
		assertEquals("4", text(popup, R.id.t_surpluschapternumber));
		assertEquals("2", text(popup, R.id.t_col));
		// With 4 on-demand chapters left and 2 locked, all remaining unlocks both, growing the
		// pager to 24 pages.
		press(popup, R.id.vipdo_sy);
		Jm.until(() -> pager.getAdapter().getCount() == 24);
		showsItsImage(13);
	}

	@Test
	public void thePurchasePopupOrdersThisChapterTheRemainingOrVip() {
		Jm.login(app);
		open("B008", "8");
		PopupWindow popup = tap(8, R.id.z_chaptercode);
		assertEquals("1.50", text(popup, R.id.t_dzje));
		assertEquals("3", text(popup, R.id.t_col));
		// The total is the chapter price times the locked count: 1.50 × 3 = 4.50.
		assertEquals("4.50", text(popup, R.id.t_zje));
		press(popup, R.id.zfdo_dz);
		assertEquals("1501 dz B008 B008C03 1.50", order(shadowOf(reader).getNextStartedActivityForResult()));
		assertFalse(popup.isShowing());

		popup = tap(8, R.id.z_chaptercode);
		press(popup, R.id.zfdo_sy);
		// All remaining orders every locked chapter from this one on, with the codes joined by
		// commas, at the total price.
		assertEquals("1501 sy B008 B008C03,B008C04,B008C05 4.50", order(shadowOf(reader).getNextStartedActivityForResult()));

		popup = tap(8, R.id.z_chaptercode);
		press(popup, R.id.l_gmvip);
		IntentForResult vip = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(VIPzfActivity.class.getName(), vip.intent.getComponent().getClassName());
		// VIP is started with request code 1500, while chapter orders use 1501.
		assertEquals(1500, vip.requestCode);
		assertFalse(popup.isShowing());
	}
}

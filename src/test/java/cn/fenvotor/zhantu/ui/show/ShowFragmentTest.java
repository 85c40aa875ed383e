package cn.fenvotor.zhantu.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.fenvotor.zhantu.AppTest;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.models.Show;
import cn.fenvotor.zhantu.ui.MainTabActivity;

/** The shows tab: browse the company's shows, open a show's page, share a show. */
public class ShowFragmentTest extends AppTest {

	/**
	 * Set by openShows, which each test calls first.
	 */
	private MainTabActivity main;
	private ListView list;

	/** Logs a new user in from the app's start and opens the shows tab. */
	private void openShows() throws Exception {
		main = loginFromStart(newUser("张三", "展途科技"), PASSWORD);
		main.findViewById(R.id.main_tab_show).performClick();
		idle();
		list = (ListView) main.findViewById(R.id.list);
	}

	@Test
	public void browseShows() throws Exception {
		openShows();
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("春季新品展", text(row, R.id.name_tv));
		assertEquals("本季新品集中展示，欢迎预约参观。", text(row, R.id.des_tv));
		assertEquals("浏览 0", text(row, R.id.view_tv));
		assertEquals("关注 0", text(row, R.id.follow_tv));
		ImageView poster = (ImageView) row.findViewById(R.id.show_iv);
		waitUntil("the poster", () -> poster.getDrawable() != null);

		// Someone views the show's page; pulling the list down shows the new count.
		read(new URL(AppConst.RequestURLs.WebShow + ((Show) list.getAdapter().getItem(0)).Id).openConnection());
		pull(main.findViewById(R.id.show_swipe_container));
		assertEquals("浏览 1", text(list.getChildAt(0), R.id.view_tv));

		// A company the user is not in: the server's message is shown.
		main.getSharedPreferences("zhantu", Context.MODE_PRIVATE).edit().putInt(AppConst.COMPNAYID_KEY, 99999).commit();
		pull(main.findViewById(R.id.show_swipe_container));
		assertEquals("您不是该公司的成员", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openShow() throws Exception {
		openShows();
		Show show = (Show) list.getAdapter().getItem(1);
		list.performItemClick(list.getChildAt(1), 1, 1);
		WebShowActivity page = next(main);
		String url = shadowOf((WebView) page.findViewById(R.id.show_wv)).getLastLoadedUrl();
		assertEquals(AppConst.RequestURLs.WebShow + show.Id, url);
		assertTrue(read(new URL(url).openConnection()).contains("<h1>企业开放日</h1>"));

		// The device is turned while the page loads: the loading dialog goes with the old window.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		page.recreate();
		idle();
		assertFalse(loading.isShowing());
	}

	@Test
	public void shareShow() throws Exception {
		openShows();
		Show show = (Show) list.getAdapter().getItem(0);
		list.getChildAt(0).findViewById(R.id.share_tv).performClick();
		// The share dialog is the latest dialog opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ImageView qr = (ImageView) dialog.findViewById(R.id.qr_iv);
		waitUntil("the QR code", () -> qr.getDrawable() != null);
		dialog.findViewById(R.id.weixin_iv).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// The test shares once, so the first entry under this tag is that share.
		assertEquals("WEIXIN: 春季新品展 " + AppConst.RequestURLs.ShareUrl + show.Id,
				ShadowLog.getLogsForTag("com.umeng.share").get(0).msg);
	}
}

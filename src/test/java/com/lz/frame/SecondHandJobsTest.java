package com.lz.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.lz.frame.activity.*;
import com.lz.frame.model.Ershou;
import com.lz.frame.moqie.R;
import com.lz.frame.pulltorefresh.library.PullToRefreshListView;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** J20-J22 second-hand market, J23-J25 processors and outsourcing. */
public class SecondHandJobsTest extends AppTestCase {

	private static int sImage;

	/** The gallery: picked images come back as content://media/... Uris, the file under _data. */
	public static class Gallery extends ContentProvider {
		static File file(Uri uri) {
			return new File(RuntimeEnvironment.getApplication().getCacheDir(), uri.getLastPathSegment() + ".png");
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			c.addRow(new Object[] { file(uri).getPath() });
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return "image/png"; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void gallery() {
		Robolectric.setupContentProvider(Gallery.class, "media");
	}

	@Test
	public void j20BrowseSecondHandByBrandTypePriceCityAndNearby() throws Exception {
		login();
		String tag = newMobile(), a = "志德" + tag, b = "飞新达" + tag;
		final int[] n = { 0 };
		HttpUtil.publishErshou(-1, a, "", "", -1, 510100, 510107, -1, 104.05, 30.65, 0, 20000, "", "志德", "模切", done(n));
		HttpUtil.publishErshou(-1, b, "", "", -1, 440300, 440305, -1, 113.92, 22.54, 0, 90000, "", "飞新达", "圆刀", done(n));
		waitFor(() -> n[0] == 2);

		final ErshouShichangActivity home = launch(ErshouShichangActivity.class);
		waitFor(() -> home.findViewById(R.id.brands).findViewById(R.id.gridview) != null);
		search(home, tag);
		ErshouListActivity list = opened(home, ErshouListActivity.class);
		assertEquals(2, rows(list).size());
		click(list, R.id.shenzhen);
		shows(list, b, a);
		tapRow(listView(list), 0);
		ErshouDetailActivity detail = next(list, ErshouDetailActivity.class);
		assertEquals("深圳  南山区", text(detail, R.id.edit_quyu));
		click(list, R.id.qita);
		waitLoaded(list);
		click(list, R.id.fujin); // near the device (成都)
		shows(list, a, b);

		click(home, R.id.zhide);
		shows(opened(home, ErshouListActivity.class), a, b);
		tap((GridView) home.findViewById(R.id.types).findViewById(R.id.gridview), "圆刀");
		shows(opened(home, ErshouListActivity.class), b, a);
		click(home, R.id.price_2);
		shows(opened(home, ErshouListActivity.class), a, b);
		search(home, "没有这件" + tag);
		list = opened(home, ErshouListActivity.class);
		assertEquals("没有数据", toast());
		assertEquals(0, rows(list).size());
	}

	@Test
	public void j21PublishSecondHandWithImagesAndLocation() throws Exception {
		ErshouShichangActivity home = launch(ErshouShichangActivity.class);
		click(home, R.id.fabu);
		next(home, LoginActivity.class);
		login();
		click(home, R.id.fabu);
		final FabuErshouActivity fabu = next(home, FabuErshouActivity.class);
		// the street nearest the device's position
		waitFor(() -> text(fabu, R.id.edit_quyu).equals("武侯区  浆洗街街道"));
		pickStreet(fabu, "锦江区", "春熙路街道");
		assertEquals("锦江区  春熙路街道", text(fabu, R.id.edit_quyu));
		pickImage(fabu, R.id.icon_1);
		pickImage(fabu, R.id.icon_2);
		pickImage(fabu, R.id.icon_3);
		click(fabu, R.id.icon_3_del);
		String title = "二手模切机" + newMobile();
		type(fabu, R.id.edit_biaoti, title);
		// no purchase price: the sale price still goes
		type(fabu, R.id.edit_chushou_jiage, "45000");
		click(fabu, R.id.fabu);
		waitFor(() -> fabu.isFinishing());
		assertEquals("发布成功", toast());

		search(home, title);
		ErshouListActivity list = opened(home, ErshouListActivity.class);
		assertEquals(1, rows(list).size());
		assertEquals(2, ((Ershou) listView(list).getAdapter().getItem(1)).getImgUrl().split(",").length);
		tapRow(listView(list), 0);
		ErshouDetailActivity detail = next(list, ErshouDetailActivity.class);
		assertEquals("0.0元", text(detail, R.id.edit_goumai_jiage));
		assertEquals("45000.0元", text(detail, R.id.edit_chushou_jiage));
		assertEquals("成都  锦江区", text(detail, R.id.edit_quyu));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.icon_2).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.icon_3).getVisibility());
		assertTrue(rows(opened(null, WodeErshouActivity.class)).get(0).contains(title));
	}

	@Test
	public void j22MySecondHand() throws Exception {
		login();
		WodeErshouActivity mine = opened(null, WodeErshouActivity.class);
		assertEquals("没有数据", toast());
		final int[] n = { 0 };
		HttpUtil.publishErshou(-1, "正先平刀机", "", "", -1, -1, -1, -1, 0, 0, 0, 30000, "", "正先", "平刀", done(n));
		waitFor(() -> n[0] == 1);
		HttpUtil.publishErshou(-1, "中鼎模切机", "", "", -1, -1, -1, -1, 0, 0, 0, 60000, "", "中鼎", "模切", done(n));
		waitFor(() -> n[0] == 2);
		mine = opened(null, WodeErshouActivity.class);
		assertEquals(2, rows(mine).size());
		assertTrue(rows(mine).get(0).contains("中鼎模切机"));
		tapRow(listView(mine), 1);
		ErshouDetailActivity detail = next(mine, ErshouDetailActivity.class);
		assertEquals("正先平刀机", text(detail, R.id.edit_biaoti));
		assertEquals("30000.0元", text(detail, R.id.edit_chushou_jiage));
	}

	@Test
	public void j23ProcessorsAndOutsourcingByCityAndNearby() throws Exception {
		String tag = newMobile();
		login();
		saveCompany("深圳厂" + tag, "", "20", 440300, 440305, 440305001, 22.545, 113.925);
		publishWaifa("背胶", "深圳外发" + tag, "8");
		login();
		saveCompany("成都厂" + tag, "锦江新厂", "20", 510100, 510104, 510104020, 30.66, 104.087);
		publishWaifa("保护膜", "成都外发" + tag, "5");

		MoqieJiagongActivity m = opened(null, MoqieJiagongActivity.class);
		search(m, tag);
		waitLoaded(m);
		assertEquals(2, rows(m).size());
		click(m, R.id.shenzhen);
		shows(m, "深圳厂", "成都厂");
		click(m, R.id.qita);
		waitLoaded(m);
		click(m, R.id.layout_fujin);
		shows(m, "成都厂", "深圳厂");
		tapRow(listView(m), 0);
		assertEquals("锦江新厂", text(next(m, JiagongDetailActivity.class), R.id.summary));

		// the outsourcing tab keeps the city and drops the position
		click(m, R.id.shenzhen);
		waitLoaded(m);
		click(m, R.id.waifa_layout);
		shows(m, "深圳外发" + tag, "成都外发" + tag);
		assertEquals("全部外发", text(m, R.id.quanbu));
		click(m, R.id.qita);
		waitLoaded(m);
		click(m, R.id.layout_fujin);
		shows(m, "成都外发" + tag, "深圳外发" + tag);
		tap(listView(m), "成都外发" + tag);
		WaifaDetailActivity waifa = next(m, WaifaDetailActivity.class);
		assertEquals("成都厂" + tag, text(waifa, R.id.name));
		assertEquals("5.0台", text(waifa, R.id.waifa_shuliang));
	}

	@Test
	public void j24PublishOutsourcing() throws Exception {
		MoqieJiagongActivity m = opened(null, MoqieJiagongActivity.class);
		click(m, R.id.fabu);
		next(m, LoginActivity.class);
		login();
		click(m, R.id.fabu);
		final FabuWaifaActivity fabu = next(m, FabuWaifaActivity.class);
		String requirement = "公差正负0.05，" + newMobile();
		type(fabu, R.id.waifa_chanpin, "泡棉垫片");
		// a quantity that is not a number goes as none
		type(fabu, R.id.waifa_shuliang, "五千");
		type(fabu, R.id.waifa_jiegou, "三层复合");
		type(fabu, R.id.waifa_yaoqiu, requirement);
		type(fabu, R.id.waifa_phone, "13800003333");
		click(fabu, R.id.fabu);
		waitFor(() -> fabu.isFinishing());
		assertEquals("发布成功", toast());

		click(m, R.id.waifa_layout);
		waitLoaded(m);
		assertTrue(rows(m).get(0).contains(requirement));
		tapRow(listView(m), 0);
		WaifaDetailActivity detail = next(m, WaifaDetailActivity.class);
		assertEquals("0.0台", text(detail, R.id.waifa_shuliang));
		assertEquals("三层复合", text(detail, R.id.chanpin_jiegou));
		assertEquals("13800003333", text(detail, R.id.phone));
		assertTrue(rows(opened(null, WodeWaifaActivity.class)).get(0).contains(requirement));
	}

	@Test
	public void j25MyOutsourcing() throws Exception {
		login();
		WodeWaifaActivity mine = opened(null, WodeWaifaActivity.class);
		assertEquals("没有数据", toast());
		String tag = newMobile();
		publishWaifa("导电布", "第一单" + tag, "100");
		publishWaifa("遮光胶", "第二单" + tag, "200");
		mine = opened(null, WodeWaifaActivity.class);
		assertEquals(2, rows(mine).size());
		assertTrue(rows(mine).get(0).contains("第二单" + tag));
		tapRow(listView(mine), 1);
		WaifaDetailActivity detail = next(mine, WaifaDetailActivity.class);
		assertEquals("100.0台", text(detail, R.id.waifa_shuliang));
	}

	@Test
	public void failuresAreToastedAndThePublishScreenStays() throws Exception {
		login();
		final FabuWaifaActivity fabu = launch(FabuWaifaActivity.class);
		try (ServerSocket s = new ServerSocket(0)) {
			HttpUtil.SERVER_ADDRESS = "http://127.0.0.1:" + s.getLocalPort() + "/zdapp/";
		}
		click(fabu, R.id.fabu);
		waitFor(() -> "发布失败".equals(toast()));
		assertFalse(fabu.isFinishing());
		launch(ErshouListActivity.class);
		waitFor(() -> "获取数据失败".equals(toast()));
	}

	private static void publishWaifa(String product, String requirement, String count) throws Exception {
		final FabuWaifaActivity fabu = launch(FabuWaifaActivity.class);
		type(fabu, R.id.waifa_chanpin, product);
		type(fabu, R.id.waifa_yaoqiu, requirement);
		type(fabu, R.id.waifa_shuliang, count);
		click(fabu, R.id.fabu);
		waitFor(() -> fabu.isFinishing());
	}

	/** Set-up: saves the logged-in user's company at the given street, with the app's own call. */
	static void saveCompany(String name, String desc, String type, int city, int area, int street, double lat, double lon)
			throws Exception {
		final int[] n = { 0 };
		HttpUtil.saveCompanyInfo(name, "", "", "", desc, type, area, city, street, lon, lat, "", done(n));
		waitFor(() -> n[0] == 1);
	}

	/** Counts the replies to set-up calls made straight through HttpUtil. */
	static ResponseHandler done(final int[] count) {
		return new ResponseHandler() {
			@Override
			public void onResponseSuccess(JSONObject response) {
				count[0]++;
			}
		};
	}

	/** Picks an image in the gallery for the given slot and hands it back as the picker does. */
	static void pickImage(Activity a, int icon) throws Exception {
		click(a, icon);
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		Uri uri = Uri.parse("content://media/external/images/media/" + (++sImage));
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, sImage);
		ImageIO.write(image, "png", Gallery.file(uri));
		shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
	}

	/** Runs the street picker from layout_quyu and hands its result back. */
	static void pickStreet(Activity a, String area, String street) throws Exception {
		click(a, R.id.layout_quyu);
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		StreetSelectActivity picker = launch(StreetSelectActivity.class, request.intent);
		final ListView areas = (ListView) picker.findViewById(R.id.listview_city_dropdown);
		waitFor(() -> areas.getAdapter() != null && areas.getAdapter().getCount() > 0);
		tap(areas, area);
		tap((ListView) picker.findViewById(R.id.listview_area_dropdown), street);
		assertTrue(picker.isFinishing());
		shadowOf(a).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
	}

	/** Taps the row showing the given text. */
	static void tap(AdapterView<?> list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, (ViewGroup) list);
			if (texts(row).contains(label)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	static ListView listView(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
	}

	/** The texts of each row between the list's headers and footer. */
	static List<String> rows(Activity a) {
		ListView l = listView(a);
		List<String> rows = new ArrayList<String>();
		for (int i = l.getHeaderViewsCount(); i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++) {
			rows.add(texts(l.getAdapter().getView(i, null, l)));
		}
		return rows;
	}

	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append(' ');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	static void waitLoaded(final Activity a) throws Exception {
		waitFor(() -> a.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
	}

	/** Checks that the list shows the one and not the other, once its reply is in. */
	static void shows(Activity a, String kept, String dropped) throws Exception {
		waitLoaded(a);
		assertTrue(rows(a).toString().contains(kept));
		assertFalse(dropped != null && rows(a).toString().contains(dropped));
	}

	/** The list screen the given one started last (none: launched), once its first reply is in. */
	static <T extends Activity> T opened(Activity from, Class<T> cls) throws Exception {
		T a = from == null ? launch(cls) : next(from, cls);
		waitLoaded(a);
		return a;
	}

	static void search(Activity a, String keyword) {
		type(a, R.id.edit_search, keyword);
		click(a, R.id.search);
	}
}

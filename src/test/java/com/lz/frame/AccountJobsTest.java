/*
 * Robolectric tests that drive the account screens the way a user would and check the outcome in
 * three places. On the device, they check the LitePal User row and HttpUtil's token. On screen,
 * they check toasts and view text. On the server, they check JSON read back through serverGet.
 * Each test gets a fresh mobile from newMobile or logs in through login, and uses AppTestCase
 * helpers to click, type and follow the activities that open. Refusals shown on screen are read
 * with toast() right after the click, while server replies are awaited with waitForToast or
 * waitFor.
 */
package com.lz.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lz.frame.activity.AboutUsActivity;
import com.lz.frame.activity.CompanyInfoActivity;
import com.lz.frame.activity.InfoSelectActivity;
import com.lz.frame.activity.LoginActivity;
import com.lz.frame.activity.RegisterActivity;
import com.lz.frame.activity.SettingsActivity;
import com.lz.frame.activity.StreetSelectActivity;
import com.lz.frame.activity.UserInfoActivity;
import com.lz.frame.activity.UserInputActivity;
import com.lz.frame.model.User;
import com.lz.frame.moqie.R;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Register, log in, log out, profile, company profile, settings and about. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest extends AppTestCase {

	@Test
	public void registerWithSmsCode() throws Exception {
		MainActivity main = meTab();
		assertEquals("点击登录", text(main, R.id.login));
		click(main, R.id.login);
		LoginActivity login = next(main, LoginActivity.class);
		click(login, R.id.regist);
		RegisterActivity reg = next(login, RegisterActivity.class);
		// Ten digits, one short, so the code request is refused on screen.
		type(reg, R.id.username, "1380013800");
		click(reg, R.id.code);
		assertEquals("请输入正确的手机号码", toast());

		String mobile = newMobile();
		type(reg, R.id.username, mobile);
		click(reg, R.id.code);
		String code = smsCode(mobile);
		// Builds a wrong code of the same length: the first digit becomes 9, or 0 if it was
		// already 9, so it always differs from the real code.
		type(reg, R.id.edit_code, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
		type(reg, R.id.password, "pass01");
		click(reg, R.id.regist);
		assertEquals("验证码输入错误", toast());
		// A refused registration leaves no User row.
		assertNull(DataSupport.findFirst(User.class));

		type(reg, R.id.edit_code, code);
		click(reg, R.id.regist);
		waitFor(reg::isFinishing);
		// Success closes both the register screen and the login screen beneath it.
		assertTrue(login.isFinishing());
		User user = DataSupport.findFirst(User.class);
		assertEquals(mobile, user.getMobile());
		assertEquals(user.getToken(), HttpUtil.getToken());
		assertFalse(user.getToken().isEmpty());
		noPasswordStored();
		// The me tab now shows the mobile in place of the login prompt.
		assertEquals(mobile, text(main, R.id.login));
	}

	@Test
	public void logInAndStayLoggedInAfterRestart() throws Exception {
		String mobile = newMobile();
		register(mobile, "secret1");
		MainActivity main = meTab();
		click(main, R.id.login);
		LoginActivity login = next(main, LoginActivity.class);
		// Swapping the leading 1 for a 2 fails the mobile check on screen. The wrong password that
		// follows goes to the server, so its toast is awaited.
		type(login, R.id.username, "2" + mobile.substring(1));
		type(login, R.id.password, "secret1");
		click(login, R.id.login);
		assertEquals("请输入正确的手机号", toast());
		type(login, R.id.username, mobile);
		type(login, R.id.password, "secret2");
		click(login, R.id.login);
		waitForToast("密码错误");
		// A refused login stores nothing.
		assertNull(DataSupport.findFirst(User.class));

		type(login, R.id.password, "secret1");
		click(login, R.id.login);
		waitFor(login::isFinishing);
		User user = DataSupport.findFirst(User.class);
		assertEquals(mobile, user.getMobile());
		String token = HttpUtil.getToken();
		assertFalse(token.isEmpty());
		assertEquals(token, user.getToken());
		noPasswordStored();
		assertEquals(mobile, text(main, R.id.login));

		// a new launch: the token comes back from the stored User
		HttpUtil.saveToken("");
		restartApp();
		assertEquals(token, HttpUtil.getToken());
		assertEquals(mobile, DataSupport.findFirst(User.class).getMobile());
		assertEquals(mobile, text(meTab(), R.id.login));
	}

	@Test
	public void logOutThenEntriesAskForLogin() throws Exception {
		String mobile = login();
		MainActivity main = meTab();
		assertEquals(mobile, text(main, R.id.login));
		assertEquals(View.VISIBLE, main.findViewById(R.id.logout).getVisibility());
		click(main, R.id.logout);
		assertEquals("点击登录", text(main, R.id.login));
		assertEquals(View.GONE, main.findViewById(R.id.logout).getVisibility());
		// Logging out deletes the User row and empties the token.
		assertNull(DataSupport.findFirst(User.class));
		assertEquals("", HttpUtil.getToken());

		// the entries that need a user now open the login screen; settings and about stay open
		click(main, R.id.layout_gongqiu);
		started(main, LoginActivity.class);
		click(main, R.id.icon);
		started(main, LoginActivity.class);
		click(main, R.id.layout_setting);
		started(main, SettingsActivity.class);
	}

	@Test
	public void editProfileWithAreaAndAvatar() throws Exception {
		String mobile = login();
		MainActivity main = meTab();
		click(main, R.id.icon);
		UserInfoActivity ui = next(main, UserInfoActivity.class);
		assertEquals(mobile, text(ui, R.id.phone));
		type(ui, R.id.edit_nickname, "刀模王");
		type(ui, R.id.edit_email, "dmw@example.com");
		ui.findViewById(R.id.female).performClick();

		// pickArea chooses the district; the field then shows the city and district joined by two
		// spaces.
		pickArea(ui, R.id.layout_diqu, "武侯区");
		assertEquals("成都  武侯区", text(ui, R.id.edit_diqu));

		// avatar: the gallery returns a picture file, the cropper returns its 200x200 "data" bitmap
		click(ui, R.id.layout_avatar);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Taps the first choice in the avatar dialog.
		tap(dialog.getListView(), 0);
		// The picture is 400x300, so a 200-pixel width on the server can only come from the
		// cropped bitmap.
		File picture = png(400, 300, 0xff0000);
		Uri picked = picked(ui, "image/*", picture);
		IntentForResult crop = shadowOf(ui).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		byte[] png = java.nio.file.Files.readAllBytes(picture.toPath());
		Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(png, 0, png.length), 200, 200, true);
		// Delivers the crop result with the bitmap under "data".
		shadowOf(ui).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		idle();
		// The cropped bitmap is written to avatar.jpg in the avatar folder before any save.
		assertTrue(new File(Utils.getAvatarDir() + "avatar.jpg").length() > 0);

		click(ui, R.id.save);
		waitFor(ui::isFinishing);
		assertEquals("保存成功", toast());
		assertEquals("刀模王", text(main, R.id.login));
		User user = DataSupport.findFirst(User.class);
		assertEquals("dmw@example.com", user.getEmail());
		assertEquals("F", user.getGender());
		assertEquals(510100, user.getCityId());
		byte[] jpeg = download(user.getPhotoUrl());
		Bitmap served = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(200, served.getWidth());

		click(main, R.id.login);
		UserInfoActivity again = next(main, UserInfoActivity.class);
		// When reopened, the area field shows the city alone, not the city and district shown
		// right after picking.
		assertEquals("成都", text(again, R.id.edit_diqu));
		assertEquals("刀模王", text(again, R.id.edit_nickname));
		// The gender, saved as "F", comes back as the female button being checked.
		assertTrue(((RadioButton) again.findViewById(R.id.female)).isChecked());
	}

	@Test
	public void companyProfile() throws Exception {
		login();
		MainActivity main = meTab();
		click(main, R.id.icon);
		UserInfoActivity ui = next(main, UserInfoActivity.class);
		click(ui, R.id.layout_qiye_xinxi);
		CompanyInfoActivity c = next(ui, CompanyInfoActivity.class);
		waitFor(loaded(c));
		// A user with no company yet gets empty fields.
		assertEquals("", text(c, R.id.edit_name));
		type(c, R.id.edit_name, "成都精工模切厂");
		type(c, R.id.edit_dizhi, "玉林北路8号");
		type(c, R.id.edit_lianxiren, "王工");
		type(c, R.id.edit_phone, "02888886666");

		click(c, R.id.layout_jianjie);
		UserInputActivity input = next(c, UserInputActivity.class);
		assertEquals("公司简介", text(input, R.id.title));
		click(input, R.id.save);
		// Saving empty input is refused on screen.
		assertEquals("请输入内容", toast());
		type(input, R.id.input, "专业刀模十年");
		click(input, R.id.save);
		returnResult(c, input);

		click(c, R.id.layout_leixing);
		InfoSelectActivity select = next(c, InfoSelectActivity.class);
		ListView types = (ListView) select.findViewById(R.id.listview);
		assertEquals(4, types.getAdapter().getCount());
		tap(types, "材料");
		returnResult(c, select);
		assertEquals("材料", text(c, R.id.edit_leixing));

		click(c, R.id.layout_quyu);
		StreetSelectActivity street = next(c, StreetSelectActivity.class);
		ListView districts = (ListView) street.findViewById(R.id.listview_city_dropdown);
		// Districts load asynchronously, so the test waits for rows before tapping one.
		waitFor(() -> !rows(districts).isEmpty());
		tap(districts, "武侯区");
		ListView streets = (ListView) street.findViewById(R.id.listview_area_dropdown);
		// Tapping a district fills the second list with its streets, 2 for this district.
		assertEquals(2, streets.getAdapter().getCount());
		tap(streets, "玉林街道");
		returnResult(c, street);
		// The field joins the district and street with two spaces, like the area field.
		assertEquals("武侯区  玉林街道", text(c, R.id.edit_quyu));

		input(c, R.id.layout_zhuying, "刀模、模切加工");

		click(c, R.id.save);
		waitFor(c::isFinishing);
		assertEquals("保存成功", toast());
		JSONObject stored = serverGet("client/user/getUserCompany.json?token=" + HttpUtil.getToken()).getJSONObject("company");
		assertEquals(510100, stored.getInt("city"));
		assertEquals(510107, stored.getInt("area"));
		// The server stores codes, not the labels shown: the type picked as 材料 is stored as "30".
		assertEquals("30", stored.getString("companyType"));

		// The same UserInfoActivity opens the company screen again, and every field is checked
		// after loading finishes.
		click(ui, R.id.layout_qiye_xinxi);
		CompanyInfoActivity again = next(ui, CompanyInfoActivity.class);
		waitFor(loaded(again));
		assertEquals("成都精工模切厂", text(again, R.id.edit_name));
		assertEquals("玉林北路8号", text(again, R.id.edit_dizhi));
		assertEquals("王工", text(again, R.id.edit_lianxiren));
		assertEquals("02888886666", text(again, R.id.edit_phone));
		assertEquals("专业刀模十年", text(again, R.id.edit_jianjie));
		assertEquals("材料", text(again, R.id.edit_leixing));
		assertEquals("武侯区  玉林街道", text(again, R.id.edit_quyu));
		assertEquals("刀模、模切加工", text(again, R.id.edit_zhuying));
	}

	@Test
	public void settingsAndAbout() throws Exception {
		// ImageLoader is one per JVM: a new launch points its disk cache at this test's folder
		ImageLoader.getInstance().destroy();
		restartApp();
		// Has the server offer a version newer than this build, so a dialog appears at startup.
		releaseUpdate();
		MainActivity main = meTab();
		// the start offers the newer version: 取消 downloads nothing
		updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Cancelling queues no DownloadManager request.
		assertEquals(0, shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
		RandomAccessFile cached = new RandomAccessFile(new File(Utils.getImageCacheDir(), "cached-image"), "rw");
		// 3 * 1024 * 1024 / 2 = 1,572,864 bytes, which getDirSize turns into 1.5 MB, shown as
		// "1.50M".
		cached.setLength(3 * 1024 * 1024 / 2);
		cached.close();
		click(main, R.id.layout_setting);
		SettingsActivity settings = next(main, SettingsActivity.class);
		assertEquals("V1.0", text(settings, R.id.edit_version));
		assertEquals("1.50M", text(settings, R.id.edit_cache));
		click(settings, R.id.layout_cache);
		// Tapping the cache row empties the image cache folder, which then shows 0.00M.
		assertEquals("0.00M", text(settings, R.id.edit_cache));
		click(settings, R.id.layout_version);
		acceptUpdate(settings);
		// Takes the newer version away on the server.
		withdrawUpdate();
		click(settings, R.id.layout_version);
		// The same check now finds nothing newer and says so in a toast.
		waitForToast("已经是最新版本");

		click(main, R.id.layout_about);
		final AboutUsActivity about = next(main, AboutUsActivity.class);
		final JSONObject info = serverGet("client/user/aboutInfo.json");
		// The about text is loaded from the server, so the test waits until it matches
		// aboutInfo.json's message.
		waitFor(() -> text(about, R.id.content).equals(info.getString("message")));
		assertEquals(info.getString("copyright"), text(about, R.id.copyright));
	}

	/** Register: empty fields are refused on screen; a mobile already registered gets the server's message. */
	@Test
	public void registerRefusesEmptyFieldsAndKnownMobile() throws Exception {
		String mobile = newMobile();
		register(mobile, "secret1");
		RegisterActivity reg = launch(RegisterActivity.class);
		type(reg, R.id.username, mobile);
		// Checks on screen come first: a missing code is refused, then a missing password.
		click(reg, R.id.regist);
		assertEquals("请输入验证码", toast());
		click(reg, R.id.code);
		type(reg, R.id.edit_code, smsCode(mobile));
		click(reg, R.id.regist);
		assertEquals("请输入密码", toast());
		type(reg, R.id.password, "other1");
		click(reg, R.id.regist);
		// Only the already-registered mobile needs the server, so its reply is awaited.
		waitForToast("该手机号已注册");
		assertFalse(reg.isFinishing());
		assertNull(DataSupport.findFirst(User.class));
	}

	/** Login: an unknown mobile gets the server's message, an unreachable server "登录失败"; nothing is stored. */
	@Test
	public void loginFailuresStoreNothing() throws Exception {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.username, newMobile());
		click(login, R.id.login);
		assertEquals("请输入密码", toast());
		type(login, R.id.password, "secret1");
		click(login, R.id.login);
		waitForToast("该手机号未注册");
		// Points SERVER_ADDRESS where no server answers, so the same login fails in transport and
		// shows the generic message.
		HttpUtil.SERVER_ADDRESS = "http://127.0.0.1:1/zdapp/";
		click(login, R.id.login);
		waitForToast("登录失败");
		assertFalse(login.isFinishing());
		assertNull(DataSupport.findFirst(User.class));
	}

	/** A profile save the server refuses (the session is gone) shows its message and keeps the stored user. */
	@Test
	public void profileSaveRefusedKeepsStoredUser() throws Exception {
		String mobile = login();
		MainActivity main = meTab();
		click(main, R.id.icon);
		UserInfoActivity ui = next(main, UserInfoActivity.class);
		type(ui, R.id.edit_nickname, "新昵称");
		// An unknown token makes the server refuse the save as not logged in.
		HttpUtil.saveToken("expired");
		click(ui, R.id.save);
		waitForToast("请先登录");
		assertFalse(ui.isFinishing());
		// The stored row still has no nickname, so the refused save changed nothing on the device.
		assertNull(DataSupport.findFirst(User.class).getUnick());
		assertEquals(mobile, text(main, R.id.login));
	}

	/** Opens the me tab of MainActivity. */
	private static MainActivity meTab() throws Exception {
		MainActivity main = startMain().get();
		click(main, R.id.wode);
		return main;
	}

	/** Runs the Application again over the same data, as a new launch of the app does, until its weather reply lands. */
	private static void restartApp() throws Exception {
		// A one-element array lets the anonymous receiver set a flag that the lambda below reads.
		final boolean[] started = new boolean[1];
		BroadcastReceiver weather = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				started[0] = true;
			}
		};
		// Registered before onCreate, so a weather broadcast sent during startup is not missed.
		RuntimeEnvironment.getApplication().registerReceiver(weather, new IntentFilter("action_weather_changed"));
		Application app = new StandInApplication();
		// Application.attach is not public, so it is called through reflection. This gives the new
		// Application the running app's base context, and with it the same files and database.
		Method attach = Application.class.getDeclaredMethod("attach", Context.class);
		attach.setAccessible(true);
		attach.invoke(app, RuntimeEnvironment.getApplication().getBaseContext());
		app.onCreate();
		waitFor(() -> started[0]);
		// Unregistered so the receiver does not outlive this restart.
		RuntimeEnvironment.getApplication().unregisterReceiver(weather);
	}

	/** The code the SMS stand-in sent to this phone last. */
	private static String smsCode(String mobile) {
		String code = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
			if (item.msg.startsWith("验证码 " + mobile + ": ")) {
				// Keeps the last matching entry, so a resend yields the newest code; the code is
				// the text after the last space.
				code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
			}
		}
		// Fails the test when no code was logged for this mobile.
		assertTrue("no code sent", code != null);
		return code;
	}

	private static JSONObject serverGet(String path) throws Exception {
		InputStream in = new URL(StandInApplication.sServer.getServerAddress() + path).openStream();
		// The \A delimiter makes the whole reply a single token.
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		JSONObject o = new JSONObject(s.next());
		in.close();
		return o;
	}

	/** The loading overlay is gone. */
	private static Callable<Boolean> loaded(Activity a) {
		return () -> !screen(a).contains("加载中…");
	}

	/** The device keeps the user, but no column of the stored row holds the password. */
	private static void noPasswordStored() {
		// Opens LitePal's database file directly, to see the table as stored rather than through
		// the User model.
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("litepal.db", 0, null);
		Cursor c = db.rawQuery("select * from User", null);
		// getColumnIndex returns -1 when the table has no column of that name.
		assertEquals(-1, c.getColumnIndex("password"));
		c.close();
		db.close();
	}
}

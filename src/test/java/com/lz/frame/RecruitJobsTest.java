/*
 * Exercises the recruitment screens: job ads and resumes browsed with dropdown filters, nearby and
 * all toggles and keyword search, an ad published and edited, a resume saved, the login checks and
 * paging. Setup data goes straight through HttpUtil under fresh users. asNewUser stores a new
 * user's token, and companies, resumes and ads are saved with it. saveToken is then called with an
 * empty string before the screens are browsed. Browse tests change one filter at a time and check
 * which of two contrasting entries is listed. A suffix from newMobile keeps each run's names
 * distinct on the server.
 */
package com.lz.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lz.frame.activity.FabuZhaopingActivity;
import com.lz.frame.activity.JianliDetailActivity;
import com.lz.frame.activity.JobFirstTypeActivity;
import com.lz.frame.activity.JobSecondTypeActivity;
import com.lz.frame.activity.LoginActivity;
import com.lz.frame.activity.MyRecruitActivity;
import com.lz.frame.activity.MyResumeActivity;
import com.lz.frame.activity.RecruitActivity;
import com.lz.frame.activity.RencaiZhaopinActivity;
import com.lz.frame.activity.ZhiweiDetailActivity;
import com.lz.frame.model.History;
import com.lz.frame.model.Resume;
import com.lz.frame.moqie.R;
import com.lz.frame.pulltorefresh.library.PullToRefreshListView;
import com.lz.frame.util.HttpUtil;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowDialog;

/** Job ads and resumes, browsed with filters, published, edited and opened. */
public class RecruitJobsTest extends AppTestCase {

	@Test
	public void browseJobAdsWithFilters() throws Exception {
		// The suffix is the mobile number from index 5 on; 13812345678 would give 345678.
		String u = newMobile().substring(5);
		final String near = "质检主管" + u, far = "技师长" + u;
		asNewUser();
		// Both companies get the same city codes but different coordinates, 30.66,104.07 and
		// 22.55,114.06, so the nearby toggle below can tell them apart.
		saveCompany("近厂" + u, "简介", null, 510100, 510104, -1, 30.66, 104.07);
		// The two ads differ in job type, district, experience and salary. Only near is listed
		// under 品质工程师, and each later filter is chosen so that one of the two drops out.
		publishAd(near, 103, 510104, "1-3年", "3000-5000", 3);
		asNewUser();
		saveCompany("远厂" + u, "简介", null, 510100, 510104, -1, 22.55, 114.06);
		publishAd(far, 101, 510107, "3-5年", "5000-8000", 2);
		HttpUtil.saveToken("");

		RencaiZhaopinActivity types = home(R.id.action_3, RencaiZhaopinActivity.class);
		tapType(types, "品质工程师");
		RecruitActivity a = next(types, RecruitActivity.class);
		assertEquals("品质工程师", text(a, R.id.job_type));
		ListView list = listOf(a);
		// shows(a, x, y) is used here as x listed and y not; far drops out under this job type.
		shows(a, near, far);
		filter(a, R.id.job_type, "不限");
		showsBoth(list, near, far);
		// The nearby toggle drops far again, and the all toggle brings it back.
		click(a, R.id.layout_fujin);
		shows(a, near, far);
		click(a, R.id.layout_quanbu);
		showsBoth(list, near, far);
		search(a, near);
		shows(a, near, far);
		// a filter replaces the keyword
		filter(a, R.id.xinzi, "5000-8000");
		shows(a, far, near);
		assertEquals("", text(a, R.id.edit_search));
		assertEquals("5000-8000", text(a, R.id.xinzi));
		filter(a, R.id.xinzi, "不限");
		showsBoth(list, near, far);
		assertEquals("薪资", text(a, R.id.xinzi));
		// 1-3年 keeps only near in the list, which is where the detail is opened from.
		filter(a, R.id.jingyan, "1-3年");
		shows(a, near, far);

		tap(list, near);
		final ZhiweiDetailActivity d = next(a, ZhiweiDetailActivity.class);
		// The detail loads asynchronously; 3人 comes from the count of 3 given to publishAd.
		waitFor(() -> text(d, R.id.renshu).equals("3人"));
		assertEquals(near, text(d, R.id.name));
		assertEquals("品质工程师", text(d, R.id.zhiwei));
		assertEquals("3000-5000", text(d, R.id.xinzi));
		assertEquals("1-3年", text(d, R.id.yaoqiu));
		assertEquals("要求" + near, text(d, R.id.zhiwei_yaoqiu));
		assertEquals("近厂" + u, text(d, R.id.company_name));
		assertEquals("张经理", text(d, R.id.lianxiren));
		// Opening the ad stores a History row of type 3 with its title.
		assertEquals(near, history(3).getTitle());

		// Under 武侯区 near is no longer listed and the list reports 没有数据, while the header keeps the
		// chosen name.
		filter(a, R.id.area, "武侯区");
		waitFor(() -> "没有数据".equals(toast()) && !has(list, near));
		assertEquals("武侯区", text(a, R.id.area));
	}

	@Test
	public void browseResumesWithFilters() throws Exception {
		String u = newMobile().substring(5);
		final String ben = "李本" + u, zhuan = "王专" + u;
		asNewUser();
		// The two resumes differ in degree and salary, so each filter leaves one of them and the
		// two together leave none.
		resume(ben, "本科", "3000-5000");
		asNewUser();
		resume(zhuan, "大专", "5000-8000");
		HttpUtil.saveToken("");

		RencaiZhaopinActivity types = home(R.id.action_3, RencaiZhaopinActivity.class);
		// jianli_zhongxin switches the type grid to resumes before a type is tapped.
		click(types, R.id.jianli_zhongxin);
		tapType(types, "品质工程师");
		RecruitActivity a = next(types, RecruitActivity.class);
		assertEquals(View.GONE, a.findViewById(R.id.bottom_bar).getVisibility());
		ListView list = listOf(a);
		showsBoth(list, ben, zhuan);
		filter(a, R.id.xueli, "本科");
		shows(a, ben, zhuan);
		filter(a, R.id.xinzi, "5000-8000");
		// 本科 and 5000-8000 together match neither resume.
		waitFor(() -> "没有数据".equals(toast()) && !has(list, ben));
		filter(a, R.id.xueli, "不限");
		shows(a, zhuan, ben);

		tap(list, zhuan);
		final JianliDetailActivity d = next(a, JianliDetailActivity.class);
		waitFor(() -> text(d, R.id.name).equals(zhuan));
		assertEquals("男", text(d, R.id.sex));
		assertEquals("13900000000", text(d, R.id.phone));
		assertEquals("大专", text(d, R.id.xueli));
		assertEquals("1990", text(d, R.id.birthday));
		assertEquals("5000-8000", text(d, R.id.xinzi));
		assertEquals("品质工程师", text(d, R.id.zhiwei));
		assertEquals("1-3年", text(d, R.id.jingyan));
		assertEquals("成都-锦江区", text(d, R.id.dizhi));
		assertEquals("评价" + zhuan, text(d, R.id.jianjie));
		// Opening a resume stores a History row of type 4.
		assertEquals(zhuan, history(4).getTitle());

		// a pull-up that fails takes nothing away: the next one loads the same page
		for (int i = 0; i < 10; i++) {
			asNewUser();
			resume("页" + i + u, "大专", "5000-8000");
		}
		HttpUtil.saveToken("");
		search(a, u);
		waitFor(() -> count(list, u) == 10);
		pullUpFailedThenAgain(a);
		waitFor(() -> count(list, u) == 11);
	}

	@Test
	public void publishAndEditJobAd() throws Exception {
		login();
		String u = newMobile().substring(5);
		final String title = "模切品检" + u;
		MainActivity main = startMain().get();
		click(main, R.id.fabu);
		// no company yet: the company form comes first
		saveCompanyFirst(main, R.id.zhaoping, "品检厂" + u, "周经理", "075588886666");

		click(main, R.id.zhaoping);
		FabuZhaopingActivity f = nextStarted(main, FabuZhaopingActivity.class);
		// A new ad shows fabu and hides xiugai; an ad opened from the user's list does the
		// opposite, as checked below.
		assertEquals(View.GONE, f.findViewById(R.id.xiugai).getVisibility());
		pickJob(f, R.id.layout_zhiwei_leibie, "技术", "品质工程师");
		pickArea(f, R.id.layout_chengshi, "锦江区");
		pickInfo(f, R.id.layout_xueli, "本科");
		pickInfo(f, R.id.layout_jingyan, "1-3年");
		input(f, R.id.layout_zhiwei_yaoqiu, "熟悉模切工艺");
		assertEquals("品质工程师", text(f, R.id.edit_zhiwei_leibie));
		assertTrue(text(f, R.id.edit_chengshi).endsWith("锦江区"));
		type(f, R.id.edit_zhaoping_renshu, "4");
		type(f, R.id.edit_xinzi, "5000-8000");
		// the name left empty: the server's message, and the form stays
		click(f, R.id.fabu);
		waitForToast("请输入职位名称");
		assertFalse(f.isFinishing());
		type(f, R.id.edit_zhiwei_mingcheng, title);
		click(f, R.id.fabu);
		waitFor(f::isFinishing);
		assertEquals("发布成功", toast());

		click(main, R.id.wode);
		click(main, R.id.layout_chaoping);
		MyRecruitActivity m = next(main, MyRecruitActivity.class);
		ListView list = listOf(m);
		// The row shows the title with its job type in brackets, and the salary.
		waitFor(() -> has(list, title + "(品质工程师)") && has(list, "5000-8000"));
		tap(list, title);
		FabuZhaopingActivity e = next(m, FabuZhaopingActivity.class);
		waitFor(() -> text(e, R.id.edit_zhiwei_mingcheng).equals(title));
		assertEquals(View.VISIBLE, e.findViewById(R.id.xiugai).getVisibility());
		assertEquals(View.GONE, e.findViewById(R.id.fabu).getVisibility());
		assertEquals("4", text(e, R.id.edit_zhaoping_renshu));
		assertEquals("品质工程师", text(e, R.id.edit_zhiwei_leibie));
		// Once reloaded, the city field shows city and district separated by two spaces.
		assertEquals("成都  锦江区", text(e, R.id.edit_chengshi));
		assertEquals("本科", text(e, R.id.edit_xueli));
		assertEquals("1-3年", text(e, R.id.edit_jingyan));
		// Only the salary changes; xiugai saves it with the same success toast as publishing.
		type(e, R.id.edit_xinzi, "8000-10000");
		click(e, R.id.xiugai);
		waitFor(e::isFinishing);
		assertEquals("发布成功", toast());

		click(main, R.id.layout_chaoping);
		ListView mine = listOf(next(main, MyRecruitActivity.class));
		waitFor(() -> has(mine, title) && has(mine, "8000-10000"));
		// The old salary is gone, so the edit changed the ad rather than adding one.
		assertFalse(has(mine, "5000-8000"));

		// a pull-up that fails takes nothing away: the next one loads the same page
		for (int i = 0; i < 10; i++) {
			publishAd(title + "页" + i, 103, 510104, "1-3年", "3000-5000", 1);
		}
		click(main, R.id.layout_chaoping);
		MyRecruitActivity paged = next(main, MyRecruitActivity.class);
		ListView all = listOf(paged);
		waitFor(() -> rows(all).size() == 10);
		pullUpFailedThenAgain(paged);
		waitFor(() -> rows(all).size() == 11);
	}

	@Test
	public void saveMyResume() throws Exception {
		login();
		final String name = "赵简" + newMobile().substring(5);
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.nav_4);
		MyResumeActivity r = next(main, MyResumeActivity.class);
		// A fresh user's resume form starts empty.
		assertEquals("", text(r, R.id.edit_name));
		// the name left empty: the server's message, and the screen stays
		click(r, R.id.save);
		waitForToast("请输入姓名");
		assertFalse(r.isFinishing());

		type(r, R.id.edit_name, name);
		type(r, R.id.edit_phone, "13700000000");
		r.findViewById(R.id.female).performClick();
		click(r, R.id.layout_birthday);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month given to updateDate is zero-based; only the year 1992 is shown back in the
		// field.
		date.updateDate(1992, 5, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("1992", text(r, R.id.edit_birthday));
		pickInfo(r, R.id.layout_xueli, "硕士");
		pickInfo(r, R.id.layout_jingyan, "3-5年");
		pickInfo(r, R.id.layout_xinshui, "8000-10000");
		pickArea(r, R.id.layout_quyue, "武侯区");
		pickJob(r, R.id.layout_zhiwei, "生产", "分条工");
		input(r, R.id.layout_pingjia, "踏实肯干");
		assertEquals("分条工", text(r, R.id.edit_zhiwei));
		click(r, R.id.save);
		waitFor(r::isFinishing);
		assertEquals("保存成功", toast());
		// The saved resume is also in the local LitePal store.
		assertEquals(name, DataSupport.findFirst(Resume.class).getName());

		click(main, R.id.nav_4);
		MyResumeActivity again = next(main, MyResumeActivity.class);
		waitFor(() -> text(again, R.id.edit_name).equals(name));
		assertTrue(((RadioButton) again.findViewById(R.id.female)).isChecked());
		assertEquals("13700000000", text(again, R.id.edit_phone));
		assertEquals("1992", text(again, R.id.edit_birthday));
		assertEquals("硕士", text(again, R.id.edit_xueli));
		assertEquals("3-5年", text(again, R.id.edit_jingyan));
		assertEquals("8000-10000", text(again, R.id.edit_xinshui));
		assertEquals("成都  武侯区", text(again, R.id.edit_quyu));
		assertEquals("分条工", text(again, R.id.edit_zhiwei));
		assertEquals("踏实肯干", text(again, R.id.edit_pingjia));

		// only the name edited: the job and the area chosen before stay
		type(again, R.id.edit_name, name + "改");
		click(again, R.id.save);
		waitFor(again::isFinishing);
		click(main, R.id.nav_4);
		MyResumeActivity third = next(main, MyResumeActivity.class);
		waitFor(() -> text(third, R.id.edit_name).equals(name + "改"));
		assertEquals("分条工", text(third, R.id.edit_zhiwei));
		assertEquals("成都  武侯区", text(third, R.id.edit_quyu));
	}

	@Test
	public void recruitingAsksForLoginFirst() throws Exception {
		MainActivity main = startMain().get();
		click(main, R.id.nav_4);
		// Logged out, the resume entry, the ad publishing entry and the user's own ads each start
		// LoginActivity.
		started(main, LoginActivity.class);
		click(main, R.id.fabu);
		click(main, R.id.zhaoping);
		started(main, LoginActivity.class);
		click(main, R.id.wode);
		click(main, R.id.layout_chaoping);
		started(main, LoginActivity.class);
	}

	@Test
	public void jobAdsPageOnPullUp() throws Exception {
		final String key = "翻页" + newMobile().substring(5);
		asNewUser();
		// Zero coordinates, and one opening per ad below.
		saveCompany("翻页厂", "简介", null, 510100, 510104, -1, 0, 0);
		// Eleven ads numbered 0 to 10, one past a page of ten.
		for (int i = 0; i < 11; i++) {
			publishAd(key + "号" + i, 201, 510104, "应届生", "2000-3000", 1);
		}
		HttpUtil.saveToken("");
		RencaiZhaopinActivity types = home(R.id.action_3, RencaiZhaopinActivity.class);
		tapType(types, "模切操作工");
		RecruitActivity a = next(types, RecruitActivity.class);
		ListView list = listOf(a);
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.listview);
		// Ten of them already show under 模切操作工 before the search.
		waitFor(() -> count(list, key) == 10);
		search(a, key);
		// After the search the list must be shown again with ten rows. 号10 is on that first page,
		// so 号0 arrives only with the next page.
		waitFor(() -> ptr.isShown() && count(list, key) == 10);
		assertTrue(has(list, key + "号10"));
		// a pull-up that fails takes nothing away: the next one loads the same page
		pullUpFailedThenAgain(a);
		waitFor(() -> count(list, key) == 11);
		assertTrue(has(list, key + "号0"));
		// past the end: an empty page keeps the rows, with no "没有数据"
		pullUp(a);
		waitFor(() -> !ptr.isRefreshing());
		assertEquals(11, count(list, key));
		// toast() gives null here, so no notice appeared.
		assertNull(toast());
	}

	// ---- the app's own calls, to set up what other users published

	/** A new user, whose token the next saves carry. */
	private static void asNewUser() throws Exception {
		// The token comes from the JSON of a newly created user.
		HttpUtil.saveToken(user().getString("token"));
	}

	private static void resume(String name, String degree, String salary) throws Exception {
		// The detail check in browseResumesWithFilters expects these values back as 男, 1990, 1-3年,
		// 13900000000, 品质工程师 and 成都-锦江区, so changing an argument here changes those assertions.
		call(h -> HttpUtil.saveMyResume(-1, name, "M", 1990, degree, "1-3年", "13900000000", salary, 103, -1, 510100, 510104,
				"评价" + name, h));
	}

	// ---- moving through the screens

	/** Taps an entry of the home screen. */
	private static <T extends Activity> T home(int id, Class<T> cls) throws Exception {
		// Launches a fresh main screen each time, so nothing carries over from an earlier screen.
		MainActivity main = launch(MainActivity.class);
		click(main, id);
		return next(main, cls);
	}

	/**
	 * Walks the two-level job picker: waits for the first list to load, taps the category, taps
	 * the job in the second list, then returns results in reverse order, second screen to first
	 * and first screen to the starting form.
	 */
	private static void pickJob(Activity from, int id, String first, String second) throws Exception {
		click(from, id);
		JobFirstTypeActivity f = next(from, JobFirstTypeActivity.class);
		ListView firsts = listOf(f);
		waitFor(() -> has(firsts, first));
		tap(firsts, first);
		JobSecondTypeActivity s = next(f, JobSecondTypeActivity.class);
		tap((ListView) s.findViewById(R.id.listview), second);
		returnResult(f, s);
		returnResult(from, f);
	}

	/** Opens a filter header's dropdown and picks a row of it. */
	private static void filter(Activity a, int header, String value) {
		click(a, header);
		// The area header has its own dropdown panel and list. Every other header shares
		// layout_dropdown, which must be visible before a row is tapped.
		int panel = header == R.id.area ? R.id.layout_city_dropdown : R.id.layout_dropdown;
		assertEquals(View.VISIBLE, a.findViewById(panel).getVisibility());
		tap((ListView) a.findViewById(header == R.id.area ? R.id.listview_city_dropdown : R.id.listview_dropdown), value);
	}

	/** Taps a job type in the grid of its category. */
	private static void tapType(RencaiZhaopinActivity a, String name) throws Exception {
		// Each child of types holds its own gridview. The loop waits for the server's categories,
		// taps the first grid that lists the name, and fails if none does.
		ViewGroup types = (ViewGroup) a.findViewById(R.id.types);
		waitFor(() -> types.getChildCount() > 0);
		assertTrue(screen(a).contains("技术类"));
		for (int i = 0; i < types.getChildCount(); i++) {
			AdapterView<?> grid = (AdapterView<?>) types.getChildAt(i).findViewById(R.id.gridview);
			if (has(grid, name)) {
				tap(grid, name);
				return;
			}
		}
		fail("no job type " + name);
	}

	private static History history(int type) {
		// The first History row of the type; get(0) throws if none was stored.
		return DataSupport.where("type = ?", String.valueOf(type)).find(History.class).get(0);
	}

	/** How many rows show the text. */
	private static long count(AdapterView<?> list, String text) {
		// Counts the rows containing the text, so a run suffix counts every row from that run.
		return rows(list).stream().filter(r -> r.contains(text)).count();
	}

	/** Waits until the list shows both. */
	private static void showsBoth(ListView list, String a, String b) throws Exception {
		waitFor(() -> has(list, a) && has(list, b));
	}
}

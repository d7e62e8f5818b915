/*
 * Drives the app's information screens against the server at HttpUtil.SERVER_ADDRESS: news and
 * fair-news lists with keyword search, the news detail screen with its local History rows, the
 * video zone's publish, search and sort tabs, and the user's message list. Each test moves through
 * screens with the inherited helpers. It reads list rows and views, then cross-checks server state
 * through HttpUtil calls or local state through LitePal's DataSupport. Several tests first publish
 * through HttpUtil so a list holds one row more than a page of ten, then expect a failed pull-up
 * followed by a second one to add exactly that row.
 */
package com.lz.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lz.frame.activity.FabuTieziActivity;
import com.lz.frame.activity.JishuLuntanActivity;
import com.lz.frame.activity.LoginActivity;
import com.lz.frame.activity.MessageActivity;
import com.lz.frame.activity.MessageDetailActivity;
import com.lz.frame.activity.MoqieNewsActivity;
import com.lz.frame.activity.MyHistoryActivity;
import com.lz.frame.activity.NewsDetailActivity;
import com.lz.frame.activity.SearchActivity;
import com.lz.frame.activity.ShipinZhuanquActivity;
import com.lz.frame.activity.TieziDetailActivity;
import com.lz.frame.model.History;
import com.lz.frame.model.User;
import com.lz.frame.moqie.R;
import com.lz.frame.util.HttpUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.litepal.crud.DataSupport;

import java.util.List;

/** News and fair news, the video zone, and my messages. */
public class InfoJobsTest extends AppTestCase {

	/**
	 * Titles expected in the server's data; the list checks below expect NEWS_2 above NEWS_1 and
	 * FAIR_2 above FAIR_1.
	 */
	private static final String NEWS_1 = "模切行业迎来新材料应用热潮";
	private static final String NEWS_2 = "圆刀模切工艺的精度提升要点";
	private static final String FAIR_1 = "华南模切展览会将于深圳举办";
	private static final String FAIR_2 = "华东胶粘材料展开幕";

	@Test
	public void newsAndFairNewsWithSearchAndDetail() throws Exception {
		// This one main screen is reused for the whole test: later sections click its home, search
		// and history entries instead of launching a new one.
		MainActivity main = startMain().get();
		click(main, R.id.layout_faxian);
		click(main, R.id.layout_zixun);
		MoqieNewsActivity news = next(main, MoqieNewsActivity.class);
		ListView list = listOf(news);
		// Exactly two rows are awaited before their order is checked, and the row texts serve as
		// the failure message.
		waitFor(() -> rows(list).size() == 2);
		assertTrue(rows(list).toString(), rows(list).get(0).contains(NEWS_2) && rows(list).get(1).contains(NEWS_1));

		// a keyword nothing matches: the list empties with a notice
		search(news, "没有这条资讯");
		// The search reply is asynchronous, so the toast and the row count are read only after
		// waitLoaded.
		waitLoaded(news);
		assertEquals("没有数据", toast());
		assertEquals(0, rows(list).size());
		search(news, "圆刀");
		waitLoaded(news);
		assertEquals(1, rows(list).size());
		// The one match for 圆刀 must be NEWS_2, and its row carries the date 2016-03-05.
		assertTrue(rows(list).get(0).contains("2016-03-05"));
		tapRow(list, 0);
		NewsDetailActivity detail = next(news, NewsDetailActivity.class);
		assertEquals(NEWS_2, text(detail, R.id.title));
		assertEquals("模切资讯", text(detail, R.id.type));
		assertEquals("2016-03-05 10:30:00", text(detail, R.id.time));
		assertTrue(text(detail, R.id.content).startsWith("圆刀模切的精度"));
		// This item is expected to have no images, so its image area is GONE rather than empty.
		assertEquals(View.GONE, detail.findViewById(R.id.layout_images).getVisibility());
		// a second open keeps one history row
		tapRow(list, 0);
		List<History> h = DataSupport.where("type = ? and title = ?", "1", NEWS_2).find(History.class);
		assertEquals(1, h.size());
		assertEquals("模切资讯", h.get(0).getTypeName());

		// fair news from the home screen
		click(main, R.id.home);
		// action_11 opens the same MoqieNewsActivity with fair news, whose History rows carry type
		// 11 and 展会资讯 instead of 1 and 模切资讯.
		click(main, R.id.action_11);
		MoqieNewsActivity fair = next(main, MoqieNewsActivity.class);
		ListView fairList = listOf(fair);
		waitFor(() -> rows(fairList).size() == 2);
		assertTrue(rows(fairList).toString(), rows(fairList).get(0).contains(FAIR_2) && rows(fairList).get(1).contains(FAIR_1));
		tapRow(fairList, 0);
		assertEquals("展会资讯", text(next(fair, NewsDetailActivity.class), R.id.type));
		assertEquals(1, DataSupport.where("type = ? and title = ?", "11", FAIR_2).find(History.class).size());

		// from the search: the server counts the visit
		int visits = visits(NEWS_1, 1);
		click(main, R.id.search);
		SearchActivity search = next(main, SearchActivity.class);
		type(search, R.id.edit_search, "新材料应用");
		// The test clicks cancel after typing the keyword and then polls the result list for
		// NEWS_1.
		click(search, R.id.cancel);
		ListView found = listOf(search);
		waitFor(() -> has(found, NEWS_1));
		// row() looks up the index of the NEWS_1 row, since other items may match the keyword too.
		tapRow(found, row(found, NEWS_1));
		NewsDetailActivity fromSearch = next(search, NewsDetailActivity.class);
		// The detail loads asynchronously, so the title is polled before the type and the visit
		// count are checked.
		waitFor(() -> NEWS_1.equals(text(fromSearch, R.id.title)));
		assertEquals("模切资讯", text(fromSearch, R.id.type));
		assertEquals(visits + 1, visits(NEWS_1, 1));

		// from the history
		int fairVisits = visits(FAIR_2, 2);
		click(main, R.id.history);
		MyHistoryActivity history = next(main, MyHistoryActivity.class);
		ListView seen = listOf(history);
		// Both items opened earlier in this test are in the history; opening FAIR_2 from it counts
		// as one more server visit.
		assertTrue(has(seen, NEWS_2));
		tapRow(seen, row(seen, FAIR_2));
		NewsDetailActivity fromHistory = next(history, NewsDetailActivity.class);
		waitFor(() -> FAIR_2.equals(text(fromHistory, R.id.title)));
		assertTrue(text(fromHistory, R.id.content).startsWith("本届展会"));
		assertEquals(fairVisits + 1, visits(FAIR_2, 2));
	}

	@Test
	public void videoZone() throws Exception {
		login();
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.action_9);
		JishuLuntanActivity forum = next(main, JishuLuntanActivity.class);
		click(forum, R.id.layout_video);
		ShipinZhuanquActivity video = next(forum, ShipinZhuanquActivity.class);
		waitLoaded(video); // its first reply lands before the publish toasts are read
		ListView list = listOf(video);
		// A search with nothing typed only shows a toast asking for a keyword.
		click(video, R.id.search);
		assertEquals("请输入关键字", toast());

		// A suffix below 100000 from the nanosecond clock keeps this run's posts apart from
		// earlier ones on the server; a nanoTime of 123456789 gives 视频56789.
		String tag = "视频" + System.nanoTime() % 100000;
		// Publishes 一 and then 二 through the form opened from the video zone; on that form the
		// second icon area is hidden.
		for (String n : new String[] { "一", "二" }) {
			click(video, R.id.shangchuan_shipin);
			FabuTieziActivity fabu = next(video, FabuTieziActivity.class);
			assertEquals(View.GONE, fabu.findViewById(R.id.icon_2_area).getVisibility());
			type(fabu, R.id.title, tag + n);
			type(fabu, R.id.content, "模切机操作演示" + n);
			click(fabu, R.id.fabu);
			// The toast is read only once the form finishes after the server's reply.
			waitFor(fabu::isFinishing);
			assertEquals("发布成功", toast());
		}

		search(video, tag);
		waitLoaded(video);
		// Both posts match the tag, and the newer 二 is expected first.
		assertEquals(2, rows(list).size());
		assertTrue(rows(list).get(0).startsWith(tag + "二"));
		// Row 1 is 一; tapping it stores a History row of type 7 with luntanType 10. The visit is
		// what moves it to the top of the hot list below.
		tapRow(list, 1);
		List<History> h = DataSupport.where("type = ? and title = ?", "7", tag + "一").find(History.class);
		assertEquals("10", h.get(0).getLuntanType());
		TieziDetailActivity detail = next(video, TieziDetailActivity.class);
		waitFor(() -> screen(detail).contains("模切机操作演示一"));

		// the visit puts 一 first among the hot ones; 最新 keeps the newest first
		load(video, R.id.zuixin);
		assertTrue(rows(list).get(0).startsWith(tag + "二"));
		load(video, R.id.remen);
		assertTrue(rows(list).get(0).startsWith(tag + "一"));

		// a pull-up that fails takes nothing away: the next one loads the same page
		for (int i = 0; i < 9; i++) {
			String title = tag + "页" + i;
			call(r -> HttpUtil.publishPosts(-1, title, "模切机操作演示", "", "10", -1, r));
		}
		search(video, tag);
		waitFor(() -> rows(list).size() == 10);
		pullUpFailedThenAgain(video);
		waitFor(() -> rows(list).size() == 11);
	}

	@Test
	public void myMessagesAndDetail() throws Exception {
		// The returned name appears in the message texts checked below and is used to log in as
		// this user again.
		String a = login();
		int userA = DataSupport.findFirst(User.class).getUserId();
		// The forumId in the reply's result lets the second user answer this post.
		JSONObject post = call(r -> HttpUtil.publishPosts(-1, "求助刀模", "刀模崩刃怎么办", "", "20", -1, r));
		int forumId = post.getJSONObject("result").getInt("forumId");

		// another user replies to A's post and adds A as a friend
		String b = login();
		// An empty title and this forumId instead of -1 make the post a reply, which shows up as
		// A's 新的回复 message.
		call(r -> HttpUtil.publishPosts(-1, "", "换个刀模试试", "", "20", forumId, r));
		call(r -> HttpUtil.addUser(userA, r));

		loginAs(a);
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.nav_3);
		MessageActivity messages = next(main, MessageActivity.class);
		ListView list = listOf(messages);
		// Two messages are expected, with the friend request above the reply.
		waitFor(() -> rows(list).size() == 2);
		assertTrue(rows(list).get(0), rows(list).get(0).startsWith("新的好友") && rows(list).get(0).contains(b + " 添加你为好友"));
		assertTrue(rows(list).get(1), rows(list).get(1).startsWith("新的回复"));
		tapRow(list, 1);
		MessageDetailActivity detail = next(messages, MessageDetailActivity.class);
		assertEquals("新的回复", text(detail, R.id.title));
		assertEquals(b + " 回复了你的帖子：换个刀模试试", text(detail, R.id.content));
		// Only the format of the time is checked, since it depends on when the reply was made.
		assertTrue(text(detail, R.id.time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		// a pull-up that fails takes nothing away: the next one loads the same page
		loginAs(b);
		// Nine more replies give ten reply messages plus the friend message, eleven in all, one
		// past the first page of ten.
		for (int i = 0; i < 9; i++) {
			String reply = "再试" + i;
			call(r -> HttpUtil.publishPosts(-1, "", reply, "", "20", forumId, r));
		}
		loginAs(a);
		// Clicking nav_3 on the reused main screen opens a fresh MessageActivity, which loads the
		// new replies.
		click(main, R.id.nav_3);
		MessageActivity more = next(main, MessageActivity.class);
		ListView all = listOf(more);
		waitFor(() -> rows(all).size() == 10);
		pullUpFailedThenAgain(more);
		waitFor(() -> rows(all).size() == 11);
	}

	@Test
	public void messagesNeedLoginAndErrorsShowAsToasts() throws Exception {
		// logged out, 我的消息 opens the login screen
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.nav_3);
		next(main, LoginActivity.class);

		// a fresh user has no messages
		login();
		click(main, R.id.nav_3);
		next(main, MessageActivity.class);
		waitForToast("没有数据");

		// a news item the server does not know: its refusal is shown
		Intent intent = new Intent(main, NewsDetailActivity.class).putExtra("id", 999999);
		NewsDetailActivity gone = launch(NewsDetailActivity.class, intent);
		waitForToast("信息不存在");
		assertEquals("", text(gone, R.id.title));

		// an HTTP error: the news list says so
		String server = HttpUtil.SERVER_ADDRESS;
		// Swapping the /zdapp/ path segment makes every request fail with an HTTP error; nothing
		// changes unless the address contains /zdapp/.
		HttpUtil.SERVER_ADDRESS = server.replace("/zdapp/", "/gone/");
		try {
			launch(MoqieNewsActivity.class);
			waitForToast("获取数据失败");
		} finally {
			// The static address is restored in finally so that a failing assertion does not leave
			// later tests pointed at the wrong path.
			HttpUtil.SERVER_ADDRESS = server;
		}
	}

	/** The server's visit count of a news item. */
	private static int visits(String title, int type) throws Exception {
		// Queries page 1 of the news matching the title and reads visitTimes from the first row,
		// with optInt giving 0 if the field is absent. The title has to bring its own item to the
		// top of that page.
		return call(r -> HttpUtil.queryNews(title, type, 1, r)).getJSONObject("result").getJSONArray("rows")
				.getJSONObject(0).optInt("visitTimes");
	}

	/** Clicks and waits until the list's reply has landed. */
	private static void load(Activity a, int id) throws Exception {
		click(a, id);
		waitLoaded(a);
	}
}

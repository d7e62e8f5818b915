/*
 * Robolectric tests for finding users and adding friends, contacts with search and paging, the
 * conversation list's unread mark, and two-way chat with faces, images and history paging, all
 * against the live backend. Users are registered and named by direct post calls. The app is then
 * driven through ActivityControllers so a screen can stay paused while another runs, mimicking a
 * back stack. entry starts MainActivity and follows a tab and an entry, open builds whatever the
 * previous screen last started, and back destroys the child and resumes its parent. Several users'
 * screens coexist in one process, so send pauses the sender's chat while its message goes out.
 */
package com.lz.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lz.frame.activity.ChatActivity;
import com.lz.frame.activity.JishiTongxunActivity;
import com.lz.frame.activity.LianxirenActivity;
import com.lz.frame.activity.LoginActivity;
import com.lz.frame.activity.TianjiaPengyouActivity;
import com.lz.frame.activity.UserDetailActivity;
import com.lz.frame.model.Conversation;
import com.lz.frame.model.User;
import com.lz.frame.moqie.R;

import org.json.JSONObject;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.List;

/** Finding users and adding a friend, contacts, the conversation list, and chat between two users. */
public class FriendsChatJobsTest extends AppTestCase {

	@Test
	public void findUsersAndAddFriend() throws Exception {
		// The last digits of a fresh mobile become a suffix shared by every nick in this test, so
		// a search for it matches only this run's users.
		String s = newMobile().substring(3);
		user("甲" + s);
		JSONObject yi = user("乙" + s);
		// Only 乙 gets a company, so its row shows the company name and a different type label from
		// 甲, which has none.
		post("client/user/saveClientCompany.json", "token", yi.getString("token"), "name", "乙厂" + s, "companyType", "20");
		login();
		ActivityController<LianxirenActivity> contacts = entry(R.id.wode, R.id.layout_haoyou, LianxirenActivity.class);
		// The freshly logged-in user has no friends yet, so the contacts list toasts on load.
		waitForToast("没有数据");
		click(contacts.get(), R.id.search); // nobody to search yet
		assertEquals("无此联系人", toast());
		click(contacts.get(), R.id.add_friend);
		ActivityController<TianjiaPengyouActivity> find = open(contacts, TianjiaPengyouActivity.class);
		final Activity f = find.get();
		waitFor(() -> rows(f).size() > 0);
		search(f, s);
		// 甲, 乙 and the logged-in user are searched by the suffix, and exactly the two nicknamed
		// users match.
		waitFor(() -> rows(f).size() == 2);
		assertTrue(rows(f).contains("甲" + s + "|公司：|类型：模具"));
		assertTrue(rows(f).contains("乙" + s + "|公司：乙厂" + s + "|类型：加工"));
		search(f, "乙" + s);
		waitFor(() -> rows(f).size() == 1);
		assertTrue(rows(f).get(0).startsWith("乙" + s));
		search(f, "丙" + s); // nobody by that name
		waitFor(() -> rows(f).isEmpty());
		assertEquals("没有数据", toast());
		// eleven found: a pull-up that fails takes nothing away, the next one brings the eleventh
		for (int i = 0; i < 9; i++) {
			user("丁" + i + s);
		}
		search(f, s);
		waitFor(() -> rows(f).size() == 10);
		pullUpFailedThenAgain(f);
		waitFor(() -> rows(f).size() == 11);

		search(f, "甲" + s);
		waitFor(() -> rows(f).size() == 1);
		tapRow(listOf(f), 0);
		ActivityController<UserDetailActivity> detail = open(find, UserDetailActivity.class);
		UserDetailActivity d = detail.get();
		assertEquals("甲" + s, text(d, R.id.name));
		// Not yet a friend, so send_message is hidden. add_friend succeeds by finishing the detail
		// screen.
		assertEquals(View.GONE, d.findViewById(R.id.send_message).getVisibility());
		click(d, R.id.add_friend);
		waitFor(d::isFinishing);
		assertEquals("添加成功", toast());

		back(detail, find);
		click(f, R.id.back);
		back(find, contacts);
		// Resuming contacts reloads it, and the new friend 甲 is its only row.
		waitFor(() -> rows(contacts.get()).size() == 1);
		assertTrue(rows(contacts.get()).get(0).startsWith("甲" + s));
	}

	@Test
	public void contactsWithSearch() throws Exception {
		String s = newMobile().substring(3);
		login();
		// The logged-in user's id comes from the locally stored User that login saved.
		int me = DataSupport.findFirst(User.class).getUserId();
		// Eleven friends, one more than a page of ten.
		String[] nicks = { "张三", "李四", "王五1", "王五2", "王五3", "王五4", "王五5", "王五6", "王五7", "王五8", "王五9" };
		for (String nick : nicks) { // each adds me: friends both ways
			post("client/user/addFriend.json", "token", user(nick + s).getString("token"), "friendId", "" + me);
		}
		ActivityController<LianxirenActivity> contacts = entry(R.id.wode, R.id.layout_haoyou, LianxirenActivity.class);
		final Activity c = contacts.get();
		waitFor(() -> rows(c).size() == 10);

		search(c, "李四");
		// Asserted straight after search with no wait. The second search finds 王五1 again, so each
		// search starts from all loaded rows, not from the previous result.
		assertEquals("[李四" + s + "|公司：]", rows(c).toString());
		search(c, "王五1"); // dropped by the first search, found by the second
		assertEquals("[王五1" + s + "|公司：]", rows(c).toString());
		search(c, "");
		waitFor(() -> rows(c).size() == 10);

		pullUpFailedThenAgain(c); // a failed page 2 is asked for again
		waitFor(() -> rows(c).size() == 11);
		search(c, "张三"); // the newest first: the first friend came on page 2
		assertEquals(1, rows(c).size());

		tapRow(listOf(c), 0);
		ActivityController<UserDetailActivity> detail = open(contacts, UserDetailActivity.class);
		UserDetailActivity d = detail.get();
		assertEquals("张三" + s, text(d, R.id.name));
		// These friends have no company, so the label shows with nothing after it.
		assertEquals("公司：", text(d, R.id.company));
		assertEquals(View.VISIBLE, d.findViewById(R.id.send_message).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.add_friend).getVisibility());
		click(d, R.id.back);
		back(detail, contacts); // page 1 again, no row twice
		waitFor(() -> rows(c).size() == 10);
		assertEquals(10, new HashSet<String>(rows(c)).size());
		// Newest first: 王五9 was added last, so it heads page 1.
		assertTrue(rows(c).get(0).startsWith("王五9"));
	}

	@Test
	public void conversationListWithUnreadMarks() throws Exception {
		String s = newMobile().substring(3);
		JSONObject a = user("阿甲" + s), b = user("阿乙" + s);
		befriend(a, b);
		logIn(a);
		// A writes first, so B's conversation list has one entry whose preview is that message.
		ActivityController<ChatActivity> chatA = chatWith("阿乙" + s);
		send(chatA, "你好" + s);

		logIn(b);
		final ActivityController<JishiTongxunActivity> list = entry(0, R.id.nav_2, JishiTongxunActivity.class);
		final Activity l = list.get();
		waitFor(() -> rows(l).equals(List.of("阿甲" + s + "|你好" + s)));
		// B has not opened the chat, so row 0's new_cycle marker is visible.
		assertTrue(unread(l));
		tapRow(listOf(l), 0);
		ActivityController<ChatActivity> chatB = open(list, ChatActivity.class);
		assertEquals("阿甲" + s, text(chatB.get(), R.id.title));
		waitFor(() -> rows(chatB.get()).equals(List.of("你好" + s)));
		back(chatB, list);
		// Opening the chat and coming back clears the marker on resume.
		assertFalse(unread(l));

		list.pause(); // A writes again
		send(chatA, "再见" + s);
		list.resume();
		waitFor(() -> rows(l).equals(List.of("阿甲" + s + "|再见" + s)) && unread(l));
		tapRow(listOf(l), 0);
		back(open(list, ChatActivity.class), list);
		assertFalse(unread(l)); // read, and stays read
		assertEquals(List.of("阿甲" + s + "|再见" + s), rows(l));
	}

	@Test
	public void chatWithFacesImagesAndReplies() throws Exception {
		String s = newMobile().substring(3);
		JSONObject a = user("小甲" + s), b = user("小乙" + s), c = user("小丙" + s);
		befriend(a, b);
		// C and A become friends so that C can later reach A through contacts.
		befriend(c, a);
		logIn(a);
		ActivityController<ChatActivity> chatA = chatWith("小乙" + s);
		final ChatActivity ca = chatA.get();
		assertEquals("小乙" + s, text(ca, R.id.title));
		click(ca, R.id.fasong);
		assertEquals("请输入内容", toast());

		// text, then two faces from the panel, then delete: the second face goes as a whole
		EditText box = (EditText) ca.findViewById(R.id.message);
		box.setText("你好" + s);
		box.setSelection(box.length());
		click(ca, R.id.add_biaoqing);
		assertEquals(View.VISIBLE, ca.findViewById(R.id.add_tool).getVisibility());
		GridView faces = (GridView) ((ViewPager) ca.findViewById(R.id.face_viewpager)).getChildAt(0);
		tap(faces, 0);
		tap(faces, 1);
		// The last cell of the face grid is the delete key. It removes the second face's bracketed
		// code whole, so the regex below accepts exactly one face code of four or five hex digits
		// after the text.
		tap(faces, faces.getAdapter().getCount() - 1);
		String withFace = box.getText().toString();
		assertTrue(withFace, withFace.matches("你好" + s + "\\[e[0-9a-f]{4,5}\\]"));
		send(chatA, null);
		TextView sent = (TextView) row(ca, 0).findViewById(R.id.content);
		assertEquals(withFace, sent.getText().toString());
		// The face code stays in the text but is drawn as a single ImageSpan.
		assertEquals(1, ((Spanned) sent.getText()).getSpans(0, sent.length(), ImageSpan.class).length);

		// an image, as the gallery hands it back
		click(ca, R.id.add_image);
		// The chat is paused while the gallery result comes in, as send does, and resumed once the
		// image row has appeared.
		chatA.pause();
		picked(ca, "image/*", png(60, 40, 0));
		waitFor(() -> rows(ca).size() == 2);
		chatA.resume();
		View image = row(ca, 1).findViewById(R.id.image);
		assertEquals(View.VISIBLE, row(ca, 1).findViewById(R.id.layout_image).getVisibility());
		// A 60×40 picture is shown at 300×200, the same 3:2 ratio scaled five times.
		assertEquals(300, image.getLayoutParams().width);
		assertEquals(200, image.getLayoutParams().height);
		// Ten more messages push the face text and the image off B's first page of ten.
		for (int i = 1; i <= 10; i++) {
			send(chatA, "消息" + i);
		}

		// B: the conversation list shows the newest, the chat the last 10, pulling down the rest
		logIn(b);
		ActivityController<JishiTongxunActivity> list = entry(0, R.id.nav_2, JishiTongxunActivity.class);
		waitFor(() -> rows(list.get()).equals(List.of("小甲" + s + "|消息10")));
		tapRow(listOf(list.get()), 0);
		ActivityController<ChatActivity> chatB = open(list, ChatActivity.class);
		final ChatActivity cb = chatB.get();
		// The chat opens on its last ten messages, 消息1 to 消息10. Pulling down adds the two earlier
		// ones, for 12, with the face text first and the image second.
		waitFor(() -> rows(cb).size() == 10);
		assertEquals("消息1", rows(cb).get(0));
		pullDown(cb);
		waitFor(() -> rows(cb).size() == 12);
		assertEquals(withFace, rows(cb).get(0));
		assertEquals(View.VISIBLE, row(cb, 1).findViewById(R.id.layout_image).getVisibility());

		// B answers while A's chat is open; C's message to A belongs to another conversation
		send(chatB, "收到" + s);
		// A's chat is still open, so B's answer arrives there as row index 12, the thirteenth row.
		waitFor(() -> rows(ca).size() == 13);
		assertEquals("收到" + s, rows(ca).get(12));
		// A row from the other side starts with the icon view, while A's own rows are laid out
		// differently.
		assertEquals(R.id.icon, ((ViewGroup) row(ca, 12)).getChildAt(0).getId()); // the other side's bubble
		logIn(c);
		send(chatWith("小甲" + s), "打扰" + s);
		// C's message to A must not be added to A's open chat with B or to B's chat.
		assertEquals(13, rows(ca).size());
		assertEquals(13, rows(cb).size());
		// Conversation rows are keyed by owner userId and the peer's mobile in toNumber, and A
		// with B must still have exactly one.
		assertEquals(1, DataSupport.where("userId = ? and toNumber = ?", "" + a.getInt("userId"), b.getString("mobile"))
				.find(Conversation.class).size()); // no row of A's with B for C's conversation
	}

	@Test
	public void friendsAndChatNeedLogin() throws Exception {
		// Without any login, both the contacts entry and the chat tab start LoginActivity, which
		// open asserts by class name.
		entry(R.id.wode, R.id.layout_haoyou, LoginActivity.class);
		entry(0, R.id.nav_2, LoginActivity.class);
	}

	@Test
	public void addingYourselfShowsServerError() throws Exception {
		String mobile = login();
		ActivityController<LianxirenActivity> contacts = entry(R.id.wode, R.id.layout_haoyou, LianxirenActivity.class);
		click(contacts.get(), R.id.add_friend);
		ActivityController<TianjiaPengyouActivity> find = open(contacts, TianjiaPengyouActivity.class);
		waitFor(() -> rows(find.get()).size() > 0);
		// login returned this user's mobile, and searching for it finds the user alone.
		search(find.get(), mobile);
		waitFor(() -> rows(find.get()).size() == 1);
		tapRow(listOf(find.get()), 0);
		UserDetailActivity d = open(find, UserDetailActivity.class).get();
		click(d, R.id.add_friend);
		waitForToast("不能添加自己为好友");
		assertFalse(d.isFinishing());
	}

	/** A user registered on the server with this nick: its user JSON with userId, mobile and token. */
	private static JSONObject user(String nick) throws Exception {
		// user() registers a fresh account, and saveUser then sets its nickname through that
		// account's token.
		JSONObject user = user();
		post("client/user/saveUser.json", "token", user.getString("token"), "unick", nick);
		return user;
	}

	private static void befriend(JSONObject user, JSONObject friend) throws Exception {
		// One call from user. contactsWithSearch relies on this making them friends on both sides.
		post("client/user/addFriend.json", "token", user.getString("token"), "friendId", "" + friend.getInt("userId"));
	}

	/** Logs in through LoginActivity as a user already registered; the stored user becomes this one. */
	private static void logIn(JSONObject user) throws Exception {
		loginAs(user.getString("mobile"));
	}

	/** Opens the main screen, taps a tab (0: stay on home) and an entry on it, and runs the screen it starts. */
	private static <T extends Activity> ActivityController<T> entry(int tab, int id, Class<T> cls) throws Exception {
		ActivityController<MainActivity> main = startMain();
		if (tab != 0) {
			// Tab 0 skips the tab tap, and the entry id is clicked on the home screen itself.
			click(main.get(), tab);
		}
		click(main.get(), id);
		return open(main, cls);
	}

	/** Runs the activity the given one started last; the given one goes to the background. */
	private static <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> cls) throws Exception {
		Intent intent = shadowOf(from.get()).getNextStartedActivity();
		// The started intent is consumed here, and the assertion fails if a different screen was
		// started.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The parent is paused before the child is built, as on a device, so its onResume runs
		// again on return.
		from.pause();
		// setup runs create, start and resume, and idle then runs the tasks they posted.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		idle();
		return c;
	}

	/** Leaves the child screen and comes back to the one below it. */
	private static void back(ActivityController<?> child, ActivityController<?> parent) {
		// The child is taken all the way to destroy before the parent resumes, so only one of the
		// two is active at a time.
		child.pause().stop().destroy();
		parent.resume();
		idle();
	}

	/** From the me tab's contacts, the friend's detail and its send_message. */
	private static ActivityController<ChatActivity> chatWith(String nick) throws Exception {
		ActivityController<LianxirenActivity> contacts = entry(R.id.wode, R.id.layout_haoyou, LianxirenActivity.class);
		// Friend rows without a company read nick, then "|公司：" with nothing after it, so an exact
		// match picks the right row.
		waitFor(() -> rows(contacts.get()).contains(nick + "|公司："));
		tapRow(listOf(contacts.get()), rows(contacts.get()).indexOf(nick + "|公司："));
		ActivityController<UserDetailActivity> detail = open(contacts, UserDetailActivity.class);
		click(detail.get(), R.id.send_message);
		return open(detail, ChatActivity.class);
	}

	/**
	 * Sends the text (null: what the box holds). Both users' screens share this process's IM handlers; on a
	 * device the sender's own screen is not handed what it sends, so the sender's chat is paused meanwhile.
	 */
	private static void send(ActivityController<ChatActivity> chat, String text) throws Exception {
		final ChatActivity a = chat.get();
		if (text != null) {
			type(a, R.id.message, text);
		}
		// The row count is taken before sending, and the wait below ends only when exactly one row
		// has been added.
		final int n = rows(a).size();
		chat.pause();
		click(a, R.id.fasong);
		waitFor(() -> rows(a).size() == n + 1);
		chat.resume();
		idle();
		// After a successful send the input box is cleared.
		assertEquals("", text(a, R.id.message));
	}

	private static boolean unread(Activity a) {
		// The new_cycle view on the first row is the unread marker.
		return row(a, 0).findViewById(R.id.new_cycle).getVisibility() == View.VISIBLE;
	}

	/** Row n (0 = first item) as the list's adapter builds it. */
	private static View row(Activity a, int n) {
		return rowView(listOf(a), n);
	}

	/** Each row's visible texts, joined by "|". */
	private static List<String> rows(Activity a) {
		return rows(listOf(a));
	}
}

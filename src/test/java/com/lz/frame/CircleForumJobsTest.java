/*
 * Robolectric tests that drive the circle feed, circle publishing, the technical forum home with
 * its Q&A and forum lists, thread detail with replies, publishing posts, questions and videos, and
 * the user's own posts, all against the live backend. Each test seeds data by calling the server
 * directly with post, using a tag built from newMobile so its rows can be told apart from those of
 * other runs. It then launches activities, taps views and waits on list content. The private
 * helpers find rows by binding each adapter position afresh and searching its joined texts, so
 * position, rowWith, before and seen all rest on that one scan. publish returns the new forumId,
 * which is used to open threads or to attach replies through parentId.
 */
package com.lz.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lz.frame.activity.FabuQuanziActivity;
import com.lz.frame.activity.FabuTieziActivity;
import com.lz.frame.activity.JishuLuntanActivity;
import com.lz.frame.activity.LoginActivity;
import com.lz.frame.activity.LuntanZhuanquActivity;
import com.lz.frame.activity.MoqieWenbaActivity;
import com.lz.frame.activity.QuanziActivity;
import com.lz.frame.activity.ShipinZhuanquActivity;
import com.lz.frame.activity.TieziDetailActivity;
import com.lz.frame.activity.WodeTieziActivity;
import com.lz.frame.activity.WodeWentiActivity;
import com.lz.frame.model.Cycle;
import com.lz.frame.model.History;
import com.lz.frame.moqie.R;
import com.lz.frame.util.HttpUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

/** The circle feed and its comments, publishing to it, the forum and its replies, posting, my posts. */
public class CircleForumJobsTest extends AppTestCase {

	@Test
	public void circleFeedPagesImagesAndComments() throws Exception {
		// The tag makes every content string unique to this run, and poster comes from user()
		// rather than from the login done later, so the feed items belong to someone other than
		// the commenter.
		String tag = "圈" + newMobile(), poster = user().getString("token");
		// Only the first and oldest item carries four image names. The ten after it carry none, so
		// with ten to a page and newest first, it alone falls to page 2.
		post("client/cycle/publish.json", "token", poster, "content", tag + " 第1条", "imgUrl", "a.png,b.png,c.png,d.png");
		for (int i = 2; i <= 11; i++) {
			post("client/cycle/publish.json", "token", poster, "content", tag + " 第" + i + "条", "imgUrl", "");
		}
		Activity main = launch(MainActivity.class);
		click(main, R.id.layout_faxian);
		click(main, R.id.layout_quanzi);
		QuanziActivity q = next(main, QuanziActivity.class);
		ListView list = listOf(q);
		waitFor(seen(q, tag + " 第11条"));
		assertNull("page 1 holds ten", rowWith(list, tag + " 第1条"));
		// pull up for page 2 (a failed pull-up first takes nothing away): the oldest, three of its four pictures show
		pullUpFailedThenAgain(q);
		waitFor(seen(q, tag + " 第1条"));
		assertNotNull(rowWith(list, tag + " 第1条").findViewById(R.id.image_3).getBackground());

		// While logged out, the comment tap routes to LoginActivity. After login() the same tap
		// opens the comment box and its mask instead.
		rowWith(list, tag + " 第11条").findViewById(R.id.comment).performClick();
		started(q, LoginActivity.class);
		String me = login();
		rowWith(list, tag + " 第11条").findViewById(R.id.comment).performClick();
		idle();
		assertEquals(View.VISIBLE, q.findViewById(R.id.comment_view).getVisibility());
		assertEquals(View.VISIBLE, q.findViewById(R.id.mask_view).getVisibility());
		click(q, R.id.mask_view); // a tap on the mask closes the box and the mask
		assertEquals(View.GONE, q.findViewById(R.id.mask_view).getVisibility());
		rowWith(list, tag + " 第11条").findViewById(R.id.comment).performClick();
		idle();
		// An empty send is refused with a toast, and the box stays open for the typing that
		// follows.
		click(q, R.id.fasong);
		assertEquals("请输入评论内容", toast());
		type(q, R.id.edit_comment, "这台机器还在吗");
		click(q, R.id.fasong);
		waitForToast("评论成功");
		assertEquals(View.GONE, q.findViewById(R.id.comment_view).getVisibility());
		assertEquals(View.GONE, q.findViewById(R.id.mask_view).getVisibility());
		// The new comment renders as the value login() returned, then a colon, then the text,
		// inside the commented item's own row.
		waitFor(seen(q, me + ":"));
		assertFalse(screen(q).contains("加载中"));
		// texts joins a row's visible texts with "|", so author and comment appear as neighbouring
		// pieces. Row 第10条 must not pick the comment up, which guards against binding it to the
		// wrong position.
		assertTrue(texts(rowWith(list, tag + " 第11条")).contains(me + ":|这台机器还在吗"));
		assertFalse(texts(rowWith(list, tag + " 第10条")).contains(me + ":"));
	}

	@Test
	public void publishToCircleWithImages() throws Exception {
		String me = login(), tag = "发圈" + newMobile();
		Activity main = launch(MainActivity.class);
		click(main, R.id.layout_faxian);
		click(main, R.id.layout_quanzi);
		QuanziActivity q = next(main, QuanziActivity.class);
		click(q, R.id.fabu);
		FabuQuanziActivity f = next(q, FabuQuanziActivity.class);
		// An empty content is stopped on the client with a toast, before any upload.
		click(f, R.id.fabu);
		assertEquals("请输入内容", toast());
		// The two PNGs have distinct colours so their bytes differ and each server copy can be
		// matched back to its file.
		File a = png(64, 48, 0xff0000), b = png(64, 48, 0x00ff00);
		// a picture gone from the device before publishing: the failure shows and the form stays
		pickGone(f, R.id.icon_1);
		type(f, R.id.content, tag + " 新到一批刀模");
		click(f, R.id.fabu);
		waitForToast("发布失败");
		// After the failure, the form must still be open and no loading text left on screen.
		assertFalse(screen(f).contains("加载中"));
		pick(f, R.id.icon_1, "image/*", a);
		pick(f, R.id.icon_2, "image/*", b);
		pick(f, R.id.icon_3, "image/*", png(64, 48, 0x0000ff));
		// The third pick is removed again. Its delete button hides, and it must not be uploaded,
		// which urls.length == 2 checks below.
		click(f, R.id.icon_3_del); // the third is dropped again
		assertEquals(View.GONE, f.findViewById(R.id.icon_3_del).getVisibility());
		type(f, R.id.content, tag + " 新到一批刀模");
		click(f, R.id.fabu);
		waitFor(f::isFinishing);
		assertEquals("发布成功", toast());

		// back on the feed, a pull-down shows it by me, with the two pictures as uploaded
		ListView list = listOf(q);
		pullDown(q);
		waitFor(seen(q, tag));
		View row = rowWith(list, tag);
		assertTrue(texts(row).startsWith(me + "|"));
		assertNotNull(row.findViewById(R.id.image_2).getBackground());
		assertNull(row.findViewById(R.id.image_3).getBackground());
		// The Cycle behind the row holds imgUrl as comma-separated stored paths, one per uploaded
		// picture.
		String[] urls = ((Cycle) list.getAdapter().getItem(position(list, tag))).getImgUrl().split(",");
		assertEquals(2, urls.length);
		// Compared as sets because upload order is not asserted. bytes and served decode with
		// ISO-8859-1, which maps each byte to exactly one char, so equal strings mean equal bytes.
		assertEquals(new HashSet<String>(Arrays.asList(bytes(a), bytes(b))),
				new HashSet<String>(Arrays.asList(served(urls[0]), served(urls[1]))));
	}

	@Test
	public void forumHomeListsDetailRepliesAndComments() throws Exception {
		final String tag = "坛" + newMobile(), poster = user().getString("token");
		// Nine old questions and nine old posts, plus the two questions and two posts below, give
		// 11 of each with this tag. That is one more than a page of ten.
		for (int i = 1; i <= 9; i++) {
			publish(poster, "20", "旧问" + i + tag, "x");
			publish(poster, "30", "旧帖" + i + tag, "x");
		}
		publish(poster, "10", "视频" + tag, "机器演示");
		publish(poster, "20", "问一" + tag, "刀口毛边");
		publish(poster, "20", "问二" + tag, "压痕不深");
		// older and thread are forumIds. thread is the newest post of this type, so it leads
		// newest-first lists.
		int older = publish(poster, "30", "保养" + tag, "保养心得");
		int thread = publish(poster, "30", "刀版" + tag, "刀版怎么选");
		// Fetching the detail once raises older's visit count. The best ordering then puts 保养
		// above 刀版, while newest-first puts 刀版 above.
		post("client/forum/detail.json", "forumId", "" + older); // the older one is visited more
		// An empty title with parentId set makes this a reply to thread. It becomes floor 2 of
		// that thread.
		publish(poster, "30", "", "楼主顶一下", "parentId", "" + thread);
		String me = login();

		Activity main = launch(MainActivity.class);
		click(main, R.id.action_9);
		JishuLuntanActivity home = next(main, JishuLuntanActivity.class);
		waitFor(seen(home, "刀版" + tag));
		// Home shows the one video, the two newest questions newest first, and the newest post's
		// content as its summary.
		assertEquals("视频" + tag, text(home, R.id.video_name_1));
		assertEquals("问二" + tag, text(home, R.id.wenba_name_1));
		assertEquals("问一" + tag, text(home, R.id.wenba_name_2));
		assertEquals("刀版怎么选", text(home, R.id.luntan_summary_1));
		click(home, R.id.search);
		assertEquals("请输入关键字", toast());

		click(home, R.id.layout_wenba);
		MoqieWenbaActivity wenba = next(home, MoqieWenbaActivity.class);
		waitFor(seen(wenba, "问一" + tag));
		// 问二 was published after 问一, so newest-first lists it above.
		assertTrue(before(listOf(wenba), "问二" + tag, "问一" + tag));
		// searched, 11 questions: a failed pull-up takes nothing away, the next one brings the 11th
		search(wenba, tag);
		waitLoaded(wenba);
		pullUpFailedThenAgain(wenba);
		waitFor(seen(wenba, "旧问1" + tag));

		// the forum searched from home: all (newest first), best (most visited first), a keyword only one has
		search(home, tag);
		LuntanZhuanquActivity luntan = next(home, LuntanZhuanquActivity.class);
		final ListView list = listOf(luntan);
		waitFor(seen(luntan, "保养" + tag));
		// Under the all tab, newest first puts the later 刀版 above 保养.
		assertTrue(before(list, "刀版" + tag, "保养" + tag));
		pullUpFailedThenAgain(luntan);
		waitFor(seen(luntan, "旧帖1" + tag));
		click(luntan, R.id.jinghua);
		// The jinghua tab reorders by visits, so the list is rebuilt with 保养 on top.
		waitFor(() -> before(list, "保养" + tag, "刀版" + tag));
		search(luntan, "刀版" + tag);
		// A keyword only 刀版 holds leaves that row alone in the list, at position 0.
		waitFor(() -> position(list, "保养" + tag) < 0 && position(list, "刀版" + tag) >= 0);

		// the thread with its reply as floor 2; the visit is kept in history
		tapRow(list, 0);
		// The tap alone writes a History row keyed by type "9" and the thread's forumId. The count
		// of 1 is checked before the detail screen is even consumed.
		assertEquals(1, DataSupport.where("type = ? and historyId = ?", "9", "" + thread).find(History.class).size());
		TieziDetailActivity detail = next(luntan, TieziDetailActivity.class);
		ListView replies = listOf(detail);
		waitFor(seen(detail, "楼主顶一下"));
		// The detail list's head row is the thread itself, with title and content in one row.
		// Replies follow it, numbered by floor.
		assertTrue(texts(rowWith(replies, "刀版" + tag)).contains("刀版怎么选"));
		assertTrue(texts(rowWith(replies, "楼主顶一下")).contains("第2楼"));

		rowWith(replies, "楼主顶一下").findViewById(R.id.comment).performClick();
		idle();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.mask_view).getVisibility());
		click(detail, R.id.mask_view); // a tap on the mask closes the box and the mask
		assertEquals(View.GONE, detail.findViewById(R.id.mask_view).getVisibility());
		rowWith(replies, "楼主顶一下").findViewById(R.id.comment).performClick();
		idle();
		click(detail, R.id.fasong);
		// An empty reply is refused with a toast before any request.
		assertEquals("请输入回复内容", toast());
		type(detail, R.id.edit_comment, "同意");
		click(detail, R.id.fasong);
		waitForToast("回复成功");
		assertEquals(View.GONE, detail.findViewById(R.id.mask_view).getVisibility());
		waitFor(seen(detail, me + ":"));
		assertTrue(texts(rowWith(replies, "楼主顶一下")).contains(me + ":|同意"));

		// a reply to the starter after that joins the thread as floor 3
		click(detail, R.id.huifu_louzhu);
		// 回复楼主 opens the same form class used for circle publishing, retitled for the reply.
		FabuQuanziActivity reply = next(detail, FabuQuanziActivity.class);
		assertEquals("回复楼主", text(reply, R.id.title));
		type(reply, R.id.content, "我用的激光刀版");
		click(reply, R.id.fabu);
		waitFor(reply::isFinishing);
		assertEquals("回复成功", toast());
		pullDown(detail);
		waitFor(seen(detail, "我用的激光刀版"));
		// The reply joins after the earlier reply on floor 2, so it is numbered floor 3.
		assertTrue(texts(rowWith(replies, "我用的激光刀版")).contains("第3楼"));

		// a thread that has not come in has no starter: 回复楼主 opens nothing
		String server = HttpUtil.SERVER_ADDRESS;
		// Points the client at a local port where nothing is expected to listen, so loading the
		// thread fails and no starter is ever set.
		HttpUtil.SERVER_ADDRESS = "http://127.0.0.1:1/zdapp/";
		try {
			TieziDetailActivity cut = openThread(thread);
			waitLoaded(cut);
			click(cut, R.id.huifu_louzhu);
			// No intent was started: with the head missing, the tap does nothing.
			assertNull(shadowOf(cut).getNextStartedActivity());
		} finally {
			HttpUtil.SERVER_ADDRESS = server;
		}

		// a home reply without the three groups hides every row, so none can be tapped
		HttpServer odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		odd.createContext("/", ex -> {
			byte[] b = "{\"code\":\"0\",\"result\":{\"rows\":[[]]}}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		odd.start();
		// The port is read back from the bound address because it was chosen at start.
		HttpUtil.SERVER_ADDRESS = "http://127.0.0.1:" + odd.getAddress().getPort() + "/zdapp/";
		try {
			JishuLuntanActivity bad = launch(JishuLuntanActivity.class);
			// Once loading has ended, the question and forum rows of the first slot must both be
			// hidden.
			waitFor(() -> !screen(bad).contains("加载中"));
			assertEquals(View.GONE, bad.findViewById(R.id.layout_wenba_1).getVisibility());
			assertEquals(View.GONE, bad.findViewById(R.id.layout_luntan_1).getVisibility());
		} finally {
			HttpUtil.SERVER_ADDRESS = server;
			odd.stop(0);
		}
	}

	@Test
	public void publishPostQuestionAndVideo() throws Exception {
		String me = login(), tag = "发帖" + newMobile();
		// startMain gives a controller, and get() its running MainActivity. main stays alive for
		// the later wenti tap.
		Activity main = startMain().get();
		click(main, R.id.fabu);
		click(main, R.id.tiezi);
		FabuTieziActivity post = next(main, FabuTieziActivity.class);
		type(post, R.id.content, "圆刀模切机调试");
		click(post, R.id.fabu);
		// The title is required: content alone is refused with a toast.
		assertEquals("请输入标题", toast());
		type(post, R.id.title, "帖" + tag);
		pickGone(post, R.id.icon_1); // gone from the device before publishing: the failure shows
		click(post, R.id.fabu);
		waitForToast("发布失败");
		assertFalse(screen(post).contains("加载中"));
		pick(post, R.id.icon_1, "image/*", png(64, 48, 0x336699));
		click(post, R.id.fabu);
		// The form finishing itself is the success signal, with the toast shown after.
		waitFor(post::isFinishing);
		assertEquals("发布成功", toast());

		click(main, R.id.wenti);
		FabuTieziActivity question = next(main, FabuTieziActivity.class);
		type(question, R.id.title, "问" + tag);
		type(question, R.id.content, "排废不干净怎么办");
		click(question, R.id.fabu);
		waitFor(question::isFinishing);

		// a video from the video zone: one slot, a video pick previewed by its middle frame
		Activity home = launch(JishuLuntanActivity.class);
		click(home, R.id.layout_video);
		ShipinZhuanquActivity zone = next(home, ShipinZhuanquActivity.class);
		click(zone, R.id.shangchuan_shipin);
		FabuTieziActivity video = next(zone, FabuTieziActivity.class);
		// The video form hides the second picture slot, so only one clip can be attached.
		assertEquals(View.GONE, video.findViewById(R.id.icon_2_area).getVisibility());
		// The temp file holds placeholder bytes only. Its path is the key under which the shadow
		// retriever gets its metadata.
		File clip = File.createTempFile("clip", ".mp4");
		Files.write(clip.toPath(), "mp4 bytes".getBytes("UTF-8"));
		String path = clip.getAbsolutePath();
		addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		// The frame is registered at 1,000,000 µs. That is half of the 2000 ms duration, so the
		// preview taken at the clip's middle finds it.
		addFrame(path, 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		pick(video, R.id.icon_1, "video/*", clip);
		type(video, R.id.title, "视频" + tag);
		type(video, R.id.content, "新机试车");
		click(video, R.id.fabu);
		waitFor(video::isFinishing);

		// each shows where its readers look, by me; the video plays what was uploaded
		JishuLuntanActivity after = launch(JishuLuntanActivity.class);
		waitFor(seen(after, "视频" + tag));
		assertEquals("问" + tag, text(after, R.id.wenba_name_1));
		assertEquals("帖" + tag, text(after, R.id.luntan_name_1));
		click(after, R.id.layout_video_1);
		TieziDetailActivity detail = next(after, TieziDetailActivity.class);
		waitFor(seen(detail, "新机试车"));
		// The author row must show the value login() returned.
		assertTrue(position(listOf(detail), me) >= 0);
		detail.findViewById(R.id.image_1).performClick();
		Intent play = shadowOf(detail).getNextStartedActivity();
		assertEquals("video/*", play.getType());
		assertEquals(bytes(clip), served(play.getData().toString()));
	}

	@Test
	public void myPostsAndMyQuestions() throws Exception {
		String tag = "我的" + newMobile(), other = user().getString("token");
		// The other user's post must never show under my posts.
		publish(other, "30", "别人的帖" + tag, "x");
		login();
		// Ten old posts and ten old questions, plus one more of each below, make 11 of each: one
		// page of ten plus one.
		for (int i = 1; i <= 10; i++) {
			publish(HttpUtil.getToken(), "30", "旧帖" + i + tag, "y");
			publish(HttpUtil.getToken(), "20", "旧问" + i + tag, "z");
		}
		int mine = publish(HttpUtil.getToken(), "30", "我的帖" + tag, "y");
		publish(HttpUtil.getToken(), "20", "我的问" + tag, "z");
		// Eleven replies, with the head as floor 1, are floors 2 to 12. The first page of ten
		// replies ends at 第11楼.
		for (int i = 1; i <= 11; i++) {
			publish(other, "30", "", "回复" + i, "parentId", "" + mine);
		}
		Activity main = startMain().get();
		click(main, R.id.wode);
		click(main, R.id.layout_tiezi);
		WodeTieziActivity posts = next(main, WodeTieziActivity.class);
		waitFor(seen(posts, "我的帖" + tag));
		assertNull(rowWith(listOf(posts), "别人的帖" + tag));
		assertNull(rowWith(listOf(posts), "我的问" + tag));
		// 11 posts: a failed pull-up takes nothing away, the next one brings the 11th
		pullUpFailedThenAgain(posts);
		waitFor(seen(posts, "旧帖1" + tag));
		// Row 0 is the newest of my posts, 我的帖.
		tapRow(listOf(posts), 0);
		TieziDetailActivity detail = next(posts, TieziDetailActivity.class);
		waitFor(seen(detail, "我的帖" + tag));
		// its 11 replies likewise: floor 12 comes with the pull-up after a failed one
		waitFor(seen(detail, "第11楼"));
		pullUpFailedThenAgain(detail);
		waitFor(seen(detail, "第12楼"));

		// main is still alive behind the other screens, so its entry for my questions can be
		// tapped directly.
		click(main, R.id.layout_wenti);
		WodeWentiActivity questions = next(main, WodeWentiActivity.class);
		waitFor(seen(questions, "我的问" + tag));
		assertNull(rowWith(listOf(questions), "我的帖" + tag));
		pullUpFailedThenAgain(questions);
		waitFor(seen(questions, "旧问1" + tag));
	}

	@Test
	public void loggedOutUsersAreSentToLogin() throws Exception {
		// There is no login() here, so every guarded action below must route to LoginActivity.
		String poster = user().getString("token");
		int thread = publish(poster, "30", "门槛", "c");
		publish(poster, "30", "", "一楼", "parentId", "" + thread);
		QuanziActivity q = launch(QuanziActivity.class);
		click(q, R.id.fabu);
		started(q, LoginActivity.class);
		TieziDetailActivity detail = openThread(thread);
		ListView replies = listOf(detail);
		waitFor(seen(detail, "一楼"));
		click(detail, R.id.huifu_louzhu);
		started(detail, LoginActivity.class);
		rowWith(replies, "一楼").findViewById(R.id.comment).performClick();
		started(detail, LoginActivity.class);
		// The comment tap only redirects: the comment box never opens.
		assertEquals(View.GONE, detail.findViewById(R.id.comment_view).getVisibility());
		Activity main = startMain().get();
		click(main, R.id.wode);
		click(main, R.id.layout_tiezi);
		started(main, LoginActivity.class);
	}

	@Test
	public void serverRefusalIsShownAndNothingIsPublished() throws Exception {
		// the Q&A list opens the question form without a login check: the server refuses it
		MoqieWenbaActivity wenba = launch(MoqieWenbaActivity.class);
		click(wenba, R.id.woyao_tiwen);
		FabuTieziActivity f = next(wenba, FabuTieziActivity.class);
		type(f, R.id.title, "没登录的问题");
		type(f, R.id.content, "内容");
		click(f, R.id.fabu);
		waitForToast("请先登录");
		// The refusal leaves the form open and clears the loading text.
		assertFalse(f.isFinishing());
		assertFalse(screen(f).contains("加载中"));
	}

	@Test
	public void rowsShowOnlyTheirOwnPicturesAndRelativeAvatars() throws Exception {
		String tag = "复用" + newMobile(), poster = user().getString("token");
		File avatar = png(64, 48, 0x884400);
		// The avatar is uploaded through HttpUtil.uploadImage, and the returned result string is
		// saved as the poster's photoUrl.
		post("client/user/saveUser.json", "token", poster, "photoUrl", call(h -> HttpUtil.uploadImage(avatar, h)).optString("result"));
		post("client/cycle/publish.json", "token", poster, "content", tag + "一图", "imgUrl", "one.png");
		post("client/cycle/publish.json", "token", poster, "content", tag + "三图", "imgUrl", "a.png,b.png,c.png");
		int thread = publish(poster, "30", tag, "c");
		// Each reply's content equals its image list, so a row can be found by that text. One
		// reply has one picture and the other has three.
		for (String img : new String[] { "p.png", "q.png,r.png,s.png" }) {
			publish(poster, "30", "", img, "imgUrl", img, "parentId", "" + thread);
		}
		QuanziActivity q = launch(QuanziActivity.class);
		waitFor(seen(q, tag + "一图"));
		checkRecycled(listOf(q), tag + "三图", tag + "一图");
		TieziDetailActivity detail = openThread(thread);
		ListView replies = listOf(detail);
		waitFor(seen(detail, "q.png,r.png,s.png"));
		checkRecycled(replies, "q.png,r.png,s.png", "p.png");
		// the replier's avatar is a stored path, loaded from the image server (64 px wide, the placeholder 48)
		final ImageView icon = (ImageView) rowWith(replies, "p.png").findViewById(R.id.icon);
		// The icon starts with a placeholder, so the wait lasts until its drawable is a bitmap
		// exactly 64 px wide.
		waitFor(() -> icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 64);
	}

	/** Binds the row of the three-picture item, then reuses it for the one-picture item. */
	private static void checkRecycled(ListView list, String three, String one) {
		View row = rowWith(list, three);
		assertNotNull(row.findViewById(R.id.image_3).getBackground());
		// The filled three-picture row is passed as convertView for the one-picture item. Slots 2
		// and 3 must then lose both background and drawable rather than keep the previous item's
		// pictures.
		View reused = list.getAdapter().getView(position(list, one), row, list);
		assertTrue(texts(reused).contains(one));
		assertNotNull(reused.findViewById(R.id.image_1).getBackground());
		assertNull(reused.findViewById(R.id.image_2).getBackground());
		assertNull(reused.findViewById(R.id.image_3).getBackground());
		assertNull(((ImageView) reused.findViewById(R.id.image_3)).getDrawable());
	}

	private static TieziDetailActivity openThread(int id) {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), TieziDetailActivity.class);
		// The thread opens with extras id and type "30", the same forum type these tests publish
		// posts under.
		return launch(TieziDetailActivity.class, open.putExtra("id", id).putExtra("type", "30"));
	}

	/** A forum post or reply made by another member; returns its forumId. */
	private static int publish(String token, String type, String title, String content, String... more) throws Exception {
		// post takes alternating keys and values. The fixed four pairs go first, and extras such
		// as parentId or imgUrl are appended after them.
		List<String> kv = new ArrayList<String>(Arrays.asList("token", token, "forumType", type, "title", title, "content", content));
		kv.addAll(Arrays.asList(more));
		return post("client/forum/publish.json", kv.toArray(new String[0])).getJSONObject("result").getInt("forumId");
	}

	/** A file's bytes, as a string to compare. */
	private static String bytes(File f) throws Exception {
		// ISO-8859-1 maps each byte 0–255 to one char, so no byte is lost or merged when comparing
		// as strings.
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
	}

	/** The image server's bytes at a stored path, as a string to compare. */
	private static String served(String path) throws Exception {
		return new String(download(path), StandardCharsets.ISO_8859_1);
	}

	/** The first position (headers too: a thread's head is one) whose row, bound afresh, shows the text, or -1. */
	private static int position(ListView list, String text) {
		// Each step binds a fresh view with a null convertView. The search therefore covers every
		// adapter item, not just the ones scrolled into view, at one bind per position.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	private static View rowWith(ListView list, String text) {
		// This is a freshly bound, detached view, not the one on screen. It is null when the text
		// is absent, which is what assertNull relies on.
		int i = position(list, text);
		return i < 0 ? null : list.getAdapter().getView(i, null, list);
	}

	/** Both show in the list, a above b. */
	private static boolean before(ListView list, String a, String b) {
		// a must be found. If b is absent, position(b) is -1 and the result is false.
		return position(list, a) >= 0 && position(list, a) < position(list, b);
	}

	/** The text is on screen or in a row of the screen's list. */
	private static Callable<Boolean> seen(Activity a, String text) {
		// The activity's on-screen text is checked first, then its listview if it has one. &&
		// binds tighter than ||, so the list is only read when it exists.
		return () -> screen(a).contains(text) || a.findViewById(R.id.listview) != null && position(listOf(a), text) >= 0;
	}
}

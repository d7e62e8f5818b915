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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.lz.frame.pulltorefresh.library.PullToRefreshListView;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** J37–J41: the circle feed and its comments, publishing to it, the forum and its replies, posting, my posts. */
public class CircleForumJobsTest extends AppTestCase {

	/** The device's media store, as the gallery hands out picks: content:// uris whose _data is a file. */
	public static class Gallery extends ContentProvider {
		static final List<File> sFiles = new ArrayList<File>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			c.addRow(new Object[] { sFiles.get(Integer.parseInt(uri.getLastPathSegment())).getAbsolutePath() });
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			return ParcelFileDescriptor.open(sFiles.get(Integer.parseInt(uri.getLastPathSegment())), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUpGallery() {
		Robolectric.setupContentProvider(Gallery.class, "media");
	}

	@Test
	public void j37CircleFeedPagesImagesAndComments() throws Exception {
		String tag = "圈" + newMobile(), poster = token();
		api("client/cycle/publish.json", "token", poster, "content", tag + " 第1条", "imgUrl", "a.png,b.png,c.png,d.png");
		for (int i = 2; i <= 11; i++) {
			api("client/cycle/publish.json", "token", poster, "content", tag + " 第" + i + "条", "imgUrl", "");
		}
		Activity main = launch(MainActivity.class);
		click(main, R.id.layout_faxian);
		click(main, R.id.layout_quanzi);
		QuanziActivity q = next(main, QuanziActivity.class);
		ListView list = listOf(q);
		waitFor(shows(q, tag + " 第11条"));
		assertNull("page 1 holds ten", row(list, tag + " 第1条"));
		// pull up for page 2: the oldest, three of its four pictures show
		list.setSelection(list.getCount() - 2); // the last item (the footer row is not selectable)
		idle();
		drag(q.findViewById(R.id.listview), 300, 50);
		waitFor(shows(q, tag + " 第1条"));
		assertNotNull(row(list, tag + " 第1条").findViewById(R.id.image_3).getBackground());

		row(list, tag + " 第11条").findViewById(R.id.comment).performClick();
		assertStartedLogin(q);
		String me = login();
		row(list, tag + " 第11条").findViewById(R.id.comment).performClick();
		idle();
		assertEquals(View.VISIBLE, q.findViewById(R.id.comment_view).getVisibility());
		assertEquals(View.VISIBLE, q.findViewById(R.id.mask_view).getVisibility());
		click(q, R.id.fasong);
		assertEquals("请输入评论内容", toast());
		type(q, R.id.edit_comment, "这台机器还在吗");
		click(q, R.id.fasong);
		waitForToast("评论成功");
		assertEquals(View.GONE, q.findViewById(R.id.comment_view).getVisibility());
		assertEquals(View.GONE, q.findViewById(R.id.mask_view).getVisibility());
		waitFor(shows(q, me + ":"));
		assertTrue(texts(row(list, tag + " 第11条")).contains(me + ":\n这台机器还在吗"));
		assertFalse(texts(row(list, tag + " 第10条")).contains(me + ":"));
	}

	@Test
	public void j38PublishToCircleWithImages() throws Exception {
		String me = login(), tag = "发圈" + newMobile();
		Activity main = launch(MainActivity.class);
		click(main, R.id.layout_faxian);
		click(main, R.id.layout_quanzi);
		QuanziActivity q = next(main, QuanziActivity.class);
		click(q, R.id.fabu);
		FabuQuanziActivity f = next(q, FabuQuanziActivity.class);
		click(f, R.id.fabu);
		assertEquals("请输入内容", toast());
		File a = png(0xff0000), b = png(0x00ff00);
		pick(f, R.id.icon_1, "image/*", a);
		pick(f, R.id.icon_2, "image/*", b);
		pick(f, R.id.icon_3, "image/*", png(0x0000ff));
		click(f, R.id.icon_3_del); // the third is dropped again
		assertEquals(View.GONE, f.findViewById(R.id.icon_3_del).getVisibility());
		type(f, R.id.content, tag + " 新到一批刀模");
		click(f, R.id.fabu);
		waitFor(finishing(f));
		assertEquals("发布成功", toast());

		// back on the feed, a pull-down shows it by me, with the two pictures as uploaded
		ListView list = listOf(q);
		drag(q.findViewById(R.id.listview), 50, 300);
		waitFor(shows(q, tag));
		View row = row(list, tag);
		assertTrue(texts(row).startsWith(me + "\n"));
		assertNotNull(row.findViewById(R.id.image_2).getBackground());
		assertNull(row.findViewById(R.id.image_3).getBackground());
		String[] urls = ((Cycle) list.getAdapter().getItem(position(list, tag))).getImgUrl().split(",");
		assertEquals(2, urls.length);
		assertEquals(new HashSet<String>(Arrays.asList(bytes(a), bytes(b))),
				new HashSet<String>(Arrays.asList(download(urls[0]), download(urls[1]))));
	}

	@Test
	public void j39ForumHomeListsDetailRepliesAndComments() throws Exception {
		final String tag = "坛" + newMobile(), poster = token();
		publish(poster, "10", "视频" + tag, "机器演示");
		publish(poster, "20", "问一" + tag, "刀口毛边");
		publish(poster, "20", "问二" + tag, "压痕不深");
		int older = publish(poster, "30", "保养" + tag, "保养心得");
		int thread = publish(poster, "30", "刀版" + tag, "刀版怎么选");
		api("client/forum/detail.json", "forumId", "" + older); // the older one is visited more
		publish(poster, "30", "", "楼主顶一下", "parentId", "" + thread);
		String me = login();

		Activity main = launch(MainActivity.class);
		click(main, R.id.action_9);
		JishuLuntanActivity home = next(main, JishuLuntanActivity.class);
		waitFor(shows(home, "刀版" + tag));
		assertEquals("视频" + tag, text(home, R.id.video_name_1));
		assertEquals("问二" + tag, text(home, R.id.wenba_name_1));
		assertEquals("问一" + tag, text(home, R.id.wenba_name_2));
		assertEquals("刀版怎么选", text(home, R.id.luntan_summary_1));
		click(home, R.id.search);
		assertEquals("请输入关键字", toast());

		click(home, R.id.layout_wenba);
		MoqieWenbaActivity wenba = next(home, MoqieWenbaActivity.class);
		waitFor(shows(wenba, "问一" + tag));
		assertTrue(before(listOf(wenba), "问二" + tag, "问一" + tag));

		// the forum searched from home: all (newest first), best (most visited first), a keyword only one has
		type(home, R.id.edit_search, tag);
		click(home, R.id.search);
		LuntanZhuanquActivity luntan = next(home, LuntanZhuanquActivity.class);
		final ListView list = listOf(luntan);
		waitFor(shows(luntan, "保养" + tag));
		assertTrue(before(list, "刀版" + tag, "保养" + tag));
		click(luntan, R.id.jinghua);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return before(list, "保养" + tag, "刀版" + tag);
			}
		});
		type(luntan, R.id.edit_search, "刀版" + tag);
		click(luntan, R.id.search);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(list, "保养" + tag) == null && row(list, "刀版" + tag) != null;
			}
		});

		// the thread with its reply as floor 2; the visit is kept in history
		tapRow(list, 0);
		assertEquals(1, DataSupport.where("type = ? and historyId = ?", "9", "" + thread).find(History.class).size());
		TieziDetailActivity detail = next(luntan, TieziDetailActivity.class);
		ListView replies = listOf(detail);
		waitFor(shows(detail, "楼主顶一下"));
		assertTrue(texts(row(replies, "刀版" + tag)).contains("刀版怎么选"));
		assertTrue(texts(row(replies, "楼主顶一下")).contains("第2楼"));

		row(replies, "楼主顶一下").findViewById(R.id.comment).performClick();
		idle();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.mask_view).getVisibility());
		click(detail, R.id.fasong);
		assertEquals("请输入回复内容", toast());
		type(detail, R.id.edit_comment, "同意");
		click(detail, R.id.fasong);
		waitForToast("回复成功");
		assertEquals(View.GONE, detail.findViewById(R.id.mask_view).getVisibility());
		waitFor(shows(detail, me + ":"));
		assertTrue(texts(row(replies, "楼主顶一下")).contains(me + ":\n同意"));

		// a reply to the starter after that joins the thread as floor 3
		click(detail, R.id.huifu_louzhu);
		FabuQuanziActivity reply = next(detail, FabuQuanziActivity.class);
		assertEquals("回复楼主", text(reply, R.id.title));
		type(reply, R.id.content, "我用的激光刀版");
		click(reply, R.id.fabu);
		waitFor(finishing(reply));
		assertEquals("回复成功", toast());
		drag(detail.findViewById(R.id.listview), 50, 300);
		waitFor(shows(detail, "我用的激光刀版"));
		assertTrue(texts(row(replies, "我用的激光刀版")).contains("第3楼"));
	}

	@Test
	public void j40PublishPostQuestionAndVideo() throws Exception {
		String me = login(), tag = "发帖" + newMobile();
		Activity main = launch(MainActivity.class);
		click(main, R.id.fabu);
		click(main, R.id.tiezi);
		FabuTieziActivity post = next(main, FabuTieziActivity.class);
		type(post, R.id.content, "圆刀模切机调试");
		click(post, R.id.fabu);
		assertEquals("请输入标题", toast());
		type(post, R.id.title, "帖" + tag);
		pick(post, R.id.icon_1, "image/*", png(0x336699));
		click(post, R.id.fabu);
		waitFor(finishing(post));
		assertEquals("发布成功", toast());

		click(main, R.id.wenti);
		FabuTieziActivity question = next(main, FabuTieziActivity.class);
		type(question, R.id.title, "问" + tag);
		type(question, R.id.content, "排废不干净怎么办");
		click(question, R.id.fabu);
		waitFor(finishing(question));

		// a video from the video zone: one slot, a video pick previewed by its middle frame
		Activity home = launch(JishuLuntanActivity.class);
		click(home, R.id.layout_video);
		ShipinZhuanquActivity zone = next(home, ShipinZhuanquActivity.class);
		click(zone, R.id.shangchuan_shipin);
		FabuTieziActivity video = next(zone, FabuTieziActivity.class);
		assertEquals(View.GONE, video.findViewById(R.id.icon_2_area).getVisibility());
		File clip = File.createTempFile("clip", ".mp4");
		Files.write(clip.toPath(), "mp4 bytes".getBytes("UTF-8"));
		String path = clip.getAbsolutePath();
		addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		addFrame(path, 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		pick(video, R.id.icon_1, "video/*", clip);
		type(video, R.id.title, "视频" + tag);
		type(video, R.id.content, "新机试车");
		click(video, R.id.fabu);
		waitFor(finishing(video));

		// each shows where its readers look, by me; the video plays what was uploaded
		JishuLuntanActivity after = launch(JishuLuntanActivity.class);
		waitFor(shows(after, "视频" + tag));
		assertEquals("问" + tag, text(after, R.id.wenba_name_1));
		assertEquals("帖" + tag, text(after, R.id.luntan_name_1));
		click(after, R.id.layout_video_1);
		TieziDetailActivity detail = next(after, TieziDetailActivity.class);
		waitFor(shows(detail, "新机试车"));
		assertTrue(position(listOf(detail), me) >= 0);
		detail.findViewById(R.id.image_1).performClick();
		Intent play = shadowOf(detail).getNextStartedActivity();
		assertEquals("video/*", play.getType());
		assertEquals(bytes(clip), download(play.getData().toString()));
	}

	@Test
	public void j41MyPostsAndMyQuestions() throws Exception {
		String tag = "我的" + newMobile();
		publish(token(), "30", "别人的帖" + tag, "x");
		login();
		publish(HttpUtil.getToken(), "30", "我的帖" + tag, "y");
		publish(HttpUtil.getToken(), "20", "我的问" + tag, "z");
		Activity main = launch(MainActivity.class);
		click(main, R.id.wode);
		click(main, R.id.layout_tiezi);
		WodeTieziActivity posts = next(main, WodeTieziActivity.class);
		waitFor(shows(posts, "我的帖" + tag));
		assertNull(row(listOf(posts), "别人的帖" + tag));
		assertNull(row(listOf(posts), "我的问" + tag));
		tapRow(listOf(posts), 0);
		waitFor(shows(next(posts, TieziDetailActivity.class), "我的帖" + tag));

		click(main, R.id.layout_wenti);
		WodeWentiActivity questions = next(main, WodeWentiActivity.class);
		waitFor(shows(questions, "我的问" + tag));
		assertNull(row(listOf(questions), "我的帖" + tag));
	}

	@Test
	public void loggedOutUsersAreSentToLogin() throws Exception {
		String poster = token();
		int thread = publish(poster, "30", "门槛", "c");
		publish(poster, "30", "", "一楼", "parentId", "" + thread);
		QuanziActivity q = launch(QuanziActivity.class);
		click(q, R.id.fabu);
		assertStartedLogin(q);
		TieziDetailActivity detail = openThread(thread);
		ListView replies = listOf(detail);
		waitFor(shows(detail, "一楼"));
		click(detail, R.id.huifu_louzhu);
		assertStartedLogin(detail);
		row(replies, "一楼").findViewById(R.id.comment).performClick();
		assertStartedLogin(detail);
		assertEquals(View.GONE, detail.findViewById(R.id.comment_view).getVisibility());
		Activity main = launch(MainActivity.class);
		click(main, R.id.wode);
		click(main, R.id.layout_tiezi);
		assertStartedLogin(main);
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
		assertFalse(f.isFinishing());
		assertFalse(screen(f).contains("加载中"));
	}

	@Test
	public void rowsShowOnlyTheirOwnPicturesAndRelativeAvatars() throws Exception {
		String tag = "复用" + newMobile(), poster = token();
		api("client/user/saveUser.json", "token", poster, "photoUrl", upload(png(0x884400)));
		api("client/cycle/publish.json", "token", poster, "content", tag + "一图", "imgUrl", "one.png");
		api("client/cycle/publish.json", "token", poster, "content", tag + "三图", "imgUrl", "a.png,b.png,c.png");
		int thread = publish(poster, "30", tag, "c");
		for (String img : new String[] { "p.png", "q.png,r.png,s.png" }) {
			publish(poster, "30", "", img, "imgUrl", img, "parentId", "" + thread);
		}
		QuanziActivity q = launch(QuanziActivity.class);
		waitFor(shows(q, tag + "一图"));
		checkRecycled(listOf(q), tag + "三图", tag + "一图");
		TieziDetailActivity detail = openThread(thread);
		ListView replies = listOf(detail);
		waitFor(shows(detail, "q.png,r.png,s.png"));
		checkRecycled(replies, "q.png,r.png,s.png", "p.png");
		// the replier's avatar is a stored path, loaded from the image server (64 px wide, the placeholder 48)
		final ImageView icon = (ImageView) row(replies, "p.png").findViewById(R.id.icon);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 64;
			}
		});
	}

	/** Binds the row of the three-picture item, then reuses it for the one-picture item. */
	private static void checkRecycled(ListView list, String three, String one) {
		View row = row(list, three);
		assertNotNull(row.findViewById(R.id.image_3).getBackground());
		View reused = list.getAdapter().getView(position(list, one), row, list);
		assertTrue(texts(reused).contains(one));
		assertNotNull(reused.findViewById(R.id.image_1).getBackground());
		assertNull(reused.findViewById(R.id.image_2).getBackground());
		assertNull(reused.findViewById(R.id.image_3).getBackground());
		assertNull(((ImageView) reused.findViewById(R.id.image_3)).getDrawable());
	}

	private static TieziDetailActivity openThread(int id) {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), TieziDetailActivity.class);
		return launch(TieziDetailActivity.class, open.putExtra("id", id).putExtra("type", "30"));
	}

	private static void assertStartedLogin(Activity a) {
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** A new user on the server (another member); returns its token. */
	private static String token() throws Exception {
		return api("client/user/regist.json", "mobile", newMobile(), "password", "secret1").getJSONObject("user").getString("token");
	}

	/** A forum post or reply made by another member; returns its forumId. */
	private static int publish(String token, String type, String title, String content, String... more) throws Exception {
		List<String> kv = new ArrayList<String>(Arrays.asList("token", token, "forumType", type, "title", title, "content", content));
		kv.addAll(Arrays.asList(more));
		return api("client/forum/publish.json", kv.toArray(new String[0])).getJSONObject("result").getInt("forumId");
	}

	private static JSONObject api(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(StandInApplication.sServer.getServerAddress() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		JSONObject reply = new JSONObject(read(c.getInputStream()));
		assertEquals(reply.toString(), "0", reply.getString("code"));
		return reply;
	}

	/** Uploads a file as the app does; returns the stored path. */
	private static String upload(File f) throws Exception {
		final String[] path = new String[1];
		HttpUtil.uploadImage(f, new ResponseHandler() {
			@Override
			public void onResponseSuccess(JSONObject json) {
				path[0] = json.optString("result");
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return path[0] != null;
			}
		});
		return path[0];
	}

	private static String read(InputStream in) throws Exception {
		try (InputStream s = in) {
			return new String(s.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	private static String download(String path) throws Exception {
		return read(new URL(HttpUtil.getImageUrl(path)).openStream());
	}

	private static String bytes(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
	}

	/** A real PNG of one colour, as a camera roll holds. */
	private static File png(int rgb) throws Exception {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[64 * 48];
		Arrays.fill(pixels, rgb);
		img.setRGB(0, 0, 64, 48, pixels, 0, 64);
		File f = File.createTempFile("pick", ".png");
		ImageIO.write(img, "png", f);
		return f;
	}

	/** Taps a slot, checks what the picker was asked for, and answers as the gallery does: a media store uri. */
	private static void pick(Activity a, int slot, String type, File file) {
		click(a, slot);
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
		assertEquals(type, asked.intent.getType());
		Gallery.sFiles.add(file);
		Uri uri = Uri.parse("content://media/external/" + type.replace("/*", "") + "/media/" + (Gallery.sFiles.size() - 1));
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
	}

	private static ListView listOf(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
	}

	/** The first position whose row (bound afresh by the list's adapter) shows the text, or -1. */
	private static int position(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	private static View row(ListView list, String text) {
		int i = position(list, text);
		return i < 0 ? null : list.getAdapter().getView(i, null, list);
	}

	private static String texts(View v) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return "";
		}
		String s = v instanceof TextView && ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() + "\n" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	/** Both show in the list, a above b. */
	private static boolean before(ListView list, String a, String b) {
		return position(list, a) >= 0 && position(list, a) < position(list, b);
	}

	/** The text is on screen or in a row of the screen's list. */
	private static Callable<Boolean> shows(final Activity a, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return screen(a).contains(text) || a.findViewById(R.id.listview) != null && position(listOf(a), text) >= 0;
			}
		};
	}

	private static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	private static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		idle();
	}

	static void drag(View ptr, float fromY, float toY) {
		touch(ptr, MotionEvent.ACTION_DOWN, 100, fromY);
		for (int i = 1; i <= 5; i++) {
			touch(ptr, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 5);
		}
		touch(ptr, MotionEvent.ACTION_UP, 100, toY);
	}
}

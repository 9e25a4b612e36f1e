/*
 * Tests the course table, lesson downloads, the listening and reading lessons and the word
 * look-up, all driven through the app's own screens. openTable gives the user package 1, logs in,
 * sets WiFi and touches a ring on HomeActivity to reach ListenInfoActvity. Tests tap that screen's
 * ExpandableListView by flat position and read each lesson's download and study state from its
 * CalmeraClassManager row in the local database. download waits for the DONE state and taps again
 * to get the lesson's Intent, which open builds into an activity. The main looper is driven by
 * idle and idleFor while HTTP and download answers arrive on other threads. The MediaPlayer shadow
 * is given the audio durations the lessons play.
 */
package com.calmera.eemm;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.BackendServer;
import cn.com.eomdou.domain.*;
import cn.com.eomdou.util.AudioWife;
import cn.com.eomdou.util.Constants;
import cn.com.eomdou.util.TextPage;
import cn.com.eomdou.util.ValidateUtils;

import com.calmera.main.MainActivity;
import com.calmera.main.detail.HomeActivity;
import com.calmera.main.detail.listen.*;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

/** The course table, lesson downloads, the listening and reading lessons, the word look-up. */
public class LessonsTest extends AppTestCase {

    /**
     * The download states come from the app's Constants and are compared with the value of
     * getDownloadstate.
     */
    private static final int DOWNLOADING = Constants.CALMERA_CLASS_DOWNLOAD_STATE_DOWNLOADING,
            WAIT = Constants.CALMERA_CLASS_DOWNLOAD_STATE_WAIT, PAUSE = Constants.CALMERA_CLASS_DOWNLOAD_STATE_PAUSE,
            DONE = Constants.CALMERA_CLASS_DOWNLOAD_STATE_ALREADY_DOWNLOAD;
    /**
     * ExpandableListView children by flat position: 0 is unit 1's header, 1 its lesson, 2 unit 2's
     * header, 3 its lesson.
     */
    private static final int LESSON1 = 1, LESSON2 = 3; // flat rows: unit 1, its lesson, unit 2, its lesson

    /** Logs in (package 1 given) on WiFi, opens home (MainActivity's first tab) and touches a ring. */
    private static ListenInfoActvity openTable(int ring) throws Exception {
        // givePackage must come before login so that the user's package, and its books, are part
        // of the login answer.
        BackendServer.givePackage("13800000001", "1");
        assertEquals(MainActivity.class.getName(), logIn("13800000001", "123456").getComponent().getClassName());
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The WiFi entry is set both in the per-type table and as the active network, so either
        // check the app makes sees WiFi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // A down and up at (5,5) inside the ring counts as a tap on it.
        touch(home.findViewById(ring), 5, 5);
        // The Intent started by the ring is built into the table screen and cast.
        return (ListenInfoActvity) open(shadowOf(home).getNextStartedActivity());
    }

    /**
     * The activity class is loaded by name from the Intent's component, so any screen's Intent can
     * be opened without knowing its type.
     */
    private static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(started(intent)).asSubclass(Activity.class), intent).setup().get();
    }

    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Consumes the activity's next started Intent and returns only its class name.
     */
    private static String started(Activity a) {
        return started(shadowOf(a).getNextStartedActivity());
    }

    /**
     * A down and an up 50 ms later at the same point make a tap.
     */
    private static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Touches the middle of the word's first letter. x is the average of the horizontal positions
     * of offsets at and at+1; y is the middle of that character's line. Both are shifted by the
     * padding because Layout coordinates exclude it.
     */
    private static void touchWord(TextPage line, String word) {
        int at = line.getText().toString().indexOf(word);
        Layout l = line.getLayout();
        int n = l.getLineForOffset(at);
        touch(line, (l.getPrimaryHorizontal(at) + l.getPrimaryHorizontal(at + 1)) / 2 + line.getTotalPaddingLeft(),
                (l.getLineTop(n) + l.getLineBottom(n)) / 2f + line.getTotalPaddingTop());
    }

    /**
     * A lesson's progress row is identified by book 1001, its class id and its type: "2" for
     * listening and "1" for reading, as readLesson uses.
     */
    private static CalmeraClassManager row(Activity a, String classid, String type) throws Exception {
        return DbUtils.create(a).findFirst(Selector.from(CalmeraClassManager.class).where("bookid", "=", "1001")
                .and("classid", "=", classid).and("type", "=", type));
    }

    private static int state(Activity a, String classid) throws Exception {
        return row(a, classid, "2").getDownloadstate();
    }

    /**
     * getChildAt counts the children on screen, so flat positions equal child indexes only while
     * the first row is at the top.
     */
    private static View item(ListenInfoActvity table, int flat) {
        return ((ExpandableListView) table.findViewById(R.id.myExpandableListView)).getChildAt(flat);
    }

    private static void tap(ListenInfoActvity table, int flat) {
        ExpandableListView list = (ExpandableListView) table.findViewById(R.id.myExpandableListView);
        // performItemClick with the row's own view and flat position goes through the list's click
        // listener as a user tap would.
        list.performItemClick(list.getChildAt(flat), flat, 0);
    }

    /** Taps a lesson unless asked not to, waits till it is downloaded, and taps it to open it. */
    private static Intent download(final ListenInfoActvity table, int flat, final String classid, final String type,
            boolean tap) throws Exception {
        // tap is false when the caller has already started the download; tapping again could pause
        // it.
        if (tap) tap(table, flat);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return row(table, classid, type).getDownloadstate() == DONE;
            }
        });
        // Once the row says DONE, the second tap opens the lesson instead of downloading.
        tap(table, flat);
        return shadowOf(table).getNextStartedActivity();
    }

    private static void write(String path, byte[] b) throws Exception {
        // Creates the parent folders first, because Files.write does not.
        new File(path).getParentFile().mkdirs();
        Files.write(new File(path).toPath(), b);
    }

    private static int vis(View v, int id) {
        return v.findViewById(id).getVisibility();
    }

    private static int vis(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static void idleFor(long ms) {
        // idleFor advances the looper's clock, so delayed posts such as playback ticks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String dialogMessage() {
        idle();
        // The latest dialog of any kind is cast to AlertDialog.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    private static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void courseTableShowsUnitsRefreshesAndDeletesContentOnlyWhenAsked() throws Exception {
        // Adds a third unit, named DEFAULT_UNIT, with one listening lesson. Its header is flat row
        // 4 and its lesson flat row 5.
        BackendServer.book("1001").getJSONArray("unit").put(new JSONObject("{unitid:'10013',unitname:'DEFAULT_UNIT',read:[],speak:[],"
                + "listen:[{classid:'100132',title:'More Talk',description:'',resurl:'lessons/listen2.zip'}]}"));
        final ListenInfoActvity table = openTable(R.id.hcp_listen);
        View bar = table.getActionBar().getCustomView();
        // The expected title is built from the book name stored at login, not from a fixed string.
        String book = DbUtils.create(table).<CalmeraBook3> findFirst(Selector.from(CalmeraBook3.class)
                .where("bookid", "=", "1001")).getBookname();
        assertEquals(book + "听力课表", text(bar, R.id.ancionbartext));
        assertEquals(table.getColor(R.color.green), ((ColorDrawable) bar.findViewById(R.id.rl_color).getBackground()).getColor());
        assertEquals("Unit 1 Friendship", text(item(table, 0), R.id.tv_unit));
        assertEquals("At the Station", text(item(table, LESSON1), R.id.tv_des));
        assertEquals("Buying Apples", text(item(table, LESSON2), R.id.tv_des));
        // A zero height means the header row exists but is drawn empty.
        assertEquals(0, item(table, 4).getHeight()); // the default unit shows no header, only its lessons
        assertEquals("More Talk", text(item(table, 5), R.id.tv_des));
        // A lesson not yet studied shows both the not-studied mark and the download ring.
        assertEquals(VISIBLE, vis(item(table, LESSON1), R.id.iv_weixuexi));
        assertEquals(VISIBLE, vis(item(table, LESSON1), R.id.hcp_download));

        // Pull to refresh posts E_getclasslist; its answer renames the lesson and stops the spinner.
        BackendServer.book("1001").getJSONArray("unit").getJSONObject(0).getJSONArray("listen").getJSONObject(0)
                .put("title", "At the Bus Stop");
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) table.findViewById(R.id.swiperefresh);
        long t = SystemClock.uptimeMillis();
        // A drag from y=10 down to 600 in 30-pixel steps goes far beyond the distance that
        // triggers a refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(swipe.isRefreshing());
        // The end of the spinner's view animation calls the listener; Robolectric never ends it, so the test does.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // The private listener field is read by reflection because SwipeRefreshLayout exposes no
        // getter for it.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !swipe.isRefreshing();
            }
        });
        // The extra idle lets the list redraw with the refreshed data before its rows are read.
        idle();
        assertEquals("At the Bus Stop", text(item(table, LESSON1), R.id.tv_des));
        assertEquals("At the Bus Stop", DbUtils.create(table).<CalmeraClass> findFirst(Selector.from(CalmeraClass.class)
                .where("classid", "=", "100112")).getTitle());

        // The ring on screen follows the download, task by task.
        tap(table, LESSON1);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        boolean moved = false;
        // The main looper runs one task at a time until the row leaves DOWNLOADING or 15 s pass.
        // Each task may be one progress update.
        while (state(table, "100112") == DOWNLOADING && System.currentTimeMillis() < end) {
            if (main.isIdle()) Thread.sleep(20);
            else main.runOneTask();
            CalmeraClassManager r = row(table, "100112", "2");
            // Whenever the row shows a non-zero progress, the ring's private progress field must
            // hold exactly that value. This proves that the ring follows each update rather than
            // only the end.
            if (r.getDownloadstate() == DOWNLOADING && r.getProgress() > 0) {
                moved = true;
                assertEquals(r.getProgress(), (float) ReflectionHelpers.getField(item(table, LESSON1).findViewById(R.id.hcp_downloading), "progress"), 0f);
            }
        }
        assertTrue(moved);
        // tap is false because the download is already under way.
        download(table, LESSON1, "100112", "2", false);
        idle();
        assertEquals(VISIBLE, vis(item(table, LESSON1), R.id.ib_download));
        // A file of lesson 100212 of another book is placed to show that deleting this book's
        // content leaves it alone.
        write("/sdcard/calmera/2/100212/1.JSON", "{}".getBytes()); // another book's lesson
        // A book whose units are not stored (as the listening tab's book list opens it): confirming leaves downloads alone.
        Activity empty = open(new Intent(table, ListenInfoActvity.class).putExtra("type", "2").putExtra("bookid", "1002"));
        // Book 1002 has no stored units, so the table opens with the notice dialog instead of a
        // list.
        assertEquals(table.getString(R.string.at_tishi_content), dialogMessage());
        confirmDialog();
        assertEquals(MainActivity.class.getName(), started(empty));
        // Confirming that notice must not delete the downloaded zip of book 1001.
        assertTrue(new File("/sdcard/calmera/2/100112/100112.zip").exists());

        // The action bar's imb_addbook button is the one that asks to delete the book's downloaded
        // listening content.
        bar.findViewById(R.id.imb_addbook).performClick();
        assertEquals("您要删除本册已下载的听力内容么", dialogMessage());
        confirmDialog();
        // Only this lesson's folder is removed; the other book's lesson file stays.
        assertFalse(new File("/sdcard/calmera/2/100112").exists());
        assertTrue(new File("/sdcard/calmera/2/100212/1.JSON").exists());
        // Deleting also resets the row to not downloaded and not learned.
        assertEquals(Constants.CALMERA_CLASS_DOWNLOAD_STATE_NOT_DOWNLOAD, state(table, "100112"));
        assertEquals(Constants.CALMERA_CLASS_STATE_NOT_LEAREN, row(table, "100112", "2").getState());
        assertEquals(MainActivity.class.getName(), started(table));
    }

    @Test
    public void deletingABookWithoutLessonsYetReturnsHome() throws Exception {
        // Units that list no lesson yet: no lesson, nor its state, is stored at log-in.
        for (String book : new String[] { "1001", "1002" }) {
            // Every unit of both books is emptied on the server before login, so nothing about
            // lessons is stored.
            JSONArray units = BackendServer.book(book).getJSONArray("unit");
            for (int i = 0; i < units.length(); i++) {
                units.getJSONObject(i).put("read", new JSONArray()).put("listen", new JSONArray()).put("speak", new JSONArray());
            }
        }
        BackendServer.givePackage("13800000001", "1");
        logIn("13800000001", "123456");
        // With no lessons stored, the table is opened straight from an Intent set by class name.
        Activity table = open(new Intent().setClassName("com.calmera.eemm", ListenInfoActvity.class.getName())
                .putExtra("type", "2").putExtra("bookid", "1001"));
        table.getActionBar().getCustomView().findViewById(R.id.imb_addbook).performClick();
        assertEquals("您要删除本册已下载的听力内容么", dialogMessage());
        confirmDialog();
        // Confirming the delete of an empty book still returns to MainActivity.
        assertEquals(MainActivity.class.getName(), started(table));
    }

    /** Off WiFi a lesson waits for "继续"; another lesson's download redraws the list meanwhile. */
    @Test
    public void continuedDownloadOffWifiIsTheLessonTapped() throws Exception {
        final ListenInfoActvity table = openTable(R.id.hcp_listen);
        // Only the WiFi entry is removed while the active network stays, so a download is possible
        // but the app asks first.
        shadowOf((ConnectivityManager) table.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        tap(table, LESSON2);
        // The negative button of the off-WiFi dialog continues the download of lesson 2.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 继续
        idle();
        tap(table, LESSON1);
        // The dialog for lesson 1 is kept and left open while lesson 2 finishes and redraws the
        // list under it.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return state(table, "100122") == DONE;
            }
        });
        idle();
        // Continuing on the earlier dialog must download lesson 1 itself, as the opened
        // ListenMainActivity shows.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(ListenMainActivity.class.getName(), started(download(table, LESSON1, "100112", "2", false)));
    }

    @Test
    public void closedTableStopsItsDownloadsAndTheNextOneResumesThem() throws Exception {
        ListenInfoActvity first = openTable(R.id.hcp_listen);
        // A second table screen, built on the same Intent, starts the download and is then closed.
        ActivityController<ListenInfoActvity> closed = Robolectric.buildActivity(ListenInfoActvity.class, first.getIntent()).setup();
        tap(closed.get(), LESSON1);
        View list = closed.get().findViewById(R.id.myExpandableListView);
        // Measuring at the list's current exact size and laying it out makes the adapter bind the
        // rows now.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom()); // starts the download
        // Destroying the screen must stop its download, which the row below shows as still marked
        // DOWNLOADING.
        closed.pause().stop().destroy();
        // The sleep gives a download that was not stopped time to finish and change the row.
        Thread.sleep(1000);
        idle();
        assertEquals(DOWNLOADING, state(first, "100112"));
        // A new table screen on the same Intent must pick up the lesson left as DOWNLOADING and
        // finish it.
        ListenInfoActvity again = (ListenInfoActvity) open(first.getIntent());
        assertEquals(ListenMainActivity.class.getName(), started(download(again, LESSON1, "100112", "2", false)));
    }

    @Test
    public void secondDownloadWaitsAndPausedOneResumesWhereItStopped() throws Exception {
        final ListenInfoActvity table = openTable(R.id.hcp_listen);
        tap(table, LESSON1);
        // Only one download runs at a time; the second tapped lesson waits.
        tap(table, LESSON2);
        assertEquals(DOWNLOADING, state(table, "100112"));
        assertEquals(WAIT, state(table, "100122"));
        // Pausing the running lesson starts the one that was waiting.
        tap(table, LESSON1);
        assertEquals(PAUSE, state(table, "100112"));
        assertEquals(DOWNLOADING, state(table, "100122"));
        // What the paused download left: the first half, a byte of its first time stamp changed to tell it apart.
        byte[] zip = new URL(Constants.CALMERA_URL + "/lessons/listen1.zip").openStream().readAllBytes();
        final byte[] part = Arrays.copyOf(zip, zip.length / 2);
        part[10] ^= 1;
        // The half file replaces what the paused download left on disk.
        final File file = new File("/sdcard/calmera/2/100112/100112.zip");
        write(file.getPath(), part);
        // Resuming puts lesson 1 back in WAIT, because lesson 2 is still downloading.
        tap(table, LESSON1);
        assertEquals(WAIT, state(table, "100112"));
        // Laid out at once, before any download answer is handled.
        View list = table.findViewById(R.id.myExpandableListView);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertEquals(VISIBLE, vis(item(table, LESSON1), R.id.ib_wait));
        assertEquals(VISIBLE, vis(item(table, LESSON2), R.id.hcp_downloading));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Until lesson 2 is done, lesson 1's file must keep exactly the written half, so a
                // waiting lesson does not touch its file.
                assertTrue(state(table, "100122") == DONE || file.length() == part.length);
                return state(table, "100122") == DONE;
            }
        });
        Intent open = download(table, LESSON1, "100112", "2", false);
        byte[] got = Files.readAllBytes(file.toPath());
        // The finished file has the full length and still begins with the altered half. The
        // download therefore appended from where it stopped instead of starting again.
        assertEquals(zip.length, got.length);
        assertArrayEquals(part, Arrays.copyOf(got, part.length));
        assertEquals(1f, row(table, "100112", "2").getProgress(), 0f);
        assertEquals(ListenMainActivity.class.getName(), started(open));
        // A completed download is unpacked into the lesson folder, with its JSON, lrc and mp3
        // files.
        for (String f : new String[] { "1.JSON", "2.JSON", "res/1.lrc", "res/1.mp3" }) {
            assertTrue(f, new File("/sdcard/calmera/2/100112/" + f).isFile());
        }
    }

    @Test
    public void resumingAFinishedFileCompletesTheLesson() throws Exception {
        ListenInfoActvity table = openTable(R.id.hcp_listen);
        tap(table, LESSON2);
        // The second tap pauses the download that the first tap started.
        tap(table, LESSON2);
        assertEquals(PAUSE, state(table, "100122"));
        idle();
        assertEquals(VISIBLE, vis(item(table, LESSON2), R.id.hcp_download_pause));
        // All of it had arrived: the resume's Range is answered 416, "maybe the file has downloaded completely".
        write("/sdcard/calmera/2/100122/100122.zip", new URL(Constants.CALMERA_URL + "/lessons/listen2.zip").openStream().readAllBytes());
        // tap is true to resume, and the lesson must still end up DONE, unpacked and opened.
        assertEquals(ListenMainActivity.class.getName(), started(download(table, LESSON2, "100122", "2", true)));
        assertTrue(new File("/sdcard/calmera/2/100122/res/1.lrc").isFile());
    }

    /** Its audio (9 s) is made known to the MediaPlayer shadow. */
    private static Intent listen(ListenInfoActvity table, int flat, String classid) throws Exception {
        // The second MediaInfo value is a preparation delay of 0 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/calmera/2/" + classid + "/res/1.mp3"),
                new ShadowMediaPlayer.MediaInfo(9000, 0));
        return download(table, flat, classid, "2", true);
    }

    private static View line(Activity lesson, int listId, int i) {
        ListView list = (ListView) lesson.findViewById(listId);
        // A list position is converted to a child index by subtracting the first visible position.
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    private static boolean highlighted(Activity lesson, int i) {
        // The highlighted line is recognised only by its text colour.
        return ((TextView) line(lesson, R.id.listView1, i).findViewById(R.id.mytestpage)).getCurrentTextColor() == 0xffc4315d;
    }

    private static void playFrom(Activity lesson, int i) {
        // The line's speaker icon starts playback from that line; the idle lets the seek and
        // highlight run.
        line(lesson, R.id.listView1, i).findViewById(R.id.iv_listen_laba).performClick();
        idle();
    }

    @Test
    public void listeningLessonPlaysFollowsLinesAndRecordsStudy() throws Exception {
        ListenInfoActvity table = openTable(R.id.hcp_listen);
        // The controller is kept so that the test can pause the lesson later.
        ActivityController<ListenMainActivity> controller = Robolectric.buildActivity(ListenMainActivity.class,
                listen(table, LESSON1, "100112"));
        ListenMainActivity lesson = controller.setup().get();
        assertEquals("听力", text(lesson.getActionBar().getCustomView(), R.id.ancionbartext));
        assertEquals("At the Station", text(lesson, R.id.tv_title));
        // The 9000 ms duration shows as 00:09.
        assertEquals("00:09", text(lesson, R.id.total_time));
        assertEquals("It is on platform two.", text(line(lesson, R.id.listView1, 1), R.id.mytestpage));
        assertEquals(VISIBLE, vis(lesson, R.id.im_question));
        // Opening a listening lesson marks its row as being learned.
        assertEquals(Constants.CALMERA_CLASS_STATE_LEARENING, row(table, "100112", "2").getState());

        lesson.findViewById(R.id.play).performClick();
        assertEquals(VISIBLE, vis(lesson, R.id.pause));
        // 3.5 s of looper time moves the clock to 00:03 and the highlight to line index 1.
        idleFor(3500);
        assertEquals("00:03", text(lesson, R.id.run_time));
        assertTrue(highlighted(lesson, 1));
        assertFalse(highlighted(lesson, 0));
        lesson.findViewById(R.id.pause).performClick();
        assertFalse(AudioWife.getInstance().getmMediaPlayer().isPlaying());
        playFrom(lesson, 2);
        assertTrue(AudioWife.getInstance().getmMediaPlayer().isPlaying());
        assertTrue(highlighted(lesson, 2));

        // imageButton2 shows the Chinese line under each sentence and imageButton9 hides it again.
        lesson.findViewById(R.id.imageButton2).performClick();
        idle();
        assertEquals("在二号站台。", text(line(lesson, R.id.listView1, 1), R.id.tv_han));
        assertEquals(VISIBLE, vis(line(lesson, R.id.listView1, 1), R.id.tv_han));
        lesson.findViewById(R.id.imageButton9).performClick();
        idle();
        assertEquals(GONE, vis(line(lesson, R.id.listView1, 1), R.id.tv_han));

        lesson.findViewById(R.id.iv_listenword).performClick();
        idle();
        // A touch near the top of the vertical size bar sets the sizes checked next; scaledDensity
        // turns sp into pixels.
        touch(lesson.findViewById(R.id.vertical_Seekbar), 5, 1);
        idle();
        float sp = lesson.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(28 * sp, ((TextView) lesson.findViewById(R.id.tv_title)).getTextSize(), 0.01);
        assertEquals(21 * sp, ((TextView) line(lesson, R.id.listView1, 0).findViewById(R.id.mytestpage)).getTextSize(), 0.01);

        // A word of a line, looked up online, booked and heard (through ValidateUtils.playUrl).
        touchWord((TextPage) line(lesson, R.id.listView1, 0).findViewById(R.id.mytestpage), "train");
        assertEquals(VISIBLE, vis(lesson, R.id.rl_word));
        assertEquals("train", text(lesson, R.id.tv_word));
        // lookUp waits until the meaning is shown and the word row has been stored with last "0".
        lookUp(lesson, "n.火车;  v.训练;  ");
        lesson.findViewById(R.id.ib_plus).performClick();
        // The plus button books the word, which sets last to "9".
        assertEquals("9", word(lesson, "train").getLast());
        hear(lesson, "train");
        // In the listening lesson the player is a static field of ValidateUtils.
        MediaPlayer heard = ReflectionHelpers.getStaticField(ValidateUtils.class, "mediaPlayer");
        lesson.findViewById(R.id.ib_voice).performClick(); // heard again, from its saved file
        MediaPlayer again = ReflectionHelpers.getStaticField(ValidateUtils.class, "mediaPlayer");
        // The second play uses a new MediaPlayer, as assertNotSame shows.
        assertNotSame(heard, again);
        assertTrue(again.isPlaying());

        // A look-up that cannot reach the server says so and frees the screen.
        touchWord((TextPage) line(lesson, R.id.listView1, 0).findViewById(R.id.mytestpage), "London");
        // The server is stopped after the word is selected but before the online look-up, so only
        // the look-up fails.
        BackendServer.stop();
        lesson.findViewById(R.id.rl_exchange).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The look-up's progress dialog must close on failure.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertEquals("网络异常，请检查您的网络连接", ShadowToast.getTextOfLatestToast());

        Thread.sleep(1100); // study time is taken from the wall clock
        // Pausing the lesson stops the audio and stores the study time.
        controller.pause();
        assertFalse(AudioWife.getInstance().getmMediaPlayer().isPlaying());
        LearnTime time = DbUtils.create(lesson).findFirst(Selector.from(LearnTime.class).where("type", "=", "2"));
        // The recorded min lies between 1 and 59, inclusive.
        assertTrue(time.getMin() >= 1 && time.getMin() < 60);
        // The action bar's return button goes back to the course table.
        lesson.getActionBar().getCustomView().findViewById(R.id.imbtn_return).performClick();
        ListenInfoActvity back = (ListenInfoActvity) open(shadowOf(lesson).getNextStartedActivity());
        // The table now shows the lesson as being learned.
        assertEquals(VISIBLE, vis(item(back, LESSON1), R.id.iv_learning_liten));
    }

    @Test
    public void lrcLinesStartAtTheirHundredths() throws Exception {
        ListenInfoActvity table = openTable(R.id.hcp_listen);
        // This lesson's lrc and JSON files come from the listen2 zip.
        Activity lesson = open(listen(table, LESSON2, "100122"));
        ListView list = (ListView) lesson.findViewById(R.id.listView1);
        // [ti:] is skipped, a line with two stamps gives two rows, a line without ### has no Chinese.
        assertEquals(4, list.getCount() - list.getFooterViewsCount());
        assertEquals("I will take one kilo, please.", text(line(lesson, R.id.listView1, 3), R.id.mytestpage));
        assertEquals("", text(line(lesson, R.id.listView1, 3), R.id.tv_han));
        // No 2.JSON: no test, and the lesson is done.
        assertEquals(GONE, vis(lesson, R.id.im_question));
        assertEquals(Constants.CALMERA_CLASS_STATE_LEARENED, row(table, "100122", "2").getState());

        playFrom(lesson, 1);
        SeekBar bar = (SeekBar) lesson.findViewById(R.id.media_seekbar);
        assertTrue(bar.getProgress() >= 3000);
        while (bar.getProgress() < 6000) {
            assertTrue(highlighted(lesson, bar.getProgress() < 5000 ? 1 : 2));
            assertFalse(highlighted(lesson, bar.getProgress() < 5000 ? 2 : 1));
            idleFor(250);
        }
        playFrom(lesson, 3);
        assertTrue(bar.getProgress() >= 7250 && bar.getProgress() < 7300);
        assertEquals("00:07", text(lesson, R.id.run_time));
        assertTrue(highlighted(lesson, 3));
    }

    private static CopyOfReadMainAcitivity readLesson() throws Exception {
        // The reading ring opens the reading table. Its lesson 100111 has type "1" and is tapped
        // to download, then opened.
        return (CopyOfReadMainAcitivity) open(download(openTable(R.id.hcp_read), LESSON1, "100111", "1", true));
    }

    private static TextPage readLine(Activity lesson, int i) {
        // A reading line's sentence text view is a TextPage, which touchWord needs.
        return (TextPage) line(lesson, R.id.lv_read, i).findViewById(R.id.mytestpage);
    }

    @Test
    public void readingLessonsShowParagraphsSizesAndStopwatch() throws Exception {
        CopyOfReadMainAcitivity lesson = readLesson();
        assertEquals("阅读", text(lesson.getActionBar().getCustomView(), R.id.ancionbartext));
        assertEquals("Tom and His Cat", text(lesson, R.id.tv_speaktitle));
        // Each reading line keeps its trailing space.
        assertEquals("The cat likes to sleep in the sun. ", readLine(lesson, 1).getText().toString());
        assertEquals(GONE, vis(line(lesson, R.id.lv_read, 1), R.id.tv_han));
        lesson.findViewById(R.id.ib_han).performClick();
        idle();
        assertEquals(VISIBLE, vis(line(lesson, R.id.lv_read, 1), R.id.tv_han));
        assertEquals("这只猫喜欢在阳光下睡觉。", text(line(lesson, R.id.lv_read, 1), R.id.tv_han));
        lesson.findViewById(R.id.iv_word_read).performClick();
        idle();
        touch(lesson.findViewById(R.id.vertical_Seekbar), 5, 1);
        idle();
        // The reading lines take 21 sp from the same touch near the top of the size bar.
        assertEquals(21 * lesson.getResources().getDisplayMetrics().scaledDensity, readLine(lesson, 0).getTextSize(), 0.01);

        // Clicking ib_timepause shows the stopwatch starting at 00:00.
        lesson.findViewById(R.id.ib_timepause).performClick();
        assertEquals("00:00", text(lesson, R.id.tv_time3));
        // Both steps are needed: the sleep moves the wall clock and idleFor runs the tick that
        // shows it.
        Thread.sleep(1100); // the stopwatch reads the wall clock
        idleFor(1000);
        assertEquals("00:01", text(lesson, R.id.tv_time3));
        // ib_timeplay stops the watch, reports the time in a dialog and hides the stopwatch label.
        lesson.findViewById(R.id.ib_timeplay).performClick();
        assertEquals("本次阅读用时    00:01", dialogMessage());
        assertEquals(GONE, vis(lesson, R.id.tv_time3));

        // The test's return opens the plain reading screen.
        lesson.findViewById(R.id.ib_read).performClick();
        // ib_read opens ReadTestAcitivity.
        Activity quiz = open(shadowOf(lesson).getNextStartedActivity());
        assertTrue(quiz instanceof ReadTestAcitivity);
        quiz.getActionBar().getCustomView().findViewById(R.id.imbtn_return).performClick();
        ReadMainAcitivity plain = (ReadMainAcitivity) open(shadowOf(quiz).getNextStartedActivity());
        // The plain screen joins the paragraph's sentences, each with its trailing space.
        assertEquals("Tom has a small cat. The cat likes to sleep in the sun. Every morning Tom gives it some milk. ",
                text(plain, R.id.tv_speakcontant));
        plain.findViewById(R.id.ib_han).performClick();
        // The Chinese button adds the translation to the same text view.
        assertTrue(text(plain, R.id.tv_speakcontant).contains("汤姆有一只小猫。"));
        // sl_read toggles the bottom bar and the action bar together.
        plain.findViewById(R.id.sl_read).performClick();
        assertEquals(GONE, vis(plain, R.id.rl_bottom));
        assertFalse(plain.getActionBar().isShowing());
        plain.findViewById(R.id.sl_read).performClick();
        assertEquals(VISIBLE, vis(plain, R.id.rl_bottom));
    }

    @Test
    public void stopwatchEndsWithItsReadingScreen() throws Exception {
        Activity lesson = readLesson();
        // Both reading screens are checked, each built from the lesson's Intent with only its
        // class changed.
        for (Class<? extends Activity> screen : Arrays.asList(CopyOfReadMainAcitivity.class, ReadMainAcitivity.class)) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, new Intent(lesson.getIntent()).setClass(lesson, screen)).setup();
            c.get().findViewById(R.id.ib_timepause).performClick();
            c.pause().stop().destroy();
            Handler ticks = ReflectionHelpers.getField(c.get(), "stepTimeHandler");
            // After destroy, the private stepTimeHandler must hold no pending mTicker, so no tick
            // outlives the screen.
            assertFalse(ticks.hasCallbacks((Runnable) ReflectionHelpers.getField(c.get(), "mTicker")));
        }
    }

    @Test
    public void unreadableLessonOffersTheCourseTable() throws Exception {
        CopyOfReadMainAcitivity lesson = readLesson();
        // Replaces the lesson's 1.JSON with text that does not parse as JSON.
        write("/sdcard/calmera/1/100111/1.JSON", "<html>".getBytes());
        for (Class<?> screen : new Class<?>[] { CopyOfReadMainAcitivity.class, ReadMainAcitivity.class }) {
            Activity broken = open(new Intent(lesson.getIntent()).setClass(lesson, screen));
            assertTrue(dialogMessage().startsWith("该课程信息不完整"));
            confirmDialog();
            Intent back = shadowOf(broken).getNextStartedActivity();
            assertEquals(ListenInfoActvity.class.getName(), started(back));
            // The dialog leads back to the course table of book 1001.
            assertEquals("1001", back.getStringExtra("bookid"));
        }
        // The listening lesson's 1.JSON is written directly, and the lesson is opened by class id
        // and type.
        write("/sdcard/calmera/2/100112/1.JSON", "<html>".getBytes());
        Activity listen = open(new Intent(lesson.getIntent()).setClass(lesson, ListenMainActivity.class)
                .putExtra("type", "2").putExtra("classid", "100112"));
        assertTrue(dialogMessage().startsWith("该课程信息不完整"));
        confirmDialog();
        assertEquals(ListenInfoActvity.class.getName(), started(listen));
    }

    private static CalmeraWord word(Activity a, String name) throws Exception {
        // Word rows are kept per user; this reads the row for the user id 100001.
        return DbUtils.create(a).findFirst(Selector.from(CalmeraWord.class).where("wordname", "=", name).and("userid", "=", "100001"));
    }

    private static void lookUp(final Activity lesson, final String meaning) throws Exception {
        // rl_exchange starts the online look-up of the word on display.
        lesson.findViewById(R.id.rl_exchange).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                CalmeraWord w = word(lesson, text(lesson, R.id.tv_word));
                return text(lesson, R.id.tv_exchange).equals(meaning) && w != null && "0".equals(w.getLast());
            }
        });
    }

    /** The word's mp3 is downloaded, played and kept as its local voice. */
    private static void hear(final Activity lesson, final String name) throws Exception {
        // The mp3 is saved under the calmera folder's 4/http/res with the word as its file name.
        final String mp3 = "/sdcard/calmera/4/http/res/" + name + ".mp3";
        // The saved voice is given 500 ms so that the player shadow can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(500, 0));
        lesson.findViewById(R.id.ib_voice).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The wait ends only when the word row records that local file as its voice.
                return mp3.equals(word(lesson, name).getLocalvoice());
            }
        });
    }

    @Test
    public void selectedWordIsLookedUpStoredHeardAndBooked() throws Exception {
        CopyOfReadMainAcitivity lesson = readLesson();
        // "Tom" is not in the local dictionary, so the panel shows the prompt to look it up
        // online.
        touchWord(readLine(lesson, 0), "Tom");
        assertEquals("Tom", text(lesson, R.id.tv_word));
        assertEquals("本地词典查不到，可点击联网查询", text(lesson, R.id.tv_exchange));
        lesson.findViewById(R.id.rl_exchange).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The online look-up of "Tom" ends with the toast for a word that does not exist.
                return "您要查找的词不存在".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        touchWord(readLine(lesson, 0), "small");
        lookUp(lesson, "adj.小的少的;  ");
        lesson.findViewById(R.id.ib_plus).performClick();
        assertEquals("9", word(lesson, "small").getLast());
        // Once the word is booked, the minus button appears, and it sets last back to "0".
        assertEquals(VISIBLE, vis(lesson, R.id.ib_minus));
        lesson.findViewById(R.id.ib_minus).performClick();
        assertEquals("0", word(lesson, "small").getLast());
        hear(lesson, "small");
        // In the reading lesson the player is a field of the activity itself.
        MediaPlayer heard = ReflectionHelpers.getField(lesson, "mediaPlayer");
        lesson.findViewById(R.id.ib_voice).performClick(); // heard again, from its saved file
        MediaPlayer again = ReflectionHelpers.getField(lesson, "mediaPlayer");
        assertNotSame(heard, again);
        // The replay reads the saved file, not the online url.
        assertEquals(DataSource.toDataSource("/sdcard/calmera/4/http/res/small.mp3"), shadowOf(again).getDataSource());
        assertTrue(again.isPlaying());

        // Closed and selected again, the word comes from the local table.
        lesson.findViewById(R.id.ib_delete).performClick();
        touchWord(readLine(lesson, 0), "small");
        assertEquals("adj.小的少的;  ", text(lesson, R.id.tv_exchange));
        // A word that is not booked offers the plus button again.
        assertEquals(VISIBLE, vis(lesson, R.id.ib_plus));

        // A word of the book's word package (downloaded and imported on its dashboard) plays the voice it brought.
        final WordsActvity words = Robolectric.buildActivity(WordsActvity.class,
                new Intent().putExtra("packageid", "1").putExtra("bookid", "1001")).setup().get();
        // The first click downloads and imports the word package; the button text changes when the
        // import is done.
        words.findViewById(R.id.btn_gonolearn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(words, R.id.btn_gonolearn).equals("进入背词列表");
            }
        });
        words.findViewById(R.id.btn_gonolearn).performClick();
        // An imported word plays the voice file it brought, stored under the book's voice folder.
        DataSource voice = DataSource.toDataSource("/sdcard/calmera/1/1001/voice/cat.mp3");
        ShadowMediaPlayer.addMediaInfo(voice, new ShadowMediaPlayer.MediaInfo(500, 0));
        touchWord(readLine(lesson, 0), "cat");
        // "cat" now comes from the imported package, with its own meaning text.
        assertEquals("n. 猫", text(lesson, R.id.tv_exchange));
        lesson.findViewById(R.id.ib_voice).performClick();
        MediaPlayer player = ReflectionHelpers.getField(lesson, "mediaPlayer");
        assertEquals(voice, shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }
}

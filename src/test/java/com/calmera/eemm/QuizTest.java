/*
 * Drives the speaking, reading and listening lessons under Robolectric, from log-in through the
 * quiz to its score screen. Each test gets a lesson intent from openLesson, builds that lesson,
 * and opens its quiz with startQuiz. Cards are tapped through answer, which also moves the looper
 * clock far enough for the card turn and its sound to end. Results are checked from the quiz and
 * score views (face), from the lesson row in the app's SQLite file (stored, lessonState), and from
 * the extras of the intents the screens queue (assertOpens).
 */
package com.calmera.eemm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileDescriptor;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import backend.BackendServer;
import cn.com.eomdou.domain.SpeakJson2;
import cn.com.eomdou.util.AudioWife;

import com.calmera.main.detail.HomeActivity;
import com.calmera.main.detail.listen.CopyOfReadMainAcitivity;
import com.calmera.main.detail.listen.CopyOfSpeakMainAcitivity;
import com.calmera.main.detail.listen.ListenInfoActvity;
import com.calmera.main.detail.listen.ListenMainActivity;
import com.calmera.main.detail.listen.ReadMainAcitivity;
import com.calmera.main.detail.listen.ReadTestAcitivity;
import com.calmera.main.detail.listen.ScoreActivity;
import com.storm.fliplayout.lib.FlipLayout;

/** The speaking lesson, the lesson quiz and its score, from the log-in on. */
public class QuizTest extends AppTestCase {

    /** Logs in with package 1, opens a course table from its home ring and downloads and opens lesson row `row`, as a user does. */
    private static Intent openLesson(int ring, final int row) throws Exception {
        // The seed number is given package 1 on the backend before it logs in, so the log-in
        // already sees the package.
        BackendServer.givePackage("13800000001", "1");
        logIn("13800000001", "123456");
        // the home tab's content, as MainActivity's TabHost starts it
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View v = home.findViewById(ring);
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same time and point inside the ring go through the view's own
        // touch handling, the way a finger tap does; performClick would skip that handling.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        // getNextStartedActivity takes the intent the tap queued off home, so the course table is
        // built from the extras home actually sent.
        final ListenInfoActvity table = Robolectric.buildActivity(ListenInfoActvity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final ExpandableListView list = (ExpandableListView) table.findViewById(R.id.myExpandableListView);
        // Runs the main thread's pending work so the list has its rows before getChildAt(row) is
        // read; without it the child can be null.
        shadowOf(Looper.getMainLooper()).idle();
        // The first tap on the row raises the dialog answered on the next line, so the dialog must
        // exist by then or getLatestAlertDialog returns null and the click throws.
        list.performItemClick(list.getChildAt(row), row, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "继续" off Wi-Fi
        // Each check taps the row again, and the condition holds once the table has queued an
        // activity; peek leaves that intent queued, so the return below can still take it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                list.performItemClick(list.getChildAt(row), row, 0);
                return shadowOf(table).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(table).getNextStartedActivity();
    }

    /** Opens the quiz from a lesson's button and registers its sounds as ReadTestAcitivity opens them (a descriptor into the packaged assets). */
    private static ReadTestAcitivity startQuiz(Activity lesson, int button) throws Exception {
        // The lesson's button queues the quiz intent, which is then taken off the lesson and used
        // to build ReadTestAcitivity.
        lesson.findViewById(button).performClick();
        ReadTestAcitivity quiz = Robolectric.buildActivity(ReadTestAcitivity.class,
                shadowOf(lesson).getNextStartedActivity()).setup().get();
        // Every file descriptor becomes the key "asset@" plus its offset, so the quiz's players
        // and the keys registered below meet on the same string; two sounds would only collide if
        // they shared a start offset.
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            public String toString(FileDescriptor fd, long offset) {
                return "asset@" + offset;
            }
        });
        // Their real lengths; the wrong one outlasts the card's turn (300 ms), and the next question waits for its end.
        String[] sounds = { "right.wav", "wrong.wav" };
        // ms[i] is the length of sounds[i], so both arrays must stay the same length and in the
        // same order.
        int[] ms = { 200, 400 };
        for (int i = 0; i < sounds.length; i++) {
            // The key is built from the asset's own start offset, the same way the transform above
            // builds it when the quiz hands the player that descriptor; MediaInfo takes the
            // duration and a zero preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset@" + quiz.getAssets().openFd(sounds[i]).getStartOffset()),
                    new ShadowMediaPlayer.MediaInfo(ms[i], 0));
        }
        // The sounds are registered after setup, because getAssets needs the built quiz, and
        // before any card is tapped.
        return quiz;
    }

    /**
     * Taps a card and moves the looper clock on by 1000 ms. That is past the 300 ms turn and the
     * 400 ms wrong sound, so the next question or the score intent is ready when the test reads
     * it.
     */
    private static void answer(ReadTestAcitivity quiz, int card) {
        quiz.findViewById(card).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /**
     * Reads the text of a FlipLayout's front or back view; either view must be a TextView, or the
     * cast throws ClassCastException.
     */
    private static String face(Activity a, int card, boolean back) {
        FlipLayout f = (FlipLayout) a.findViewById(card);
        return ((TextView) (back ? f.getBackView() : f.getFrontView())).getText().toString();
    }

    /** The first value a query finds in the app's database. */
    private static String stored(Activity a, String sql, String arg) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath("xUtils.db").getPath(), null, 0);
        Cursor c = db.rawQuery(sql, new String[] { arg });
        String s = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return s;
    }

    private static String lessonState(Activity a, String classid) {
        // Joins state and score with one space, and ifnull turns a missing score into an empty
        // string. A row with state 3 and score 100 gives "3 100"; a row with state 3 and no score
        // gives "3 ".
        return stored(a, "SELECT state || ' ' || ifnull(score, '') FROM cn_com_eomdou_domain_CalmeraClassManager"
                + " WHERE bookid = '1001' AND classid = ?", classid);
    }

    /**
     * Checks a back-navigation intent: its target screen, its type and classid, book 1001, and the
     * clear-top flag.
     */
    private static void assertOpens(Intent i, Class<?> screen, String type, String classid) {
        assertEquals(screen.getName(), i.getComponent().getClassName());
        assertEquals(type, i.getStringExtra("type"));
        assertEquals(classid, i.getStringExtra("classid"));
        assertEquals("1001", i.getStringExtra("bookid"));
        // Masking with FLAG_ACTIVITY_CLEAR_TOP passes whatever other flags are also set.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void speakingLessonShowsLinesPlaysAndReturns() throws Exception {
        // Row 1 under the speaking ring is class 100113, opened as type 3, per the checks below.
        Intent lesson = openLesson(R.id.hcp_speak, 1);
        assertEquals(CopyOfSpeakMainAcitivity.class.getName(), lesson.getComponent().getClassName());
        // The lesson's audio is registered at 5000 ms before the screen is built, so its source is
        // known whenever the player is given it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/calmera/3/100113/res/1.mp3"),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        ActivityController<CopyOfSpeakMainAcitivity> screen = Robolectric.buildActivity(CopyOfSpeakMainAcitivity.class, lesson).setup();
        CopyOfSpeakMainAcitivity speak = screen.get();
        assertEquals("Saying Hello", text(speak, R.id.tv_title));
        // A freshly opened lesson row reads "2 0": state 2 with score 0.
        assertEquals("2 0", lessonState(speak, "100113"));
        assertEquals(View.VISIBLE, speak.findViewById(R.id.im_question).getVisibility());

        ListView lines = (ListView) speak.findViewById(R.id.listView1);
        speak.findViewById(R.id.imageButton2).performClick();
        // Idling after the toggle lets the list bind its rows, so child 1 and its tv_han are there
        // to check.
        shadowOf(Looper.getMainLooper()).idle();
        View second = lines.getChildAt(1);
        assertEquals("Nice to meet you, my friend.", ((TextView) second.findViewById(R.id.mytestpage)).getText().toString());
        assertEquals(View.VISIBLE, second.findViewById(R.id.tv_han).getVisibility());
        speak.findViewById(R.id.play).performClick();
        assertTrue(AudioWife.getInstance().getmMediaPlayer().isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        assertEquals(Color.rgb(196, 49, 93), ((TextView) lines.getChildAt(1).findViewById(R.id.mytestpage)).getCurrentTextColor());

        // The return button lives in the action bar's custom view, not in the content layout.
        speak.getActionBar().getCustomView().findViewById(R.id.imbtn_return).performClick();
        assertOpens(shadowOf(speak).getNextStartedActivity(), ListenInfoActvity.class, "3", "100113");
        // The learn-time row is only checked after pause, so type 3 is expected to have a row by
        // then.
        screen.pause();
        assertNotNull(stored(speak, "SELECT min FROM cn_com_eomdou_domain_LearnTime WHERE type = ?", "3"));
    }

    @Test
    public void speakingQuizScoresStoresAndReturnsToLesson() throws Exception {
        CopyOfSpeakMainAcitivity speak = Robolectric.buildActivity(CopyOfSpeakMainAcitivity.class,
                openLesson(R.id.hcp_speak, 1)).setup().get();
        ReadTestAcitivity quiz = startQuiz(speak, R.id.im_question);
        assertEquals("第 1 题 / 共 1 题", text(quiz, R.id.tv_test_count));
        assertEquals("What is his name?", text(quiz, R.id.tv_test_qus));
        assertEquals("Tom", face(quiz, R.id.flipLayout1, false));
        assertEquals("Lucy", face(quiz, R.id.flipLayout2, false));
        // A question with two answers leaves the third card GONE.
        assertEquals(View.GONE, quiz.findViewById(R.id.flipLayout3).getVisibility());
        answer(quiz, R.id.flipLayout1);
        assertEquals(View.VISIBLE, ((FlipLayout) quiz.findViewById(R.id.flipLayout1)).getBackView().getVisibility());
        assertEquals("you are right", face(quiz, R.id.flipLayout1, true));
        // One right answer of one moves the lesson to state 3 with score 100.
        assertEquals("3 100", lessonState(quiz, "100113"));

        ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class, shadowOf(quiz).getNextStartedActivity()).setup().get();
        assertEquals("100分", text(score, R.id.tv_score));
        assertEquals("Saying Hello", text(score, R.id.tv_score_class));
        // With no wrong answers, the score screen has no review rows.
        assertEquals(0, ((ListView) score.findViewById(R.id.lv_score_review)).getAdapter().getCount());
        score.getActionBar().getCustomView().findViewById(R.id.imbtn_return).performClick();
        assertOpens(shadowOf(score).getNextStartedActivity(), CopyOfSpeakMainAcitivity.class, "3", "100113");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void quizScoresEachRightAnswerAndKeepsWrongOnesForReview() throws Exception {
        // Row 1 under the reading ring is class 100111, whose quiz has three questions.
        Activity read = Robolectric.buildActivity(CopyOfReadMainAcitivity.class, openLesson(R.id.hcp_read, 1)).setup().get();
        ReadTestAcitivity quiz = startQuiz(read, R.id.ib_read);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.flipLayout3).getVisibility());
        FlipLayout first = (FlipLayout) quiz.findViewById(R.id.flipLayout1);
        answer(quiz, R.id.flipLayout1); // "A dog": wrong
        assertEquals(View.VISIBLE, first.getBackView().getVisibility());
        assertEquals("wrong", ((TextView) first.getBackView()).getText().toString());
        assertEquals("第 2 题 / 共 3 题", text(quiz, R.id.tv_test_count));
        assertEquals("The cat likes to sleep in the sun.", text(quiz, R.id.tv_test_qus));
        answer(quiz, R.id.flipLayout1); // "True": right
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.flipLayout4).getVisibility());
        assertEquals("At night", face(quiz, R.id.flipLayout4, false));
        answer(quiz, R.id.flipLayout4); // wrong
        // One right answer of three is stored as the whole number 33.
        assertEquals("3 33", lessonState(quiz, "100111"));

        Intent end = shadowOf(quiz).getNextStartedActivity();
        assertEquals(33, end.getIntExtra("score", -1));
        // The review list holds the wrongly answered questions in the order they were asked, and
        // picklist holds the letters picked for them: the first card ("a") and the fourth card
        // ("d").
        List<SpeakJson2> review = (List<SpeakJson2>) end.getSerializableExtra("reviewlist");
        assertEquals("What does Tom have?", review.get(0).getQue());
        assertEquals("When does Tom give the cat milk?", review.get(1).getQue());
        assertEquals(Arrays.asList("a", "d"), end.getSerializableExtra("picklist"));
        ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class, end).setup().get();
        assertEquals("33分", text(score, R.id.tv_score));
        ListView rows = (ListView) score.findViewById(R.id.lv_score_review);
        // Idling lets the review list bind its rows before child 1 is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows.getAdapter().getCount());
        // Each review row's second line shows the picked answer and then the right answer, with
        // their letters.
        assertEquals("你的答案: D. At night\n正确答案: A. In the morning",
                ((TextView) rows.getChildAt(1).findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void quizBackReturnsToTheLessonOfItsType() throws Exception {
        // Row 1 under the listening ring is class 100112, opened as type 2.
        Activity listen = Robolectric.buildActivity(ListenMainActivity.class, openLesson(R.id.hcp_listen, 1)).setup().get();
        ReadTestAcitivity quiz = startQuiz(listen, R.id.im_question);
        assertEquals("第 1 题 / 共 2 题", text(quiz, R.id.tv_test_count));
        // The Back key goes to the quiz's onKeyDown, which leads back to the lesson of the same
        // type.
        quiz.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertOpens(shadowOf(quiz).getNextStartedActivity(), ListenMainActivity.class, "2", "100112");
        // A question file that did not come whole: the quiz says so and closes.
        Files.write(Paths.get("/sdcard/calmera/2/100112/2.JSON"), new byte[0]);
        // The listen lesson is still live, so its button can open a second quiz over the emptied
        // file.
        ReadTestAcitivity empty = startQuiz(listen, R.id.im_question);
        assertTrue(empty.isFinishing());
        assertEquals("该课程信息不完整", ShadowToast.getTextOfLatestToast());
    }
}

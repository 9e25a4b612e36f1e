/*
 * Drives the word screens of book 1001 under Robolectric: download and import of the word package,
 * picking classes, the word list, learning, the new-word book, search, study time and the older
 * list screens. Tests reach the dashboard through openWords or wordsOfHome, which keep its intent
 * in dashboard. Later steps build fresh dashboards from that intent to see the counts read again.
 * State passes between screens through the app's database, which the tests read and change
 * directly with DbUtils, and through the files unzipped on the SD card. row lays a ListView out on
 * every call, so the rows it returns are bound to the adapter's current data.
 */
package com.calmera.eemm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

import cn.com.eomdou.domain.BookInfo;
import cn.com.eomdou.domain.CalmeraWord;
import cn.com.eomdou.domain.CalmeraWordClass;
import cn.com.eomdou.domain.LearnTime;
import cn.com.eomdou.domain.Study;
import cn.com.eomdou.util.Constants;
import cn.com.eomdou.util.ValidateUtils;

import com.calmera.main.MainActivity;
import com.calmera.main.detail.ChooseBookActivity;
import com.calmera.main.detail.HomeActivity;
import com.calmera.main.detail.listen.*;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

/** The word screens, from home's words ring on (seed user given package 1, book 1001). */
public class WordsTest extends AppTestCase {

    /**
     * The intent home sent to open the words dashboard. Each wordsOfHome call replaces it, so
     * after a book change it opens the new book's dashboard.
     */
    private Intent dashboard;

    /** Logs in and taps home's words ring: the dashboard of book 1001. */
    private WordsActvity openWords() throws Exception {
        // Package 1 is given before the log-in, and MainActivity is built from the intent logIn
        // returns, so the session is in place before home is opened.
        BackendServer.givePackage("13800000001", "1");
        Intent toMain = logIn("13800000001", "123456");
        Robolectric.buildActivity(MainActivity.class, toMain).setup();
        return wordsOfHome();
    }

    /** Taps the words ring of home (the tab's activity: Robolectric runs no tab content itself). */
    private WordsActvity wordsOfHome() throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View ring = home.findViewById(R.id.hcp_words);
        long t = SystemClock.uptimeMillis();
        // DOWN then UP inside the ring, both stamped with the same time, make the ring read a tap
        // through its own touch handling.
        ring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        // The queued intent is kept in dashboard before the screen is built, so tests can reopen
        // the dashboard from it later.
        dashboard = next(home, WordsActvity.class);
        return Robolectric.buildActivity(WordsActvity.class, dashboard).setup().get();
    }

    /** The dashboard after its download button fetched and unzipped the word package. */
    private WordsActvity downloaded() throws Exception {
        return downloaded(openWords());
    }

    private static WordsActvity downloaded(final WordsActvity words) throws Exception {
        // The first tap downloads. The condition holds once the same button shows the list label
        // and is visible again, which is the downloaded state.
        click(words, R.id.btn_gonolearn);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(words, R.id.btn_gonolearn).equals("进入背词列表") && words.findViewById(R.id.btn_gonolearn).isShown();
            }
        });
        return words;
    }

    /** Download, "进入背词列表" (the import), then the class list with the given rows ticked. */
    private WordsListActvity classes(int... rows) throws Exception {
        // A second tap on the same button, now showing the list label, imports the package and
        // opens the class list.
        WordsActvity words = downloaded();
        click(words, R.id.btn_gonolearn);
        WordsListActvity list = follow(words, WordsListActvity.class);
        for (int row : rows) {
            // Each tap toggles one class; the picking test shows that a second tap on a row
            // removes its study row.
            tap(list, R.id.unitlist, row);
        }
        return list;
    }

    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Lays the list out (binding its rows) and returns row i. */
    private static View row(Activity a, int listId, int i) {
        // A ListView that is not attached to a window has no children until it is measured and
        // laid out. The 480 by 1600 exact size leaves room for every row the tests read, and each
        // call lays the list out again so the rows show current data.
        ListView list = (ListView) a.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(i);
    }

    private static void tap(Activity a, int listId, int i) {
        ListView list = (ListView) a.findViewById(listId);
        // The row's index is passed as both position and id. row is called again after the click
        // so the list is rebound to whatever the click changed.
        list.performItemClick(row(a, listId, i), i, i);
        row(a, listId, i);
    }

    private static String rowText(Activity a, int listId, int i, int id) {
        return ((TextView) row(a, listId, i).findViewById(id)).getText().toString();
    }

    private static CalmeraWord word(Activity a, String name) throws Exception {
        // Finds the first stored word whose wordname equals name.
        return DbUtils.create(a).findFirst(Selector.from(CalmeraWord.class).where("wordname", "=", name));
    }

    private static boolean level(Activity a, String name, int level) throws Exception {
        // True when a word with that name is stored at exactly that level.
        return DbUtils.create(a).findFirst(Selector.from(CalmeraWord.class).where("wordname", "=", name).and("level", "=", level)) != null;
    }

    private static List<Study> study(Activity a) throws Exception {
        return DbUtils.create(a).findAll(Selector.from(Study.class));
    }

    /** Puts the words in the new-word book. */
    private static void mark(Activity a, String... names) throws Exception {
        // Each word is marked with CALMERA_WORD_ALREADY_ADD in its last field and written back,
        // the value the new-word book reads; a name with no stored word throws
        // NullPointerException here.
        for (String name : names) {
            CalmeraWord w = word(a, name);
            w.setLast(Constants.CALMERA_WORD_ALREADY_ADD);
            DbUtils.create(a).update(w);
        }
    }

    @Test
    public void dashboardDownloadsTheWordPackageKeepsItAndImportsIt() throws Exception {
        WordsActvity words = openWords();
        assertEquals("必修一 [高一上]", text(words, R.id.tv_bookname));
        assertEquals("点击下载", text(words, R.id.btn_gonolearn));
        // Before download, the continue button is hidden and the download button shows the
        // download label.
        assertFalse(words.findViewById(R.id.btn_gotolist).isShown());
        words = downloaded();
        assertEquals(100, ((ProgressBar) words.findViewById(R.id.word_progressbar)).getProgress());
        assertTrue(new File("/sdcard/calmera/1/1001/1.JSON").exists());
        assertTrue(new File("/sdcard/calmera/1/1001/voice/cat.mp3").exists());

        // the dashboard opened again knows the package is there
        WordsActvity again = open(dashboard, WordsActvity.class);
        assertEquals("进入背词列表", text(again, R.id.btn_gonolearn));
        assertTrue(again.findViewById(R.id.btn_gotolist).isShown());
        // Tapping the list label imports the package before the list opens, which the rows checked
        // below depend on.
        click(again, R.id.btn_gonolearn);
        next(again, WordsListActvity.class);

        DbUtils db = DbUtils.create(words);
        List<CalmeraWordClass> classes = db.findAll(Selector.from(CalmeraWordClass.class).where("bookid", "=", "1001"));
        assertEquals(2, classes.size());
        // The package holds two classes and six words, all stored under user 100001.
        assertEquals(6, db.findAll(Selector.from(CalmeraWord.class).where("userid", "=", "100001")).size());
        CalmeraWord sleep = word(words, "sleep");
        assertEquals("100101", sleep.getClassid());
        assertEquals("sleeping", sleep.getWording());
        assertEquals("/calmera/1/1001/voice/sleep.mp3", sleep.getLocalvoice());
        // A freshly imported word has last "0", meaning it is not in the new-word book.
        assertEquals("0", sleep.getLast());

        // The counts are read when the screen opens, so a new dashboard is built to see them after
        // the import.
        WordsActvity after = open(dashboard, WordsActvity.class);
        assertEquals("共6词", text(after, R.id.tv_total_words));
        assertEquals("掌握0词", text(after, R.id.tv_already_learn));
        assertEquals("0词", text(after, R.id.tv_new_words));
        assertEquals("0秒", text(after, R.id.tv_wordstime));

        // the next book, made the current one, brings words of its own
        final ChooseBookActivity books = PackagesTest.booksOfFirstPackage();
        // Item 1 in the grid is the second book of package 1.
        shadowOf((AbsListView) books.findViewById(R.id.gv_book)).performItemClick(1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(books).peekNextStartedActivity() != null;
            }
        });
        next(books, MainActivity.class);
        // wordsOfHome replaces dashboard with the second book's dashboard before that book is
        // downloaded.
        WordsActvity other = downloaded(wordsOfHome());
        assertEquals("必修二 [高一下]", text(other, R.id.tv_bookname));
        click(other, R.id.btn_gonolearn);
        // The second book's six words are added to the first book's six: 6 + 6 = 12.
        assertEquals(12, db.findAll(Selector.from(CalmeraWord.class).where("userid", "=", "100001")).size());
        assertEquals("100201", word(words, "station").getClassid());
        assertEquals(3, db.findAll(Selector.from(CalmeraWord.class).where("classid", "=", "100202")).size());
        CalmeraWord cat = word(words, "cat");
        // cat is set to level 2 under book 1001, and the count then read from the second book's
        // dashboard stays 0, so only the current book's words are counted.
        cat.setLevel(2);
        db.update(cat);
        assertEquals("掌握0词", text(open(dashboard, WordsActvity.class), R.id.tv_already_learn)); // cat is of the first book
    }

    /** An unzip that left no 1.JSON: the download button unzips the kept zip again and imports it again. */
    @Test
    public void importAgainKeepsMarksAndStoresNothingTwice() throws Exception {
        WordsActvity words = downloaded();
        click(words, R.id.btn_gonolearn);
        DbUtils db = DbUtils.create(words);
        CalmeraWord cat = word(words, "cat");
        cat.setLevel(2);
        db.update(cat);
        // Removing 1.JSON is enough for the dashboard to offer the download again, though the zip
        // is still there.
        new File("/sdcard/calmera/1/1001/1.JSON").delete();
        WordsActvity again = open(dashboard, WordsActvity.class);
        assertEquals("点击下载", text(again, R.id.btn_gonolearn));
        // One tap unzips the kept zip, imports it and opens the list, with no second tap on the
        // list label.
        click(again, R.id.btn_gonolearn);
        next(again, WordsListActvity.class);
        // The second import leaves six words and two classes, so no row is stored twice.
        assertEquals(6, db.findAll(Selector.from(CalmeraWord.class)).size());
        assertEquals(2, db.findAll(Selector.from(CalmeraWordClass.class)).size());
        // cat keeps the level set before the second import.
        assertTrue(level(words, "cat", 2));
    }

    @Test
    public void pickingClassesWritesStudyRowsAndStartOpensTheWordList() throws Exception {
        WordsListActvity list = classes();
        assertEquals("Unit 1", rowText(list, R.id.unitlist, 0, R.id.tv_unit));
        assertEquals("3个生词", rowText(list, R.id.unitlist, 1, R.id.tv_wordsnum));
        // With no class picked, learning starts no screen.
        click(list, R.id.btn_learn);
        assertNull(shadowOf(list).getNextStartedActivity());

        // A first tap stores a study row for class 100101 and a second tap removes it, so picking
        // toggles.
        tap(list, R.id.unitlist, 0);
        assertEquals("100101", study(list).get(0).getClassid());
        tap(list, R.id.unitlist, 0);
        assertTrue(study(list).isEmpty());
        tap(list, R.id.unitlist, 1);
        assertEquals("100102", study(list).get(0).getClassid());

        // Learning opens the word list with wordtype "old" and finishes the class list.
        click(list, R.id.btn_learn);
        Intent info = next(list, WordsInfoActvity.class);
        assertEquals("old", info.getStringExtra("wordtype"));
        assertTrue(list.isFinishing());
        WordsInfoActvity words = open(info, WordsInfoActvity.class);
        // Unit 2 (class 100102) holds three words, with rain first and its meanings stored joined
        // by "#".
        assertEquals(3, ((ListView) words.findViewById(R.id.wordlist)).getAdapter().getCount());
        assertEquals("rain", rowText(words, R.id.wordlist, 0, R.id.tv_word));
        assertEquals("n. 雨#v. 下雨", rowText(words, R.id.wordlist, 0, R.id.tv_wordsnum));
    }

    @Test
    public void wordListPlaysAWordHidesMeaningsAndStartsLearning() throws Exception {
        WordsListActvity list = classes(0);
        click(list, R.id.btn_learn);
        WordsInfoActvity info = follow(list, WordsInfoActvity.class);
        // cat's voice file is registered at 1000 ms before the speaker is tapped, so the player
        // has a known source to play.
        DataSource cat = DataSource.toDataSource("/sdcard/calmera/1/1001/voice/cat.mp3");
        ShadowMediaPlayer.addMediaInfo(cat, new ShadowMediaPlayer.MediaInfo(1000, 0));
        row(info, R.id.wordlist, 0).findViewById(R.id.im_checkbox2).performClick();
        // The player is read from ValidateUtils' static field, since that is where the tapped word
        // is played.
        MediaPlayer player = ReflectionHelpers.getStaticField(ValidateUtils.class, "mediaPlayer");
        assertEquals(cat, shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());

        // Hiding meanings empties the meaning text of every row and shows the button that brings
        // them back; row 1 is milk.
        click(info, R.id.im_exp);
        assertEquals("", rowText(info, R.id.wordlist, 1, R.id.tv_wordsnum));
        assertTrue(info.findViewById(R.id.im_expno).isShown());
        click(info, R.id.im_expno);
        assertEquals("n. 牛奶#v. 挤奶", rowText(info, R.id.wordlist, 1, R.id.tv_wordsnum));

        click(info, R.id.btn_startlearn);
        next(info, WordsLearnAcitivity.class);
    }

    @Test
    public void learningRatesEachWordThroughTheDetailAndComesBack() throws Exception {
        WordsListActvity list = classes(0);
        click(list, R.id.btn_learn);
        WordsInfoActvity info = follow(list, WordsInfoActvity.class);
        click(info, R.id.btn_startlearn);
        WordsLearnAcitivity learn = follow(info, WordsLearnAcitivity.class);
        // The count shows remembered over all words of the picked class: none of three yet.
        assertEquals("0/3", text(learn, R.id.tv_all_rember));
        String shown = text(learn, R.id.tv_bigwords);
        assertFalse(learn.findViewById(R.id.tv_exp).isShown());
        // The first tap on the don't-know button only shows the explanation and relabels the
        // button; the second opens the detail with remember "no".
        click(learn, R.id.btn_dtknow);
        assertTrue(learn.findViewById(R.id.tv_exp).isShown());
        assertEquals("依然没想起来", text(learn, R.id.btn_dtknow));
        click(learn, R.id.btn_dtknow);
        Intent toDetail = next(learn, WordsDetailAcitivity.class);
        assertEquals("no", toDetail.getStringExtra("remember"));

        WordsDetailAcitivity detail = open(toDetail, WordsDetailAcitivity.class);
        assertEquals(shown, text(detail, R.id.tv_en));
        assertEquals("0/3", text(detail, R.id.tv_rem));
        CalmeraWord w = word(detail, shown);
        // The phonetic line is the stored phen inside the brackets and prefix, followed by two
        // spaces.
        assertEquals("英 【" + w.getPhen() + "】  ", text(detail, R.id.tv_phon));
        // The detail shows meanings with each "#" replaced by two spaces.
        assertEquals(w.getMeaning().replace("#", "  "), text(detail, R.id.tv_fanyi));
        Spanned example = (Spanned) ((TextView) detail.findViewById(R.id.tv_liju)).getText();
        // The first coloured span in the example sentence covers exactly the word being learnt.
        Object mark = example.getSpans(0, example.length(), ForegroundColorSpan.class)[0];
        assertEquals(shown, example.subSequence(example.getSpanStart(mark), example.getSpanEnd(mark)).toString());

        // The same button toggles the word in and out of the new-word book: last becomes "9", then
        // "0" again.
        click(detail, R.id.imageButton1);
        assertEquals("9", word(detail, shown).getLast());
        assertEquals(shown + "已成功添加到生词本", ShadowToast.getTextOfLatestToast());
        click(detail, R.id.imageButton1);
        assertEquals("0", word(detail, shown).getLast());
        // Going on after a word that was not remembered stores it at level 1.
        click(detail, R.id.ib_next);
        assertTrue(level(detail, shown, 1));

        // "I know it" masters the next word
        WordsLearnAcitivity back = follow(detail, WordsLearnAcitivity.class);
        String second = text(back, R.id.tv_bigwords);
        click(back, R.id.btn_know);
        Intent known = next(back, WordsDetailAcitivity.class);
        assertEquals("yes", known.getStringExtra("remember"));
        // remember#all already counts the word known on this screen, so it reads "1/3" before the
        // detail opens.
        assertEquals("1/3", known.getStringExtra("remember#all"));
        WordsDetailAcitivity detail2 = open(known, WordsDetailAcitivity.class);
        click(detail2, R.id.ib_next);
        assertTrue(level(detail2, second, 2));
        WordsLearnAcitivity third = follow(detail2, WordsLearnAcitivity.class);
        assertEquals("1/3", text(third, R.id.tv_all_rember));
        // The progress is one of three remembered, shown as 33.
        assertEquals(33, ((ProgressBar) third.findViewById(R.id.pb_all_rember)).getProgress());
        assertFalse(second.equals(text(third, R.id.tv_bigwords)));
        assertEquals("掌握1词", text(open(dashboard, WordsActvity.class), R.id.tv_already_learn));

        // an example that holds the word only capitalised is shown too
        DbUtils db = DbUtils.create(third);
        List<CalmeraWord> all = db.findAll(Selector.from(CalmeraWord.class));
        for (CalmeraWord each : all) {
            // Every sentence is rewritten to the word with its first letter capitalised plus "
            // again.", so cat gets "Cat again.".
            each.setSentence(each.getWordname().substring(0, 1).toUpperCase() + each.getWordname().substring(1) + " again.");
            db.update(each);
        }
        // The learn screen is opened directly with only bookid, so it reads the rewritten
        // sentences.
        WordsLearnAcitivity fourth = open(new Intent(third, WordsLearnAcitivity.class).putExtra("bookid", "1001"), WordsLearnAcitivity.class);
        String fourthWord = text(fourth, R.id.tv_bigwords);
        click(fourth, R.id.btn_dtknow);
        assertEquals(fourthWord.substring(0, 1).toUpperCase() + fourthWord.substring(1) + " again.", text(fourth, R.id.tv_exp));
    }

    @Test
    public void newWordBookIsReviewedWordByWordToTheLast() throws Exception {
        // The words are marked after the import done by classes(0), so the rows they update exist.
        mark(classes(0), "milk", "sleep");
        WordsActvity dash = open(dashboard, WordsActvity.class);
        assertEquals("2词", text(dash, R.id.tv_new_words));
        click(dash, R.id.new_words_btn);
        Intent book = next(dash, WordsInfoActvity.class);
        // The new-word button opens the same list screen with wordtype "newword", which lists the
        // two marked words.
        assertEquals("newword", book.getStringExtra("wordtype"));
        WordsInfoActvity info = open(book, WordsInfoActvity.class);
        assertEquals(2, ((ListView) info.findViewById(R.id.wordlist)).getAdapter().getCount());
        click(info, R.id.btn_startlearn);

        WordsReviewAcitivity review = follow(info, WordsReviewAcitivity.class);
        // The review starts at milk, then goes on to sleep.
        assertEquals("milk", text(review, R.id.tv_en));
        click(review, R.id.ib_next);
        assertEquals("sleep", text(review, R.id.tv_en));
        assertEquals("完成式：slept 进行式：sleeping 过去式：slept", text(review, R.id.tv_exchangee));
        // A detail opened with only a word extra shows the same word forms as the review.
        WordsDetailAcitivity detail = open(new Intent(review, WordsDetailAcitivity.class).putExtra("word", "sleep"), WordsDetailAcitivity.class);
        assertEquals("完成式：slept 进行式：sleeping 过去式：slept", text(detail, R.id.tv_exchangee));
        // Going on at the last word shows a toast and stays on sleep.
        click(review, R.id.ib_next);
        assertEquals("已到最后一词", ShadowToast.getTextOfLatestToast());
        assertEquals("sleep", text(review, R.id.tv_en));
        // In review the button first removes the word from the book ("0"), then adds it back
        // ("9").
        click(review, R.id.imageButton1);
        assertEquals("0", word(review, "sleep").getLast());
        assertEquals("sleep已成功从生词本移除", ShadowToast.getTextOfLatestToast());
        click(review, R.id.imageButton1);
        assertEquals("9", word(review, "sleep").getLast());

        // the book emptied in review: back on its list, "start" asks for words first
        click(review, R.id.imageButton1);
        CalmeraWord milk = word(review, "milk");
        milk.setLast("0");
        DbUtils.create(review).update(milk);
        review.getActionBar().getCustomView().findViewById(R.id.imbtn_return).performClick();
        WordsInfoActvity emptied = follow(review, WordsInfoActvity.class);
        // The emptied list shows a dialog instead of opening the review.
        click(emptied, R.id.btn_startlearn);
        idle();
        assertEquals("生词本还没有单词，请先添加", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(emptied).getNextStartedActivity());
        // system Back to the first list, read while the book had words: the review says so and closes
        click(info, R.id.btn_startlearn);
        assertTrue(follow(info, WordsReviewAcitivity.class).isFinishing());
        assertEquals("生词本还没有单词，请先添加", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchListsThisBooksMatchingWordsWithMeanings() throws Exception {
        // classes() is only run for its import; no class is picked.
        classes();
        WordsActvity dash = open(dashboard, WordsActvity.class);
        // The search button sits in the dashboard's action bar custom view.
        dash.getActionBar().getCustomView().findViewById(R.id.new_words_btn2).performClick();
        WordsFindActvity finder = follow(dash, WordsFindActvity.class);
        ListView list = (ListView) finder.findViewById(R.id.lv_words_find);
        assertEquals(6, list.getAdapter().getCount());
        ((EditText) finder.findViewById(R.id.et_words_find)).setText("RA");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("rain", rowText(finder, R.id.lv_words_find, 0, android.R.id.text1));
        // Search results show meanings with each "#" replaced by two spaces.
        assertEquals("n. 雨  v. 下雨", rowText(finder, R.id.lv_words_find, 0, android.R.id.text2));
        ((EditText) finder.findViewById(R.id.et_words_find)).setText("dog");
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void continueStudyingAndTheEmptyNewWordBookAskFirst() throws Exception {
        WordsActvity words = downloaded();
        // With no study row yet, continuing shows a dialog and starts nothing.
        click(words, R.id.btn_gotolist);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前没有正在学习课程，请选择进入背单词列表选择课程",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(words).getNextStartedActivity());
        // With an empty new-word book, that button also shows a dialog and starts nothing.
        click(words, R.id.new_words_btn);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("生词本还没有单词，请先添加", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(words).getNextStartedActivity());

        click(words, R.id.btn_gonolearn);
        // Ticking row 1 stores a study row for Unit 2, which has three words, so the next
        // dashboard's continue button opens learning at "0/3".
        tap(follow(words, WordsListActvity.class), R.id.unitlist, 1);
        WordsActvity dash = open(dashboard, WordsActvity.class);
        click(dash, R.id.btn_gotolist);
        assertEquals("0/3", text(follow(dash, WordsLearnAcitivity.class), R.id.tv_all_rember));
    }

    /** A screen first paused today must open today's "word" row: the one the dashboard sums. */
    @Test
    public void studyTimeOfReviewAndLearnCountsAsWordTime() throws Exception {
        WordsListActvity list = classes(0);
        mark(list, "milk");
        DbUtils db = DbUtils.create(list);
        // The review is built directly with the extras it reads, with milk marked so it has a word
        // to show.
        Intent review = new Intent(list, WordsReviewAcitivity.class).putExtra("bookid", "1001").putExtra("packageid", "1");
        ActivityController<WordsReviewAcitivity> r = Robolectric.buildActivity(WordsReviewAcitivity.class, review).setup();
        // Real time, not the looper clock, passes during the sleep; after the pause the dashboard
        // is expected to show between 1 and 9 seconds.
        Thread.sleep(1100);
        r.pause();
        assertTrue(text(open(dashboard, WordsActvity.class), R.id.tv_wordstime).matches("[1-9]秒"));

        // All learn-time rows are deleted so the learn screen's time is measured from zero.
        for (Object t : db.findAll(Selector.from(LearnTime.class))) {
            db.delete(t);
        }
        WordsActvity dash = open(dashboard, WordsActvity.class);
        // The study row from classes(0) lets continue open the learn screen, which is built from
        // the queued intent.
        click(dash, R.id.btn_gotolist);
        ActivityController<WordsLearnAcitivity> l = Robolectric.buildActivity(WordsLearnAcitivity.class,
                next(dash, WordsLearnAcitivity.class)).setup();
        Thread.sleep(1100);
        l.pause();
        assertTrue(text(open(dashboard, WordsActvity.class), R.id.tv_wordstime).matches("[1-9]秒"));
    }

    @Test
    public void olderWordScreensOpenWithTheExtrasTheyRead() throws Exception {
        WordsListActvity list = classes();
        mark(list, "cat");
        // The older list reads only bookid and packageid, and counts cat, marked above, as its one
        // new word.
        NewWordsListActvity older = open(new Intent(list, NewWordsListActvity.class).putExtra("bookid", "1001")
                .putExtra("packageid", "1"), NewWordsListActvity.class);
        assertEquals("1生词", text(older, R.id.tv_new_words));
        assertEquals("Unit 2", rowText(older, R.id.unitlist, 1, R.id.tv_unit));
        // Its row tap stores a study row the same way the current list does.
        tap(older, R.id.unitlist, 1);
        assertEquals("100102", study(older).get(0).getClassid());
        click(older, R.id.btn_learn);
        assertEquals("1001", next(older, WordsInfoActvity.class).getStringExtra("bookid"));

        Intent main = new Intent(list, WordsMainAcitivity.class).putExtra("class", new BookInfo())
                .putExtra("bookid", "1001").putExtra("classid", "100102").putExtra("type", "word");
        WordsMainAcitivity wm = open(main, WordsMainAcitivity.class);
        assertEquals("0", text(wm, R.id.word_account));
        // The one study row stored by the older list is listed here.
        assertEquals(1, ((ListView) wm.findViewById(R.id.learning_list)).getAdapter().getCount());
        // The two learn buttons open the learn screen with wordstype "all" and "norem".
        click(wm, R.id.btn_learn_all);
        assertEquals("all", next(wm, WordsLearnAcitivity.class).getStringExtra("wordstype"));
        click(wm, R.id.btn_learn_rember);
        assertEquals("norem", next(wm, WordsLearnAcitivity.class).getStringExtra("wordstype"));
        // Each row's delete button removes its study row and empties the list.
        row(wm, R.id.learning_list, 0).findViewById(R.id.btn_deleteword).performClick();
        assertTrue(study(wm).isEmpty());
        assertEquals(0, ((ListView) wm.findViewById(R.id.learning_list)).getAdapter().getCount());
    }

    /** A package download that breaks off gives the button back with a message, and a second tap fetches it whole. */
    @Test
    public void failedPackageDownloadCanBeTriedAgain() throws Exception {
        final WordsActvity words = openWords();
        // The backend breaks the zip download, so the button comes back showing the download label
        // together with the failure toast.
        BackendServer.breakZipsAfter(100);
        click(words, R.id.btn_gonolearn);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return words.findViewById(R.id.btn_gonolearn).isShown();
            }
        });
        assertEquals("点击下载", text(words, R.id.btn_gonolearn));
        assertEquals("下载失败，请检查网络连接", ShadowToast.getTextOfLatestToast());
        // The backend's breaking is set again before the same dashboard is downloaded, which
        // completes.
        BackendServer.breakZipsAfter(0);
        downloaded(words);
    }

    /** Before any class is stored or picked (no tables yet), the word screens open empty. */
    @Test
    public void wordScreensOpenBeforeAnyClassIsStored() throws Exception {
        // in carries an empty BookInfo and the book's ids; each screen gets its own copy, so none
        // shares extras with another.
        Intent in = new Intent().putExtra("class", new BookInfo()).putExtra("bookid", "1001").putExtra("packageid", "1");
        WordsMainAcitivity wm = open(new Intent(in), WordsMainAcitivity.class);
        assertEquals(0, ((ListView) wm.findViewById(R.id.learning_list)).getAdapter().getCount());
        click(wm, R.id.btn_learn_all);
        WordsLearnAcitivity learn = follow(wm, WordsLearnAcitivity.class);
        assertEquals("0/0", text(learn, R.id.tv_all_rember));
        click(learn, R.id.btn_know);
        assertNull(shadowOf(learn).getNextStartedActivity());

        WordsListActvity list = open(new Intent(in), WordsListActvity.class);
        // Both list screens start nothing when learning is tapped with no class picked.
        click(list, R.id.btn_learn);
        assertNull(shadowOf(list).getNextStartedActivity());
        NewWordsListActvity older = open(new Intent(in), NewWordsListActvity.class);
        click(older, R.id.btn_learn);
        assertNull(shadowOf(older).getNextStartedActivity());
    }

    /** The older lists' unit download is kept and unzipped under the SD card's calmera/word folder. */
    @Test
    public void unitDownloadsLandOnTheSdCard() throws Exception {
        Intent in = new Intent().putExtra("bookid", "1001").putExtra("packageid", "1");
        // downloadUnit is called directly with the book's zip URL and a classid; each unit is
        // unzipped under calmera/word/<classid>.
        open(new Intent(in), WordsListActvity.class).downloadUnit(Constants.CALMERA_URL + "/words/1001.zip", "100101");
        open(new Intent(in), NewWordsListActvity.class).downloadUnit(Constants.CALMERA_URL + "/words/1001.zip", "100102");
        // The condition holds only once both units have their 1.JSON.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new File("/sdcard/calmera/word/100101/1.JSON").exists() && new File("/sdcard/calmera/word/100102/1.JSON").exists();
            }
        });
        // The zip is kept next to the unzipped files, named after its class.
        assertTrue(new File("/sdcard/calmera/word/100102/100102.zip").exists());
    }
}

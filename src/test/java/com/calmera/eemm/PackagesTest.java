/*
 * Exercises the package and book screens end to end under Robolectric, against a BackendServer
 * whose state each test sets first with givePackage, addPaidCode, answerRaw or stop. Most screens
 * are built from the intent the previous screen started, so a test walks the same path a user
 * would: log in, home, package list, book grid, then MainActivity or the listening lists.
 * Background answers are awaited through waitFor conditions on views, started intents, dialogs or
 * elapsed wall-clock time. Results are checked on views, toasts, the server's user record and the
 * local xUtils database read through db(). The helpers at the bottom chain together:
 * booksOfFirstPackage builds on packagesFromHome, and pull fires a SwipeRefreshLayout's listener
 * directly.
 */
package com.calmera.eemm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import cn.com.eomdou.domain.CalmeraBook3;
import cn.com.eomdou.domain.CalmeraClass;
import cn.com.eomdou.domain.CalmeraClassManager;
import cn.com.eomdou.domain.CalmeraPackage;
import cn.com.eomdou.domain.CalmeraUnit;
import cn.com.eomdou.domain.CalmeraUserInfo;

import com.calmera.main.MainActivity;
import com.calmera.main.detail.ChooseBookActivity;
import com.calmera.main.detail.ChoosePackageActivity;
import com.calmera.main.detail.Dis2Activity;
import com.calmera.main.detail.DiscoveryActivity;
import com.calmera.main.detail.HomeActivity;
import com.calmera.main.detail.listen.BookInfoAcitivity;
import com.calmera.main.detail.listen.ListenActvity;
import com.calmera.main.detail.listen.ListenInfoActvity;
import com.calmera.main.detail.listen.ListenListActvity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/** Packages and books: choose or activate a package, the discover tab, choose a book, the book-list screens. */
public class PackagesTest extends AppTestCase {
    /**
     * The one account every test gives packages to and logs in with, so the server record that
     * givePackage changes is the same one the app session reads.
     */
    static final String PHONE = "13800000001";

    @Test
    public void choosePackageFromHomeOpensItsBooks() throws Exception {
        BackendServer.givePackage(PHONE, "1");
        // Two packages are given so that the row count checked below is something other than one.
        BackendServer.givePackage(PHONE, "2");
        ChoosePackageActivity cpa = packagesFromHome();
        final ListView list = (ListView) cpa.findViewById(R.id.lv_packagelist);
        assertEquals(2, list.getCount());
        assertEquals("高一英语同步", text(list.getChildAt(0), R.id.tv_package_title));
        // The date is matched as a pattern rather than a fixed value, so the test does not depend
        // on which date is shown.
        assertTrue(text(list.getChildAt(0), R.id.tv_total_time).matches("截止日期: \\d{4}-\\d{2}-\\d{2}"));
        // The image loads asynchronously; waiting until the drawable is a RoundedDrawable proves
        // the rounded displayer was applied, not just that the ImageView exists.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) list.getChildAt(0).findViewById(R.id.iv_package_photo)).getDrawable()
                        instanceof RoundedBitmapDisplayer.RoundedDrawable;
            }
        });

        shadowOf(list).performItemClick(0);
        // getNextStartedActivity removes the intent from the shadow's queue, so later checks on
        // cpa see only activities started after this tap.
        Intent books = shadowOf(cpa).getNextStartedActivity();
        assertEquals(ChooseBookActivity.class.getName(), books.getComponent().getClassName());
        assertEquals("1", books.getStringExtra("packageid"));
        // Finding package 1 in state 3 shows that the tap itself stored the choice locally, before
        // ChooseBookActivity has even been built.
        assertEquals("1", db().<CalmeraPackage> findFirst(Selector.from(CalmeraPackage.class).where("state", "=", 3)).getPackageid());

        // MainActivity opened from the package list's add button goes back to the package list on Back
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("type", "dis").putExtra("typethen", "package")).setup().get();
        // Back arrives as a raw ACTION_DOWN through dispatchKeyEvent, so the activity's own key
        // handling picks the target, which the typethen extra sets to the package list.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ChoosePackageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void activatePaidCodeAddsPackage() throws Exception {
        BackendServer.givePackage(PHONE, "1");
        final ChoosePackageActivity cpa = packagesFromHome();
        EditText code = (EditText) cpa.findViewById(R.id.et_code);
        View activate = cpa.findViewById(R.id.im_format);
        // The activate button follows the code field: hidden while it is empty, shown once "X" is
        // typed, hidden again after clearing.
        assertFalse(activate.isShown());
        code.setText("X");
        assertTrue(activate.isShown());
        code.setText("");
        assertFalse(activate.isShown());

        // Registers PAID-2 as a code that grants package 2, so this activation is expected to
        // succeed.
        BackendServer.addPaidCode("PAID-2", "2");
        // The spaces around the code are deliberate; the test still expects success, so the
        // padding must not break the match.
        code.setText(" PAID-2 ");
        activate.performClick();
        // Activation answers asynchronously; peekNextStartedActivity leaves the intent queued so
        // the next line can still take it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(cpa).peekNextStartedActivity() != null;
            }
        });
        // A new ChoosePackageActivity built from that intent must show the refreshed list: two
        // rows, with package 2 second, and the server record holding it too.
        ChoosePackageActivity again = Robolectric.buildActivity(ChoosePackageActivity.class,
                shadowOf(cpa).getNextStartedActivity()).setup().get();
        ListView list = (ListView) again.findViewById(R.id.lv_packagelist);
        assertEquals(2, list.getCount());
        assertEquals("高二英语同步", text(list.getChildAt(1), R.id.tv_package_title));
        assertTrue(BackendServer.user(PHONE).getJSONObject("packages").has("2"));
    }

    @Test
    public void discoverTabListsPackagesOnSaleAndOpensPage() throws Exception {
        BackendServer.givePackage(PHONE, "1");
        ChoosePackageActivity cpa = packagesFromHome();
        // The add button leads into MainActivity, which must open on the tab tagged "catagory",
        // spelled as the code has it.
        cpa.findViewById(R.id.ib_add_package).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(cpa).getNextStartedActivity()).setup().get();
        assertEquals("catagory", main.getTabHost().getCurrentTabTag());

        // Built on its own; the user owns package 1, so only package 2 is expected on sale and the
        // list settles at one row.
        DiscoveryActivity dis = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        final ListView list = (ListView) dis.findViewById(R.id.lv_package);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter is checked first so the row count is not taken before any data has
                // been set.
                return list.getAdapter() != null && list.getChildCount() == 1;
            }
        });
        assertEquals("高二英语同步", text(list.getChildAt(0), R.id.tv_package_title));
        assertEquals("价格: 50元", text(list.getChildAt(0), R.id.tv_total_time));

        shadowOf(list).performItemClick(0);
        Intent page = shadowOf(dis).getNextStartedActivity();
        // The started page carries package 2's id and icon path as extras, and Dis2Activity shows
        // its name, price and description from them.
        assertEquals("2", page.getStringExtra("id"));
        assertEquals("icons/p2.png", page.getStringExtra("url"));
        Dis2Activity dis2 = Robolectric.buildActivity(Dis2Activity.class, page).setup().get();
        assertEquals("高二英语同步", text(dis2.getWindow().getDecorView(), R.id.tv_dis_name));
        assertEquals("价格: 50元", text(dis2.getWindow().getDecorView(), R.id.tv_dis_price));
        assertEquals("高二英语教材同步练习", text(dis2.getWindow().getDecorView(), R.id.tv_dis_des));

        // pulling refreshes from the server: a package the user now owns is no longer on sale
        BackendServer.givePackage(PHONE, "2");
        // After the user gains package 2 on the server, a pull must empty the list, showing that
        // pulls fetch fresh data rather than reuse the first answer.
        pull(dis.findViewById(R.id.swiperefresh));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 0;
            }
        });
        // leaving before a pull's answer arrives
        ActivityController<DiscoveryActivity> left = Robolectric.buildActivity(DiscoveryActivity.class).setup();
        pull(left.get().findViewById(R.id.swiperefresh));
        // The screen is destroyed while its pull is still pending; idling afterwards lets the late
        // answer arrive, and the test passes only if handling it throws nothing.
        left.destroy();
        idleFor(1500);

        // a page without JSON changes nothing; a failed pull ends and says so
        BackendServer.answerRaw("E_getpackagelist.php", PAGE);
        pull(dis.findViewById(R.id.swiperefresh));
        idleFor(1500);
        assertEquals(0, list.getCount());
        // With the server stopped the request fails outright, and the pull must still stop
        // refreshing and show the network toast.
        BackendServer.stop();
        pull(dis.findViewById(R.id.swiperefresh));
        stopsRefreshing(dis.findViewById(R.id.swiperefresh));
        assertEquals("网络异常，请检查您的网络连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chooseBookMakesItCurrentAndHomeShowsIt() throws Exception {
        BackendServer.givePackage(PHONE, "1");
        final ChooseBookActivity books = booksOfFirstPackage();
        // Right after choosing a package, the header names the first book as the current one.
        assertEquals("当前选择必修一 [高一上]， 点击课本可进行其他操作", text(books.getWindow().getDecorView(), R.id.tv_booktitle));
        AbsListView grid = (AbsListView) books.findViewById(R.id.gv_book);
        // Each grid cell splits the book name: the title above the bracket goes on top, the
        // bracketed term below.
        assertEquals("必修二", text(grid.getChildAt(1), R.id.tv_top_title));
        assertEquals("高一下", text(grid.getChildAt(1), R.id.tv_bottom_title));

        // Tapping a book that is not current fetches its lessons first, so the test waits for the
        // started activity instead of reading it at once.
        shadowOf(grid).performItemClick(1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(books).peekNextStartedActivity() != null;
            }
        });
        assertEquals(MainActivity.class.getName(), shadowOf(books).getNextStartedActivity().getComponent().getClassName());
        // By the time MainActivity starts, the loading dialog shown during the fetch is closed
        // again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The fetched book is stored locally as 1 unit, 3 classes and 3 class-manager rows, plus
        // its press on the book row.
        assertEquals(1, db().findAll(Selector.from(CalmeraUnit.class).where("bookid", "=", "1002")).size());
        assertEquals(3, db().findAll(Selector.from(CalmeraClass.class).where("bookid", "=", "1002")).size());
        assertEquals(3, db().findAll(Selector.from(CalmeraClassManager.class).where("bookid", "=", "1002")).size());
        assertEquals("人民教育出版社", book("1002").getPress());

        // A fresh HomeActivity shows the book just chosen, so the choice outlives
        // ChooseBookActivity.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("高中必修二 [高一下]", text(home.getWindow().getDecorView(), R.id.tv_bookname));
    }

    @Test
    public void bookListScreensOpenWithTheirExtras() throws Exception {
        // books that can be added: those of package 2, which the user lacks
        final ListenListActvity add = addListShown();
        final ListView addList = (ListView) add.findViewById(android.R.id.list);
        // The list's loading dialog is closed once both rows are shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("必修三 [高二上]", text(addList.getChildAt(0), R.id.tv_bookname));
        assertEquals("2015-06", text(addList.getChildAt(0), R.id.tv_publishtime));
        assertEquals("高二上学期", text(addList.getChildAt(0), R.id.tv_bookdes));
        // Opening a book's details fetches its class list first, so the started activity is
        // awaited rather than read at once.
        shadowOf(addList).performItemClick(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(add).peekNextStartedActivity() != null;
            }
        });
        BookInfoAcitivity info = Robolectric.buildActivity(BookInfoAcitivity.class,
                shadowOf(add).getNextStartedActivity()).setup().get();
        assertEquals("必修三 [高二上]", text(info.getWindow().getDecorView(), R.id.tv_bookname));
        ListView classes = (ListView) info.findViewById(R.id.lv_classlist);
        assertEquals(1, classes.getCount());
        // The class list adapter holds plain titles, so its first item compares equal to a string.
        assertEquals("Tom and His Cat", classes.getAdapter().getItem(0));

        // books of a type the user has: fetched once, then read from the cache file
        final ListenActvity listen = Robolectric.buildActivity(ListenActvity.class,
                new Intent().putExtra("type", "2")).setup().get();
        final ListView owned = (ListView) listen.findViewById(android.R.id.list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return owned.getChildCount() == 2;
            }
        });
        assertEquals("必修一 [高一上]", text(owned.getChildAt(0), R.id.tv_bookname));
        // The list for type 2 is written to a cache file whose path repeats the type, and later
        // screens of the same type read it.
        assertTrue(new File("/sdcard/calmera/2/calmera2book.JSON").isFile());
        // a tap while a pull is under way opens the book shown
        View swipe = listen.findViewById(R.id.swiperefresh);
        // The pull is left pending on purpose: the tap must use the row already shown, giving the
        // second row's bookid plus the screen's type.
        pull(swipe);
        shadowOf(owned).performItemClick(1);
        Intent course = shadowOf(listen).getNextStartedActivity();
        assertEquals(ListenInfoActvity.class.getName(), course.getComponent().getClassName());
        assertEquals("1002", course.getStringExtra("bookid"));
        assertEquals("2", course.getStringExtra("type"));
        // The pending pull must still end once its answer arrives, even though the screen has
        // already started another activity.
        stopsRefreshing(swipe);

        // leaving before a pull's answer arrives: the list is still cached
        ActivityController<ListenActvity> left = Robolectric.buildActivity(ListenActvity.class,
                new Intent().putExtra("type", "2")).setup();
        // The cache file is deleted before the pull, so its reappearance after destroy proves the
        // late answer was still written to disk.
        new File("/sdcard/calmera/2/calmera2book.JSON").delete();
        pull(left.get().findViewById(R.id.swiperefresh));
        left.destroy();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new File("/sdcard/calmera/2/calmera2book.JSON").isFile();
            }
        });

        BackendServer.givePackage(PHONE, "2");
        ListenActvity cached = Robolectric.buildActivity(ListenActvity.class, new Intent().putExtra("type", "2")).setup().get();
        // The count is read straight after setup with no waiting, so these two rows come from the
        // cache file rather than a new answer.
        assertEquals(2, ((ListView) cached.findViewById(android.R.id.list)).getCount());

        // a page without JSON keeps the list and ends the pull; a failed pull ends and says so
        BackendServer.answerRaw("E_getbooklist.php", PAGE);
        pull(swipe);
        stopsRefreshing(swipe);
        // The non-JSON answer leaves the two cached rows in place while still ending the pull.
        assertEquals(2, owned.getCount());
        BackendServer.stop();
        pull(swipe);
        stopsRefreshing(swipe);
        assertEquals("网络异常，请检查您的网络连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedActivationShowsFailureAndKeepsPackages() throws Exception {
        BackendServer.givePackage(PHONE, "1");
        final ChoosePackageActivity cpa = packagesFromHome();
        ((EditText) cpa.findViewById(R.id.et_code)).setText("NOT-PAID");
        // a refused code, then a page without JSON, then a failed request
        for (int i = 0; i < 3; i++) {
            // The loop runs three ways of failing: a refused code on the first pass, an HTML page
            // on the second, and a stopped server on the third.
            if (i == 1) {
                BackendServer.answerRaw("E_activate.php", PAGE);
            } else if (i == 2) {
                BackendServer.stop();
            }
            // Clearing toasts before each attempt makes the assertion read this attempt's toast,
            // not one left from the pass before.
            ShadowToast.reset();
            cpa.findViewById(R.id.im_format).performClick();
            // The latest dialog is the loading dialog the click just opened; every failure path
            // must hide it.
            final ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !loading.isShowing();
                }
            });
            assertEquals("激活失败", ShadowToast.getTextOfLatestToast());
        }
        // No activity was started across all three attempts, so a failed activation never reloads
        // the package list.
        assertNull(shadowOf(cpa).getNextStartedActivity());
        assertFalse(BackendServer.user(PHONE).getJSONObject("packages").has("2"));
        // The cached package list is searched for the quoted id, so a 2 appearing inside other
        // text cannot match.
        assertFalse(db().<CalmeraUserInfo> findFirst(Selector.from(CalmeraUserInfo.class)).getPackagelistString().contains("\"2\""));
    }

    @Test
    public void stalePackageCheckRefetchesOnlyOldPackages() throws Exception {
        BackendServer.givePackage(PHONE, "1");
        // Syncs package 1 and its books into the database so the checks below start from cached
        // rows.
        booksOfFirstPackage();
        CalmeraBook3 first = book("1001");
        // Renaming a cached book locally makes any refetch visible, because the server's copy
        // keeps the old name.
        first.setBookname("旧名 [旧]");
        db().update(first);

        // changetime as the server's: NEW, the cached rows stay
        ChooseBookActivity books = Robolectric.buildActivity(ChooseBookActivity.class, booksIntent()).setup().get();
        final AbsListView grid = (AbsListView) books.findViewById(R.id.gv_book);
        // The grid shows the local name at once, so it is drawn from cached rows before any update
        // check answers.
        assertEquals("旧名", text(grid.getChildAt(0), R.id.tv_top_title));
        // Waits 1.5 s of wall-clock time, like idleFor, so an update check has time to answer
        // before the name is checked.
        final long end = System.currentTimeMillis() + 1500;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
        assertEquals("旧名 [旧]", book("1001").getBookname());

        // an older changetime: OLD, the package is fetched again
        CalmeraPackage pack = db().findFirst(Selector.from(CalmeraPackage.class).where("packageid", "=", "1"));
        // A changetime of 0 is older than the server's, so reopening the screen must refetch the
        // package and restore the server's book names.
        pack.setChangetime(0);
        db().update(pack);
        books = Robolectric.buildActivity(ChooseBookActivity.class, booksIntent()).setup().get();
        final AbsListView grid2 = (AbsListView) books.findViewById(R.id.gv_book);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid2.getChildCount() == 2 && "必修一".equals(text(grid2.getChildAt(0), R.id.tv_top_title));
            }
        });
        // After the refetch the stored changetime is 1, the server's value, which later openings
        // compare against.
        assertEquals(Integer.valueOf(1), db().<CalmeraPackage> findFirst(Selector.from(CalmeraPackage.class)
                .where("packageid", "=", "1")).getChangetime());

        // a synced package whose cached books are gone is fetched again
        for (Object b : db().findAll(Selector.from(CalmeraBook3.class))) {
            db().delete(b);
        }
        books = Robolectric.buildActivity(ChooseBookActivity.class, booksIntent()).setup().get();
        final AbsListView grid3 = (AbsListView) books.findViewById(R.id.gv_book);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid3.getChildCount() == 2;
            }
        });

        // without a network the cached rows stay and the user is told
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(ChooseBookActivity.class, booksIntent()).setup();
        assertEquals("请检查网络连接。。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookStateSwitchesFrom2To3AndKeepsAcrossRefresh() throws Exception {
        BackendServer.givePackage(PHONE, "1");
        final ChooseBookActivity books = booksOfFirstPackage();
        // State 3 marks the current book and state 2 the others; after choosing the package, book
        // 1001 is current.
        assertEquals(3, book("1001").getState());
        assertEquals(2, book("1002").getState());
        final AbsListView grid = (AbsListView) books.findViewById(R.id.gv_book);

        // a pull keeps the chosen book
        pull(books.findViewById(R.id.swiperefresh));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !((SwipeRefreshLayout) books.findViewById(R.id.swiperefresh)).isRefreshing();
            }
        });
        assertEquals(3, book("1001").getState());

        // the current book goes straight home, with no fetch
        shadowOf(grid).performItemClick(0);
        assertEquals(MainActivity.class.getName(), shadowOf(books).getNextStartedActivity().getComponent().getClassName());

        shadowOf(grid).performItemClick(1);
        // The two states swap as soon as the tap happens, checked before the lessons have arrived.
        assertEquals(2, book("1001").getState());
        assertEquals(3, book("1002").getState());
        // its lessons arrive before the test ends, and the screen goes home with them
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(books).peekNextStartedActivity() != null;
            }
        });
        assertEquals(MainActivity.class.getName(), shadowOf(books).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void learnedPercentageCountsLearnedLessons() throws Exception {
        BackendServer.givePackage(PHONE, "1");
        booksOfFirstPackage();
        List<CalmeraClassManager> lessons = db().findAll(Selector.from(CalmeraClassManager.class).where("bookid", "=", "1001"));
        // Book 1001 has 6 lessons; marking one with state 3 counts it as learned.
        assertEquals(6, lessons.size());
        lessons.get(0).setState(3);
        db().update(lessons.get(0));

        ChooseBookActivity books = Robolectric.buildActivity(ChooseBookActivity.class, booksIntent()).setup().get();
        AbsListView grid = (AbsListView) books.findViewById(R.id.gv_book);
        // 1 of 6 learned is 16.67 percent, shown as "16%", so the fraction is cut off, not rounded
        // up to 17.
        assertEquals("16%", text(grid.getChildAt(0), R.id.tv_progress));
        // The second book has no learned lessons, so it shows 0%.
        assertEquals("0%", text(grid.getChildAt(1), R.id.tv_progress));
    }

    @Test
    public void brokenOrLateBookAnswersCrashNothing() throws Exception {
        BackendServer.givePackage(PHONE, "1");
        booksOfFirstPackage();
        // leaving before a pull's answer, then before a book's lessons arrive
        ActivityController<ChooseBookActivity> left = Robolectric.buildActivity(ChooseBookActivity.class, booksIntent()).setup();
        pull(left.get().findViewById(R.id.swiperefresh));
        left.destroy();
        idleFor(1500);
        left = Robolectric.buildActivity(ChooseBookActivity.class, booksIntent()).setup();
        // Tapping 1002 makes it current right away, which is why 1002 is in state 3 further down.
        shadowOf((AbsListView) left.get().findViewById(R.id.gv_book)).performItemClick(1);
        left.destroy();
        idleFor(1500);

        // pages without JSON: the update check, a pull, a tap on a book
        BackendServer.answerRaw("E_packageupdate.php", PAGE);
        BackendServer.answerRaw("E_getpackageinfo.php", PAGE);
        BackendServer.answerRaw("E_getbookinfo.php", PAGE);
        // Toasts are cleared so that any toast seen after setup comes from this screen's update
        // check.
        ShadowToast.reset();
        ChooseBookActivity books = Robolectric.buildActivity(ChooseBookActivity.class, booksIntent()).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        View swipe = books.findViewById(R.id.swiperefresh);
        pull(swipe);
        stopsRefreshing(swipe);
        AbsListView grid = (AbsListView) books.findViewById(R.id.gv_book);
        shadowOf(grid).performItemClick(0);
        idleFor(1500);
        // The grid keeps both rows through the failed pull and the failed tap.
        assertEquals(2, grid.getCount());
        // the tapped book is not left chosen without its lessons: the one chosen before stays
        assertEquals("获取书籍信息失败，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(2, book("1001").getState());
        assertEquals(3, book("1002").getState());

        // a failed request ends the pull and closes the loading dialog
        BackendServer.stop();
        pull(swipe);
        stopsRefreshing(swipe);
        assertEquals("请检查网络连接。。", ShadowToast.getTextOfLatestToast());
        // Tapping while the server is stopped opens a loading dialog, which the failed request
        // must close again.
        shadowOf(grid).performItemClick(0);
        final ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !loading.isShowing();
            }
        });
    }

    @Test
    public void addListPagesWithoutJsonCrashNothing() throws Exception {
        ListenListActvity add = addListShown();
        ListView addList = (ListView) add.findViewById(android.R.id.list);
        // The class list for the tapped book comes back as HTML, so the details screen must never
        // be started.
        BackendServer.answerRaw("E_getclasslist.php", PAGE);
        shadowOf(addList).performItemClick(0);
        idleFor(1500);
        assertNull(shadowOf(add).getNextStartedActivity());
        // The add list itself now comes back as HTML; building the screen and idling must throw
        // nothing.
        BackendServer.answerRaw("E_getaddlist.php", PAGE);
        Robolectric.buildActivity(ListenListActvity.class, new Intent().putExtra("type", "1")).setup();
        idleFor(1500);
    }

    /** Logs in with package 1 and opens the reading books that can be added, once its two rows show. */
    static ListenListActvity addListShown() throws Exception {
        // Only package 1 is given, so the addable books are package 2's, and the list is expected
        // to show two rows.
        BackendServer.givePackage(PHONE, "1");
        logIn(PHONE, "123456");
        ListenListActvity add = Robolectric.buildActivity(ListenListActvity.class,
                new Intent().putExtra("type", "1")).setup().get();
        final ListView list = (ListView) add.findViewById(android.R.id.list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 2;
            }
        });
        return add;
    }

    /**
     * An HTML error page fed to endpoints through answerRaw, so tests can check that answers
     * without JSON are handled without crashing.
     */
    static final String PAGE = "<html><body>502 Bad Gateway</body></html>";

    /**
     * Waits a fixed wall-clock time through a condition that turns true only after the deadline;
     * used where nothing visible is expected to change, so there is no view state to wait on.
     */
    static void idleFor(long ms) throws Exception {
        final long end = System.currentTimeMillis() + ms;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    /**
     * Waits until the given SwipeRefreshLayout stops its refresh indicator, meaning the pull's
     * answer or failure has been handled.
     */
    static void stopsRefreshing(final View swipe) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !((SwipeRefreshLayout) swipe).isRefreshing();
            }
        });
    }

    /** Logs in and opens the package list from home's buy/activate button. */
    static ChoosePackageActivity packagesFromHome() throws Exception {
        // logIn's result is the intent MainActivity is built with, so the session is set up before
        // home is shown.
        Robolectric.buildActivity(MainActivity.class, logIn(PHONE, "123456")).setup();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.im_buycode).performClick();
        // The buy/activate button's started intent is used as is, so the package list gets
        // whatever extras home passes.
        return Robolectric.buildActivity(ChoosePackageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Taps the first package and waits until its books are in the grid. */
    static ChooseBookActivity booksOfFirstPackage() throws Exception {
        ChoosePackageActivity cpa = packagesFromHome();
        // Tapping the first row stores package 1 as chosen and starts ChooseBookActivity with its
        // extras.
        shadowOf((ListView) cpa.findViewById(R.id.lv_packagelist)).performItemClick(0);
        ChooseBookActivity books = Robolectric.buildActivity(ChooseBookActivity.class,
                shadowOf(cpa).getNextStartedActivity()).setup().get();
        final AbsListView grid = (AbsListView) books.findViewById(R.id.gv_book);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getChildCount() == 2;
            }
        });
        return books;
    }

    /**
     * The same extras a tap on package 1 produces, so tests can reopen the book grid directly
     * without walking the package list again.
     */
    static Intent booksIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), ChooseBookActivity.class)
                .putExtra("formpackage", "1").putExtra("packageid", "1");
    }

    static void pull(View swipe) throws Exception {
        // The refresh listener is kept in the private field mListener, so it is read by reflection
        // in order to fire a pull without a touch gesture.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout) swipe).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    /**
     * Each call opens the app's default xUtils database with the application context, so tests
     * read the same rows the activities write.
     */
    static DbUtils db() {
        return DbUtils.create(RuntimeEnvironment.getApplication());
    }

    static CalmeraBook3 book(String bookid) throws Exception {
        // Filtering on packageid keeps the lookup to package 1's rows, so a book with the same id
        // cached under another package is never returned.
        return db().findFirst(Selector.from(CalmeraBook3.class).where("bookid", "=", bookid).and("packageid", "=", "1"));
    }
}

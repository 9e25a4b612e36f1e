/*
 * Robolectric tests for the signed-in tab screen: the tab and title chosen by the "type" extra,
 * back-key handling, the home page's progress figures and links, the charts on the "car" tab,
 * profile edits, the pages opened from the settings tab, feedback and the writing pages. Most
 * tests log in through start(), build MainActivity with an optional "type", then take a tab's
 * activity from the Intent kept by the TabHost. Test data goes straight into the local DbUtils
 * database or BackendServer before the screen under test is built, because the screens read it
 * during setup.
 */
package com.calmera.eemm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import cn.com.eomdou.domain.CalmeraClassManager;
import cn.com.eomdou.domain.CalmeraUserInfo;
import cn.com.eomdou.domain.CalmeraWord;
import cn.com.eomdou.domain.CalmeraWordClass;
import cn.com.eomdou.domain.GroupName;
import cn.com.eomdou.domain.LearnTime;

import com.calmera.main.MainActivity;
import com.calmera.main.detail.*;
import com.calmera.main.detail.listen.ListenInfoActvity;
import com.calmera.main.detail.listen.WordsActvity;
import com.example.calmera.login.CalmeraLoginActivity;
import com.example.calmera.login.ViewPagerDemoActivity;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.PieData;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

/** The main tabs, home, the "me" charts, profile, settings pages and the writing pages. */
public class MainTabsTest extends AppTestCase {

    private static Intent start() throws Exception {
        return logIn("13800000001", "123456");
    }

    /**
     * Copies the start Intent so several activities can be built from one login without sharing
     * extras; a null type leaves the extra out, and MainActivity then opens on "home".
     */
    private static MainActivity main(Intent start, String type) {
        Intent i = new Intent(start);
        if (type != null) i.putExtra("type", type);
        return Robolectric.buildActivity(MainActivity.class, i).setup().get();
    }

    /** Robolectric's TabHost keeps each tab's content Intent; the tab's activity is built from it. */
    private static <T extends Activity> T tab(MainActivity main, String tag, Class<T> c) {
        ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(main.getTabHost()).getSpecByTag(tag));
        Intent content = spec.getContentAsIntent();
        assertEquals(c.getName(), content.getComponent().getClassName());
        return Robolectric.buildActivity(c, content).setup().get();
    }

    private static String title(Activity a) {
        return ((TextView) a.getActionBar().getCustomView().findViewById(R.id.ancionbartext)).getText().toString();
    }

    /**
     * Sends a real down/up pair at (5,5) with one timestamp, so touch listeners on the view run;
     * performClick would not call them.
     */
    private static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * Only the "MM-dd" day is stored, so rows are placed by day relative to now. The long literal
     * keeps daysAgo * 86400000 in long arithmetic; for 7 days that is 604800000.
     */
    private static void learnt(String type, int daysAgo, long seconds) throws Exception {
        LearnTime lt = new LearnTime();
        lt.setDate(new SimpleDateFormat("MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L)));
        lt.setMin(seconds);
        lt.setType(type);
        DbUtils.create(RuntimeEnvironment.getApplication()).saveBindingId(lt);
    }

    /**
     * Peeks rather than pops the next started Intent, so a later next() call can still read it;
     * used after asynchronous submits.
     */
    private static void waitStarted(final Activity a) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
    }

    /**
     * The "write" type opens MainActivity on the "car1" tab, as the tab test below checks.
     */
    private static SetActivity settings() throws Exception {
        return tab(main(start(), "write"), "car1", SetActivity.class);
    }

    @Test
    public void radioButtonsSwitchTabsAndTitles() throws Exception {
        MainActivity main = main(start(), null);
        assertEquals("home", main.getTabHost().getCurrentTabTag());
        assertEquals("首页", title(main));
        // Each row pairs a tab tag with the title shown once the radio button at the same index in
        // buttons is clicked.
        String[][] tabs = { { "car1", "设置" }, { "catagory", "发现" }, { "car", "个人" }, { "home", "首页" } };
        int[] buttons = { R.id.main_tab_car1, R.id.main_tab_catagory, R.id.main_tab_car, R.id.main_tab_home };
        for (int k = 0; k < tabs.length; k++) {
            main.findViewById(buttons[k]).performClick();
            assertEquals(tabs[k][0], main.getTabHost().getCurrentTabTag());
            assertEquals(tabs[k][1], title(main));
        }
        // Built only for the class check inside tab(); the activities are not used further.
        tab(main, "home", HomeActivity.class);
        tab(main, "car", UserInfoActivity.class);
        tab(main, "car1", SetActivity.class);
        FragmentActivity dis = tab(main, "catagory", DiscoveryActivity.class);
        assertTrue(dis.getSupportFragmentManager().findFragmentById(R.id.sample_content_fragment) instanceof CourseFragment);
    }

    @Test
    public void typeExtraPicksTheOpeningTab() throws Exception {
        Intent start = start();
        // The extra value maps to the tab: "dis" to catagory, "userinfo" to car, "write" to car1,
        // and "change" to home.
        String[][] cases = { { "dis", "catagory", "发现" }, { "userinfo", "car", "个人" }, { "write", "car1", "设置" },
                { "change", "home", "首页" } };
        for (String[] c : cases) {
            MainActivity main = main(start, c[0]);
            // The case's type is the assertion message, so a failure names the case.
            assertEquals(c[0], c[1], main.getTabHost().getCurrentTabTag());
            assertEquals(c[0], c[2], title(main));
        }
    }

    @Test
    public void backWithTypethenOpensChoosePackageOnce() throws Exception {
        Intent start = start();
        MainActivity plain = main(start, null);
        // Without "typethen" a back press starts nothing.
        plain.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        plain.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(shadowOf(plain).getNextStartedActivity());

        Intent fromPackages = new Intent(start).putExtra("typethen", "package");
        MainActivity main = main(fromPackages, "dis");
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // With typethen=package a single back press starts ChoosePackageActivity with type
        // "change", starts nothing else and finishes the tab activity.
        assertEquals("change", next(main, ChoosePackageActivity.class).getStringExtra("type"));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeShowsBookProgressAndOpensEachScreen() throws Exception {
        // Gives the user package "1" on the server before logging in; the class row looked up
        // below is then expected to exist in the local database.
        BackendServer.givePackage("13800000001", "1");
        MainActivity main = main(start(), null);
        DbUtils db = DbUtils.create(main);
        CalmeraClassManager done = db.findFirst(Selector.from(CalmeraClassManager.class).where("classid", "=", "100112"));
        // State 3 marks class 100112 as done; it supplies the first term of the total progress
        // below.
        done.setState(3);
        db.update(done);
        // Type "2" today for 100 s and type "1" three days ago for 35 s; the home total sums both,
        // 135 s, shown as 2 min 15 s.
        learnt("2", 0, 100);
        learnt("1", 3, 35);
        // A 4-word unit in book 1001; its size is the divisor of the word progress.
        CalmeraWordClass unit = new CalmeraWordClass();
        unit.setBookid("1001");
        unit.setClassid("100101");
        unit.setSize(4);
        db.saveBindingId(unit);
        // The returned activity is discarded; setup only has to complete while this table has no
        // rows.
        tab(main, "home", HomeActivity.class); // word classes stored, no word table yet
        // a known word of this book and two known words of other books
        for (String[] w : new String[][] { { "cat", "100101" }, { "apple", "200101" }, { "train", "100201" } }) {
            CalmeraWord word = new CalmeraWord();
            word.setWordname(w[0]);
            word.setClassid(w[1]);
            word.setLevel(2);
            db.saveBindingId(word);
        }
        HomeActivity home = tab(main, "home", HomeActivity.class);

        assertEquals("demo", ((TextView) home.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("高中必修一 [高一上]", ((TextView) home.findViewById(R.id.tv_bookname)).getText().toString());
        assertEquals("(人民教育出版社)", ((TextView) home.findViewById(R.id.tv_public)).getText().toString());
        assertEquals("2分15秒", ((TextView) home.findViewById(R.id.tv_totaltime)).getText().toString());
        // 0.25 is 1 known word in class 100101 divided by the unit size 4; "apple" and "train" sit
        // in other books' classes and are not counted. The ring's progress is read through its
        // field.
        assertEquals(0.25f, (float) ReflectionHelpers.getField(home.findViewById(R.id.hcp_words), "progress"), 0f);
        // Integer division truncates each term: 75/6 gives 12 and 25/4 gives 6, so 18.
        assertEquals(18, ((ProgressBar) home.findViewById(R.id.pb_total)).getProgress()); // 1*75/6 + 1*25/4
        assertEquals(View.GONE, home.findViewById(R.id.rl_first).getVisibility());

        int[] rings = { R.id.hcp_read, R.id.hcp_listen, R.id.hcp_speak };
        // Ring k sends type k+1: read "1", listen "2", speak "3", each with the current book 1001
        // and package "1".
        for (int k = 0; k < rings.length; k++) {
            touch(home.findViewById(rings[k]));
            Intent table = next(home, ListenInfoActvity.class);
            assertEquals(String.valueOf(k + 1), table.getStringExtra("type"));
            assertEquals("1001", table.getStringExtra("bookid"));
            assertEquals("1", table.getStringExtra("packageid"));
        }
        touch(home.findViewById(R.id.hcp_words));
        assertEquals("1001", next(home, WordsActvity.class).getStringExtra("bookid"));
        home.findViewById(R.id.ib_changebook).performClick();
        assertEquals("1", next(home, ChooseBookActivity.class).getStringExtra("packageid"));
        home.findViewById(R.id.im_buycode).performClick();
        assertEquals("change", next(home, ChoosePackageActivity.class).getStringExtra("type"));
        home.findViewById(R.id.relativeLayout2).performClick();
        next(home, UserinfoCompleteActivity.class);
    }

    @Test
    public void homeFirstUseStateAndBackTwiceExits() throws Exception {
        // With no package given the home page shows its first-use block and hides the rings,
        // progress bar and total time.
        HomeActivity home = tab(main(start(), null), "home", HomeActivity.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_first).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ib_changebook2).getVisibility());
        for (int id : new int[] { R.id.hcp_read, R.id.hcp_listen, R.id.hcp_speak, R.id.hcp_words, R.id.ib_changebook,
                R.id.pb_total, R.id.tv_totaltime }) {
            assertEquals(View.GONE, home.findViewById(id).getVisibility());
        }
        // The process is killed rather than the activity finished, so the test checks
        // ShadowProcess for its own pid, clearing earlier kills first.
        int pid = android.os.Process.myPid();
        ShadowProcess.clearKilledProcesses();
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Running queued work lets the toast appear before it is read.
        idle();
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(pid));
        // The second press follows the first within the wait, so it exits.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(ShadowProcess.wasKilled(pid));
    }

    @Test
    public void meTabChartsBucketTodayByTypeAndTheWeekByDay() throws Exception {
        MainActivity main = main(start(), "userinfo");
        // Today's rows give the pie one slice per type: word 15, type "3" 45, type "1" 60, type
        // "2" 30 seconds, in that order, and a total of 150 s, shown as 2 min 30 s.
        learnt("1", 0, 60);
        learnt("2", 0, 30);
        learnt("3", 0, 45);
        learnt("word", 0, 15);
        learnt("2", 1, 120);
        learnt("word", 1, 60);
        learnt("1", 6, 90);
        // Seven days ago lies outside the chart's seven days, so its 600 s appear nowhere.
        learnt("1", 7, 600);
        UserInfoActivity me = tab(main, "car", UserInfoActivity.class);

        assertEquals("demo", ((TextView) me.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("2分30秒", ((TextView) me.findViewById(R.id.tv_total_time)).getText().toString());
        PieData pie = ReflectionHelpers.getField(me.findViewById(R.id.chart1), "data");
        assertEquals(Arrays.asList("单词", "说", "读", "听"), pie.getXVals());
        assertEquals(Arrays.asList(15f, 45f, 60f, 30f), values(pie.getDataSet().getYVals()));
        LineData line = ReflectionHelpers.getField(me.findViewById(R.id.chart2), "data");
        SimpleDateFormat day = new SimpleDateFormat("MM-dd");
        // The line chart runs from six days ago at index 0 to today at index 6.
        assertEquals(day.format(new Date(System.currentTimeMillis() - 6 * 86400000L)), line.getXVals().get(0));
        assertEquals(day.format(new Date()), line.getXVals().get(6));
        // Values are minutes per day: 90 s six days ago is 1.5, 120+60 s yesterday is 3, and
        // today's 150 s is 2.5; other days are 0.
        assertEquals(Arrays.asList(1.5f, 0f, 0f, 0f, 0f, 3f, 2.5f), values(line.getDataSets().get(0).getYVals()));

        me.findViewById(R.id.im_changeuser).performClick();
        assertEquals("change", next(me, CalmeraLoginActivity.class).getStringExtra("type"));
    }

    /**
     * Pulls the y values out of chart entries so whole lists can be compared.
     */
    private static List<Float> values(List<Entry> entries) {
        List<Float> v = new ArrayList<Float>();
        for (Entry e : entries) v.add(e.getVal());
        return v;
    }

    @Test
    public void profileChangesEmailAndNicknameOnServerAndInUserRow() throws Exception {
        MainActivity main = main(start(), null);
        HomeActivity home = tab(main, "home", HomeActivity.class);
        home.findViewById(R.id.relativeLayout2).performClick();
        UserinfoCompleteActivity info = follow(home, UserinfoCompleteActivity.class);
        assertEquals("13800000001", ((TextView) info.findViewById(R.id.tv_info_phone)).getText().toString());
        assertEquals("demo@example.com", ((TextView) info.findViewById(R.id.tv_info_email)).getText().toString());
        assertEquals("小明", ((TextView) info.findViewById(R.id.tv_info_nikiname)).getText().toString());

        info.findViewById(R.id.ll_info_email).performClick();
        Intent edit = next(info, ChangeEmailActivity.class);
        assertEquals("email", edit.getStringExtra("type"));
        // "100001" is the user id the server holds for the logged-in account; the edit page gets
        // it with the field type.
        assertEquals("100001", edit.getStringExtra("userid"));
        ChangeEmailActivity email = Robolectric.buildActivity(ChangeEmailActivity.class, edit).setup().get();
        assertEquals("修改邮箱", title(email));
        ((EditText) email.findViewById(R.id.tv_phoneoremail)).setText("new@example.com");
        email.findViewById(R.id.btn_submit).performClick();
        // Submitting is asynchronous; the start of UserinfoCompleteActivity is awaited before the
        // server record and the local user row are checked.
        waitStarted(email);
        next(email, UserinfoCompleteActivity.class);
        assertEquals("new@example.com", BackendServer.user("100001").getString("email"));
        DbUtils db = DbUtils.create(email);
        assertEquals("new@example.com", ((CalmeraUserInfo) db.findFirst(Selector.from(CalmeraUserInfo.class))).getEmail());

        // One page class serves both fields; its title and the server field it writes depend on
        // the row clicked.
        info.findViewById(R.id.ll_info_nikiname).performClick();
        ChangeEmailActivity nick = follow(info, ChangeEmailActivity.class);
        assertEquals("修改昵称", title(nick));
        ((EditText) nick.findViewById(R.id.tv_phoneoremail)).setText("小红");
        nick.findViewById(R.id.btn_submit).performClick();
        waitStarted(nick);
        assertEquals("小红", BackendServer.user("100001").getString("nikiname"));
        assertEquals("小红", ((CalmeraUserInfo) db.findFirst(Selector.from(CalmeraUserInfo.class))).getNikiname());
    }

    @Test
    public void badEmailIsRefusedWithoutARequest() throws Exception {
        start();
        // Built without an Intent; it reads the user stored by the login in start().
        UserinfoCompleteActivity info = Robolectric.buildActivity(UserinfoCompleteActivity.class).setup().get();
        info.findViewById(R.id.ll_info_email).performClick();
        ChangeEmailActivity email = follow(info, ChangeEmailActivity.class);
        ((EditText) email.findViewById(R.id.tv_phoneoremail)).setText("demo.example.com");
        email.findViewById(R.id.btn_submit).performClick();
        // The sleep and idle give any background work time to run, so the unchanged server email
        // shows that no request went out.
        Thread.sleep(300);
        idle();
        assertEquals("请输入正确的Email", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(email).getNextStartedActivity());
        assertEquals("demo@example.com", BackendServer.user("100001").getString("email"));
    }

    @Test
    public void settingsRowsOpenTheirPagesWhichReturnToTheSettingsTab() throws Exception {
        SetActivity set = settings();
        int[] rows = { R.id.rl_wechat, R.id.rl_change_password, R.id.rl_common_question, R.id.rl_comments, R.id.rl_mark,
                R.id.rl_about_us };
        Class<?>[] pages = { WeChatActivity.class, ChangePasswordActivity.class, CommonQuestionActivity.class,
                CommentsActivity.class, MarkActivity.class, AboutUsActivity.class };
        String[] titles = { "关注官方微信", "修改密码", "常见问题", "问题反馈", "评分", "关于我们" };
        for (int k = 0; k < rows.length; k++) {
            set.findViewById(rows[k]).performClick();
            @SuppressWarnings("unchecked")
            Activity page = follow(set, (Class<? extends Activity>) pages[k]);
            assertEquals(titles[k], title(page));
            // Each page's return button starts MainActivity with an Intent that opens the settings
            // tab again.
            page.getActionBar().getCustomView().findViewById(R.id.imbtn_return).performClick();
            Intent back = next(page, MainActivity.class);
            assertEquals("car1", main(back, null).getTabHost().getCurrentTabTag());
        }

        set.findViewById(R.id.rl_guide).performClick();
        ViewPagerDemoActivity guide = follow(set, ViewPagerDemoActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
        assertEquals(3, pager.getAdapter().getCount());
        View go = guide.findViewById(R.id.btn_guide_start);
        assertEquals(View.GONE, go.getVisibility());
        // The start button stays hidden until the last of the three guide pages, index 2.
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, go.getVisibility());
        go.performClick();
        // Starting from the guide opens MainActivity with type "write", which selects the settings
        // tab.
        assertEquals("write", next(guide, MainActivity.class).getStringExtra("type"));

        set.findViewById(R.id.ib_logout).performClick();
        next(set, CalmeraLoginActivity.class);
        // Logging out deletes the stored user row, so a freshly built home page shows an empty
        // name.
        assertNull(DbUtils.create(set).findFirst(Selector.from(CalmeraUserInfo.class)));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("", text(home, R.id.tv_name));
    }

    @Test
    public void weChatPageCopiesTheAccountOnlyWhenWeChatIsInstalled() throws Exception {
        SetActivity set = settings();
        set.findViewById(R.id.rl_wechat).performClick();
        WeChatActivity page = follow(set, WeChatActivity.class);
        page.findViewById(R.id.btn_wechat).performClick();
        // Without the app's package installed, the button shows a toast and starts nothing.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing the package makes the same click copy the account name to the clipboard and
        // start the app's launcher activity.
        shadowOf(page.getPackageManager()).installPackage(weChat);
        page.findViewById(R.id.btn_wechat).performClick();
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("示例公众号", clip.getPrimaryClip().getItemAt(0).getText().toString());
        Intent launch = shadowOf(page).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.LauncherUI", launch.getComponent().getClassName());
    }

    @Test
    public void feedbackCountsCharactersAndIsStoredByTheServer() throws Exception {
        SetActivity set = settings();
        set.findViewById(R.id.rl_comments).performClick();
        CommentsActivity page = follow(set, CommentsActivity.class);
        EditText text = (EditText) page.findViewById(R.id.editText1);
        TextView counter = (TextView) page.findViewById(R.id.textView1);
        View send = page.findViewById(R.id.ib_tijiao);

        text.setText("   ");
        // The counter counts raw characters, spaces included, out of 200.
        assertEquals("3/200", counter.getText().toString());
        send.performClick();
        idle();
        // Blank text is refused: a dialog fragment tagged "dialog" is shown and nothing reaches
        // the server.
        assertNotNull(page.getFragmentManager().findFragmentByTag("dialog"));
        assertEquals(0, BackendServer.feedback().size());

        text.setText("请增加更多听力材料");
        assertEquals("9/200", counter.getText().toString());
        send.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return BackendServer.feedback().size() == 1;
            }
        });
        // The server stores the user id with the text.
        assertArrayEquals(new String[] { "100001", "请增加更多听力材料" }, BackendServer.feedback().get(0));
        final EditText t = text;
        // After a successful send the field is cleared and its hint changes.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return t.getText().length() == 0;
            }
        });
        assertEquals("再写一条", text.getHint().toString());

        // An empty reply makes the next send fail; the loading dialog is then closed and the typed
        // text kept for another try.
        BackendServer.answerRaw("E_feedback.php", "");
        text.setText("再来一条");
        send.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "提交失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("再来一条", text.getText().toString());
    }

    @Test
    public void writingPenOpensDetailWhoseGroupButtonShowsMyDialog() throws Exception {
        WriteActivity write = Robolectric.buildActivity(WriteActivity.class).setup().get();
        write.findViewById(R.id.im_big_pen).performClick();
        WriteDetailActivity detail = follow(write, WriteDetailActivity.class);
        for (String name : new String[] { "家庭", "学校" }) {
            GroupName group = new GroupName();
            // The group's name is set through its field before saving, so the dialog lists stored
            // groups.
            ReflectionHelpers.setField(group, "name", name);
            DbUtils.create(detail).saveBindingId(group);
        }
        assertEquals("写随笔", title(detail));
        detail.findViewById(R.id.btn_group).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof cn.com.calnovan.MyDialog);
        assertTrue(dialog.isShowing());
        assertEquals(R.style.MyDialog, ((ContextThemeWrapper) dialog.getContext()).getThemeResId());
        GridView groups = (GridView) dialog.findViewById(R.id.gv_group);
        // Both saved groups are listed, in the order saved.
        assertEquals(2, groups.getAdapter().getCount());
        assertEquals("学校", ((TextView) groups.getAdapter().getView(1, null, groups)).getText().toString());
    }
}

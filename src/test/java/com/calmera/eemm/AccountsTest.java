/*
 * Drives the account screens end to end under Robolectric, through their own views, against the
 * BackendServer that the base class restarts before each test. A test builds an activity, types
 * into its EditTexts and clicks its buttons. It then waits, through waitFor polling the main
 * looper, for the next started Intent, a toast text or a closed progress dialog, because HTTP
 * answers come back on other threads. The helpers chain screens together. openRegister feeds
 * register, forgot opens the recovery chain, and tab and openChangePassword reach MainActivity's
 * tabs. Assertions check both the screen reached and the state left in the server's users or the
 * app's DbUtils tables.
 */
package com.calmera.eemm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import cn.com.eomdou.domain.CalmeraBook3;
import cn.com.eomdou.domain.CalmeraClass;
import cn.com.eomdou.domain.CalmeraClassManager;
import cn.com.eomdou.domain.CalmeraUserInfo;

import com.calmera.main.MainActivity;
import com.calmera.main.detail.ChangeEmailActivity;
import com.calmera.main.detail.ChangePasswordActivity;
import com.calmera.main.detail.HomeActivity;
import com.calmera.main.detail.SetActivity;
import com.calmera.main.detail.UserInfoActivity;
import com.calmera.main.detail.UserinfoCompleteActivity;
import com.example.calmera.login.CalmeraLoginActivity;
import com.example.calmera.login.GetPasswordActivity;
import com.example.calmera.login.ResetPasswordActivity;
import com.example.calmera.login.ValidateCodeActivity;
import com.example.calmera.register.CalmeraRegistecompleterActivity;
import com.example.calmera.register.CalmeraRegisterActivity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

/** Log in, register and complete the profile, recover and change the password, log out. */
public class AccountsTest extends AppTestCase {
    /**
     * PHONE already has an account that logs in with 123456. NEW_PHONE has none until register
     * creates it; the refused registration asserts that the server still knows no such user.
     */
    static final String PHONE = "13800000001", NEW_PHONE = "13900000002";
    /**
     * This is the exact toast text the login screen shows for a refused password. waitToast
     * compares it character for character, so it must match the app's string exactly.
     */
    static final String FAIL = "登录失败，请检查大小写是否正确";

    @Test
    public void logInByPhoneAndByEmailStoresTheUserAndBookThenOpensMain() throws Exception {
        // A successful login is recognised only by the Intent it starts naming MainActivity.
        assertEquals(MainActivity.class.getName(), logIn(PHONE, "123456").getComponent().getClassName());
        // DbUtils.create on the application opens the same local database the app wrote during
        // login, so the rows it stored can be read back.
        DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication());
        CalmeraUserInfo user = db.findFirst(Selector.from(CalmeraUserInfo.class));
        assertEquals(BackendServer.user(PHONE).getString("userid"), user.getUserid());
        assertEquals("demo@example.com", user.getEmail());
        // Of the book rows stored at login, the first with state 3 must be book 1001.
        CalmeraBook3 book = db.findFirst(Selector.from(CalmeraBook3.class).where("state", "=", 3));
        assertEquals("1001", book.getBookid());
        // The class row for 100112 with type "2" must carry a non-empty resource url.
        CalmeraClass listen = db.findFirst(Selector.from(CalmeraClass.class).where("classid", "=", "100112").and("type", "=", "2"));
        assertTrue(listen.getResurl().length() > 0);
        // The progress row for class 100113 arrives from the server with state 1.
        CalmeraClassManager progress = db.findFirst(Selector.from(CalmeraClassManager.class).where("classid", "=", "100113"));
        assertEquals(1, progress.getState());

        // The same account, logged in again by its e-mail address, must also reach MainActivity.
        assertEquals(MainActivity.class.getName(), logIn("demo@example.com", "123456").getComponent().getClassName());
        // After two logins exactly one user row remains, so a repeated login does not add a second
        // user.
        assertEquals(1, db.findAll(Selector.from(CalmeraUserInfo.class)).size());
    }

    @Test
    public void loginRefusesWrongPasswordBadAccountAndNoNetwork() throws Exception {
        // typeLogin only clicks and does not wait; waitToast waits for the answer, and after it no
        // activity may have been started.
        CalmeraLoginActivity login = typeLogin(PHONE, "654321");
        waitToast(FAIL);
        assertNull(shadowOf(login).peekNextStartedActivity());

        // The trailing x makes the account neither a phone number nor an e-mail address. It is
        // refused with a dialog before any request is sent.
        login = typeLogin("13800000001x", "123456");
        assertEquals("请输入合法的手机号或邮箱", dialogMessage());
        assertNull(shadowOf(login).peekNextStartedActivity());

        // A freshly built screen is used because the no-network state has to be set on this
        // activity's ConnectivityManager before the click.
        login = Robolectric.buildActivity(CalmeraLoginActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the app treats the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(login, R.id.tv_phoneoremail, PHONE);
        type(login, R.id.tv_loginpassword, "123456");
        login.findViewById(R.id.btn_login).performClick();
        // The toast is read at once, without waitFor, so it must be raised on the click path
        // before any request.
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void registerCreatesTheAccountAndOpensTheProfileScreen() throws Exception {
        // register goes through the code request and the submit, and returns the Intent the
        // register screen starts.
        Intent complete = register(NEW_PHONE, "abc123");
        assertEquals(CalmeraRegistecompleterActivity.class.getName(), complete.getComponent().getClassName());
        JSONObject user = BackendServer.user(NEW_PHONE);
        // The userid extra is an int and must equal the id the server gave the new user.
        assertEquals(user.getInt("userid"), complete.getIntExtra("userid", 0));
        assertEquals(NEW_PHONE, complete.getStringExtra("phone"));
        // The new account logs in at once with the password chosen at registration.
        assertEquals(MainActivity.class.getName(), logIn(NEW_PHONE, "abc123").getComponent().getClassName());
    }

    @Test
    public void completeProfileStoresItAndOpensLoginWithThePhone() throws Exception {
        // Building the profile screen from register's Intent gives it the userid and phone extras
        // that a real registration would pass.
        CalmeraRegistecompleterActivity profile = Robolectric
                .buildActivity(CalmeraRegistecompleterActivity.class, register(NEW_PHONE, "abc123")).setup().get();
        // The nickname field starts prefilled with the phone number.
        assertEquals(NEW_PHONE, ((EditText) profile.findViewById(R.id.tv_nikiname)).getText().toString());
        type(profile, R.id.tv_nikiname, "小明");
        type(profile, R.id.tv_schoolname, "一中");
        type(profile, R.id.tv_location, "北京");
        ((Spinner) profile.findViewById(R.id.sp_grade)).setSelection(2);
        profile.findViewById(R.id.btn_format).performClick();
        // On success the profile screen moves straight on to the login screen.
        Intent login = next(profile);
        assertEquals(CalmeraLoginActivity.class.getName(), login.getComponent().getClassName());
        JSONObject user = BackendServer.user(NEW_PHONE);
        assertEquals("小明", user.getString("nikiname"));
        assertEquals("一中", user.getString("school"));
        assertEquals("北京", user.getString("location"));
        assertEquals("2", user.getString("grade"));
        // A login screen built from that Intent must show the registered phone in its account
        // field.
        Activity screen = Robolectric.buildActivity(CalmeraLoginActivity.class, login).setup().get();
        assertEquals(NEW_PHONE, ((EditText) screen.findViewById(R.id.tv_phoneoremail)).getText().toString());

        // From here on the update endpoint answers with an empty body.
        BackendServer.answerRaw("E_userupdate.php", "");
        // The same profile screen, still open, is submitted again with a new school name.
        type(profile, R.id.tv_schoolname, "二中");
        profile.findViewById(R.id.btn_format).performClick();
        waitToast("完善个人信息失败，请检查网络连接");
        assertNull(shadowOf(profile).peekNextStartedActivity());
        // The failed update leaves the server's school as the value saved before.
        assertEquals("一中", BackendServer.user(NEW_PHONE).getString("school"));
    }

    @Test
    public void avatarFromGalleryOrCameraIsCroppedOntoTheScreen() throws Exception {
        CalmeraRegistecompleterActivity profile = Robolectric
                .buildActivity(CalmeraRegistecompleterActivity.class, register(NEW_PHONE, "abc123")).setup().get();
        ImageView photo = (ImageView) profile.findViewById(R.id.im_rgs_photo2);
        ShadowActivity screen = shadowOf(profile);

        // This uri stands for the image the gallery returns.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Chooser item 0 requests the gallery through ACTION_GET_CONTENT.
        Intent request = chooseAvatar(profile, 0);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // Delivering the gallery result makes the screen ask for a crop of the returned uri, which
        // crop then answers.
        screen.receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        Bitmap cropped = crop(screen, picked);
        // assertSame proves that the ImageView shows the very bitmap returned from the crop.
        assertSame(cropped, ((BitmapDrawable) photo.getDrawable()).getBitmap());

        // Registers Media under the MediaStore authority, so the call made on the camera path
        // reaches it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // Chooser item 1 requests the camera through ACTION_IMAGE_CAPTURE.
        request = chooseAvatar(profile, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        File shot = new File("/sdcard/faceImage.jpg");
        // Media must already have received the path of the camera output file before the camera
        // result comes back.
        assertEquals(Uri.fromFile(shot).getPath(), Media.scanned);
        // The camera result carries no data Intent. The screen crops the file uri it chose itself,
        // which the next line checks.
        screen.receiveResult(request, Activity.RESULT_OK, null);
        cropped = crop(screen, Uri.fromFile(shot));
        assertSame(cropped, ((BitmapDrawable) photo.getDrawable()).getBitmap());
        // Removes the camera file so that no later test finds it.
        shot.delete();
    }

    // The device's media provider: Android hands it the camera's file:// output to scan for an app of an old target.
    public static class Media extends ContentProvider {
        /**
         * Static, so the test can read the argument without a handle on the provider instance that
         * Robolectric creates.
         */
        static String scanned;

        /**
         * Records the path it was asked to scan and answers with a content uri under EXTRA_STREAM.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
            return out;
        }

        /**
         * onCreate returns true so the provider counts as started. The remaining methods return
         * empty answers because only call is reached here.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void recoverPasswordBySmsCodeThenOnlyTheNewOneLogsIn() throws Exception {
        // forgot types PHONE on the login screen and returns the Intent of the forgot-password
        // screen, already checked to carry the phone.
        GetPasswordActivity get = Robolectric.buildActivity(GetPasswordActivity.class, forgot(PHONE)).setup().get();
        // On this screen the button with id btn_login sends the code request and moves on to code
        // entry.
        get.findViewById(R.id.btn_login).performClick();
        ValidateCodeActivity validate = Robolectric.buildActivity(ValidateCodeActivity.class, next(get)).setup().get();
        // The code is read from the server's record of the SMS it sent to this phone.
        type(validate, R.id.et_old, BackendServer.smsCode(PHONE));
        validate.findViewById(R.id.btn_tijiao).performClick();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, next(validate)).setup().get();
        type(reset, R.id.et_nword, "n3wpass");
        type(reset, R.id.et_confrimword, "n3wpass");
        reset.findViewById(R.id.btn_tijiao).performClick();
        Intent login = next(reset);
        assertEquals(CalmeraLoginActivity.class.getName(), login.getComponent().getClassName());
        // The rgstype extra carries the phone number to the login screen after the reset.
        assertEquals(PHONE, login.getStringExtra("rgstype"));

        assertEquals(MainActivity.class.getName(), logIn(PHONE, "n3wpass").getComponent().getClassName());
        // The old password must now be refused with the usual failure toast.
        typeLogin(PHONE, "123456");
        waitToast(FAIL);
    }

    @Test
    public void wrongSmsCodeIsRefusedOnRecoveryAndRegister() throws Exception {
        GetPasswordActivity get = Robolectric.buildActivity(GetPasswordActivity.class, forgot(PHONE)).setup().get();
        get.findViewById(R.id.btn_login).performClick();
        ValidateCodeActivity validate = Robolectric.buildActivity(ValidateCodeActivity.class, next(get)).setup().get();
        // wrong always gives a six-digit code that differs from the real one.
        type(validate, R.id.et_old, wrong(BackendServer.smsCode(PHONE)));
        validate.findViewById(R.id.btn_tijiao).performClick();
        waitToast("验证码错误");
        assertNull(shadowOf(validate).peekNextStartedActivity());

        // A code is first requested for NEW_PHONE, so the submit below compares the typed code
        // against an issued one.
        CalmeraRegisterActivity register = openRegister(NEW_PHONE);
        type(register, R.id.et_rgs_code, wrong(BackendServer.smsCode(NEW_PHONE)));
        type(register, R.id.et_rgs_password, "abc123");
        type(register, R.id.et_rgs_password2, "abc123");
        register.findViewById(R.id.btn_rgs_submit).performClick();
        waitToast("验证码错误");
        assertNull(shadowOf(register).peekNextStartedActivity());
        // The refused registration creates no account on the server.
        assertNull(BackendServer.user(NEW_PHONE));
    }

    @Test
    public void changePasswordFromSettingsThenLogInWithIt() throws Exception {
        // openChangePassword logs in, opens the settings tab and then its change-password row.
        ChangePasswordActivity change = openChangePassword();
        type(change, R.id.et_old, "123456");
        type(change, R.id.et_nword, "654321");
        type(change, R.id.et_confrimword, "654321");
        // The submit control is an image button inside the action bar's custom view, not a view of
        // the layout.
        change.getActionBar().getCustomView().findViewById(R.id.ib_tijiao).performClick();
        Intent login = next(change);
        assertEquals(PHONE, login.getStringExtra("rgstype"));
        assertEquals(MainActivity.class.getName(), logIn(PHONE, "654321").getComponent().getClassName());
    }

    @Test
    public void newPasswordsMustMatchAndTheOldOneMustBeRight() throws Exception {
        ChangePasswordActivity change = openChangePassword();
        type(change, R.id.et_old, "123456");
        type(change, R.id.et_nword, "654321");
        type(change, R.id.et_confrimword, "654320");
        change.getActionBar().getCustomView().findViewById(R.id.ib_tijiao).performClick();
        // A mismatch is refused locally with a dialog, before any request is sent.
        assertEquals("新密码两次输入不相同", dialogMessage());
        // Only the old password and the confirmation are retyped; the new password field keeps
        // 654321.
        type(change, R.id.et_old, "111111");
        type(change, R.id.et_confrimword, "654321");
        change.getActionBar().getCustomView().findViewById(R.id.ib_tijiao).performClick();
        waitToast("修改密码失败");
        // The refused change leaves the server password unchanged.
        assertEquals("123456", BackendServer.user(PHONE).getString("password"));
        // An empty answer has to be handled without navigation, while the progress dialog still
        // closes.
        BackendServer.answerRaw("E_changepassword.php", "");
        type(change, R.id.et_old, "123456");
        change.getActionBar().getCustomView().findViewById(R.id.ib_tijiao).performClick();
        waitProgressClosed();
        assertNull(shadowOf(change).peekNextStartedActivity());

        // The reset screen is built directly with the userid and code extras that the recovery
        // chain would pass.
        Intent toReset = new Intent(RuntimeEnvironment.getApplication(), ResetPasswordActivity.class)
                .putExtra("userid", PHONE).putExtra("code", "000000");
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, toReset).setup().get();
        type(reset, R.id.et_nword, "n3wpass");
        type(reset, R.id.et_confrimword, "n3wpas");
        reset.findViewById(R.id.btn_tijiao).performClick();
        // The reset screen refuses mismatched passwords with the same dialog text as the change
        // screen.
        assertEquals("新密码两次输入不相同", dialogMessage());
        assertNull(shadowOf(reset).peekNextStartedActivity());
    }

    @Test
    public void brokenServerPageOnAProfileEditClosesTheProgress() throws Exception {
        // Logging in first stores the user that the profile screen reads.
        logIn(PHONE, "123456");
        BackendServer.answerRaw("E_userupdate.php", "");
        UserinfoCompleteActivity info = Robolectric.buildActivity(UserinfoCompleteActivity.class).setup().get();
        // Each of the three rows opens ChangeEmailActivity; follow asserts the class and builds
        // it.
        for (int row : new int[] { R.id.ll_info_username, R.id.ll_info_nikiname, R.id.ll_info_email }) {
            info.findViewById(row).performClick();
            ChangeEmailActivity edit = follow(info, ChangeEmailActivity.class);
            // Every row's edit screen uses the field tv_phoneoremail for its new value.
            type(edit, R.id.tv_phoneoremail, "new@example.com");
            edit.findViewById(R.id.btn_submit).performClick();
            waitProgressClosed();
            assertNull(shadowOf(edit).peekNextStartedActivity());
        }
        // None of the three failed edits reached the server's stored e-mail.
        assertEquals("demo@example.com", BackendServer.user(PHONE).getString("email"));
    }

    @Test
    public void logOutAndSwitchAccountOpenTheLoginScreen() throws Exception {
        // MainActivity is built from the Intent that a real login started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(PHONE, "123456")).setup().get();
        Activity home = tab(main, R.id.main_tab_home);
        assertTrue(home instanceof HomeActivity);
        home.findViewById(R.id.im_changeuser).performClick();
        Intent login = next(home);
        assertEquals(CalmeraLoginActivity.class.getName(), login.getComponent().getClassName());
        // Switching user from home passes type "change" to the login screen.
        assertEquals("change", login.getStringExtra("type"));

        // main_tab_car opens UserInfoActivity, which has its own switch-user button.
        Activity me = tab(main, R.id.main_tab_car);
        assertTrue(me instanceof UserInfoActivity);
        me.findViewById(R.id.im_changeuser).performClick();
        login = next(me);
        assertEquals(CalmeraLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("change", login.getStringExtra("type"));

        // main_tab_car1 opens the settings screen, as openChangePassword asserts.
        Activity set = tab(main, R.id.main_tab_car1);
        set.findViewById(R.id.ib_logout).performClick();
        assertEquals(CalmeraLoginActivity.class.getName(), next(set).getComponent().getClassName());
        // Logging out deletes the stored user row.
        assertNull(DbUtils.create(main).findFirst(Selector.from(CalmeraUserInfo.class)));
    }

    // -- helpers: each drives the app's own screens

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * waitFor peeks without consuming; getNextStartedActivity then removes the Intent, so the next
     * call waits for the following one.
     */
    static Intent next(final Activity a) throws Exception {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Only the latest toast is compared, and it must match exactly.
     */
    static void waitToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    // The progress dialog the last click showed closes once the answer is handled.
    static void waitProgressClosed() throws Exception {
        // The dialog is captured before waiting, so it is the one last shown and later dialogs
        // cannot replace it. It must be a ProgressDialog.
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        waitFor(() -> !progress.isShowing());
    }

    static String dialogMessage() {
        // The looper is idled first so that a dialog posted to the main thread has been shown
        // before its message is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static String wrong(String code) {
        // Example: a real code of 482913 gives 000000, and a real code of 000000 gives 000001.
        return code.equals("000000") ? "000001" : "000000";
    }

    /**
     * Builds a fresh login screen, types both fields and clicks; the caller decides what to wait
     * for.
     */
    static CalmeraLoginActivity typeLogin(String account, String password) {
        CalmeraLoginActivity login = Robolectric.buildActivity(CalmeraLoginActivity.class).setup().get();
        type(login, R.id.tv_phoneoremail, account);
        type(login, R.id.tv_loginpassword, password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    // The login screen's "forgot password" with the account typed in.
    static Intent forgot(String phone) throws Exception {
        CalmeraLoginActivity login = Robolectric.buildActivity(CalmeraLoginActivity.class).setup().get();
        type(login, R.id.tv_phoneoremail, phone);
        login.findViewById(R.id.btn_getPasword).performClick();
        Intent intent = next(login);
        // The forgot-password Intent must carry the typed account as its phone extra.
        assertEquals(phone, intent.getStringExtra("phone"));
        return intent;
    }

    // The login screen's register button, the phone typed and a code requested.
    static CalmeraRegisterActivity openRegister(String phone) throws Exception {
        CalmeraLoginActivity login = Robolectric.buildActivity(CalmeraLoginActivity.class).setup().get();
        login.findViewById(R.id.btn_loginregister).performClick();
        CalmeraRegisterActivity register = Robolectric.buildActivity(CalmeraRegisterActivity.class, next(login)).setup().get();
        type(register, R.id.et_rgs_phone, phone);
        // Requesting the code makes BackendServer record one for this phone; register reads it
        // back through smsCode.
        register.findViewById(R.id.btn_rgs_sendcode).performClick();
        waitToast("验证码已发送");
        return register;
    }

    static Intent register(String phone, String password) throws Exception {
        CalmeraRegisterActivity register = openRegister(phone);
        type(register, R.id.et_rgs_code, BackendServer.smsCode(phone));
        type(register, R.id.et_rgs_password, password);
        type(register, R.id.et_rgs_password2, password);
        register.findViewById(R.id.btn_rgs_submit).performClick();
        // Returns the Intent the register screen starts: the profile screen on success.
        return next(register);
    }

    /**
     * Clicks the avatar, picks item 0 or 1 of the chooser dialog and consumes the Intent that the
     * screen started for a result.
     */
    static Intent chooseAvatar(Activity profile, int item) {
        profile.findViewById(R.id.im_rgs_photo2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        return shadowOf(profile).getNextStartedActivityForResult().intent;
    }

    // Checks the crop request for the image and answers it with a picture, as the crop screen does.
    static Bitmap crop(ShadowActivity screen, Uri image) {
        // Consumes the crop request. It must be the camera app's CROP action on exactly the image
        // just picked or shot.
        Intent request = screen.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", request.getAction());
        assertEquals(image, request.getData());
        // A 320x320 bitmap is returned in the "data" extra, where the screen reads the cropped
        // picture.
        Bitmap picture = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        screen.receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        return picture;
    }

    // Robolectric's TabHost starts no tab content: the test starts the chosen tab's own Intent.
    static Activity tab(MainActivity main, int radio) throws Exception {
        // Clicking the radio button switches the TabHost's current tab, whose spec still holds its
        // content Intent.
        main.findViewById(radio).performClick();
        Intent content = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        // The screen class is loaded by name from that Intent's component and built with the
        // Intent itself, so it gets the tab's extras.
        Class<? extends Activity> screen = Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, content).setup().get();
    }

    static ChangePasswordActivity openChangePassword() throws Exception {
        // Logs in as PHONE with 123456, the password that the change tests type as the old one.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(PHONE, "123456")).setup().get();
        Activity set = tab(main, R.id.main_tab_car1);
        assertTrue(set instanceof SetActivity);
        set.findViewById(R.id.rl_change_password).performClick();
        // Returns the change-password screen built from the Intent that settings started.
        return Robolectric.buildActivity(ChangePasswordActivity.class, next(set)).setup().get();
    }
}

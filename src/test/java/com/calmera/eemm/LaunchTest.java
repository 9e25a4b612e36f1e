/*
 * Checks that the manifest's launcher Intent for com.calmera.eemm opens CalmeraLoginActivity with
 * its account, password, login, register and forgot-password views in place and the action bar
 * title set. It then draws the decor view into a bitmap and writes it as a PNG under target/ in
 * the working directory.
 */
package com.calmera.eemm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.example.calmera.login.CalmeraLoginActivity;

/** The app's start: the launcher Activity of the manifest opens and shows the login form; its picture goes to target/. */
public class LaunchTest extends AppTestCase {

    @Test
    public void launcherShowsLoginForm() throws Exception {
        // getLaunchIntentForPackage resolves the activity that the manifest marks as launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.calmera.eemm");
        assertEquals(CalmeraLoginActivity.class.getName(), launch.getComponent().getClassName());
        // The screen is built from the launch Intent, as the system would start it.
        Activity login = Robolectric.buildActivity(CalmeraLoginActivity.class, launch).setup().get();

        assertTrue(login.findViewById(R.id.tv_phoneoremail) instanceof EditText);
        assertTrue(login.findViewById(R.id.tv_loginpassword) instanceof EditText);
        assertTrue(login.findViewById(R.id.btn_login) instanceof Button);
        assertTrue(login.findViewById(R.id.btn_loginregister).isShown());
        assertTrue(login.findViewById(R.id.btn_getPasword).isShown());
        // The title lives in the action bar's custom view, not in the activity's layout.
        TextView title = (TextView) login.getActionBar().getCustomView().findViewById(R.id.ancionbartext);
        assertEquals("登录", title.getText().toString());

        View root = login.getWindow().getDecorView();
        // setup() has already laid out the window, so the decor view's size gives the bitmap its
        // dimensions.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File out = new File(System.getProperty("user.dir"), "target/login-screen.png");
        out.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        // PNG ignores the quality value of 100; the file is lossless either way.
        picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
    }
}

/*
 * Runs the whole login flow against the local server: the login screen, its captcha, failed
 * attempts and the menu opened after a good login. Logins pass the captcha check because Stub
 * reads the codes the server prints. waitFor pumps the main looper until asynchronous results have
 * landed.
 */
package com.telrador.assistantforjmpt;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.design.widget.NavigationView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest
{
    @Before
    public void start() throws Exception
    {
        Stub.start();
    }

    @Test
    public void loginScreenShowsNoticeAndChangesCaptcha() throws Exception
    {
        LoginJsp activity = Stub.loginScreen();
        String notice = ((TextView) activity.findViewById(R.id.textViewNotice)).getText().toString();
        // Passing notice as the message prints the actual text on failure. The expected text has a
        // line break after the colon, which the server's notice string does not.
        assertTrue(notice, notice.startsWith("通知：\n本学期期末考试安排已公布"));
        ImageView checkimage = activity.findViewById(R.id.checkimage);
        Drawable first = checkimage.getDrawable();
        // split gives one piece more than the number of "captcha" words, so two captcha lines give
        // three pieces. Each line ends after its code, so no trailing piece is dropped.
        int drawn = Stub.log().split("captcha").length;
        activity.findViewById(R.id.changeimage).performClick();
        // A new Drawable object shows that the image was replaced. Comparing by identity avoids
        // looking at pixels.
        Stub.waitFor(() -> checkimage.getDrawable() != first);
        // Exactly one new captcha line means the button fetched exactly one new image.
        assertEquals(drawn + 1, Stub.log().split("captcha").length);
    }

    @Test
    public void loginOpensMenuWithStudentAndPhoto() throws Exception
    {
        Intent intent = Stub.menuIntent();
        assertEquals(MenuJsp.class.getName(), intent.getComponent().getClassName());
        MenuJsp menu = Robolectric.buildActivity(MenuJsp.class, intent).setup().get();
        assertEquals("学号:\n150101\n\n姓名:\n张三\n\n班级:\n软件1501班\n\n专业:\n软件技术\n",
                ((TextView) menu.findViewById(R.id.info)).getText().toString());
        ImageView photo = menu.findViewById(R.id.imageViewStudent);
        Stub.waitFor(() -> photo.getDrawable() != null);
    }

    @Test
    public void failedLoginsSayWhyAndStay() throws Exception
    {
        LoginJsp activity = Stub.loginScreen();
        // Both captcha() calls run while the array is built, before the first attempt, so cases
        // two and three use the code drawn when the screen opened. Each expected toast differs
        // from the one before it; a repeat would let waitFor match the earlier toast at once.
        String[][] cases = {
            {"150101", "123456", "x", "验证码不对！请重新输入"},
            {"150101", "000000", Stub.captcha(), "用户名密码检查失败！请重新输入"},
            {"150102", "111111", Stub.captcha(), "该生尚未注册，无法登录教务系统！"}};
        for (String[] c : cases)
        {
            Stub.login(activity, c[0], c[1], c[2]);
            Stub.waitFor(() -> c[3].equals(ShadowToast.getTextOfLatestToast()));
        }
        // No Intent was queued, so none of the failed logins left the screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void menuClosesOnSecondBackOrExit() throws Exception
    {
        Intent intent = Stub.menuIntent();
        MenuJsp menu = Robolectric.buildActivity(MenuJsp.class, intent).setup().get();
        menu.onBackPressed();
        assertEquals("再按一次返回登录界面", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        assertTrue(menu.isFinishing());

        // The same Intent builds a second menu, so that the exit item is tried on an instance
        // whose back count is untouched.
        MenuJsp other = Robolectric.buildActivity(MenuJsp.class, intent).setup().get();
        NavigationView nav = other.findViewById(R.id.nav_view);
        other.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_exit));
        assertTrue(other.isFinishing());
    }
}

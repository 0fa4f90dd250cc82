/*
 * Checks LoginJsp behaviour that needs no server reply: the options menu, the empty-field check,
 * clearing and remembering the fields, and the website button. This class never calls Stub.start,
 * so its assertions must not wait on the network.
 */
package com.telrador.assistantforjmpt;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginJspTest
{
    /**
     * MenuItem here is this package's activity, not android.view.MenuItem. It is built from the
     * Intent queued by the menu click, and its text view is returned.
     */
    private TextView started(LoginJsp activity, int menu)
    {
        // clickMenuItem calls the activity's options-item handler directly, so no menu has to be
        // shown first.
        shadowOf(activity).clickMenuItem(menu);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(MenuItem.class, intent).setup().get().findViewById(R.id.textViewItem);
    }

    @Test
    public void optionsMenuOpensHelpAboutMessageAndDownload()
    {
        LoginJsp activity = Robolectric.buildActivity(LoginJsp.class).setup().get();
        assertEquals(activity.getString(R.string.app_shuoming), started(activity, R.id.menu1).getText().toString());
        TextView about = started(activity, R.id.menu2);
        assertEquals(activity.getString(R.string.app_guanyu), about.getText().toString());
        // getUrls lists the URL spans in the text, so the about page must contain at least one
        // link.
        assertTrue(about.getUrls().length > 0);

        shadowOf(activity).clickMenuItem(R.id.menu3);
        assertEquals(Liuyan.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.menu4);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's handler runs through the main looper, so the looper is idled
        // before the queued Intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download is handed to another app as a VIEW Intent whose address ends in .apk.
        assertTrue(download.getDataString().endsWith(".apk"));
    }

    @Test
    public void fieldsAreCheckedClearedAndRemembered()
    {
        LoginJsp activity = Robolectric.buildActivity(LoginJsp.class).setup().get();
        // This first click happens before the box is ticked. The test then ticks the box and
        // clicks again.
        Stub.login(activity, "150101", "123456", "");
        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);
        activity.findViewById(R.id.login).performClick();
        // The toast is read without waitFor, so the empty-field toast must be shown during the
        // click itself.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.clear).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.name)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.password)).getText().toString());

        // The saved values outlive the clear button, so the click with the box ticked stored them
        // even though the captcha was empty. Robolectric resets app state between tests, so this
        // only holds within one test.
        LoginJsp next = Robolectric.buildActivity(LoginJsp.class).setup().get();
        assertEquals("150101", ((EditText) next.findViewById(R.id.name)).getText().toString());
        assertEquals("123456", ((EditText) next.findViewById(R.id.password)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.checkBox)).isChecked());
    }

    @Test
    public void websiteButtonLoadsTheAcademicSystem()
    {
        LoginJsp activity = Robolectric.buildActivity(LoginJsp.class).setup().get();
        activity.findViewById(R.id.jmptweb).performClick();
        WebJWXT web = Robolectric.buildActivity(WebJWXT.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // setContentView with a bare view makes it the only child of android.R.id.content, which
        // is how the WebView is found here.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://jwxt.jmpt.cn:8125/JspHelloWorld/", shadowOf(webView).getLastLoadedUrl());
    }
}

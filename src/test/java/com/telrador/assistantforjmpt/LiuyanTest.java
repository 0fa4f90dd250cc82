/*
 * Drives the Liuyan message screen under Robolectric against the local server that Stub starts,
 * which prints each message it receives to the log. Each test fills the three text fields, then
 * presses send or Back. Stub.waitFor then pumps the main looper until a toast or the finishing
 * state shows up. Whether a message was sent is judged only by the server log.
 */
package com.telrador.assistantforjmpt;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiuyanTest
{
    private Liuyan liuyan;

    @Before
    public void open() throws Exception
    {
        // Relaunches the server if an earlier test stopped it; otherwise it returns at once.
        Stub.start();
        liuyan = Robolectric.buildActivity(Liuyan.class).setup().get();
    }

    private void fill(String name, String contact, String content)
    {
        ((EditText) liuyan.findViewById(R.id.editTextLiuyan1)).setText(name);
        ((EditText) liuyan.findViewById(R.id.editTextLiuyan2)).setText(contact);
        ((EditText) liuyan.findViewById(R.id.editTextLiuyan3)).setText(content);
    }

    private boolean back()
    {
        return liuyan.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void messageArrivesAtTheGuestbook() throws Exception
    {
        fill("张三 软件1501班", "QQ 12345", "课表能不能加上考试安排？");
        liuyan.findViewById(R.id.buttonLiuyan).performClick();
        // waitFor idles the main looper until the activity finishes, and fails after 20 s.
        Stub.waitFor(liuyan::isFinishing);
        assertEquals("留言成功!", ShadowToast.getTextOfLatestToast());
        // The server logs "message " and then the three fields joined by " | ". The first field
        // here carries a suffix after the name that the test did not type.
        assertTrue(Stub.log().contains("message 张三 软件1501班(教务助手) | QQ 12345 | 课表能不能加上考试安排？"));
    }

    @Test
    public void failedSendKeepsTheText() throws Exception
    {
        // With the server down the send must fail. The next test's @Before starts it again.
        Stub.stop();
        fill("王五", "QQ 54321", "网断了也能留言吗？");
        liuyan.findViewById(R.id.buttonLiuyan).performClick();
        Stub.waitFor(() -> "留言失败, 请稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(liuyan.isFinishing());
    }

    @Test
    public void emptyFieldSendsNothing() throws Exception
    {
        fill("李四", "", "你好");
        String log = Stub.log();
        liuyan.findViewById(R.id.buttonLiuyan).performClick();
        Stub.waitFor(() -> "亲! 不能留空哦!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(liuyan.isFinishing());
        // An unchanged log means no message line was printed, so the empty contact field kept
        // anything from reaching the guestbook.
        assertEquals(log, Stub.log());
    }

    @Test
    public void backAsksOnlyWhenThereIsText()
    {
        fill("", "", "写了一半");
        assertTrue(back());
        assertFalse(liuyan.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the dialog click, so that finishing becomes visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(liuyan.isFinishing());

        // A fresh screen with all fields empty should finish on the first Back, with no dialog.
        liuyan = Robolectric.buildActivity(Liuyan.class).setup().get();
        back();
        assertTrue(liuyan.isFinishing());
    }
}

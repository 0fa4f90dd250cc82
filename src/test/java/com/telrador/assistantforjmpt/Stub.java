/*
 * The process field and target/stub.log are shared by every test class in the JVM. start() must
 * run before log() or captcha(), and stop() only after a start() that launched the process. Every
 * wait goes through waitFor(). menuIntent() chains loginScreen(), captcha() and login(), in that
 * order, to reach the menu with a real session.
 */
package com.telrador.assistantforjmpt;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Starts the replacement servers in stubs/ once for the test JVM, reads what they print, runs the main looper.
class Stub
{
    /**
     * The file is overwritten each time start() launches the server, so it covers only the current
     * process.
     */
    static final File LOG = new File("target/stub.log");
    private static Process process;

    static synchronized void start() throws Exception
    {
        // Any listener on port 8125 counts as running, so a server from an earlier start() is
        // reused.
        if (listening())
            return;
        // Runs the server file in single-file source mode with the same JVM that runs the tests.
        // stderr is merged into the log.
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8",
                "stubs/Jwxt.java").redirectErrorStream(true).redirectOutput(LOG).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long deadline = System.currentTimeMillis() + 60000;
        while (!listening())
        {
            // The log is the failure message, so a crash or a 60 s timeout shows the server's
            // output.
            assertTrue(log(), process.isAlive() && System.currentTimeMillis() < deadline);
            Thread.sleep(200);
        }
    }

    //关掉替代服务器, 好比断网; 下一次start()再开
    static void stop() throws InterruptedException
    {
        // process is set only by a start() that launched it, and stop() relies on that.
        process.destroy();
        process.waitFor();
    }

    static boolean listening()
    {
        // Only tries to connect; try-with-resources closes the socket at once.
        try (Socket socket = new Socket("127.0.0.1", 8125))
        {
            return true;
        } catch (IOException e)
        {
            return false;
        }
    }

    static String log() throws IOException
    {
        return new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8);
    }

    //最后画出的验证码
    static String captcha() throws IOException
    {
        String log = log();
        // The tokens after the last "captcha " are that word, the session id and the code, so
        // index 2 is the code: "captcha 1A2B 0427" gives "0427". With no captcha line yet,
        // lastIndexOf returns -1 and substring throws.
        return log.substring(log.lastIndexOf("captcha ")).split("\\s+")[2];
    }

    static void waitFor(BooleanSupplier done)
    {
        // This cast holds only in Robolectric's paused looper mode.
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 20000;
        while (true)
        {
            // idle runs every due task, including results posted from other threads, before the
            // condition is checked.
            looper.idle();
            if (done.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // poll blocks for up to 100 ms waiting for a new message, so the loop does not spin.
            looper.poll(100);
        }
    }

    static LoginJsp loginScreen()
    {
        LoginJsp activity = Robolectric.buildActivity(LoginJsp.class).setup().get();
        ImageView checkimage = activity.findViewById(R.id.checkimage);
        // Once the image has loaded, the server has printed the captcha line that captcha() reads
        // next.
        waitFor(() -> checkimage.getDrawable() != null);
        return activity;
    }

    static void login(LoginJsp activity, String name, String password, String checkcode)
    {
        ((EditText) activity.findViewById(R.id.name)).setText(name);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((EditText) activity.findViewById(R.id.checkcode)).setText(checkcode);
        activity.findViewById(R.id.login).performClick();
    }

    //真实登录后LoginJsp交给MenuJsp的Intent
    static Intent menuIntent() throws Exception
    {
        start();
        LoginJsp activity = loginScreen();
        login(activity, "150101", "123456", captcha());
        // peek leaves the Intent queued, so the get below still returns it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}

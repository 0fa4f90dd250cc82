/*
 * Opens each MenuJsp tab after a real login and checks the HTML its WebView receives, along with
 * the spinner queries. The pages come from the local server and are checked after the app has
 * rewritten them, so the assertions fix which rows and columns the app removes. shown() polls the
 * WebView's last loadData call, which ties these tests to content that is loaded as data and not
 * by URL.
 */
package com.telrador.assistantforjmpt;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuJspTabsTest
{
    private MenuJsp menu;

    @Before
    public void login() throws Exception
    {
        menu = Robolectric.buildActivity(MenuJsp.class, Stub.menuIntent()).setup().get();
    }

    //打开一个标签页, 等它的WebView载入内容
    private String open(int item, int webView, String expected)
    {
        // Calls the navigation handler directly, just as a drawer tap would reach it.
        menu.onNavigationItemSelected(((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(item));
        return shown(webView, expected);
    }

    private String shown(int webView, String expected)
    {
        ShadowWebView shadow = shadowOf((WebView) menu.findViewById(webView));
        // Only data that contains expected ends the wait. expected must therefore be text the
        // previous page lacked, or the old page is returned at once.
        Stub.waitFor(() -> shadow.getLastLoadData() != null && shadow.getLastLoadData().data.contains(expected));
        return shadow.getLastLoadData().data;
    }

    private String query(int spinner, int position, String expected)
    {
        ((Spinner) menu.findViewById(spinner)).setSelection(position);
        // Spinner selection callbacks are posted to the main looper. Idling lets the listener
        // record the choice before the button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // The attendance tab's term spinner has its own button and WebView; every other spinner
        // belongs to the timetable tab.
        menu.findViewById(spinner == R.id.spinnerKqXq ? R.id.buttonKq : R.id.buttonSelect).performClick();
        return shown(spinner == R.id.spinnerKqXq ? R.id.webViewBjKqQuery : R.id.webViewDayKb, expected);
    }

    @Test
    public void timetableShowsThisWeekAndQueries()
    {
        String thisWeek = open(R.id.nav_daykb, R.id.webViewDayKb, "Java程序设计");
        // The app drops the campus column and the class total row. Which lessons show depends on
        // the week the server reports, which it computes from today's date.
        assertFalse(thisWeek.contains("校区"));
        assertFalse(thisWeek.contains("该班课时合计"));
        assertFalse(thisWeek.contains("职业生涯规划"));
        // The week label keeps a trailing space.
        assertTrue(((TextView) menu.findViewById(R.id.textViewZq)).getText().toString().matches("本周: 第 \\d+ 周 "));
        assertEquals("本学期: 2026-2027-1", ((TextView) menu.findViewById(R.id.textViewXq)).getText().toString());

        assertFalse(query(R.id.spinnerZq, 2, "职业生涯规划").contains("路由与交换"));
        query(R.id.spinnerBj, 2, "路由与交换");
        ((Spinner) menu.findViewById(R.id.spinnerBj)).setSelection(0);
        assertFalse(query(R.id.spinnerKbXq, 2, "数据库原理").contains("Java程序设计"));

        // The current-week button is clicked directly, so only shown() is needed to wait.
        menu.findViewById(R.id.buttonDangqian).performClick();
        assertFalse(shown(R.id.webViewDayKb, "Java程序设计").contains("数据库原理"));
    }

    @Test
    public void scoresAndGradeExamsDropSummaryRows()
    {
        String scores = open(R.id.nav_zykscj, R.id.webViewZyKsCj, "数据库原理");
        assertTrue(scores.contains("高等数学"));
        assertFalse(scores.contains("合计学分"));
        // The server gives the number and name cells rowspan attributes, and none of them survive
        // in what the WebView gets.
        assertFalse(scores.contains("rowspan"));
        // The server only ever sends colspan=4 without quotes, so this quoted value comes from the
        // app's rewrite.
        assertTrue(scores.contains("colspan=\"2\""));

        String exams = open(R.id.nav_djkscj, R.id.webViewDjKsCj, "全国大学英语四级");
        assertTrue(exams.contains("未通过"));
        assertFalse(exams.contains("导出成绩"));
        assertFalse(exams.contains("如需办理"));
    }

    @Test
    public void expiredSessionFailsEachTabWithoutCrashing() throws Exception
    {
        // Overrides the "cookie" extra from the login with a made-up value, so that every tab's
        // query should fail.
        menu = Robolectric.buildActivity(MenuJsp.class, Stub.menuIntent().putExtra("cookie", "EXPIRED")).setup().get();
        for (int item : new int[]{R.id.nav_daykb, R.id.nav_zykscj, R.id.nav_djkscj, R.id.nav_bjkqquery})
        {
            // All four failures show the same text, so clearing toasts first keeps the previous
            // tab's toast from ending the next wait at once.
            ShadowToast.reset();
            menu.onNavigationItemSelected(((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(item));
            Stub.waitFor(() -> "查询失败, 请检查网络或重新登录".equals(ShadowToast.getTextOfLatestToast()));
        }
        menu.findViewById(R.id.buttonKq).performClick();
        // After the failed attendance query, the latest dialog must be dismissed rather than left
        // on screen.
        Stub.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void attendanceShowsThisTermThenTheChosenOne()
    {
        // The current term shows only the late record, and the chosen term only the absence, each
        // without the other.
        assertFalse(open(R.id.nav_bjkqquery, R.id.webViewBjKqQuery, "迟到").contains("旷课"));
        assertFalse(query(R.id.spinnerKqXq, 2, "旷课").contains("迟到"));
    }
}

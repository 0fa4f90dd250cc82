/*
 * Shows a student's data from an academic web system inside a drawer activity. The launching
 * Intent supplies a session cookie and the menu page's HTML, which is cut apart with string
 * searches to build the profile text while a thread loads the photo. Four query panels are
 * inflated at start but filled only on their first selection in the drawer: each fetch runs on a
 * new thread through NetworkTask and posts the raw page to one Handler. On the main thread that
 * Handler cuts out a single table, trims it with Jsoup and loads it into the panel's WebView.
 * Worker threads and the Handler share cookie, Xq, zq and the spinner selections.
 */
package com.telrador.assistantforjmpt;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class MenuJsp extends AppCompatActivity
        implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener {
    //个人信息
    private ImageView imageViewStudent;
    /**
     * Receives the multi-line profile text built in initMenuTabView.
     */
    private TextView textView;
    /**
     * Prefix of the photo request; the parsed studentID is appended to it in bitmapTask.
     */
    private static final String studentImageNoIDURL = "http://jwxt.jmpt.cn:8125/JspHelloWorld/ShowImage.jsp?photo_no=";
    //Handler信息
    private final int MESSAGE_ZY = 1;
    /**
     * Message codes for the Handler; the photo thread sends the literal 1 instead of one of these
     * names.
     */
    private final int MESSAGE_KB = 2;
    private final int MESSAGE_ZYCJ = 3;
    private final int MESSAGE_DJCJ = 4;
    private final int MESSAGE_KQ = 5;
    //tab控制
    private boolean TABTAG_KB = true;
    /**
     * Each TABTAG flag starts true and is cleared after its panel's init method runs, so a panel's
     * views are set up and its first fetch is started once per activity.
     */
    private boolean TABTAG_ZY = true;
    private boolean TABTAG_DJ = true;
    private boolean TABTAG_KQ = true;
    /**
     * Index of the panel now in content: 1 menu, 2 DayKb, 3 ZyKsCj, 4 DjKsCj, 5 BjKqQuery; the
     * drawer handler uses it to skip reselecting the shown panel.
     */
    private int tabSelect = 1;
    /**
     * Time of the last back press that showed the exit hint; 0 makes the first press show the
     * hint.
     */
    private long exitTime = 0;
    //View
    private LinearLayout content = null;
    /**
     * All panels are built once in onCreate and swapped in and out of content, so their widgets
     * and loaded pages persist across switches.
     */
    private View menuTabView = null;
    private View daykbTabView = null;
    private View zykscjTabView = null;
    private View djkscjTabView = null;
    private View bjkqqueryTabView = null;
    //Jsp页面源代码
    private String cookie = "";
    /**
     * Session cookie sent with every NetworkTask request, and the menu page HTML parsed for the
     * profile.
     */
    private String jspMenu = "";
    //个人信息
    private String studentID = "";
    /**
     * Filled from jspMenu by initMenuTabView; studentClass is the default class for the timetable
     * query and studentID goes into the photo request and the queries.
     */
    private String studentName = "";
    private String studentClass = "";
    private String studentMajor = "";
    //选择信息
    private String Xq = "";
    /**
     * Xq and zq are read from the first DayKb1 page; the select fields hold spinner choices, and
     * an empty selectKbXq or selectKqXq falls back to Xq when a query runs.
     */
    private String zq = "";
    private String selectBj = "";
    private String selectZq = "";
    private String selectKbXq = "";
    private String selectKqXq = "";
    //本周课表信息读取
    private Spinner spinnerBj;
    /**
     * Spinners and widgets below are looked up only when their panel is first initialised, so they
     * stay null until then.
     */
    private Spinner spinnerKbXq;
    private Spinner spinnerZq;
    private Spinner spinnerKqXq;
    //按钮
    private Button buttonSelect;
    private Button buttonDangqian;
    private Button buttonKq;
    private TextView textViewZq;
    private TextView textViewXq;
    private WebView webViewDayKb;
    private WebView webViewZyKsCj;
    private WebView webViewDjKsCj;
    private WebView webViewBjKqQuery;
    /**
     * Set by the photo thread and read by the Handler on the main thread.
     */
    private Bitmap bitmap = null;
    //等待界面
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both Intent extras are expected; initMenuTabView runs substring searches on jspMenu
        // straight away.
        super.onCreate(savedInstanceState);
        cookie = getIntent().getStringExtra("cookie");
        jspMenu = getIntent().getStringExtra("html");
        setContentView(R.layout.drawer_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        //View初始化
        LayoutInflater factory = LayoutInflater.from(this);
        // Inflated without a parent so each can be attached to content later with addView.
        menuTabView = factory.inflate(R.layout.activity_menu_jsp, null);
        daykbTabView = factory.inflate(R.layout.activity_daykb_jsp, null);
        zykscjTabView = factory.inflate(R.layout.activity_zykscj_jsp, null);
        djkscjTabView = factory.inflate(R.layout.activity_djkscj_jsp, null);
        bjkqqueryTabView = factory.inflate(R.layout.activity_bjkqquery_jsp, null);
        //初始化Layout
        content = (LinearLayout) this.findViewById(R.id.content);
        // The menu panel must be attached before initMenuTabView, which finds its widgets through
        // the activity's view tree; this also matches the initial tabSelect of 1.
        content.addView(menuTabView);
        //初始化Menu界面
        initMenuTabView();
        //初始化等待页面
        progressDialog = new ProgressDialog(this);
        // Only the timetable and attendance query buttons show this dialog; their Handler branches
        // or queryFailed dismiss it.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    /**
     * Reads fields out of jspMenu by locating literal marker text, each value lying between a
     * marker and the text that follows it, then starts the photo download once studentID is known.
     */
    private void initMenuTabView() {
        textView = (TextView) findViewById(R.id.info);
        imageViewStudent = (ImageView) findViewById(R.id.imageViewStudent);
        //提取个人信息
        int xh_begin = jspMenu.lastIndexOf("学号：");
        // Starts 3 characters after the marker, which is its length; for "学号：2016001，&nbsp;姓名" the
        // result is "2016001".
        int xh_end = jspMenu.indexOf("，&nbsp;姓名");
        studentID = jspMenu.substring(xh_begin + 3, xh_end);
        // Same pattern as the ID: skip the 3-character marker and stop at the next field's text.
        int xm_begin = jspMenu.lastIndexOf("姓名：");
        int xm_end = jspMenu.indexOf("，&nbsp;性别");
        studentName = jspMenu.substring(xm_begin + 3, xm_end);
        // Skips the 3-character marker plus one more character and keeps the character at end; for
        // "欢迎您，软件1班，" begin is 0 and end is 7, so substring(4, 8) gives "软件1班".
        int begin = jspMenu.lastIndexOf("欢迎您");
        int end = jspMenu.indexOf("班，");
        studentClass = jspMenu.substring(begin + 4, end + 1);
        // This span still holds table markup, starting at the marker itself; the replacements
        // below strip it away.
        int zy_begin = jspMenu.lastIndexOf("所在专业名称");
        int zy_end = jspMenu.indexOf("联系方式");
        studentMajor = jspMenu.substring(zy_begin, zy_end);
        // Spaces are removed first so the fixed markup fragments below can match in their
        // space-free form.
        studentMajor = studentMajor.replace(" ", "").replace("&nbsp;", "");
        studentMajor = studentMajor.replace("所在专业名称：</td><tdclass=\"admincls0\">", "");
        studentMajor = studentMajor.replace("</td></tr><tr><tdvalign=topclass=\"admincls0\"><imgsrc=\"image/list.gif\"border=0/></td><tdclass=\"admincls0\"align=\"center\">", "");
        // Moves a parenthesised part of the major onto its own line in the profile text.
        if (studentMajor.contains("(")) {
            studentMajor = studentMajor.replace("(", "\n(");
        }
        String xinxi = "学号:\n" + studentID +
                "\n\n姓名:\n" + studentName +
                "\n\n班级:\n" + studentClass +
                "\n\n专业:\n" + studentMajor +
                "\n";
        textView.setText(xinxi);
        // Must come after studentID is set, since bitmapTask builds its request URL from it.
        new Thread(bitmapTask).start();

    }

    //异步加载出学生照片
    private Runnable bitmapTask = new Runnable() {

        // Runs off the main thread because getImage does blocking network I/O; on any exception
        // bitmap stays null and the message is still sent.
        @Override
        public void run() {
            try {
                bitmap = getImage(studentImageNoIDURL + studentID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The Handler shows bitmap on the main thread; a null bitmap leaves the ImageView with
            // no image.
            handler.sendEmptyMessage(1);
        }
    };
    /**
     * Created on the main thread, so every branch runs there and may touch views; worker threads
     * pass pages as msg.obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    imageViewStudent.setImageBitmap(bitmap);
                    break;
                // The page comes from DayKbTask or KbSelectTask; an empty string from a failed
                // request finds no table and goes to queryFailed.
                case MESSAGE_KB:
                    //解析本周课表数据
                    String jspDayKb = (String) msg.obj;
                    // zq and Xq were assigned by DayKbTask before it sent its message.
                    textViewZq.setText("本周: 第 " + zq + " 周 ");
                    textViewXq.setText("本学期: " + Xq);
                    // Takes the first table with these exact attributes; a page without it, such
                    // as after a network error or an expired session, triggers the failure toast.
                    int startDayKb = jspDayKb.indexOf("<table border=1 cellpadding=0 cellspacing=2 class=\"admintable\" width=\"100%\" align=\"center\">");
                    if (startDayKb == -1) {
                        queryFailed();
                        break;
                    }
                    String tableDayKb = jspDayKb.substring(startDayKb);
                    // Cuts at the first closing tag after the start; adding 8, the length of
                    // "</table>", keeps the tag, and the trailing breaks add blank space below the
                    // table.
                    int end = tableDayKb.indexOf("</table>");
                    tableDayKb = tableDayKb.substring(0, end + 8) + "<br><br><br><br><br><br>";
                    Document docDayKb = Jsoup.parse(tableDayKb);
                    // Jsoup drops the header and rows matching these texts, and the replace below
                    // removes empty cells left in the output.
                    docDayKb.select("th:contains(校区)").remove();
                    docDayKb.select("td:contains(学院)").remove();
                    docDayKb.select("tr:contains(该班课时合计)").remove();
                    tableDayKb = docDayKb.toString();
                    tableDayKb = tableDayKb.replace("<td></td>", "");
                    // A null encoding with an explicit charset in the MIME type lets the Chinese
                    // text render as UTF-8.
                    webViewDayKb.loadData(tableDayKb, "text/html; charset=UTF-8", null);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                // Unlike the timetable branch this uses lastIndexOf, so the last matching table on
                // the page is shown.
                case MESSAGE_ZYCJ:
                    //解析专业课成绩
                    String jspZyKsCj = (String) msg.obj;
                    int startZyKsCj = jspZyKsCj.lastIndexOf("<table border=1 cellpadding=0 cellspacing=2 class=\"admintable\" width=\"100%\" align=\"center\">");
                    if (startZyKsCj == -1) {
                        queryFailed();
                        break;
                    }
                    String tableZyKsCj = jspZyKsCj.substring(startZyKsCj);
                    int endZyKsCj = tableZyKsCj.indexOf("</table>");
                    tableZyKsCj = tableZyKsCj.substring(0, endZyKsCj + 8) + "<br><br><br><br><br><br>";
                    Document docZyKsCj = Jsoup.parse(tableZyKsCj);
                    docZyKsCj.select("th:contains(学号)").remove();
                    docZyKsCj.select("th:contains(姓名)").remove();
                    docZyKsCj.select("tr:contains(合计学分)").remove();
                    // Removes every cell that spans rows, then narrows cells spanning four columns
                    // to two, matching the two header cells removed above.
                    docZyKsCj.select("[rowspan]").remove();
                    docZyKsCj.select("[colspan=4]").attr("colspan", "2");
                    tableZyKsCj = docZyKsCj.toString();
                    tableZyKsCj = tableZyKsCj.replace("<td></td>", "");
                    webViewZyKsCj.loadData(tableZyKsCj, "text/html; charset=UTF-8", null);
                    break;
                // No progress dialog is shown for this fetch, so only queryFailed may dismiss one.
                case MESSAGE_DJCJ:
                    //解析等级考试成绩
                    String jspDjKsCj = (String) msg.obj;
                    // Any table tag is accepted here; the last one on the page is used.
                    int startDjKsCj = jspDjKsCj.lastIndexOf("<table");
                    if (startDjKsCj == -1) {
                        queryFailed();
                        break;
                    }
                    String tableDjKsCj = jspDjKsCj.substring(startDjKsCj);
                    int endDjKsCj = tableDjKsCj.indexOf("</table>");
                    tableDjKsCj = tableDjKsCj.substring(0, endDjKsCj + 8) + "<br><br><br><br><br><br>";
                    Document docDjKsCj = Jsoup.parse(tableDjKsCj);
                    // Rows with these texts are removed so only the score rows remain.
                    docDjKsCj.select("tr:contains(导出成绩)").remove();
                    docDjKsCj.select("tr:contains(如需办理)").remove();
                    tableDjKsCj = docDjKsCj.toString();
                    tableDjKsCj = tableDjKsCj.replace("<td></td>", "");
                    webViewDjKsCj.loadData(tableDjKsCj, "text/html; charset=UTF-8", null);
                    break;
                // Reached from BjKqQueryTask on first display and from BjKqQuerySelectTask on
                // refresh.
                case MESSAGE_KQ:
                    //解析班级课程安排
                    String jspBjKqQuery = (String) msg.obj;
                    // Same table attributes as the timetable branch, first occurrence.
                    int startBjKqQuery = jspBjKqQuery.indexOf("<table border=1 cellpadding=0 cellspacing=2 class=\"admintable\" width=\"100%\" align=\"center\">");
                    if (startBjKqQuery == -1) {
                        queryFailed();
                        break;
                    }
                    String tableBjKqQuery = jspBjKqQuery.substring(startBjKqQuery);
                    int endBjKqQuery = tableBjKqQuery.indexOf("</table>");
                    tableBjKqQuery = tableBjKqQuery.substring(0, endBjKqQuery + 8) + "<br><br><br><br><br><br>";
                    Document docBjKqQuery = Jsoup.parse(tableBjKqQuery);
                    docBjKqQuery.select("th:contains(学号)").remove();
                    docBjKqQuery.select("th:contains(姓名)").remove();
                    // As in the score branch, header cells with these texts and every row-spanning
                    // cell are dropped before display.
                    docBjKqQuery.select("[rowspan]").remove();
                    tableBjKqQuery = docBjKqQuery.toString();
                    tableBjKqQuery = tableBjKqQuery.replace("<td></td>", "");
                    webViewBjKqQuery.loadData(tableBjKqQuery, "text/html; charset=UTF-8", null);
                    // Closes the dialog shown by the refresh button.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //查询失败: 网络出错或会话已过期, 页面里没有要的表格
    private void queryFailed() {
        // Shared by every table branch when the expected table is missing from the page.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, "查询失败, 请检查网络或重新登录", Toast.LENGTH_SHORT).show();
    }

    /**
     * Blocking GET with a 5000 ms connect timeout; any status other than 200 returns null, and
     * exceptions go to the caller.
     */
    public static Bitmap getImage(String urlpath) throws Exception {
        URL url = new URL(urlpath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(5000);
        Bitmap bitmap = null;
        if (conn.getResponseCode() == 200) {
            InputStream inputStream = conn.getInputStream();
            // decodeStream itself may return null if the body is not a decodable image.
            bitmap = BitmapFactory.decodeStream(inputStream);
        }
        return bitmap;
    }

    /**
     * Binds the timetable panel's widgets through the panel view, because it may not be attached
     * yet, then starts the first fetch.
     */
    private void initDayKbTabView() {
        //初始化本周课表视图
        webViewDayKb = (WebView) daykbTabView.findViewById(R.id.webViewDayKb);
        // Wide viewport plus overview mode fit the whole table to the screen width, with zoom
        // controls for reading it.
        webViewDayKb.getSettings().setDefaultTextEncodingName("UTF-8");
        webViewDayKb.getSettings().setBuiltInZoomControls(true);
        webViewDayKb.getSettings().setUseWideViewPort(true);
        webViewDayKb.getSettings().setLoadWithOverviewMode(true);
        textViewZq = (TextView) daykbTabView.findViewById(R.id.textViewZq);
        textViewXq = (TextView) daykbTabView.findViewById(R.id.textViewXq);
        //初始化班级选择适配器
        spinnerBj = (Spinner) daykbTabView.findViewById(R.id.spinnerBj);
        // Index 0 of each spinner stands for the default: the student's own class, week "0", or
        // the term in Xq.
        SpinnerAdapter adapterBj = ArrayAdapter.createFromResource(this, R.array.valueBj, android.R.layout.simple_spinner_dropdown_item);
        spinnerBj.setAdapter(adapterBj);
        spinnerBj.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String[] itempBj = getResources().getStringArray(R.array.valueBj);
                // Other positions use the resource string at the same index as the query value.
                selectBj = position == 0 ? studentClass : itempBj[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected the query falls back to the student's own class.
                selectBj = studentClass;
            }
        });
        //初始化周选择适配器
        spinnerZq = (Spinner) daykbTabView.findViewById(R.id.spinnerZq);
        SpinnerAdapter adapterZq = ArrayAdapter.createFromResource(this, R.array.valueZq, android.R.layout.simple_spinner_item);
        spinnerZq.setAdapter(adapterZq);
        spinnerZq.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String[] itempZq = getResources().getStringArray(R.array.valueZq);
                // Week "0" is also the value DayKbTask sends, so position 0 asks for the same week
                // as the first load.
                selectZq = position == 0 ? "0" : itempZq[position];
            }

            public void onNothingSelected(AdapterView<?> parent) {
                selectZq = "0";
            }
        });
        //初始化学期选择适配器
        spinnerKbXq = (Spinner) daykbTabView.findViewById(R.id.spinnerKbXq);
        SpinnerAdapter adapterKbXq = ArrayAdapter.createFromResource(this, R.array.valueXq, android.R.layout.simple_spinner_item);
        spinnerKbXq.setAdapter(adapterKbXq);
        spinnerKbXq.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String[] itempXq = getResources().getStringArray(R.array.valueXq);
                // Xq may still be empty if this fires before DayKbTask has finished; KbSelectTask
                // substitutes Xq when the selection is empty.
                selectKbXq = position == 0 ? Xq : itempXq[position];
            }

            public void onNothingSelected(AdapterView<?> parent) {
                selectKbXq = Xq;
            }
        });
        //初始化按钮
        buttonSelect = (Button) daykbTabView.findViewById(R.id.buttonSelect);
        buttonDangqian = (Button) daykbTabView.findViewById(R.id.buttonDangqian);
        // Both buttons are handled in onClick by view id.
        buttonSelect.setOnClickListener(this);
        // The first fetch needs cookie and studentClass, both set before any panel can be opened.
        buttonDangqian.setOnClickListener(this);
        //初始化本周课表数据
        new Thread(DayKbTask).start();
    }

    /**
     * Sets up the score WebView like the timetable one, then fetches once; this panel has no
     * controls for a new query.
     */
    private void initZyKsCjTabView() {
        //初始专业课成绩视图
        webViewZyKsCj = (WebView) zykscjTabView.findViewById(R.id.webViewZyKsCj);
        webViewZyKsCj.getSettings().setDefaultTextEncodingName("UTF-8");
        webViewZyKsCj.getSettings().setBuiltInZoomControls(true);
        webViewZyKsCj.getSettings().setUseWideViewPort(true);
        webViewZyKsCj.getSettings().setLoadWithOverviewMode(true);
        //初始化专业课成绩数据
        new Thread(ZyKsCjTask).start();
    }

    /**
     * Sets up the grade-exam WebView and fetches once; the page is shown without any query
     * parameters.
     */
    private void initDjKsCjTabView() {
        //初始化等级考试成绩视图
        webViewDjKsCj = (WebView) djkscjTabView.findViewById(R.id.webViewDjKsCj);
        webViewDjKsCj.getSettings().setDefaultTextEncodingName("UTF-8");
        webViewDjKsCj.getSettings().setBuiltInZoomControls(true);
        webViewDjKsCj.getSettings().setUseWideViewPort(true);
        webViewDjKsCj.getSettings().setLoadWithOverviewMode(true);
        //初始化等级考试成绩数据
        new Thread(DjKsCjTask).start();
    }

    /**
     * Sets up the query panel's WebView, term spinner and refresh button, then loads the default
     * page.
     */
    private void initBjKqQueryTabView() {
        //初始化班级课程安排视图
        webViewBjKqQuery = (WebView) bjkqqueryTabView.findViewById(R.id.webViewBjKqQuery);
        webViewBjKqQuery.getSettings().setDefaultTextEncodingName("UTF-8");
        webViewBjKqQuery.getSettings().setBuiltInZoomControls(true);
        webViewBjKqQuery.getSettings().setUseWideViewPort(true);
        webViewBjKqQuery.getSettings().setLoadWithOverviewMode(true);
        //初始化学期选择适配器
        spinnerKqXq = (Spinner) bjkqqueryTabView.findViewById(R.id.spinnerKqXq);
        SpinnerAdapter adapterKqXq = ArrayAdapter.createFromResource(this, R.array.valueXq, android.R.layout.simple_spinner_item);
        spinnerKqXq.setAdapter(adapterKqXq);
        spinnerKqXq.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String[] itempKqXq = getResources().getStringArray(R.array.valueXq);
                // As with the timetable term, position 0 follows Xq at the time the item is
                // selected.
                selectKqXq = position == 0 ? Xq : itempKqXq[position];
            }

            public void onNothingSelected(AdapterView<?> parent) {
                selectKqXq = Xq;
            }
        });
        //初始化按钮
        buttonKq = (Button) bjkqqueryTabView.findViewById(R.id.buttonKq);
        // The refresh button runs BjKqQuerySelectTask from onClick.
        buttonKq.setOnClickListener(this);
        //初始化班级课程安排数据
        new Thread(BjKqQueryTask).start();
    }

    //本周课表主任务
    private Runnable DayKbTask = new Runnable() {

        // Loads the DayKb1 page first because it supplies the week number, Xq and BjCode that the
        // DayKb2 request needs.
        @Override
        public void run() {
            NetworkTask networkTask = new NetworkTask();
            // Stays empty on any failure so the Handler reports the query as failed.
            String jspDayKb2 = "";
            try {
                String jspDayKb1 = networkTask.DayKb1(cookie);
                Document doc = Jsoup.parse(jspDayKb1);
                // The week number lies between ":第" and "周</font>"; adding 2 skips the start
                // marker, so for ":第7周</font>" zq becomes "7".
                int zq_start = jspDayKb1.indexOf(":第") + 2;
                int zq_end = jspDayKb1.indexOf("周</font>");
                zq = jspDayKb1.substring(zq_start, zq_end);
                // Xq and BjCode are the value attributes of the elements with those names; Xq is
                // kept for the spinners and the attendance query.
                Xq = doc.select("[name=Xq]").attr("value");
                String BjCode = doc.select("[name=BjCode]").attr("value");
                // Always asks for the student's own class with week "0", whatever the spinners
                // show.
                jspDayKb2 = networkTask.DayKb2(cookie, studentClass, "0", studentID, Xq, BjCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent even after an exception, so the dialog from onClick still gets dismissed.
            handler.obtainMessage(MESSAGE_KB, jspDayKb2).sendToTarget();
        }
    };
    //本周课表查询任务
    private Runnable KbSelectTask = new Runnable() {

        // Runs a query with the spinner choices, requesting DayKb1 before DayKb3 as the existing
        // comment says.
        @Override
        public void run() {
            NetworkTask networkTask = new NetworkTask();
            String jspDayKb3 = "";
            try {
                //先请求一次课表主页面
                networkTask.DayKb1(cookie);
                // An empty term means the spinner never reported a choice or fired before Xq was
                // known, so the current term is used.
                if (selectKbXq.equals("")) {
                    selectKbXq = Xq;
                }
                // selectZq and selectBj are passed as set by the spinner listeners.
                jspDayKb3 = networkTask.DayKb3(cookie, selectKbXq, selectZq, selectBj, studentID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.obtainMessage(MESSAGE_KB, jspDayKb3).sendToTarget();
        }
    };

    //专业课成绩主任务
    private Runnable ZyKsCjTask = new Runnable() {

        // Reads PyzyCode and BjCode from the ZyKsCj1 page and passes them to ZyKsCj2 with the term
        // fixed to "全部学期".
        @Override
        public void run() {
            NetworkTask networkTask = new NetworkTask();
            String jspZyKsCj2 = "";
            try {
                String jspZyKsCj1 = networkTask.ZyKsCj1(cookie);
                Document doc = Jsoup.parse(jspZyKsCj1);
                String PyzyCode = doc.select("[name=PyzyCode]").attr("value");
                String BjCode = doc.select("[name=BjCode]").attr("value");
                jspZyKsCj2 = networkTask.ZyKsCj2(cookie, "全部学期", studentID, PyzyCode, BjCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.obtainMessage(MESSAGE_ZYCJ, jspZyKsCj2).sendToTarget();
        }
    };
    //等级考试成绩主任务
    private Runnable DjKsCjTask = new Runnable() {

        // One request; its page, or an empty string on failure, goes straight to the Handler.
        @Override
        public void run() {
            NetworkTask networkTask = new NetworkTask();
            String jspDjKsCj = "";
            try {
                jspDjKsCj = networkTask.DjKsCj(cookie);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.obtainMessage(MESSAGE_DJCJ, jspDjKsCj).sendToTarget();
        }
    };
    //班级课程安排主任务
    private Runnable BjKqQueryTask = new Runnable() {

        // Loads the query page without parameters for the panel's first display.
        @Override
        public void run() {
            NetworkTask networkTask = new NetworkTask();
            String jspBjKqQuery = "";
            try {
                jspBjKqQuery = networkTask.BjKqQuery1(cookie);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.obtainMessage(MESSAGE_KQ, jspBjKqQuery).sendToTarget();
        }
    };
    //班级课程安排查询任务
    private Runnable BjKqQuerySelectTask = new Runnable() {

        // Xq is empty when the timetable panel has never loaded, so it is read here from a DayKb1
        // page before the term fallback below relies on it.
        @Override
        public void run() {
            NetworkTask networkTask = new NetworkTask();
            // A failure here leaves Xq empty and the query below still runs.
            if (Xq.equals("")) {
                try {
                    String temp = networkTask.DayKb1(cookie);//此处需要请求以获取Xq
                    Document doc = Jsoup.parse(temp);
                    Xq = doc.select("[name=Xq]").attr("value");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String jspBjKqQuery = "";
            try {
                //先请求一次查询主页面
                networkTask.BjKqQuery1(cookie);
                // Same fallback as the timetable query when the spinner has not set a term.
                if (selectKqXq.equals("")) {
                    selectKqXq = Xq;
                }
                jspBjKqQuery = networkTask.BjKqQuery2(cookie, selectKqXq, studentID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.obtainMessage(MESSAGE_KQ, jspBjKqQuery).sendToTarget();
        }
    };

    /**
     * Each button starts its fetch on a new thread and shows the wait dialog; the Handler runs on
     * this same main thread, so the result cannot be handled before the dialog is shown.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.buttonSelect:
                // Queries with the current spinner choices.
                new Thread(KbSelectTask).start();
                progressDialog.setMessage("正在查询,请稍候...");
                progressDialog.show();
                break;
            case R.id.buttonDangqian:
                new Thread(DayKbTask).start();
                progressDialog.setMessage("正在查询,请稍候...");
                progressDialog.show();
                // Passing true animates the reset; each spinner then reports position 0, restoring
                // the default selections for the next query.
                spinnerBj.setSelection(0, true);
                spinnerZq.setSelection(0, true);
                spinnerKbXq.setSelection(0, true);
                break;
            case R.id.buttonKq:
                new Thread(BjKqQuerySelectTask).start();
                progressDialog.setMessage("正在刷新,请稍候...");
                progressDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Slides the chosen panel in from the left over 300 ms, initialises a panel on its first
     * visit, and closes the drawer after any item.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int widthPixels = metric.widthPixels;
        // Starts one full screen width to the left and ends in place.
        Animation animation = new TranslateAnimation(-widthPixels, 0, 0, 0);
        animation.setDuration(300);
        switch (item.getItemId()) {
            case R.id.nav_menu:
                // Reselecting the shown panel does nothing, so its animation does not replay.
                if (tabSelect != 1) {
                    content.removeAllViews();
                    content.addView(menuTabView);
                    menuTabView.startAnimation(animation);
                    tabSelect = 1;
                }
                break;
            case R.id.nav_daykb:
                if (tabSelect != 2) {
                    // The TABTAG check makes the init method, and so its first network fetch, run
                    // only on the first visit.
                    if (TABTAG_KB) {
                        initDayKbTabView();
                        TABTAG_KB = false;
                    }
                    content.removeAllViews();
                    content.addView(daykbTabView);
                    daykbTabView.startAnimation(animation);
                    tabSelect = 2;
                }
                break;
            case R.id.nav_zykscj:
                if (tabSelect != 3) {
                    if (TABTAG_ZY) {
                        initZyKsCjTabView();
                        TABTAG_ZY = false;
                    }
                    content.removeAllViews();
                    content.addView(zykscjTabView);
                    zykscjTabView.startAnimation(animation);
                    tabSelect = 3;
                }
                break;
            case R.id.nav_djkscj:
                if (tabSelect != 4) {
                    if (TABTAG_DJ) {
                        initDjKsCjTabView();
                        TABTAG_DJ = false;
                    }
                    content.removeAllViews();
                    content.addView(djkscjTabView);
                    djkscjTabView.startAnimation(animation);
                    tabSelect = 4;
                }
                break;
            case R.id.nav_bjkqquery:
                if (tabSelect != 5) {
                    if (TABTAG_KQ) {
                        initBjKqQueryTabView();
                        TABTAG_KQ = false;
                    }
                    content.removeAllViews();
                    content.addView(bjkqqueryTabView);
                    bjkqqueryTabView.startAnimation(animation);
                    tabSelect = 5;
                }
                break;
            // The last two items open other activities and leave tabSelect and the shown panel
            // unchanged.
            case R.id.nav_webjmpt:
                Intent intent = new Intent(this, WebJWXT.class);
                startActivity(intent);
                break;
            case R.id.nav_send:
                Intent intentLY = new Intent(this, Liuyan.class);
                startActivity(intentLY);
                break;
            // Ends this activity; the drawer is still told to close below.
            case R.id.nav_exit:
                finish();
                break;
            default:
                break;
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        assert drawer != null;
        // Returning true marks the item as handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Back closes an open drawer first; otherwise two presses within 2000 ms finish the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        assert drawer != null;
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // The first press, or one more than 2000 ms after the last hint, only shows the hint
            // and records its time.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次返回登录界面", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }
    }
}

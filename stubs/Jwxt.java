/*
 * Stand-in for two servers the app talks to and that can't be had here: the college's academic
 * web system (jwxt.jmpt.cn:8125/JspHelloWorld) and the guestbook (guestbook.example/留言/).
 * It serves both on this machine, 127.0.0.1:8125 and 127.0.0.1:80; stubs/hosts maps the two
 * names here. Start it with: java -Dfile.encoding=UTF-8 stubs/Jwxt.java
 * It prints each captcha code it draws (that is how a tester reads the picture) and each message.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves two local HTTP endpoints: an academic-system imitation that answers from the fixed
 * student, class, lesson, score, exam and attendance tables, and a guestbook that records posted
 * messages in memory. A session exists only after a client fetches the captcha image, which sets
 * the JSESSIONID cookie and draws a fresh four-digit code; until then every servlet call returns
 * the login page. Login (pageId 000101 with actionmi m10) checks that code case-insensitively,
 * then the number and password, and stores the student row in the session. The other
 * pageId/actionId pairs read that row to build their GBK-encoded pages. Query and body parameters
 * are merged into one map, and the body wins when a name repeats.
 */
public class Jwxt {
    static final Charset GBK = Charset.forName("GBK");
    static final String TERM = "2026-2027-1";
    static final LocalDate TERM_START = LocalDate.of(2026, 8, 31);
    static final String NOTICE = "通知：本学期期末考试安排已公布，请同学们登录后及时查看。";
    static final String TABLE = "<table border=1 cellpadding=0 cellspacing=2 class=\"admintable\" width=\"100%\" align=\"center\">";

    // number, password, name, sex, class, registered
    static final String[][] STUDENTS = {
        {"150101", "123456", "张三", "男", "软件1501班", "yes"},
        {"150201", "654321", "李四", "女", "网络1501班", "yes"},
        {"150102", "111111", "王五", "男", "软件1501班", "no"}};
    // class, class code, major, major code
    static final String[][] CLASSES = {
        {"软件1501班", "R1501", "软件技术", "0101"},
        {"网络1501班", "W1501", "计算机网络技术(云计算方向)", "0102"}};
    // class, term, day, sections, course, teacher, room, first week, last week
    static final String[][] LESSONS = {
        {"软件1501班", "2026-2027-1", "星期一", "1-2", "Java程序设计", "陈老师", "实训楼301", "1", "20"},
        {"软件1501班", "2026-2027-1", "星期三", "3-4", "职业生涯规划", "刘老师", "教学楼105", "1", "4"},
        {"软件1501班", "2025-2026-2", "星期二", "1-2", "数据库原理", "赵老师", "实训楼205", "1", "20"},
        {"网络1501班", "2026-2027-1", "星期四", "5-6", "路由与交换", "孙老师", "实训楼402", "1", "20"}};
    // number, term, course, credit, score
    static final String[][] SCORES = {
        {"150101", "2025-2026-1", "高等数学", "4", "78"},
        {"150101", "2025-2026-1", "大学英语", "3", "85"},
        {"150101", "2025-2026-2", "数据库原理", "4", "92"},
        {"150201", "2025-2026-1", "高等数学", "4", "66"}};
    // number, exam, date, score, pass mark
    static final String[][] GRADE_EXAMS = {
        {"150101", "全国大学英语四级", "2025-12-13", "468", "425"},
        {"150101", "全国计算机等级考试二级", "2026-03-28", "55", "60"}};
    // number, term, date, sections, course, kind
    static final String[][] ATTENDANCE = {
        {"150101", "2026-2027-1", "2026-10-12", "1-2", "Java程序设计", "迟到"},
        {"150101", "2025-2026-2", "2026-04-07", "1-2", "数据库原理", "旷课"}};

    static class Session {
        String code = "", key = "";
        String[] student;
    }

    static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    static final List<String> messages = new ArrayList<>();
    static final Random random = new Random();

    public static void main(String[] args) throws IOException {
        HttpServer guestbook = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        guestbook.createContext("/", Jwxt::guestbook);
        guestbook.start();
        HttpServer jwxt = HttpServer.create(new InetSocketAddress("127.0.0.1", 8125), 0);
        jwxt.createContext("/JspHelloWorld/", Jwxt::jwxt);
        jwxt.start();
        System.out.println("academic system on 127.0.0.1:8125, guestbook on 127.0.0.1:80");
    }

    static void jwxt(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = form(ex, GBK);
        Matcher m = Pattern.compile("JSESSIONID=([^;\\s]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
        String id = m.find() ? m.group(1) : null;
        Session session = id == null ? null : sessions.get(id);
        if (path.endsWith("/authImg")) {
            if (session == null) {
                id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                sessions.put(id, session = new Session());
                ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/JspHelloWorld");
            }
            session.code = String.format("%04d", random.nextInt(10000));
            System.out.println("captcha " + id + " " + session.code);
            BufferedImage image = new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 60, 20);
            g.setColor(Color.BLUE);
            g.drawString(session.code, 10, 15);
            send(ex, 200, "image/png", png(image));
        } else if (path.endsWith("/ShowImage.jsp")) {
            if (student(form.get("photo_no")) == null) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            BufferedImage image = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setColor(new Color(0x6699CC));
            g.fillRect(0, 0, 90, 120);
            send(ex, 200, "image/png", png(image));
        } else if (path.endsWith("/servlets/CommonServlet")) {
            page(ex, servlet(session, form));
        } else if (path.equals("/JspHelloWorld/")) {
            page(ex, loginPage(""));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    static String servlet(Session session, Map<String, String> form) {
        String action = form.get("pageId") + "/" + form.get("actionId");
        if (session == null)
            return loginPage("");
        if (action.equals("000101/login")) {
            String actionmi = String.valueOf(form.get("actionmi"));
            if (actionmi.equals("kim")) {
                session.key = Long.toHexString(random.nextLong());
                return "<html><head><title>请登录教务管理系统</title></head><body><form>"
                        + "<input name=\"actionmi\" value=\"" + session.key + "\"></form></body></html>";
            }
            if (actionmi.equals("m10"))
                return login(session, form);
            if (!session.key.isEmpty() && actionmi.equals(session.key))
                return loginPage("");
            return errorPage();
        }
        String[] s = session.student;
        if (s == null)
            return loginPage("");
        String[] cls = classOf(s[4]);
        switch (action) {
            case "000201/011":
                return "<html><body><font color=red>当前:第" + currentWeek() + "周</font><form>"
                        + "<input name=\"Xq\" value=\"" + TERM + "\"><input name=\"BjCode\" value=\"" + cls[1] + "\">"
                        + "</form></body></html>";
            case "301101/register":
            case "301101/search":
                return timetable(form.get("DqBj"), form.get("KqZq"), form.get("Xq"));
            case "000201/009":
                return "<html><body><form><input name=PyzyCode value=" + cls[3] + "><input name=BjCode value="
                        + cls[1] + "></form></body></html>";
            case "200901/register":
                return scores(s, form.get("CxXq"));
            case "000201/010":
                return gradeExams(s);
            case "000201/014":
                return attendance(s, TERM);
            case "401401/register":
                return attendance(s, form.get("KqXq"));
            default:
                return errorPage();
        }
    }

    static String login(Session session, Map<String, String> form) {
        if (session.code.isEmpty() || !session.code.equalsIgnoreCase(form.get("validate")))
            return loginPage("验证码不对！请重新输入。");
        String[] s = student(form.get("username"));
        if (s != null && s[5].equals("no"))
            return loginPage("该生尚未注册，无法登录教务系统！");
        if (s == null || !s[1].equals(form.get("password")))
            return loginPage("用户名密码检查失败！请重新输入。");
        session.student = s;
        return "<html><head><title>请选择对应的功能</title></head><body><table>"
                + "<tr><td class=\"admincls0\">欢迎您，" + s[4] + "，" + s[2] + "同学</td></tr>"
                + "<tr><td class=\"admincls0\">学号：" + s[0] + "，&nbsp;姓名：" + s[2] + "，&nbsp;性别：" + s[3] + "</td></tr>"
                + "<tr><td class=\"admincls0\">所在专业名称：</td><td class=\"admincls0\">" + classOf(s[4])[2]
                + "</td></tr><tr><td valign=top class=\"admincls0\"><img src=\"image/list.gif\" border=0/></td>"
                + "<td class=\"admincls0\" align=\"center\">联系方式</td></tr></table></body></html>";
    }

    static String timetable(String cls, String week, String term) {
        int w = week == null || week.isEmpty() || week.equals("0") ? currentWeek() : Integer.parseInt(week);
        StringBuilder rows = new StringBuilder("<tr><th>校区</th><th>星期</th><th>节次</th><th>课程</th><th>教师</th><th>教室</th></tr>");
        int hours = 0;
        for (String[] l : LESSONS)
            if (l[0].equals(cls) && l[1].equals(term) && Integer.parseInt(l[7]) <= w && w <= Integer.parseInt(l[8])) {
                rows.append("<tr><td>学院路校区</td><td>").append(String.join("</td><td>", l[2], l[3], l[4], l[5], l[6])).append("</td></tr>");
                hours += 2;
            }
        rows.append("<tr><td colspan=5>该班课时合计</td><td>").append(hours).append("</td></tr>");
        return "<html><body>" + TABLE + rows + "</table></body></html>";
    }

    static String scores(String[] s, String term) {
        List<String> rows = new ArrayList<>();
        int credits = 0, total = 0;
        for (String[] c : SCORES)
            if (c[0].equals(s[0]) && ("全部学期".equals(term) || c[1].equals(term))) {
                rows.add("<td>" + String.join("</td><td>", c[1], c[2], c[3], c[4]) + "</td>");
                credits += Integer.parseInt(c[3]);
                total += Integer.parseInt(c[4]);
            }
        String average = rows.isEmpty() ? "" : String.format("%.1f", (double) total / rows.size());
        return "<html><body>" + TABLE + "<tr><td>学号：" + s[0] + "</td><td>姓名：" + s[2] + "</td></tr></table>"
                + TABLE + "<tr><th>学号</th><th>姓名</th><th>学期</th><th>课程</th><th>学分</th><th>成绩</th></tr>"
                + rows(s, rows) + "<tr><td colspan=4>平均成绩</td><td></td><td>" + average + "</td></tr>"
                + "<tr><td colspan=4>合计学分</td><td>" + credits + "</td><td></td></tr></table></body></html>";
    }

    static String gradeExams(String[] s) {
        StringBuilder rows = new StringBuilder("<tr><th>考试名称</th><th>考试日期</th><th>成绩</th><th>结果</th></tr>");
        for (String[] e : GRADE_EXAMS)
            if (e[0].equals(s[0]))
                rows.append("<tr><td>").append(String.join("</td><td>", e[1], e[2], e[3],
                        Integer.parseInt(e[3]) >= Integer.parseInt(e[4]) ? "通过" : "未通过")).append("</td></tr>");
        return "<html><body><table><tr><td>" + s[2] + "的等级考试成绩</td></tr></table><table border=1>" + rows
                + "<tr><td colspan=4><a href=\"#\">导出成绩</a></td></tr>"
                + "<tr><td colspan=4>如需办理成绩证明，请到教务处。</td></tr></table></body></html>";
    }

    static String attendance(String[] s, String term) {
        List<String> rows = new ArrayList<>();
        for (String[] a : ATTENDANCE)
            if (a[0].equals(s[0]) && a[1].equals(term))
                rows.add("<td>" + String.join("</td><td>", a[2], a[3], a[4], a[5]) + "</td>");
        return "<html><body>" + TABLE + "<tr><th>学号</th><th>姓名</th><th>日期</th><th>节次</th><th>课程</th><th>类型</th></tr>"
                + rows(s, rows) + "</table></body></html>";
    }

    // rows of one student: number and name stand once, in cells that span them all
    static String rows(String[] s, List<String> cells) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cells.size(); i++)
            sb.append("<tr>").append(i > 0 ? "" : "<td rowspan=" + cells.size() + ">" + s[0] + "</td><td rowspan="
                    + cells.size() + ">" + s[2] + "</td>").append(cells.get(i)).append("</tr>");
        return sb.toString();
    }

    static String loginPage(String message) {
        return "<html><head><title>请登录教务管理系统</title></head><body><font color=red>" + message + "</font>"
                + "<form>学号 密码 验证码</form><a style=color:F9F6F6>" + NOTICE + "</a></body></html>";
    }

    static String errorPage() {
        return "<html><head><title>系统出现错误！</title></head><body>系统出现错误！</body></html>";
    }

    static int currentWeek() {
        long week = ChronoUnit.DAYS.between(TERM_START, LocalDate.now()) / 7 + 1;
        return (int) Math.max(1, Math.min(20, week));
    }

    static String[] student(String number) {
        for (String[] s : STUDENTS)
            if (s[0].equals(number))
                return s;
        return null;
    }

    static String[] classOf(String name) {
        for (String[] c : CLASSES)
            if (c[0].equals(name))
                return c;
        return null;
    }

    static void guestbook(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("POST") || !ex.getRequestURI().getPath().equals("/留言/")) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> form = form(ex, StandardCharsets.UTF_8);
        String message = form.get("wb_input_0") + " | " + form.get("wb_input_1") + " | " + form.get("wb_input_2");
        synchronized (messages) {
            messages.add(message);
        }
        System.out.println("message " + message);
        send(ex, 200, "text/html; charset=UTF-8", "<html><body>留言成功</body></html>".getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, String> form(HttpExchange ex, Charset charset) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> form = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0)
                form.put(URLDecoder.decode(pair.substring(0, i), charset), URLDecoder.decode(pair.substring(i + 1), charset));
        }
        return form;
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    static void page(HttpExchange ex, String html) throws IOException {
        send(ex, 200, "text/html; charset=GBK", html.getBytes(GBK));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

/*
 * Runs a login screen for a web system that keeps a session in a cookie. On start, initTask runs
 * on a background thread: it gets a cookie, reads an actionmi form value from one page, passes it
 * to the next, cuts a notice text out of that response and loads a captcha bitmap, then the
 * handler's code 1 shows the bitmap and notice. A login click saves or forgets the credentials and
 * runs loginTask, whose response HTML reaches the handler as code 2. There loginornot judges the
 * page title, and on success MenuJsp starts with the cookie and HTML. The fields cookie, actionmi,
 * notise and checkBitmap are written by worker threads and read by the handler. The options menu
 * opens info pages, the message form, a download link, or exits.
 */
package com.telrador.assistantforjmpt;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class LoginJsp extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Flag values stored under the "isMemory" key to record whether credentials should be
     * refilled.
     */
    static String YES = "yes";
    static String NO = "no";

    private ProgressDialog progressDialog;

    private EditText name = null;
    private EditText password = null;
    private EditText checkcode = null;
    private ImageView checkimage = null;
    private TextView changeimage = null;
    private Button login = null;
    private Button clear = null;
    private Button jmptweb = null;
    private CheckBox checkBox = null;

    private SharedPreferences sharedPreferences = null;
    private String isMemory = "";
    /**
     * Name of the SharedPreferences file holding the name, password and isMemory flag.
     */
    private String FILE = "saveUserNamePassword";

    private String uname = null;
    private String upassword = null;
    private String ucheckcode = null;
    /**
     * Stays "" until initTask or checkCodeTask stores the cookie from login1; checkCodeTask tests
     * for "" to decide whether a new session must be set up first.
     */
    private String cookie = "";
    private Bitmap checkBitmap = null;
    /**
     * Value of the element named actionmi on the servlet1 page; servlet2 needs it.
     */
    private String actionmi = "";

    private NetworkTask networkTask = new NetworkTask();

    /**
     * Stays "" when the marker is not found in the servlet2 page, so the notice view then shows
     * empty text.
     */
    String notise = "";


    /**
     * Decides success from the response's page title alone: only the function-menu title returns
     * true. Every other case shows a toast and returns false. A login-page title without a known
     * error message, or any unrecognised title, also restarts initTask for a fresh cookie and
     * captcha.
     */
    private boolean loginornot(String string)
    {
        boolean flag = true;
        Document document = Jsoup.parse(string);
        String works = document.title();
        switch (works)
        {
            case "请选择对应的功能":
                break;
            case "系统出现错误！":
                Toast.makeText(this, "系统出错", Toast.LENGTH_SHORT).show();
                flag = false;
                break;
            case "请登录教务管理系统":
                // The error phrases are tested in order and the first one found picks the toast;
                // no match is treated as an expired session.
                if(string.contains("验证码不对！请重新输入。"))
                    Toast.makeText(this, "验证码不对！请重新输入", Toast.LENGTH_SHORT).show();
                else if(string.contains("该生尚未注册，无法登录教务系统！"))
                    Toast.makeText(this, "该生尚未注册，无法登录教务系统！", Toast.LENGTH_SHORT).show();
                else if(string.contains("用户名密码检查失败！请重新输入。"))
                    Toast.makeText(this, "用户名密码检查失败！请重新输入", Toast.LENGTH_SHORT).show();
                else
                {
                   Toast.makeText(this, "会话已过期, 请重新登录", Toast.LENGTH_SHORT).show();
                   new Thread(initTask).start();
                }
                flag = false;
                break;
            default:
                Toast.makeText(this, "未知错误", Toast.LENGTH_SHORT).show();
                new Thread(initTask).start();
                flag = false;
                break;
        }
        return flag;
    }

    //初始化函数
    private Runnable initTask = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                // The cookie returned here is used by every later request in this session.
                cookie = networkTask.login1();

                String string = networkTask.servlet1(cookie);

                Document document = Jsoup.parse(string);
                // Elements.attr gives the value from the first matched element that has it, or ""
                // when nothing matches.
                actionmi=document.select("[name=actionmi]").attr("value");

                String string2 = networkTask.servlet2(cookie, actionmi);
                // lastIndexOf picks the last occurrence of the marker when the page holds several.
                int begin = string2.lastIndexOf("<a style=color:F9F6F6>");
                if (begin != -1)
                {
                    // 22 is the length of the marker string, so the substring starts right after
                    // the opening tag; the end is then the first closing tag after it.
                    notise = string2.substring(begin + 22);
                    int end = notise.indexOf("</a>");
                    notise = notise.substring(0, end);
                    // Spaces and tabs are stripped first, then a line break is put after each
                    // full-width colon: "a ：\tb" becomes "a：\nb".
                    notise = notise.replaceAll(" +","");
                    notise = notise.replaceAll("\t+","");
                    notise = notise.replace("：","：\n");
                }

                // The captcha image is fetched with the same cookie, so the code typed in belongs
                // to this session.
                checkBitmap=networkTask.getCodeBitmap(cookie);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            // Sent even after an exception, so the UI shows whatever bitmap and notice were set
            // before the failure.
            handler.sendEmptyMessage(1);
        }
    };

    //改变验证码的Task
    private Runnable checkCodeTask = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                // An empty cookie means no session yet, so the same three setup requests run
                // first; the servlet2 result is discarded here, so notise is not refreshed.
                if(cookie.equals(""))
                {
                    cookie = networkTask.login1();

                    String string = networkTask.servlet1(cookie);

                    Document document = Jsoup.parse(string);
                    actionmi=document.select("[name=actionmi]").attr("value");
                    networkTask.servlet2(cookie, actionmi);
                }

                // With a cookie already held, only a new captcha image is requested.
                checkBitmap=networkTask.getCodeBitmap(cookie);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            handler.sendEmptyMessage(1);
        }
    };

    private Runnable loginTask = new Runnable()
    {
        @Override
        public void run()
        {
            String string = "";
            try
            {
                // If this throws, string stays "". Its parsed title is then "", which falls to the
                // default case in loginornot: an unknown-error toast and a restart of initTask.
                string = networkTask.servlet3(cookie, uname, upassword, ucheckcode);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            // Code 2 carries the raw response HTML as the message object.
            Message message = handler.obtainMessage(2, string);
            message.sendToTarget();
        }
    };


    /**
     * Created during construction on the main thread, so both codes update views safely from here.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message message)
        {
            super.handleMessage(message);
            switch (message.what)
            {
                case 1:
                {
                    checkimage.setImageBitmap(checkBitmap);
                    TextView textView = (TextView)findViewById(R.id.textViewNotice);
                    assert textView != null;
                    textView.setText(notise);
                    break;
                }
                case 2:
                {
                    // message.obj is the login response HTML posted by loginTask.
                    if(loginornot((String)message.obj))
                    {
                        Intent intent = new Intent(LoginJsp.this, MenuJsp.class);
                        // The cookie goes along so the next activity keeps using the logged-in
                        // session.
                        intent.putExtra("cookie", cookie);
                        intent.putExtra("html", (String)message.obj);
                        startActivity(intent);
                    }
                    // Dismissed whether or not login succeeded, closing the dialog shown in
                    // onClick.
                    progressDialog.dismiss();
                    break;
                }
                default:
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_jsp);
        this.name = (EditText)findViewById(R.id.name);
        this.password = (EditText)findViewById(R.id.password);
        this.checkcode = (EditText)findViewById(R.id.checkcode);
        this.checkimage = (ImageView)findViewById(R.id.checkimage);
        this.changeimage = (TextView)findViewById(R.id.changeimage);
        this.login = (Button)findViewById(R.id.login);
        this.clear = (Button)findViewById(R.id.clear);
        this.jmptweb = (Button)findViewById(R.id.jmptweb);
        this.checkBox = (CheckBox)findViewById(R.id.checkBox);

        // Mode 0 is MODE_PRIVATE.
        sharedPreferences = getSharedPreferences(FILE, 0);
        // Defaults to NO when nothing has been saved yet, so the fields are then left as laid out.
        isMemory=sharedPreferences.getString("isMemory",NO);
        if(isMemory.equals(YES))
        {
            uname = sharedPreferences.getString("name", "");
            upassword = sharedPreferences.getString("password","");
            name.setText(uname);
            password.setText(upassword);
            checkBox.setChecked(true);
        }

        // Writes back whatever the two fields now hold, leaving isMemory unchanged.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("name",name.getText().toString());
        editor.putString("password",password.getText().toString());
        editor.apply();

        this.changeimage.setOnClickListener(this);
        this.login.setOnClickListener(this);
        this.clear.setOnClickListener(this);
        this.jmptweb.setOnClickListener(this);


        // The session and captcha start loading as soon as the screen is created.
        new Thread(initTask).start();

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    /**
     * When checked, saves the current name and password and sets isMemory to YES. When unchecked,
     * it only sets isMemory to NO: the old name and password stay in the file, but onCreate no
     * longer loads them.
     */
    public void remenber()
    {
        if(checkBox.isChecked())
        {
            if (sharedPreferences==null)
                sharedPreferences = getSharedPreferences(FILE, 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("name", name.getText().toString());
            editor.putString("password", password.getText().toString());
            editor.putString("isMemory", YES);
            editor.apply();
        }
        else
        {
            if (sharedPreferences==null)
                sharedPreferences = getSharedPreferences(FILE, 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("isMemory", NO);
            editor.apply();
        }
    }

    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.changeimage:
                // Fetches a new captcha, reusing the current cookie if one is held.
                new Thread(checkCodeTask).start();
                break;
            case R.id.login:
                this.uname = this.name.getText().toString();
                this.upassword = this.password.getText().toString();
                this.ucheckcode = this.checkcode.getText().toString();
                // Runs before the empty check, so the remember choice is saved even when no login
                // is attempted.
                remenber();
                if (this.uname.equals("") || this.upassword.equals("") || this.ucheckcode.equals(""))
                {
                    Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // loginTask reads uname, upassword and ucheckcode, which were set just above
                    // on the main thread.
                    new Thread(loginTask).start();
                    progressDialog.setMessage("正在登录,请稍候...");
                    progressDialog.show();
                }
                break;
            case R.id.clear:
            {
                this.name.setText("");
                this.password.setText("");
                this.checkcode.setText("");
                this.name.requestFocus();
                break;
            }
            case R.id.jmptweb:
                startActivity(new Intent(this, WebJWXT.class));
                break;
            default:
                break;
        }
    }

    //返回键: 确认后退出
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("提示");
            alertDialog.setMessage("确认退出?");
            //设置按钮 取消和确定
            alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    finish();
                    // finish alone would only close this activity; System.exit(0) then ends the
                    // whole process.
                    System.exit(0);
                }
            });
            alertDialog.setNegativeButton("取消", null);
            alertDialog.show();
            // Consumes the back key so it never closes the screen without the confirmation.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);

        return true;
    }


    /**
     * Items 1 and 2 pass a resource string as the "menu" extra to the app's own MenuItem activity,
     * which is named in full to tell it apart from android.view.MenuItem.
     */
    public boolean onOptionsItemSelected(android.view.MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.menu1:
            {
                Intent intent = new Intent(LoginJsp.this, com.telrador.assistantforjmpt.MenuItem.class);
                String menu=getResources().getString(R.string.app_shuoming);
                intent.putExtra("menu", menu);
                startActivity(intent);
                break;
            }
            case R.id.menu2:
            {
                Intent intent = new Intent(LoginJsp.this, com.telrador.assistantforjmpt.MenuItem.class);
                String menu=getResources().getString(R.string.app_guanyu);
                intent.putExtra("menu",menu);
                startActivity(intent);
                break;
            }
            case R.id.menu3:
                startActivity(new Intent(LoginJsp.this,Liuyan.class));
                break;
            case R.id.menu4:
            {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginJsp.this);
                alertDialog.setTitle("温馨提示！");
                alertDialog.setMessage("打开浏览器下载？");
                //设置按钮 取消和确定
                alertDialog.setPositiveButton("好的", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        Intent intent = new Intent();
                        // ACTION_VIEW on an http URI lets the system open it, normally in a
                        // browser.
                        intent.setAction("android.intent.action.VIEW");
                        Uri uri = Uri.parse("http://app.example/download/assistantforjmpt.apk");
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });
                alertDialog.setNegativeButton("雅蠛蝶", null);
                alertDialog.show();
                break;
            }
            case R.id.menu5:
                finish();
                System.exit(0);
                break;
            default:
                break;
        }
        // True is returned for every item, including unknown ids, so none reach the default
        // handling.
        return true;
    }
}

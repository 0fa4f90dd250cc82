/*
 * Shows a three-field message form and submits the fields' contents over the network on a
 * background thread while a spinner dialog is visible. The thread reports back through a Handler
 * with code 1 for success, 2 for an empty field and 3 for an exception. The Handler always
 * dismisses the dialog and finishes the activity only on success. The back key asks for
 * confirmation only when at least one field holds text.
 */
package com.telrador.assistantforjmpt;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class Liuyan extends AppCompatActivity
{

    /**
     * The three inputs; a submission needs all three to be non-empty.
     */
    EditText editText1;
    EditText editText2;
    EditText editText3;
    /**
     * Created once in onCreate and reused by every submission.
     */
    NetworkTask networkTask;
    ProgressDialog progressDialog;


    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liuyan);

        editText1 = (EditText)findViewById(R.id.editTextLiuyan1);
        editText2 = (EditText)findViewById(R.id.editTextLiuyan2);
        editText3 = (EditText)findViewById(R.id.editTextLiuyan3);
        Button button = (Button)findViewById(R.id.buttonLiuyan);
        networkTask = new NetworkTask();
        assert button != null;
        // Built before the click listener is attached, so the dialog exists by the time onClick
        // shows it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在提交,请稍候...");
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each click starts its own worker thread; the handler dismisses the dialog
                // whatever code that thread sends.
                new Thread(liuyanTask).start();
                progressDialog.show();
            }
        });
    }

    //在子线程中提交留言, 结果交给handler处理
    private Runnable liuyanTask = new Runnable()
    {
        @Override
        public void run()
        {
            String str1 = editText1.getText().toString();
            String str2 = editText2.getText().toString();
            String str3 = editText3.getText().toString();

            // Whitespace is not trimmed, so a field holding " " counts as filled; any truly empty
            // field sends code 2 and makes no network call.
            if(str1.equals("")||str2.equals("")||str3.equals(""))
            {
                handler.sendEmptyMessage(2);
                return;
            }
            try
            {
                // The app's name from resources is passed as the first argument of the submission.
                String myAppName = getResources().getString(R.string.app_name);
                networkTask.Liuyan(myAppName, str1, str2, str3);
            } catch (Exception e1)
            {
                e1.printStackTrace();
                // Any exception from the submission becomes code 3, and the return skips the
                // success message.
                handler.sendEmptyMessage(3);
                return;
            }
            // Reached only when networkTask.Liuyan returned without throwing.
            handler.sendEmptyMessage(1);
        }
    };

    //改变UI线程
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message message)
        {
            super.handleMessage(message);
            // Dismissed first, for every code, so the spinner never outlives the attempt.
            progressDialog.dismiss();
            switch (message.what)
            {
                case 1:
                {
                    Toast.makeText(Liuyan.this, "留言成功!", Toast.LENGTH_SHORT).show();
                    // Only success closes the form; on codes 2 and 3 it stays open with the text
                    // intact for another try.
                    finish();
                    break;
                }
                case 2:
                    Toast.makeText(Liuyan.this, "亲! 不能留空哦!", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(Liuyan.this, "留言失败, 请稍后再试!", Toast.LENGTH_SHORT).show();
            }
        }
    };

    //返回键: 有内容时先确认
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // All three texts are read before the key is checked, so this happens for every key press.
        String str1 = editText1.getText().toString();
        String str2 = editText2.getText().toString();
        String str3 = editText3.getText().toString();

        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            // With nothing typed there is nothing to lose, so the activity closes at once without
            // a dialog.
            if(str1.equals("")&&str2.equals("")&&str3.equals(""))
               finish();
            else
            {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("提示");
                alertDialog.setMessage("内容不会保存,\n确定要返回登录界面吗?");
                //设置按钮 取消和确定
                alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        finish();
                    }
                });
                // A null listener means "cancel" just closes the dialog and keeps the form.
                alertDialog.setNegativeButton("取消", null);
                alertDialog.show();
            }
            // Returning true consumes the back key, so the default handling does not also finish
            // the activity.
            return true;
        }

        return super.onKeyDown(keyCode,event);
    }

}

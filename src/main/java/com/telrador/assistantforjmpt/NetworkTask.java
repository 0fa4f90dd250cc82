/*
 * Wraps the HTTP exchanges an Android client has with a school records servlet: a multi-step
 * login, a captcha image, and queries for timetable, exam results, level-exam status and
 * attendance, plus one form post to a separate guestbook. Every method builds its own
 * DefaultHttpClient, so no cookies or connections carry over between calls. The only state shared
 * between calls is the session id that login1 returns; the caller passes it into each later
 * method, which sends it as a hand-set JSESSIONID Cookie header. Requests to the records servlet
 * are GBK-encoded form posts told apart by their pageId and actionId fields, and their bodies are
 * read back as GBK text. Each method blocks on network I/O and lets every exception reach the
 * caller.
 */
package com.telrador.assistantforjmpt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/********************************************************************
 * 网络任务
 **********************************************************************/
public class NetworkTask {
	/**
	 * Target of every form post except the guestbook one; the server picks the action from the
	 * pageId and actionId fields, not from the path.
	 */
	private final String URL_servlets = "http://jwxt.jmpt.cn:8125/JspHelloWorld/servlets/CommonServlet";
	/**
	 * Captcha image endpoint. login1 also requests it, only to make the server issue a session
	 * cookie.
	 */
	private final String URL_authImg = "http://jwxt.jmpt.cn:8125/JspHelloWorld/authImg";

	/********************************************************************
	 * 第一次登录（获取Cookie）
	 **********************************************************************/
	protected String login1() throws Exception{
		// A fresh client starts with an empty cookie store, so any cookie in it after the GET came
		// from this one response.
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet1 = new HttpGet(URL_authImg);
		httpClient.execute(httpGet1);
		// The cast works because DefaultHttpClient extends AbstractHttpClient, which owns the
		// cookie store.
		List<Cookie> cookies = ((AbstractHttpClient) httpClient).getCookieStore().getCookies();
		// Takes the first cookie's value without checking its name. If the response set no cookie,
		// get(0) throws IndexOutOfBoundsException out of login1. The value returned here is what
		// every other servlet method puts after "JSESSIONID=".
		String jessionid = cookies.get(0).getValue();
		
		return jessionid;
	}
	
	/********************************************************************
	* 第二次登录（假登录）
	**********************************************************************/
	protected String servlet1(String jessionid) throws Exception{
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost1 = new HttpPost(URL_servlets);
		// The session travels only in this header, since the new client holds no cookies of its
		// own.
		httpPost1.setHeader("Cookie", "JSESSIONID=" + jessionid);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// pageId 000101 with actionId login is shared by servlet1, servlet2 and servlet3; the
		// actionmi value is what sets these steps apart.
		param.add(new BasicNameValuePair("pageId", "000101"));
		param.add(new BasicNameValuePair("actionId", "login"));
		param.add(new BasicNameValuePair("actionmi", "kim"));
		// Form fields are percent-encoded as GBK bytes, the same charset used to read the reply
		// below.
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(param, "GBK");
		httpPost1.setEntity(entity);
		HttpResponse httpResponse = httpClient.execute(httpPost1);
		String html = ""; // 响应内容
		// Any status other than 200 gives back the empty string instead of an exception, so
		// callers cannot tell a failed request from an empty body.
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			StringBuilder builder = new StringBuilder();
            InputStream is = httpResponse.getEntity().getContent();
            // readLine drops line terminators and the loop adds no separator, so the returned HTML
            // is a single line. For example, "<td>\n1</td>" comes back as "<td>1</td>". Code
            // parsing the result of any method here cannot rely on newlines.
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "GBK"));
            String temp=""; 
            while((temp = br.readLine())!=null){
            	builder.append(temp);
            }
            // Each request opens a new stream, so both readers are closed here. An exception while
            // reading skips this line.
            is.close(); br.close();
            html = builder.toString();
		}
		return html;
	}
	
	/********************************************************************
	* 第三次登录（获取公钥）
	**********************************************************************/
	protected String servlet2(String jessionid, String pk) throws Exception{
		// Same request as servlet1, except that actionmi carries the caller's pk. The reply is
		// handled the same way and is empty on a non-200 status.
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost2 = new HttpPost(URL_servlets);
		httpPost2.setHeader("Cookie", "JSESSIONID=" + jessionid);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("pageId", "000101"));
		param.add(new BasicNameValuePair("actionId", "login"));
		param.add(new BasicNameValuePair("actionmi", pk));
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(param, "GBK");
		httpPost2.setEntity(entity);
		HttpResponse httpResponse = httpClient.execute(httpPost2);
		String html = ""; // 响应内容
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			StringBuilder builder = new StringBuilder();
            InputStream is = httpResponse.getEntity().getContent();
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "GBK"));
            String temp=""; 
            while((temp = br.readLine())!=null){
            	builder.append(temp);
            }
            is.close(); br.close();
            html = builder.toString();
		}
		return html;
	}
	
	/********************************************************************
	* 获取验证码
	**********************************************************************/
	protected Bitmap getCodeBitmap(String jessionid) throws Exception{
		// Unlike the servlet methods, this one checks no status code before decoding the body.
		HttpClient httpClient = new DefaultHttpClient();
		Random random = new Random();
		// The now parameter receives the text form of a new Random object rather than a generated
		// number; it only changes the query string.
		HttpGet httpGet = new HttpGet(URL_authImg+ "?now=" + random);
		// Sending the session id ties this image to the same server session that servlet3 later
		// posts the typed code under.
		httpGet.setHeader("Cookie", "JSESSIONID=" + jessionid);
		HttpResponse httpResponse = httpClient.execute(httpGet);
		// The whole body is read into memory. BitmapFactory.decodeByteArray returns null when the
		// bytes are not a decodable image, and that null is passed back to the caller.
		byte[] bytes = EntityUtils.toByteArray(httpResponse.getEntity());
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

		return bitmap;
	}
	
	/********************************************************************
	 * 第四次登录（获取SessionId,在联网状态下才能实现）
	 **********************************************************************/
	protected String servlet3(String jessionid, String username, String password, String code ) throws Exception{
		// Sends the username, password and captcha code under the given session. The returned HTML
		// is the only sign of whether the login worked.
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost3 = new HttpPost(URL_servlets);
		httpPost3.setHeader("Cookie", "JSESSIONID=" + jessionid);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("radiobutton", "student"));
		// Sent verbatim, entity text included; the form encoder percent-encodes its ampersands and
		// non-ASCII characters as GBK.
		param.add(new BasicNameValuePair("Yhm", "学&nbsp;&nbsp;号："));
		param.add(new BasicNameValuePair("username", username));
		param.add(new BasicNameValuePair("password", password));
		param.add(new BasicNameValuePair("validate", code));
		// login.x and login.y are the coordinate fields a browser adds when an image submit button
		// named login is clicked. Here both are fixed at 0.
		param.add(new BasicNameValuePair("login.x", "0"));
		param.add(new BasicNameValuePair("login.y", "0"));
		param.add(new BasicNameValuePair("pageId", "000101"));
		param.add(new BasicNameValuePair("actionId", "login"));
		param.add(new BasicNameValuePair("actionmi", "m10"));
		// The value is passed as literal text, so form encoding turns each % into %25. After one
		// decode, the server sees these escape sequences rather than their decoded bytes.
		param.add(new BasicNameValuePair("osname", "Win7%2C%C9%E8%B1%B8%3Apc"));
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(param, "GBK");
		httpPost3.setEntity(entity);
		HttpResponse httpResponse = httpClient.execute(httpPost3);
		String html = ""; // 响应内容
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			StringBuilder builder = new StringBuilder();
            InputStream is = httpResponse.getEntity().getContent();
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "GBK"));
            String temp=""; 
            while((temp = br.readLine())!=null){
            	builder.append(temp);
            }
            is.close(); br.close();
            html = builder.toString();
		}
		return html;
	}
	
	/********************************************************************
	 * 上课表1（获取班级）
	 **********************************************************************/
	protected String DayKb1(String jessionid) throws Exception{
		// Page 000201 request with paging fields fixed at Usepage 1 and MaxID 0. ZyKsCj1, DjKsCj
		// and BjKqQuery1 send this same field set and differ only in actionId: 011 here, then 009,
		// 010 and 014.
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost1 = new HttpPost(URL_servlets);
		httpPost1.setHeader("Cookie", "JSESSIONID=" + jessionid);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("Usepage", "1"));
		param.add(new BasicNameValuePair("MaxID", "0"));
		param.add(new BasicNameValuePair("PDF", ""));
		param.add(new BasicNameValuePair("pageId", "000201"));
		param.add(new BasicNameValuePair("actionId", "011"));
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(param, "GBK");
		httpPost1.setEntity(entity);
		HttpResponse httpResponse = httpClient.execute(httpPost1);
		String html = ""; // 响应内容
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			StringBuilder builder = new StringBuilder();
            InputStream is = httpResponse.getEntity().getContent();
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "GBK"));
            String temp=""; 
            while((temp = br.readLine())!=null){
            	builder.append(temp);
            }
            is.close(); br.close();
            html = builder.toString();
		}
		return html;
	}
	
	/********************************************************************
	 * 上课表2（获取课表）
	 **********************************************************************/
	protected String DayKb2(String jessionid, String DqBj, String KqZq, String Xh, String Xq, String BjCode) throws Exception{
		// Passes the five caller values straight through, with cPkZq and selectId fixed at "0", as
		// action register on page 301101.
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost2 = new HttpPost(URL_servlets);
		httpPost2.setHeader("Cookie", "JSESSIONID=" + jessionid);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("DqBj", DqBj));
		param.add(new BasicNameValuePair("KqZq", KqZq));
		param.add(new BasicNameValuePair("Xh", Xh));
		param.add(new BasicNameValuePair("cPkZq", "0"));
		param.add(new BasicNameValuePair("Xq", Xq));
		param.add(new BasicNameValuePair("selectId", "0"));
		param.add(new BasicNameValuePair("BjCode", BjCode));
		param.add(new BasicNameValuePair("pageId", "301101"));
		param.add(new BasicNameValuePair("actionId", "register"));
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(param, "GBK");
		httpPost2.setEntity(entity);
		HttpResponse httpResponse = httpClient.execute(httpPost2);
		String html = ""; // 响应内容
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			StringBuilder builder = new StringBuilder();
            InputStream is = httpResponse.getEntity().getContent();
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "GBK"));
            String temp=""; 
            while((temp = br.readLine())!=null){
            	builder.append(temp);
            }
            is.close(); br.close();
            html = builder.toString();
		}
		return html;
	}
	
	/********************************************************************
	 * 上课表3 (查询课表)
	 **********************************************************************/
	protected String DayKb3(String jessionid, String Xq, String cPkZq, String selectId, String Xh) throws Exception{
		// Each caller value can fill two fields. selectId fills both DqBj and selectId, and cPkZq
		// fills both KqZq and cPkZq. For example, DayKb3(id, "2", "5", "7", "x") sends Xq=2,
		// KqZq=5, cPkZq=5, DqBj=7, selectId=7 and Xh=x, under actionId search instead of register.
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost3 = new HttpPost(URL_servlets);
		httpPost3.setHeader("Cookie", "JSESSIONID=" + jessionid);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("DqBj", selectId));
		param.add(new BasicNameValuePair("KqZq", cPkZq));
		param.add(new BasicNameValuePair("Xq", Xq));
		param.add(new BasicNameValuePair("cPkZq", cPkZq));
		param.add(new BasicNameValuePair("pageId", "301101"));
		param.add(new BasicNameValuePair("selectId", selectId));
		param.add(new BasicNameValuePair("Xh", Xh)); 
		param.add(new BasicNameValuePair("actionId", "search"));
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(param, "GBK");
		httpPost3.setEntity(entity);
		HttpResponse httpResponse = httpClient.execute(httpPost3);
		String html = ""; // 响应内容
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			StringBuilder builder = new StringBuilder();
            InputStream is = httpResponse.getEntity().getContent();
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "GBK"));
            String temp=""; 
            while((temp = br.readLine())!=null){
            	builder.append(temp);
            }
            is.close(); br.close();
            html = builder.toString();
		}
		return html;
	}
	
	/********************************************************************
	 * 专业考试查询1(获取专业代码与班级代码)
	 **********************************************************************/
	protected String ZyKsCj1(String jessionid) throws Exception{
		// Same request as DayKb1 except for actionId 009.
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost1= new HttpPost(URL_servlets);
		httpPost1.setHeader("Cookie", "JSESSIONID=" + jessionid);
		List<NameValuePair> Param = new ArrayList<NameValuePair>();
		Param.add(new BasicNameValuePair("Usepage", "1"));
		Param.add(new BasicNameValuePair("MaxID", "0"));
		Param.add(new BasicNameValuePair("PDF", ""));
		Param.add(new BasicNameValuePair("pageId", "000201")); 
		Param.add(new BasicNameValuePair("actionId", "009"));
		UrlEncodedFormEntity ent = new UrlEncodedFormEntity(Param, "GBK");
		httpPost1.setEntity(ent);
		HttpResponse httpResponse = httpClient.execute(httpPost1);
		String html = "";
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			StringBuilder builder = new StringBuilder();
            InputStream is = httpResponse.getEntity().getContent();
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "GBK"));
            String temp=""; 
            while((temp = br.readLine())!=null){
            	builder.append(temp);
            }
            is.close(); br.close();
            html = builder.toString();
		}
		return html;
	}
	
	/********************************************************************
	 * 专业考试查询2(获取专业考试成绩)
	 **********************************************************************/
	protected String ZyKsCj2(String jessionid, String CxXq, String Xh, String PyzyCode, String BjCode) throws Exception{
		// Sends the four caller values with JdKc fixed at "1", as action register on page 200901.
		// The reply is returned raw and is empty on a non-200 status.
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost2= new HttpPost(URL_servlets);
		httpPost2.setHeader("Cookie", "JSESSIONID=" + jessionid);
		List<NameValuePair> Param2 = new ArrayList<NameValuePair>();
		Param2.add(new BasicNameValuePair("CxXq", CxXq));
		Param2.add(new BasicNameValuePair("JdKc", "1"));
		Param2.add(new BasicNameValuePair("Xh", Xh));
		Param2.add(new BasicNameValuePair("PyzyCode", PyzyCode));
		Param2.add(new BasicNameValuePair("BjCode", BjCode));
		Param2.add(new BasicNameValuePair("pageId", "200901"));
		Param2.add(new BasicNameValuePair("actionId", "register"));
		UrlEncodedFormEntity ent2 = new UrlEncodedFormEntity(Param2, "GBK");
		httpPost2.setEntity(ent2);
		HttpResponse httpResponse2 = httpClient.execute(httpPost2);
		String html = "";
		if (httpResponse2.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			StringBuilder builder = new StringBuilder();
            InputStream is = httpResponse2.getEntity().getContent();
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "GBK"));
            String temp=""; 
            while((temp = br.readLine())!=null){
            	builder.append(temp);
            }
            is.close(); br.close();
            html = builder.toString();
		}
		return html;
	}
	
	/********************************************************************
	 * 等级考试查询（获取考试情况）
	 **********************************************************************/
	protected String DjKsCj(String jessionid) throws Exception{
		// A single request with actionId 010; it needs no follow-up call.
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost= new HttpPost(URL_servlets);
		httpPost.setHeader("Cookie", "JSESSIONID=" + jessionid);
		List<NameValuePair> Param = new ArrayList<NameValuePair>();
		Param.add(new BasicNameValuePair("Usepage", "1"));
		Param.add(new BasicNameValuePair("MaxID", "0"));
		Param.add(new BasicNameValuePair("PDF", ""));
		Param.add(new BasicNameValuePair("pageId", "000201"));
		Param.add(new BasicNameValuePair("actionId", "010"));
		UrlEncodedFormEntity ent = new UrlEncodedFormEntity(Param, "GBK");
		httpPost.setEntity(ent);
		HttpResponse httpResponse = httpClient.execute(httpPost);
		String html = "";
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			StringBuilder builder = new StringBuilder();
            InputStream is = httpResponse.getEntity().getContent();
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "GBK"));
            String temp=""; 
            while((temp = br.readLine())!=null){
            	builder.append(temp);
            }
            is.close(); br.close();
            html = builder.toString();
		}
		return html;
	}
	
	/********************************************************************
	 * 班级考勤查询1（获取学期）
	 **********************************************************************/
	protected String BjKqQuery1(String jessionid) throws Exception{
		// Same request as DayKb1 except for actionId 014.
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost1= new HttpPost(URL_servlets);
		httpPost1.setHeader("Cookie", "JSESSIONID=" + jessionid);
		List<NameValuePair> Param = new ArrayList<NameValuePair>();
		Param.add(new BasicNameValuePair("Usepage", "1"));
		Param.add(new BasicNameValuePair("MaxID", "0"));
		Param.add(new BasicNameValuePair("PDF", ""));
		Param.add(new BasicNameValuePair("pageId", "000201")); 
		Param.add(new BasicNameValuePair("actionId", "014"));
		UrlEncodedFormEntity ent = new UrlEncodedFormEntity(Param, "GBK");
		httpPost1.setEntity(ent);
		HttpResponse httpResponse = httpClient.execute(httpPost1);
		String html = "";
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			StringBuilder builder = new StringBuilder();
            InputStream is = httpResponse.getEntity().getContent();
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "GBK"));
            String temp=""; 
            while((temp = br.readLine())!=null){
            	builder.append(temp);
            }
            is.close(); br.close();
            html = builder.toString();
		}
		return html;
	}
	
	/********************************************************************
	 * 班级考勤查询2（获取考勤信息）
	 **********************************************************************/
	protected String BjKqQuery2(String jessionid, String KqXq, String Xh) throws Exception{
		// The KqXq argument is sent twice, as KqXq and as cKqXq, with selectId empty and page
		// 401401.
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost2= new HttpPost(URL_servlets);
		httpPost2.setHeader("Cookie", "JSESSIONID=" + jessionid);
		List<NameValuePair> Param2 = new ArrayList<NameValuePair>();
		Param2.add(new BasicNameValuePair("KqXq", KqXq));
		Param2.add(new BasicNameValuePair("cKqXq", KqXq));
		Param2.add(new BasicNameValuePair("pageId", "401401"));
		Param2.add(new BasicNameValuePair("selectId", ""));
		Param2.add(new BasicNameValuePair("Xh", Xh));
		Param2.add(new BasicNameValuePair("actionId", "register"));
		UrlEncodedFormEntity ent2 = new UrlEncodedFormEntity(Param2, "GBK");
		httpPost2.setEntity(ent2);
		HttpResponse httpResponse = httpClient.execute(httpPost2);
		String html = "";
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			StringBuilder builder = new StringBuilder();
            InputStream is = httpResponse.getEntity().getContent();
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "GBK"));
            String temp=""; 
            while((temp = br.readLine())!=null){
            	builder.append(temp);
            }
            is.close(); br.close();
            html = builder.toString();
		}
	    return html;
	}
    /********************************************************************
     * 留言功能
     **********************************************************************/
	protected void Liuyan(String sno, String clsname, String contact, String content) throws Exception{
		// Fixed form identifier sent with every post.
		String wb_form_id = "01a8efc0";
		// Posts to an outside guestbook form rather than the records servlet. It sends no session
		// cookie, encodes the form as UTF-8 instead of GBK, and returns nothing.
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("http://guestbook.example/%E7%95%99%E8%A8%80/");
		List<NameValuePair> Param = new ArrayList<NameValuePair>();
		Param.add(new BasicNameValuePair("wb_form_id",wb_form_id));
		// The message field is always sent empty; the text itself goes in wb_input_2.
		Param.add(new BasicNameValuePair("message", ""));
		// Joins class name and number into one field. For example, clsname "A1" and sno "123" give
		// "A1(123)".
		Param.add(new BasicNameValuePair("wb_input_0",clsname+"("+sno+")"));
		Param.add(new BasicNameValuePair("wb_input_1", contact));
		Param.add(new BasicNameValuePair("wb_input_2", content));
		UrlEncodedFormEntity ent = new UrlEncodedFormEntity(Param, "UTF-8");
		httpPost.setEntity(ent);
		HttpResponse httpResponse = httpClient.execute(httpPost);
		// Only a status of 400 or above counts as failure and throws an Exception carrying the
		// status line text. A 2xx or 3xx reply returns normally.
		if (httpResponse.getStatusLine().getStatusCode() >= HttpStatus.SC_BAD_REQUEST)
			throw new Exception(httpResponse.getStatusLine().toString());
	}
}

/*
 * Performs one GET or form POST off the main thread and codes its outcome into a JSON string built
 * by HttpResultData. Before executing, doInBackground builds an HTTP/HTTPS client and fills its
 * cookie store first from the per-instance cookieMap and then from the static preCookieMap, both
 * under cookieDomain and cookiePath. After a GET it records the final URL and host and folds the
 * reply's Set-Cookie headers back into preCookieMap, moving expired names it held into
 * expiresCookie. A POST does neither, so only GET replies change the cookies later requests send.
 */
package com.obvitec.mjuyantickets.custom;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步网络请求类 <br>
 * 自动保持客户端和服务器端Cookie一致，并读取服务端Cookie<br>
 */
public class AsyncHttpRequest extends AsyncTask<String, String, String> {

    //Cookie域名
    private String cookieDomain;
    //Cookie所在路径
    private String cookiePath;

    //Cookie map表
    private HashMap<String, String> cookieMap;

    //已过期的cookie
    private ArrayList<String> expiresCookie;

    //以下参数成员变量用于在doInBackground中临时存储数据
    //当前url
    private String currentUrl;

    //Cookie存储对象
    private CookieStore cookieStore;

    //当前请求的主机
    private String currentHost;

    //客户端用户代理
    private String userAgent;

    /**
     * 用于维护客户端本地Cookie token
     * 与与服务器的交互均依赖于本机存储数据
     * 两端数据保持同步
     */
    public static HashMap<String, String> preCookieMap = new HashMap<String, String>();

    /**
     * POST请求参数
     */
    private HashMap<String, String> mData = null;

    //请求方式
    private String httpRequestMethod = "get";

    //客户端增加的cookie
    private StringBuilder cookieStr = new StringBuilder();

    /**
     * Supplies the form fields that the POST branch encodes. The no-argument constructor leaves
     * mData null, so it suits GET requests.
     */
    public AsyncHttpRequest(HashMap<String, String> data) {
        cookieMap = new HashMap<String, String>();
        expiresCookie = new ArrayList<String>();
        // Cookies default to path "/". cookieDomain has no default and stays null until
        // setCookieDomain is called. Both values are applied to every cookie preloaded in
        // doInBackground.
        cookiePath = "/";
        currentUrl = null;
        currentHost = null;
        userAgent = null;

        mData = data;
    }

    public AsyncHttpRequest() {
        cookieMap = new HashMap<String, String>();
        expiresCookie = new ArrayList<String>();
        cookiePath = "/";
        currentUrl = null;
        currentHost = null;
        userAgent = null;
    }

    /**
     * Filled only during a GET, with names that preCookieMap held and whose Set-Cookie expiry had
     * already passed. It is meant to be read after the task finishes.
     */
    public ArrayList<String> getExpiresCookie() {
        return this.expiresCookie;
    }

    /**
     * Set only after a GET has executed. It stays null for a POST or when execute failed.
     */
    public String getCurrentUrl() {
        return this.currentUrl;
    }

    /**
     * Scheme, host and port of the last target, as a URI string. It is null under the same
     * conditions as getCurrentUrl.
     */
    public String getCurrentHost() {
        return this.currentHost;
    }

    /**
     * Adds or replaces one cookie that is preloaded only into this request's client, unlike
     * preCookieMap, which every instance shares.
     */
    public void setCookie(String name, String value) {
        this.cookieMap.put(name, value);
    }

    /**
     * Replaces the map outright rather than copying it, so later setCookie(name, value) calls
     * write into the caller's map.
     */
    public void setCookie(HashMap<String, String> hp) {
        this.cookieMap = hp;
    }

    public void setCookieDomain(String cd) {
        this.cookieDomain = cd;
    }

    public void setCookiePath(String cp) {
        this.cookiePath = cp;
    }

    /**
     * removeAllCookie:(删除所有cookie). <br/>
     * 执行该操作必须慎重
     */
    public void removeAllCookie() {
        this.cookieStr = null;
    }

    public void setUserAgent(String ua) {
        this.userAgent = ua;
    }

    /**
     * Matching is exact and case-sensitive. "post" selects the POST branch, while "POST" or any
     * other string falls back to "get".
     */
    public void setHttpRequestMethod(String type) {
        if(type.equals("get")||type.equals("post")){
            this.httpRequestMethod = type;
        }else{
            this.httpRequestMethod = "get";
        }

    }


    /**
     * Builds a fresh client on each run, loads cookies, executes, and maps the outcome to a return
     * code. Status 200 gives 1. Any other status gives 0, with the body kept as responseMsg and
     * the status in responseStatus. Codes 2 to 8 mark the specific failures caught below, and 9
     * carries the message of anything else.
     */
    @Override
    protected String doInBackground(String... params) {
        String result=null;
        HttpParams httpParameters = new BasicHttpParams();
        //设置连接超时
        int timeoutConnection = 10000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        //设置读取数据包超时
        int timeoutSocket = 10000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        try {
            // 使用系统默认的证书校验和主机名校验
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParameters, HTTP.DEFAULT_CONTENT_CHARSET);

            // Expect: 100-continue lets a POST wait for the server's interim reply before it sends
            // its form body.
            HttpProtocolParams.setUseExpectContinue(httpParameters, true);

            // The same 10-second value also bounds the wait for a connection from the manager's
            // pool.
            ConnManagerParams.setTimeout(httpParameters, timeoutConnection);
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);

            // 设置我们的HttpClient支持HTTP和HTTPS两种模式
            SchemeRegistry schReg = new SchemeRegistry();
            // Registers plain sockets on port 80 and the default TLS factory on 443, so both http
            // and https URLs go through the thread-safe connection manager.
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schReg.register(new Scheme("https", sf, 443));

            ClientConnectionManager conManager = new ThreadSafeClientConnManager(
                    httpParameters, schReg);


            DefaultHttpClient client = new DefaultHttpClient(conManager, httpParameters);
            client.getParams().setParameter("http.protocol.cookie-policy",
                    CookiePolicy.BROWSER_COMPATIBILITY);
            //取得cookieStore
            this.cookieStore = client.getCookieStore();
            // Per-instance cookies go in first, each as a version-0 cookie. The store's addCookie
            // replaces any cookie with the same name, domain and path, so a name also present in
            // preCookieMap ends up with the preCookieMap value.
            Iterator<Entry<String, String>> iter = this.cookieMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey().toString();
                String val = entry.getValue().toString();
                BasicClientCookie cookie = new BasicClientCookie(key, val);
                cookie.setVersion(0);
                cookie.setDomain(this.cookieDomain);
                cookie.setPath(this.cookiePath);
                this.cookieStore.addCookie(cookie);
            }
            //把维护的请求cookie加载到此次请求客户端cookieStore
            if (preCookieMap.size() > 0) {
                Iterator<Entry<String, String>> iter1 = preCookieMap.entrySet().iterator();
                if(null==iter1){
                    return result;
                }
                while (iter1.hasNext()) {
                    Map.Entry<String, String> entry1 = iter1.next();
                    if(null==entry1){
                        return result;
                    }
                    String key1 = "";
                    if(null!=entry1.getKey()){
                        key1 = entry1.getKey().toString();
                    }
                    String val1 = "";
                    if(null!=entry1.getValue()){
                        val1 = entry1.getValue().toString();
                    }
                    BasicClientCookie cookie1 = new BasicClientCookie(key1, val1);
                    cookie1.setVersion(0);
                    cookie1.setDomain(this.cookieDomain);
                    cookie1.setPath(this.cookiePath);
                    this.cookieStore.addCookie(cookie1);
                }
            }
            client.setCookieStore(this.cookieStore);

            if (this.httpRequestMethod.equals("get")) {
                HttpGet httpget = new HttpGet(params[0]);
                if (this.userAgent != null) {
                    httpget.setHeader("User-Agent", userAgent);
                }
                // The context is passed to execute so that, after any redirects, it holds the last
                // request and target host read below.
                HttpContext context = new BasicHttpContext();
                httpget.getParams().setParameter("http.protocol.cookie-policy",
                        CookiePolicy.BROWSER_COMPATIBILITY);
                HttpResponse response = client.execute(httpget, context);
                // The body is read before the status is checked, so a non-200 reply still returns
                // its body as responseMsg with code 0.
                String returnResult = EntityUtils.toString(response.getEntity(), "UTF-8");
                Header[] h = response.getAllHeaders();
                //得到最后的url
                HttpUriRequest curReq = (HttpUriRequest) context.getAttribute("http.request");
                HttpHost curHost = (HttpHost) context.getAttribute("http.target_host");
                this.currentUrl = (curReq.getURI().isAbsolute()) ? curReq.getURI().toString() : (curHost.toURI() + curReq.getURI());
                this.currentHost = curHost.toURI();
                //更新本地cookie表
                for (int i = 0; i < h.length; i++) {
                    String headerLine = h[i].toString();
                    if (headerLine.contains("Set-Cookie")) {
                        String cookieStr = headerLine.toString(); //得到Set-Cookie字符串
                        if (cookieStr == null)
                            continue;
                        // Header text has the form "Set-Cookie: name=value; ...", and the 12
                        // characters of "Set-Cookie: " are cut off. For example, "Set-Cookie:
                        // sid=ab; Path=/" leaves "sid=ab; Path=/".
                        cookieStr = cookieStr.substring(12);
                        // The first segment is the cookie's name=value. Splitting at the first '='
                        // keeps any further '=' in the value, and a segment with no '=' leaves the
                        // value null.
                        String[] cookieAtt = cookieStr.split("[;]");
                        String cookieKey = null;
                        String cookieValue = null;
                        // Stays true unless an expires attribute names a time at or before now.
                        // Max-age and other attributes do not affect it.
                        boolean isPutCookie = true;
                        for (int j = 0; j < cookieAtt.length; j++) {
                            String[] cookieKeyValue = cookieAtt[j].split("[=]", 2);
                            if (j == 0) {
                                cookieKey = cookieKeyValue[0].trim();
                                if (cookieKeyValue.length > 1)
                                    cookieValue = cookieKeyValue[1].trim();
                            }
                            // 判断cookietime是否过期
                            if (cookieKeyValue[0].trim().equalsIgnoreCase("expires")) {
                                // The date may be dash- or space-separated; dashes are read as
                                // spaces. A date that matches neither throws ParseException,
                                // which ends the request with code 9 and skips the remaining
                                // headers.
                                String strTimes = cookieKeyValue[1];
                                SimpleDateFormat formatter = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
                                java.util.Date cookieExpireDate = formatter.parse(strTimes.replace('-', ' '));
                                java.util.Date currentTime = new java.util.Date();
                                if (currentTime.getTime() >= cookieExpireDate.getTime()) {
                                    isPutCookie = false;
                                }
                            }
                        }
                        // A live cookie overwrites any earlier value of the same name in the
                        // shared map, so the next request of any instance sends it. An expired one
                        // is removed and reported in expiresCookie only if the map held it;
                        // otherwise it is ignored.
                        if (isPutCookie) {
                            preCookieMap.put(cookieKey, cookieValue);
                        } else {
                            //删除本地维护cookie中过期的cookie
                            if (preCookieMap.get(cookieKey) != null) {
                                preCookieMap.remove(cookieKey);
                                expiresCookie.add(cookieKey);
                            }
                        }
                    }
                }

                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    return HttpResultData(1, returnResult, HttpStatus.SC_OK);
                } else {
                    return HttpResultData(0, returnResult, response.getStatusLine().getStatusCode());
                }
            } else {
                // The POST branch reads no Set-Cookie headers and leaves currentUrl and
                // currentHost unset, so cookies the server sets here never reach preCookieMap.
                HttpPost post = new HttpPost(params[0]);
                //存放post请求参数的容器
                ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

                //把参数封装到一个List集合中，为post请求做准备
                Iterator<String> it = mData.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    nameValuePair.add(new BasicNameValuePair(key, mData.get(key)));
                }

                // Fields are form-URL-encoded as UTF-8, so a field name with value "a b" is sent
                // as name=a+b. Field order follows the HashMap's iteration.
                post.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));

                HttpResponse response = client.execute(post);//客户端向服务器端发送post请求
                StatusLine statusLine = response.getStatusLine();
                String returnResult;
                // The body is read as bytes and always decoded as UTF-8, whatever charset the
                // server declares.
                byte[] resultByte = EntityUtils.toByteArray(response.getEntity());
                returnResult = new String(resultByte, HTTP.UTF_8);

                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    return HttpResultData(1, returnResult, HttpStatus.SC_OK);
                } else {
                    return HttpResultData(0, returnResult, response.getStatusLine().getStatusCode());
                }
            }

        } catch (UnsupportedEncodingException e) {
            // Catch order matters: each specific exception below extends IOException, so each must
            // stay above the IOException catch to keep its own code. All of them report
            // responseStatus 0.
            result = HttpResultData(6, "不支持的编码格式", 0);
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            result = HttpResultData(7, "错误的请求协议", 0);
            e.printStackTrace();
        } catch (UnknownHostException e) {
            result = HttpResultData(2, "未知的主机名", 0);
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            result = HttpResultData(3, "连接请求超时，请稍候再试", 0);
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            result = HttpResultData(4, "服务器响应超时，请稍候再试", 0);
            e.printStackTrace();
        } catch (HttpHostConnectException e) {
            result = HttpResultData(5, "访问网络权限不够", 0);
            e.printStackTrace();
        } catch (IOException e) {
            result = HttpResultData(8, "文件系统异常", 0);
            e.printStackTrace();
        } catch (Exception e) {
            // Any other exception gets code 9 with its own message. If that message is null,
            // org.json's put drops the key, so responseMsg is then absent from the JSON.
            result = HttpResultData(9, e.getMessage(), 0);
            e.printStackTrace();
        }

        return result;
    }

    //网络请求数据返回的本地JSON格式格式化
    private String HttpResultData(int returnCode, String responseMsg, int responseStatus) {
        // Produces {"result":code,"responseMsg":msg,"responseStatus":status}. responseStatus is
        // the HTTP status for codes 0 and 1, and 0 for the exception codes.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("result", returnCode);
            jsonObj.put("responseMsg", responseMsg);
            jsonObj.put("responseStatus", responseStatus);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return jsonObj.toString();
    }

    @Override
    protected void onPostExecute(String result) {

    }

    public void reload() {

    }
}

/*
 * Installs itself as the process-wide default uncaught exception handler and keeps unsent crash
 * reports as a JSON list of CrashBean in the private file "log/crashLog". On a crash,
 * handleException reloads that list, appends a report with the formatted stack traces, writes the
 * whole list back, and the process is then killed. At startup, init's background task loads the
 * same file, posts each report synchronously and rewrites the file with only the failed ones, or
 * deletes it. Both paths lock this instance because they share preSendList and sendFailedList.
 */
package io.influx.library.crash;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import io.influx.library.basic.BasicAppInfo;
import io.influx.library.basic.BasicApplication;
import io.influx.library.utils.FileUtils;
import io.influx.library.utils.JsonUtils;
import io.influx.library.utils.LogUtils;
import io.influx.library.utils.ThreadPoolUtils;
import io.influx.library.web.HttpRequest;
import io.influx.library.web.listener.impl.StringHttpRequestListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	/**
	 * Lazily created by getInstance; init registers this same object as the default handler.
	 */
	private static volatile CrashHandler instance;
	//程序的Context对象
	private Context mContext;
	//系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private CrashBean bean;
	//待发送的崩溃日志列表
	private List<CrashBean> preSendList = new ArrayList<CrashBean>();
	//log的JSON串列表，请求发送失败则写入本地
	private List<CrashBean> sendFailedList = new ArrayList<CrashBean>();
	/**
	 * Only used inside the synchronized handleException, so two threads never format with it at
	 * once.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private CrashHandler() {}

	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns false only for a null throwable, so a real crash always takes
		// the else branch; with no previous handler, even a null throwable ends there.
		if (!handleException(ex) && mDefaultHandler != null) {
			//如果用户没有处理则让系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			try {				
				// Pauses two seconds before the process is killed; an interrupt only cuts the
				// pause short.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			android.os.Process.killProcess(android.os.Process.myPid()); 
			System.exit(1);
		}
	}
	
    private synchronized boolean handleException(final Throwable ex) {
    	if (ex == null) {
    		return false;
		}
    	// Reset before reloading so reports already in the file are not added twice to the list
    	// that is saved.
    	preSendList.clear();
    	sendFailedList.clear();
    	loadLocalData();
    	bean = new CrashBean();    	
    	String date = sdf.format(new Date(System.currentTimeMillis()));
    	bean.setDate(date);
    	bean.setReason(ex.toString());
    	
    	StringBuffer sb = new StringBuffer();
    	// Lines look like "2024-01-01 10:00:00", the throwable's toString, "Caused by: " plus the
    	// top-level class name, then one "at Class.method(File.java:42)" line per frame.
    	sb.append(date).append("\r\n").append(ex.toString()).append("\r\n");
    	bean.setName(ex.getClass().getName());
    	sb.append("Caused by: ").append(ex.getClass().getName()).append("\r\n");
		StackTraceElement[] stackTrace = ex.getStackTrace();
		for (StackTraceElement ste : stackTrace) {
			sb.append("at " + ste.getClassName() + "." + ste.getMethodName() + "("  + 
					ste.getFileName() + ":" + ste.getLineNumber() + ")").append("\r\n");
		}
		Throwable tb = ex.getCause();
		// Each cause in the chain adds a dashed separator and its frames only; the cause's own
		// message is not written.
		while (tb != null) {
			sb.append("\r\n").append("----------------------------").append("\r\n");
			stackTrace = tb.getStackTrace();
			for (StackTraceElement ste : stackTrace) {
				sb.append("at " + ste.getClassName() + "." + ste.getMethodName() + "("  + 
						ste.getFileName() + ":" + ste.getLineNumber() + ")").append("\r\n");
			}
			tb = tb.getCause();
		}
    	bean.setMessage(sb.toString());    	
		preSendList.add(bean);
		// Both fields now refer to the same list, so writeToLocalFile saves every pending report
		// plus the new one.
		sendFailedList = preSendList;
		writeToLocalFile();
    	LogUtils.e(getClass().getSimpleName(), sb.toString());
        return true;
    }
                
    private void loadLocalData() {
		try {
			File file = FileUtils.getPrivateFile("log", "crashLog", false, false);
			String jsonStr = null;
			if (file.exists()) {
				jsonStr = FileUtils.readStringFromFile(file, true);
			}
			if (jsonStr != null && !jsonStr.equals("")) {
				// The file content replaces preSendList; if it is missing, empty or unparsable,
				// the exception is swallowed and the cleared list stays in place.
				preSendList = JsonUtils.getGson().fromJson(jsonStr, new TypeToken<List<CrashBean>>(){}.getType());
			}
		} catch (Exception e) {}
    }
    
    private void sendToNet() {
    	// syncSend runs each POST in turn on the calling pool thread, so the whole list has been
    	// tried before writeToLocalFile runs.
    	for (final CrashBean cb : preSendList) {
	    	HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getBasicServerUrl(), null);
	    	httpRequest.addTextParam("controller", "IssueLog");
	    	httpRequest.addTextParam("action", "Error");
	    	httpRequest.addTextParam("issue_name", cb.getName());
	    	httpRequest.addTextParam("issue_reason", cb.getReason());
	    	httpRequest.addTextParam("message", cb.getMessage());
	    	httpRequest.addAppInfoParams();
	    	httpRequest.syncSend(new StringHttpRequestListener() {				
				@Override
				public void onSuccess(HttpURLConnection connection) throws Exception {
					super.onSuccess(connection);
					// An empty response, or JSON whose "result" is anything but "1", counts as a
					// failure and keeps the report for the next launch.
					if (result == null || result.trim().equals("")) {
						sendFailedList.add(cb);
						return;
					}
					Map<String, String> map = JsonUtils.getGson().fromJson(result, new TypeToken<Map<String, String>>(){}.getType());
					if (map == null || map.get("result") == null || !map.get("result").trim().equals("1")) {
						sendFailedList.add(cb);	
					}
				}
				
				@Override
				public void onError(Exception e) {
					sendFailedList.add(cb);
				}
			});
    	}
    }
    
    /**
     * Overwrites the file with sendFailedList, or deletes it when nothing failed; any exception
     * makes it return false, a value the callers here ignore.
     */
    private boolean writeToLocalFile() {
    	try {
    		File file = FileUtils.getPrivateFile("log", "crashLog", false, false);
			if (sendFailedList != null && sendFailedList.size() > 0) {
				String jsonStr = JsonUtils.getGson().toJson(sendFailedList);
				FileUtils.writeToFile(file, new ByteArrayInputStream(jsonStr.getBytes()));
			} else {
				file.delete();
			}
		} catch (Exception e) {
			return false;
		}
		return true;
    }
    
    /**
     * Must be called once at startup; the previous default handler is kept so a null throwable can
     * be passed on to it.
     */
    public void init() {
    	mContext = BasicApplication.getInstance();
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);      
        
    	Runnable command = new Runnable() {		
			@Override
			public void run() {
				// Same monitor as the synchronized handleException, so a crash during the upload
				// waits until the file has been rewritten.
				synchronized (CrashHandler.this) {
			    	preSendList.clear();
			    	sendFailedList.clear();
			    	loadLocalData();
			    	sendToNet();
			    	writeToLocalFile();
				}
			}
		};
		ThreadPoolUtils.getInstance().execute(command);
    }
}

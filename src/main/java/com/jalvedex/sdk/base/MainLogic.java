/*
 * Builds and submits the SDK's session HTTP requests. Static protocol objects each wrap one kind
 * of HttpTask, mark it type 0 and hand it to HttpThreadPoolController, and the reply goes to the
 * Handler the caller passed in. init sends a session query when a session id is stored in
 * valid.txt and a session issue otherwise. issueCount is shared by all callers and caps issue
 * attempts at three before reporting 10002. NetWork forwards network state calls to
 * NetworkMonitor.
 */
package com.jalvedex.sdk.base;

import android.content.Context;
import android.os.Handler;

import com.jalvedex.sdk.net.DataManagerTL;
import com.jalvedex.sdk.net.HttpTask;
import com.jalvedex.sdk.net.HttpThreadPoolController;
import com.jalvedex.sdk.net.NetworkMonitor;
import com.jalvedex.sdk.net.SessionIssue;
import com.jalvedex.sdk.net.SessionLogout;
import com.jalvedex.sdk.net.SessionQuery;
import com.jalvedex.sdk.net.SessionTurLogin;
import com.jalvedex.sdk.tools.Filehelper;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * SDK主逻辑
 * 1.SDK根据Sessionid处理过程，进行逻辑的框架搭建
 * 2.子类代表各个业务逻辑的操作请求
 */
public class MainLogic {

	/** 等待Activity初始化完成的标记 */
	private static boolean isRunning = false;
	private static MainLogic mInstance = null;

	
	/**
	 * Shared instances that JalveDexSDK calls directly; apart from their pending-task queues they
	 * keep no per-request state.
	 */
	public static final Protocol protocol = new Protocol();
	public static final ProtocolQuery protocolQuery = new ProtocolQuery();
	public static final ProtocolLogout protocolLogout = new ProtocolLogout();

	public static final ProtocolUserTurLogin protocolUserTurLogin = new ProtocolUserTurLogin();
	//存放en/de所需要的参数
	public static String skey = null;
	public static String siv = null;
	public  static String ssid = null;
	/**
	 * Counts SessionIssue submissions since the last reset; because it is static, every handler's
	 * retries share it.
	 */
	public static int issueCount = 0;
	

	public static final NetWork network = new NetWork();

	/**
	 * 是否初始化成功
	 */
	public static boolean isRunning(){
		return isRunning;
	}
	/**
	 * 获取自己的对象
	 */
	public static MainLogic getInstance()
	{
		if(mInstance == null){
			mInstance = new MainLogic();
		}
		return mInstance;
	}
	
	public  void init(Context context,Handler handler) {
		if(!isRunning){
			if (mInstance == null) {
				mInstance = new MainLogic();
			}
			/**
			 * 初始化存储
			 */
			Filehelper.getInstance().init(context);
			// A stored id that is neither null nor empty leads to a query; otherwise a new session
			// is requested.
			if(DataManagerTL.getInstance().getSessionIdFromFile("valid.txt") != null && 
					DataManagerTL.getInstance().getSessionIdFromFile("valid.txt").length() > 0){
				protocolQuery.SessionQuery(handler);
			}else
				protocol.SessionIssue(handler);
		}
	}
	public void logout(){
		if (mInstance == null) {
			mInstance = new MainLogic();
		}
		// Keeps the reloaded id in ssid and requests a new session only when none is stored. With
		// a null handler, reaching the attempt cap reports nothing.
		ssid = DataManagerTL.getInstance().getSessionIdFromFile("valid.txt");
		if(ssid == null || ssid.length() == 0)
			protocol.SessionIssue(null);
	}

	/**
	 * 访问网络库接口
	 */
	public static class NetWork
	{
		private NetWork()
		{
		}
		public int cancelRequestTask(int serialID)
		{
			return 0;
		}

		public int cancelDownloadTask(int serialID, boolean bCancelQueuedTask,
				boolean bPauseRunningTask)
		{
			return 0;
		}

		public String getNetworkAPN()
		{
			return NetworkMonitor.getInstance().getLocalAPN();
		}

		public int getNetworkStateFlag()
		{
			return NetworkMonitor.getInstance().getNetworkStateFlag();
		}

		public String getNetworkType()
		{
			return NetworkMonitor.getInstance().getNetworkType();
		}

		public void setNetworkStateFlag(int stateFlag)
		{
			NetworkMonitor.getInstance().setNetworkStateFlag(stateFlag);
		}

	}

	/**
	 * 只是根据业务逻辑进行分层，根据业务需求搭建的框架
	 *   sessionissue 操作过程的任务队列处理
	 */
	public static class Protocol
	{

		/** 用户协议任务队列 */
		private ConcurrentLinkedQueue<HttpTask> mPendingTask = new ConcurrentLinkedQueue<HttpTask>();

		/**
		 * Queued tasks are not sent until startPendingTask drains the queue.
		 */
		public void addPendingTask(HttpTask task)
		{
			mPendingTask.add(task);
		}

		public void startPendingTask()
		{
			while (!mPendingTask.isEmpty())
			{
				// Each polled task goes through startNewTask, which sets type 0 before submitting
				// it to the pool.
				protocol.startNewTask(mPendingTask.poll());
			}
		}
		private void startNewTask(HttpTask task)
		{
			task.setType(0);
			HttpThreadPoolController.getInstance().addHttpTask(task);
		}
		/** 下发session，最多尝试3次 */
		public void SessionIssue(Handler handle)
		{
			// With issueCount at 0, the first three calls each send a request and raise the count
			// to 3. The fourth call sends nothing, posts 10002 and resets the count to 0, so a
			// fifth call sends again.
			if(issueCount < 3){
				SessionIssue task = new SessionIssue(handle);
				startNewTask(task);
				issueCount++;
			}else{
				/**
				 * 服务器出错，返回
				 */
				if (handle != null)
					handle.sendEmptyMessage(10002); 
				issueCount = 0;
			}
		}
	}
	
	public static class ProtocolQuery
	{

		/** 用户协议任务队列 */
		private ConcurrentLinkedQueue<HttpTask> mPendingTask = new ConcurrentLinkedQueue<HttpTask>();

		public void addPendingTask(HttpTask task)
		{
			mPendingTask.add(task);
		}

		public void startPendingTask()
		{
			while (!mPendingTask.isEmpty())
			{
				// Calls Protocol's private startNewTask, which Java allows between nested classes
				// of MainLogic.
				protocol.startNewTask(mPendingTask.poll());
			}
		}
		private void startNewTask(HttpTask task)
		{
			task.setType(0);
			HttpThreadPoolController.getInstance().addHttpTask(task);
		}
		/**
		 * 用户信息查询
		 * @param handler
		 */
		public void SessionQuery(Handler handler)
		{
			// The query's reply goes to the handler given here, not to any stored listener.
			SessionQuery query = new SessionQuery(handler);
			startNewTask(query);
		}

	
	}
	
	public static class ProtocolLogout
	{

		/** 用户协议任务队列 */
		private ConcurrentLinkedQueue<HttpTask> mPendingTask = new ConcurrentLinkedQueue<HttpTask>();

		public void addPendingTask(HttpTask task)
		{
			mPendingTask.add(task);
		}

		public void startPendingTask()
		{
			while (!mPendingTask.isEmpty())
			{
				protocol.startNewTask(mPendingTask.poll());
			}
		}
		/**
		 * 注销用户
		 */
		public void SessionLogout(Handler handler)
		{
			SessionLogout logout = new SessionLogout(handler);
			// Submitted at once; the pending queue is not used for this request.
			startNewTask(logout);
		}
	
		private void startNewTask(HttpTask task)
		{
			task.setType(0);
			HttpThreadPoolController.getInstance().addHttpTask(task);
		}
	}
	/**
	 * 用户游客登录
	 */
	public static class ProtocolUserTurLogin
	{
		/** 用户协议任务队列 */
		private ConcurrentLinkedQueue<HttpTask> mPendingTask = new ConcurrentLinkedQueue<HttpTask>();

		public void addPendingTask(HttpTask task)
		{
			mPendingTask.add(task);
		}

		public void startPendingTask()
		{
			while (!mPendingTask.isEmpty())
			{
				protocol.startNewTask(mPendingTask.poll());
			}
		}
		
		/**
		 * 用户游客登录
		 */
		public void SessionTurLogin(Handler handler)
		{
			SessionTurLogin turlogin = new SessionTurLogin(handler);
			// Submitted at once; the reply goes to the given handler, and the pending queue is not
			// used.
			startNewTask(turlogin);
		}
		
		private void startNewTask(HttpTask task)
		{
			task.setType(0);
			HttpThreadPoolController.getInstance().addHttpTask(task);
		}
		
	
	}
}

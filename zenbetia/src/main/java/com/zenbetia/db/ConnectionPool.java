/*
 * Pools JDBC connections in a Vector of PooledConnection wrappers, each with a busy flag and a
 * last-used time. createPool loads and registers the driver and opens initialConnections.
 * getConnection marks the first free wrapper busy, probes its connection and swaps in a fresh one
 * if the probe fails, growing the pool by incrementalConnections when none is free;
 * returnConnection clears the flag again. A Timer started in the constructor runs
 * releaseIdleConnections, which drops closed or long-idle wrappers and refills to
 * initialConnections. Every method that touches the vector synchronizes on the pool, and
 * getConnection returns null until createPool has run.
 */
package com.zenbetia.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * 可以设置和检查数据库连接的对象的类。
 * 
 * @see java.sql.Connection
 */
public class ConnectionPool
{
	/**
	 * 要带入JDBC的Driver类名
	 */
	private String driverClassName = "";

	/**
	 * 要查的数据库的URL.
	 */
	private String url = "";

	/**
	 * 连接数据库的用户名.
	 */
	private String user = "";

	/**
	 * 连接数据库的密码.
	 */
	private String password = "";

	/**
	 * 用来测试连接是否可用的一个表名，随便取一个数据库中有的表名 在每次取出Connection之前先检查它是否可用
	 * 为提高程序性能，如每次都检查则会访问DB数次，这样会给DB带来压力 同时无谓的测试会浪费时间，可设为空，表示对Connection不做测试
	 */
	private String testTable = "";

	/**
	 * 连接池的名字 配置连接池时，可配置多个连接池，用于不同数据库的操作 此属性可任意根据需要设置，目前可不用 而且连数据库的URL也可用做区分
	 */
	public String poolName = "";

	/**
	 * 连接池启动时的初始连接数
	 */
	public int initialConnections = 5;

	/**
	 * 按照递增的方式增大连接池的连接数量
	 */
	public int incrementalConnections = 5;

	/**
	 * 连接池的最大连接数量,如果设置为0或负数，表示不限制连接数量
	 */
	public int maxConnections = 50;

	/**
	 * 连接在空闲状态的最大时间，即在空闲状态多长时间内没有被使用的连接将被释放。单位是秒
	 */
	public int maxFreetime = 1800;

	/**
	 * 连接在使用状态的最大时间，单位是秒,2小时
	 */
	public int maxUseTime = 7200;

	/**
	 * Null until createPool runs and again after closeConnectionPool; the other methods treat null
	 * as no pool and return early.
	 */
	private Vector<PooledConnection> connections = null;

	/**
	 * When set, newConnection passes these properties to DriverManager instead of user and
	 * password.
	 */
	public Properties properties = null;

	/*
	 * 最近一次检查连接的时间
	 */
	private long lastCheckTime = 0;

	/**
	 * Runs on the checkTimer thread; because releaseIdleConnections is synchronized, each run
	 * waits for any pool call in progress.
	 */
	final class ConnectionCheckTask extends TimerTask
	{
		private ConnectionPool pool = ConnectionPool.this;

		/**
		 * Creates a new instance of ConnectionCheckTask.
		 */
		ConnectionCheckTask()
		{
		}

		@Override
		public final void run()
		{
			pool.releaseIdleConnections();
		}
	}

	/**
	 * Replaced with a new Timer by restartCheckTimer, since a cancelled Timer cannot schedule
	 * again, and cancelled by closeConnectionPool.
	 */
	private Timer checkTimer;

	/**
	 * 如果超过半个小时没有检查连接，则重新启动检查连接的定时器
	 */
	private synchronized void restartCheckTimer()
	{
		// 1800000 ms is 30 minutes; each task run refreshes lastCheckTime, so this only fires when
		// no run has happened for that long, e.g. after closeConnectionPool zeroed lastCheckTime.
		if (System.currentTimeMillis() - lastCheckTime > 1800000L)
		{
			try
			{
				System.out.println("已经半个小时没有检测连接是否可用，重新开启检测线程");
				checkTimer.cancel();
				checkTimer = null;

				checkTimer = new Timer();
				lastCheckTime = System.currentTimeMillis();

				// First check after 60 s, then every 120 s, the same schedule as the constructor
				// uses.
				checkTimer.schedule(new ConnectionCheckTask(), 60000L, 120000L);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public ConnectionPool(String driverClassName, String url, String user, String password)
	{
		// 初始化数据库信息
		this.driverClassName = driverClassName;
		this.url = url;
		this.user = user;
		this.password = password;
		this.poolName = url;

		/* 启动检查线程 */
		checkTimer = new Timer();
		lastCheckTime = System.currentTimeMillis();
		// The timer starts before createPool; until then releaseIdleConnections only updates
		// lastCheckTime and returns.
		checkTimer.schedule(new ConnectionCheckTask(), 60000L, 120000L);
	}

	public int getInitialConnections()
	{
		return initialConnections;
	}

	public void setInitialConnections(int initialConnections)
	{
		this.initialConnections = initialConnections;
	}

	public int getIncrementalConnections()
	{
		return incrementalConnections;
	}

	public void setIncrementalConnections(int incrementalConnections)
	{
		this.incrementalConnections = incrementalConnections;
	}

	public int getMaxConnections()
	{
		return maxConnections;
	}

	public void setMaxConnections(int maxConnections)
	{
		this.maxConnections = maxConnections;
	}

	public String getTestTable()
	{
		return testTable;
	}

	public void setTestTable(String testTable)
	{
		this.testTable = testTable;
	}

	/**
	 * 创建一个连接池。
	 */
	public synchronized void createPool() throws Exception
	{
		// 如果已经创建了连接池，则返回
		if (connections != null)
		{
			return;
		}

		// 实例化 JDBC Driver中指定的驱动类实例
		@SuppressWarnings("unchecked")
		Driver driver = (Driver) Class.forName(driverClassName).newInstance();
		// 注册 JDBC 驱动程序
		DriverManager.registerDriver(driver);

		// 创建保存连接的向量
		connections = new Vector<PooledConnection>();
		// Restarts the timer if closeConnectionPool cancelled it earlier, since that zeroed
		// lastCheckTime; on a first creation the time is recent and nothing happens.
		restartCheckTimer();

		// 根据上面填写的信息建立一些初始连接
		addConnections(initialConnections);
	}

	/**
	 * 创建由num指定连接数的连接。
	 * 
	 * @param num 要创建的连接数
	 * @throws SQLException 创建连接出错
	 */
	private synchronized void addConnections(int num) throws SQLException
	{
		// Stops early at a positive maxConnections: with a limit of 50, 48 open and num 5, only 2
		// are added.
		for (int i = 0; i < num; i++)
		{
			// 如果外面指定了最大连接数，并且当前已有连接数超过了最大连接数，则退出
			if (maxConnections > 0 && connections.size() >= maxConnections)
			{
				break;
			}

			// 增加连接
			try
			{
				// Each wrapper starts free, with its last-used time set to now.
				connections.addElement(new PooledConnection(newConnection(), System.currentTimeMillis()));
			}
			catch (SQLException e)
			{
				System.out.println(" 创建数据库连接失败！ " + e.getMessage());

				// Connections created earlier in this loop stay in the pool.
				throw new SQLException(e.getMessage(), e);

			}
		}

	}

	/**
	 * 建立一个新的数据连接	
	 */
	private synchronized Connection newConnection() throws SQLException
	{
		Connection conn = null;
		if (properties != null)
		{
			conn = DriverManager.getConnection(url, properties);
		}
		else
		{
			conn = DriverManager.getConnection(url, user, password);
		}

		// 如果这是第一次创建数据库连接，即检查数据库，获得此数据库允许支持的最大客户连接数目
		// the inappropriate maxConns is adjusted according to the
		// maximum connections defined by the database
		if (connections.size() == 0)
		{
			// connections.size() == 0 holds whenever the vector is empty, so this runs for the
			// first connection and again if the pool has emptied. getMaxConnections returns 0 when
			// there is no limit or it is unknown, leaving maxConnections as is; a database
			// reporting 20 against the default 50 lowers it to 20.
			DatabaseMetaData metaData = conn.getMetaData();
			int driverMaxConnections = metaData.getMaxConnections();
			if (driverMaxConnections > 0 && maxConnections > driverMaxConnections)
			{
				maxConnections = driverMaxConnections;
			}
		}

		return conn;
	}

	/**
	 * 通过调用acquireConnection()函数返回一个可用的数据库连接，如果当前没有可用的数据库连接，返回 null。
	 * 
	 * 
	 * @return 返回一个可用的数据库连接 Returns an available connection.
	 */
	public synchronized Connection getConnection()
	{

		// 如果连接池没有被创建，则返回 null
		if (connections == null)
		{
			return null; // 连接池还没创建，则返回 null
		}

		Connection conn = null;
		try
		{
			// An SQLException from growing the pool is caught below, so callers only ever see null
			// on failure.
			conn = acquireConnection(); // 获得一个可用的数据库连接
			if (conn == null)
			{
				System.out.println("没有可用的连接!");
			}
		}
		catch (SQLException e)
		{
			System.out.println("获取空闲连接失败!" + e.getMessage());
		}

		return conn;
	}

	/**
	 * 返回一个可用的数据库连接，如果当前没有可用的数据库连接并且当前的数据库连接数小于数据库连接池最大可获取的连接数，则创建新的连接。
	 * 
	 */
	private synchronized Connection acquireConnection() throws SQLException
	{
		Connection conn = findFreeConnection(); // 获得一个可用的空闲连接
		if (conn == null)
		{
			// 如果目前没有可以使用的空闲连接, 增加一些新的连接,再试着找空闲连接
			addConnections(incrementalConnections);
			// addConnections adds nothing once the pool is at maxConnections, in which case this
			// second search also finds no free wrapper and null is returned.
			conn = findFreeConnection();
			if (conn == null)
			{
				// 如果创建连接后仍获得不到可用的空闲连接，则返回 null
				return null;
			}
		}

		return conn;
	}

	/**
	 * 查找空闲连接并将其标记为使用中，如果此连接不可用则创建一个新的连接代替它；没有空闲连接时返回 null。
	 * 
	 */
	private synchronized Connection findFreeConnection() throws SQLException
	{

		Connection conn = null;
		PooledConnection pc = null;

		// 如果长时间没有检查连接，则重新启动检查定时器
		restartCheckTimer();

		List<PooledConnection> pcList = new ArrayList<PooledConnection>();

		// 获得所有的连接池中的连接
		Enumeration<PooledConnection> enumerate = connections.elements();

		// 跳过正在使用的连接，找到第一个空闲的连接
		do
		{
			// Returns null when the vector is empty or every wrapper is busy; otherwise pc ends as
			// the first free wrapper in vector order.
			if (!enumerate.hasMoreElements())
			{
				return conn;
			}
			pc = enumerate.nextElement();
		}
		while (pc.busy);

		conn = pc.connection;
		// Marked busy and timestamped at checkout; returnConnection does not touch lastUsedTime,
		// so idle time is later counted from this checkout.
		pc.setBusy(true);
		pc.setLastUsedTime(System.currentTimeMillis());

		// 测试此连接是否可用，不可用则创建一个新的连接代替它
		if (!testConnection(conn))
		{
			try
			{
				// testConnection closes a failed connection itself, so isClosed is usually already
				// true here. If no replacement can be made, null is returned and the wrapper stays
				// busy with its closed connection until releaseIdleConnections removes it.
				if (!conn.isClosed())
				{
					closeConnection(conn);
				}
				conn = newConnection();
			}
			catch (SQLException e)
			{
				System.out.println(" 创建数据库连接失败！ " + e.getMessage());
				return null;
			}
			// pc.connection still holds the failed connection at this point, so the message names
			// the old one.
			System.out.println("连接" + pc.connection.toString() + "不可用，创建了一个新的连接!");
			pc.setConnection(conn);
			pc.setLastUsedTime(System.currentTimeMillis());
		}

		return (conn);
	}

	/**
	 * 此函数判断此连接是否可用(可用于取Connection前进行)
	 * 
	 * 
	 * @param conn 要测试的连接
	 * 
	 * @return 如果是true代表可用，否则不可用
	 */
	public boolean testConnection(Connection conn)
	{
		try
		{
			// With no test table, setAutoCommit(true) serves as the probe and leaves the
			// connection in auto-commit mode; otherwise a count(*) on testTable must succeed. This
			// method is not synchronized and touches no pool state.
			if (testTable.equals(""))
			{
				// 检查连接是否仍然有效
				conn.setAutoCommit(true);
			}
			else
			{
				Statement st = conn.createStatement(); // 根据表名进行查询
				st.execute("select count(*) from " + testTable);
				st.close();
			}
		}
		catch (SQLException e)
		{
			// 上面抛出异常，此连接己不可用
			closeConnection(conn);
			return false;
		}

		// 连接可用
		return true;
	}

	/**
	 * 此函数返回一个数据库Connection对象。
	 * 参数：Connection实例。Connection要返回的数据库连接。
	 */
	public synchronized void returnConnection(Connection conn)
	{
		// 确保连接池存在，如果连接没有被创建，不做任何事情
		if (connections == null)
		{
			System.out.println(" 连接池不存在，无法返回此连接到连接池中 !");
			return;
		}

		PooledConnection pc = null;
		Enumeration<PooledConnection> enumerate = connections.elements();
		// 遍历连接池中的所有连接，找到这个要返回的连接对象
		while (enumerate.hasMoreElements())
		{
			// Matches by reference (==); a connection no wrapper holds, such as one replaced by
			// findFreeConnection or refreshConnections, is ignored.
			pc = enumerate.nextElement();
			// 先找到连接池中的要返回的连接对象
			if (conn == pc.connection)
			{
				// 找到了，设置此连接为空闲状态
				pc.setBusy(false);
				break;
			}
		}
	}

	/**
	 * 刷新连接池中所有的连接对象。
	 */
	public synchronized void refreshConnections() throws SQLException
	{
		// 确保连接池己创建
		if (connections == null)
		{
			System.out.println(" 连接池不存在，无法刷新 !");
			return;
		}

		PooledConnection pc = null;
		Enumeration<PooledConnection> enumerate = connections.elements();
		while (enumerate.hasMoreElements())
		{
			// 获取一个连接对象
			pc = enumerate.nextElement();
			// 如果对象忙则等 5 秒 ,5秒后直接刷新
			if (pc.busy)
			{
				// Waits once for 5 s, then closes the connection even if it is still in use.
				pauseBriefly();
			}
			// 关闭此连接，用一个新的连接代替它。
			closeConnection(pc.connection);
			// An SQLException here ends the loop, leaving this wrapper with a closed connection
			// and later wrappers unrefreshed.
			pc.setConnection(newConnection());
			pc.setBusy(false);
			pc.setLastUsedTime(System.currentTimeMillis());
		}
	}

	/**
	 * 释放空闲连接。
	 * */
	private synchronized void releaseIdleConnections()
	{

		/** 最后的检查时间 */
		lastCheckTime = System.currentTimeMillis();
		// Updating lastCheckTime first is what keeps restartCheckTimer from replacing a timer that
		// is still running.
		if (connections == null)
		{
			return;
		}

		// Wrappers to drop are collected here and removed only after the enumeration has finished.
		List<PooledConnection> pcList = new ArrayList<PooledConnection>();

		PooledConnection pc = null;
		Enumeration<PooledConnection> enumerate = connections.elements();
		try
		{
			while (enumerate.hasMoreElements())
			{

				pc = enumerate.nextElement();
				// 如果此连接不可用
				if (pc.busy)
				{
					/* 联接池中使用完的连接是否被关闭 */
					if (pc.connection.isClosed())
					{
						// A busy wrapper is dropped only when its connection is already closed,
						// e.g. closed by the borrower instead of returned; busy wrappers with open
						// connections are kept however long they are used.
						pc.setBusy(true);

						/* 读取时间 */
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String dateTime = "from:" + df.format(new Date(pc.lastUsedTime)) + " to:" + df.format(new Date());

						System.out.println("连接" + pc.connection.toString() + "被使用但是为关闭状态," + dateTime);
						closeConnection(pc.connection);
						pcList.add(pc);
					}
					continue; // 继续下一次循环
				}

				/* 此连接处于空闲状态 */

				/** 如果空闲时间超过最大空闲时间，释放此连接 */
				long useTime = (System.currentTimeMillis() - pc.lastUsedTime) / 1000;
				// Seconds since last checkout: a wrapper last handed out 31 minutes ago gives
				// 1860, above the default 1800, and is closed and dropped.
				if (useTime > maxFreetime)
				{
					pc.setBusy(true);
					closeConnection(pc.connection);

					/* 将该连接添加到待释放的列表 */
					pcList.add(pc);
					continue;
				}

			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs even after an SQLException from isClosed, so the wrappers collected so far are
			// still removed.
			if (pcList.size() > 0)
			{
				System.out.println("释放空闲的连接的个数:" + pcList.size());
			}
			for (int i = 0; i < pcList.size(); i++)
			{
				connections.removeElement(pcList.get(i));
			}

			try
			{
				// Refills to initialConnections: with 5 configured and 3 left, 2 are added. Growth
				// beyond that number is only undone by the idle check.
				if (connections.size() < initialConnections)
				{
					addConnections(initialConnections - connections.size());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}

	}

	/**
	 * 关闭连接池中的所有连接，正在使用的连接会先等待5秒再关闭。
	 */
	public synchronized void closeConnectionPool() throws SQLException
	{
		// Cancelling first and zeroing lastCheckTime lets a later createPool restart the timer
		// through restartCheckTimer.
		checkTimer.cancel();
		lastCheckTime = 0;
		// 确保连接池存在，如果不存在，返回
		if (connections == null)
		{
			System.out.println(" 连接池不存在，无法关闭 !");
			return;
		}

		PooledConnection pc = null;
		// 遍历副本，避免删除元素时跳过连接
		Enumeration<PooledConnection> enumerate = new Vector<PooledConnection>(connections).elements();
		while (enumerate.hasMoreElements())
		{
			pc = enumerate.nextElement();
			// The same single 5 s wait as refreshConnections before closing a busy connection.
			if (pc.busy)
			{
				pauseBriefly();
			}
			closeConnection(pc.connection);
			connections.removeElement(pc);
		}
		// With connections null again, createPool can rebuild the pool and register the driver
		// once more.
		connections = null;
	}

	/** 
	 * 断开连接
	 * 
	 */
	private static void closeConnection(Connection conn)
	{
		try
		{
			conn.close();
		}
		catch (SQLException e)
		{
			System.out.println(" 关闭数据库连接出错： " + e.getMessage());
		}
	}

	/**
	 * 使程序暂停5秒钟。
	 */
	private static void pauseBriefly()
	{
		try
		{
			// Callers are synchronized, so the pool lock is held while sleeping and other pool
			// calls block for these 5 s.
			Thread.sleep(5000);
		}
		catch (InterruptedException ex)
		{
		}
	}

	/**
	 * 内部使用的用于保存连接池中连接对象的类 此类中有两个成员：一个是数据库的连接，另一个是指示此连接是否"忙"的标志。
	 */
	final class PooledConnection
	{
		/**
		 * The pool reads these fields directly; all those reads happen inside methods synchronized
		 * on the pool.
		 */
		Connection connection = null;// 连接
		boolean busy = false; // 此连接是否正在使用的标志，默认没有正在使用
		/** 最近一次使用的时间 */
		long lastUsedTime = 0l;

		// 构造函数，根据一个 Connection 构告一个 PooledConnection 对象
		public PooledConnection(Connection connection, long _lastUsedTime)
		{
			this.connection = connection;
			this.lastUsedTime = _lastUsedTime;
			this.busy = false;
		}

		// 设置此对象中的连接
		public final synchronized void setConnection(Connection connection)
		{
			this.connection = connection;
		}

		public final synchronized void setBusy(boolean busy)
		{
			this.busy = busy;
		}

		public final synchronized void setLastUsedTime(long lastUsedTime)
		{
			this.lastUsedTime = lastUsedTime;
		}

	}
}

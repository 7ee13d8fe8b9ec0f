/*
 * Runs a resumable file update on worker threads, then hands control to another activity. onCreate
 * resolves the update directories, and a first thread compares a server checksum with the checksum
 * stored in the local list. On a mismatch it parses the server list, merges the verified entries
 * from an earlier temp list into the local file map, and counts the files still differing. A
 * second thread downloads and MD5-checks each remaining file into the temp dir, then copies the
 * temp dir over the main dir and rewrites the local list. State lives in static ServerDatas,
 * ClientDatas and mContext, and every outcome is reported through UpdateHelper.sendMsg.
 */
package com.welnotor.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.TextView;

import com.welnotor.update.exception.UpdateException;
import com.welnotor.update.model.ClientDatas;
import com.welnotor.update.model.FileData;
import com.welnotor.update.model.ServerDatas;
import com.welnotor.update.progress.ColorProgressBar;
import com.welnotor.update.util.DNSLookupThread;
import com.welnotor.update.util.FileUtil;
import com.welnotor.update.util.UpdateHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Work runs on plain threads that never touch views directly; results reach the UI only as
 * UpdateHander commands.
 */
public class UpdateActivity extends Activity 
{
	/**
	 * Set in onCreate; the static startGame and showRetry reach the activity only through it, so
	 * they need onCreate to have run first.
	 */
	public static UpdateActivity mContext=null;
	//升级文件目录
	private String MAIN_DIR      = "/catchfishupdatepath/";
	//下载临时文件夹
	private String TEMP_DIR      = "/update_temp/";
	//文件列表文件名称
	private static String LIST_FILE     = "client_list.ver";
	//临时文件列表名称
	private static String TEMP_LIST_FILE= "client_list_temp.ver";
	//服务器地址路径
	private static String DOWN_URL      = "http://updates.example/fishupdate/0001/";
	//服务器文件列表名称
	private static String DOWN_LIST_FILE = "server_list.ver";
	//服务器md5验证文件名字
	private static String DOWN_SIGN_FILE = "server_sign.ver";
	//列表文件结束标志
	private static String FLAG_FILE_END = "file_end";
	
	//DNS解析及md5获取超时时间
	private static int DEF_SIGN_TIMEOUT = 3000;
	//列表文件下载超时时间
	private static int DEF_LIST_TIMEOUT = 15000;
	
	/**
	 * Written by the back-key dialog on the UI thread and read by the download thread, hence
	 * volatile; it is only checked before each file, so a file already in progress still finishes.
	 */
	private volatile boolean bUpdateForceStop = false;
	
	//进度百分比文字
	private TextView mtvPercent = null;
	//下载进度条
	private ColorProgressBar mColorProgress = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
				
		// Must be set before the worker starts, because loadClientMainPart reads assets through
		// mContext.
		mContext = this;
		
		//修改本地更新目录的绝对路径
		MAIN_DIR  = mContext.getFilesDir().getAbsoluteFile()+MAIN_DIR;
		// Must follow the line above so the temp dir is built from the absolute main path, which
		// puts it inside the main dir.
		TEMP_DIR  = MAIN_DIR+TEMP_DIR;
		//清空上次启动留下的服务器数据
		ServerDatas.reset();
		
		//初始化Handler
		UpdateHander.instance();
		//设置唯一Handler到帮助类中
		UpdateHelper.setmHander(UpdateHander.instance());
		//启动一个线程进行下载和更新工作
		Thread thread   = new Thread()
		{
			@Override
			public void run() 
			{
				// Any exception from these steps, including the UpdateExceptions the loaders
				// throw, ends in CM_ERROR_ENTER rather than a retry.
				try {
					//-3-----下载服务端MD5
					loadServerMD5();
					//-4-----读取本地文件并生成fileMap，这实际上是用于比较哪个文件需要更新。
					loadClientMainPart();
					//-5-----比较md5的对比，看看是否有必要更新
					if (!ServerDatas.getMd5().equals(ClientDatas.getMd5())) {
						ShowLog("MD5\u4e0d\u540c,\u9700\u8981\u66f4\u65b0");
						UpdateHelper.sendMsg(UpdateHander.CMD_FILE_DOWNLOADING);
						//-6-----下载服务器连接的列表文件
						loadServerFileList();
						//-7-----加载上次未完成的临时下载文件列表
						loadClientTempPart();
						//-8-----对比fileMap，看还有多少需要下载的文件。
						genDownloadCount();
						//-9-----开始各个文件的下载和更新工作。
						startDownload();
					} else {
						ShowLog("MD5\u68c0\u6d4b\u6210\u529f,\u76f4\u63a5\u8fdb\u5165\u6e38\u620f");
						UpdateHelper.sendMsg(UpdateHander.CMD_FILE_NEWEST);
					}
				} catch (Exception e) {
					ShowLogE("\u4e3b\u6d41\u7a0b\u5f02\u5e38:"+e.getMessage()+",\u76f4\u63a5\u8fdb\u5165\u6e38\u620f");
                    e.printStackTrace();
					UpdateHelper.sendMsg(UpdateHander.CM_ERROR_ENTER);
				}
			}
		};
		// onCreate sets no content view itself; showContent does that.
		thread.start();
	}
	
	//开始下载工作
	private void startDownload()
	{
		// Each call starts a new thread, and downloadAllFile resumes from
		// ServerDatas.getUpdateIndex(), so a retry from showRetry skips entries already handled.
		ShowLog("\u5f00\u59cb\u6309\u7167\u5217\u8868\u4e0b\u8f7d\u6587\u4ef6");
		//创建一个下载线程
		Thread thread = new Thread()
		{
			@Override
			public void run() 
			{
				try
				{
					//开始下载所有文件
					if( downloadAllFile() )
					{
						//覆盖原来文件夹
						FileUtil.copyDirectory(TEMP_DIR, MAIN_DIR);
						//保存新文件列表到列表文件中
						overrideClientList(ServerDatas.getFullText());
						//删除临时文件夹
						FileUtil.deleteFile(new File(TEMP_DIR));
						//通知主线程，因为涉及到ui的刷新。
						UpdateHelper.sendMsg(UpdateHander.CMD_ALL_DOWNLOADED);
					}
				}
				catch( Exception e )
				{
					e.printStackTrace();
					UpdateHelper.sendMsg(UpdateHander.CMD_FILE_DOWNLOAD_FAILED);
				}
			}
		};
		thread.start();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		boolean bDispatch = false;
        // Back shows a confirm dialog and consumes the event; every other key goes to the default
        // handling.
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
        	bDispatch = true;
        	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    		builder.setMessage("\u60a8\u786e\u5b9a\u8981\u9000\u51fa\u66f4\u65b0\u5417?");
    		builder.setTitle("\u53cb\u60c5\u63d0\u793a");
    		builder.setPositiveButton("\u7ee7\u7eed\u66f4\u65b0",
    				new android.content.DialogInterface.OnClickListener() 
    				{
    					@Override
    					public void onClick(DialogInterface dialog, int which) 
    				    {
    						//对话框直接消失，继续下载工作。
    						dialog.dismiss();
    				    }
    				});
    		builder.setNegativeButton("\u4e0d\u66f4\u65b0",
    				new android.content.DialogInterface.OnClickListener() 
    				{
    					@Override
    					public void onClick(DialogInterface dialog, int which) 
    				    {	
    						dialog.dismiss();
    						// The flag is raised before startGame so the download thread stops at
    						// its next file boundary instead of copying files in.
    						bUpdateForceStop = true;
    						//中断更新，进入游戏
    						startGame();
    					}
    				});
    		builder.create().show();
        }
        
        if(!bDispatch)
        {
        	bDispatch = super.onKeyDown(keyCode, event);
        }
        return bDispatch;
    }
	
	//生成下载文件个数
	private void genDownloadCount()
	{
		// Uses the same skip test as downloadAllFile, so the count equals the files that will
		// actually be fetched and serves as the progress denominator; with 5 remaining entries, 2
		// of which match local MD5s, the count is 3.
		int count = 0;
		//从当前更新索引开始，统计剩余需要下载的文件。
		for( int i = ServerDatas.getUpdateIndex(); i < ServerDatas.getFileList().size(); i ++ )
		{
			final FileData fd = ServerDatas.getFileList().get(i);
			// The map holds main-list entries overlaid by temp-list entries under the same name,
			// so a file verified in an interrupted run counts as present; lookup is by name only,
			// not by path.
			final FileData fdOld = ClientDatas.getFileMap().get(fd.getFileName());
			//如果本地有同名文件，而且md5也一致，就不计入更新。
			if( fdOld != null && fd.getFileMd5().equals(fdOld.getFileMd5()) )
			{
			}
			else
			{
				count ++;
			}
		}
		ServerDatas.setNeedUpdateCount(count);
	}
	
	//读取服务器配置文件md5验证信息
	public void loadServerMD5()
	{
		ShowLog("\u5f00\u59cb\u83b7\u53d6\u670d\u52a1\u5668MD5");
		// Cleared first so a value from an earlier run is never compared if this fetch fails.
		ServerDatas.setMd5("");
		try
		{
			// Resolution runs on its own thread joined for at most DEF_SIGN_TIMEOUT ms; an IP
			// still null after that wait is treated as a timeout before any connection is tried.
			DNSLookupThread dnsTh = new DNSLookupThread(DOWN_URL);
			dnsTh.start();
			dnsTh.join(DEF_SIGN_TIMEOUT);
			if( dnsTh.getIP() == null )
			{
				throw new UpdateException("DNS\u8d85\u65f6:"+DOWN_URL);
			}
			
			URL url = new URL(DOWN_URL+DOWN_SIGN_FILE);
            URLConnection con = url.openConnection();
            // Connect and read each get 3000 ms.
            con.setConnectTimeout(DEF_SIGN_TIMEOUT);
            con.setReadTimeout(DEF_SIGN_TIMEOUT);
            InputStream is = con.getInputStream();
            
            String md5 = FileUtil.streamReadHtml(is);
            if (md5 == null || md5.equals(""))
            {
				throw new UpdateException("\u670d\u52a1\u5668MD5\u503c\u83b7\u53d6\u5931\u8d25!");
            }
            is.close();
            ServerDatas.setMd5(md5);
            ShowLog("\u670d\u52a1\u5668MD5\u503c\u83b7\u53d6\u6210\u529f!");
		}
        catch( UnknownHostException e)
        {
			//域名解析失败
        	throw new UpdateException("\u670d\u52a1\u5668DNS\u89e3\u6790\u5931\u8d25,\u5bfc\u81f4MD5\u503c\u83b7\u53d6\u5931\u8d25!");
        }
		catch (Exception e) 
		{
			e.printStackTrace();
			throw new UpdateException("\u670d\u52a1\u5668MD5\u503c\u83b7\u53d6\u5931\u8d25!");
		}
	}
	
	//读取主文件列表
	private void loadClientMainPart( )
	{
		//创建本地更新目录
        File updateDir = new File(MAIN_DIR);
        // The directory is created up front so later writes into it find it.
        FileUtil.checkCreateDir(updateDir);
		
		String strAll;
		try
		{
			// The list written by a completed update takes priority, and the assets copy is the
			// fallback when none exists, for example on first launch.
			File file = new File(MAIN_DIR + LIST_FILE);
			//用更新目录的文件
			strAll = FileUtil.readStrFromFile(file);
			ShowLog("\u8bfb\u53d6\u4e0b\u8f7d\u76ee\u5f55\u4e2d\u5217\u8868\u6210\u529f");
		}
		catch (Exception e) 
		{
			ShowLog("\u8bfb\u53d6\u4e0b\u8f7d\u76ee\u5f55\u4e2d\u5217\u8868\u5931\u8d25");
			//用assets中的原始文件
			try
			{
				InputStream in = mContext.getAssets().open(LIST_FILE);
				strAll = FileUtil.streamReadHtml(in);
				in.close();
				ShowLog("\u8bfb\u53d6\u539f\u59cb\u5217\u8868\u6210\u529f");
			}
			catch (Exception e1) 
			{
				ShowLog("\u8bfb\u53d6\u539f\u59cb\u5217\u8868\u5931\u8d25");
				throw new UpdateException("\u8bfb\u53d6\u672c\u5730\u6587\u4ef6\u5f7b\u5e95\u5931\u8d25!");
			}
		}
		
		//把内容拆分成文件一个列表，每个元素字符串就是|分割的文件内容
		String[] strContent = strAll.split("\n");
		// The expected layout is a header line, file lines, an MD5 line and a final "file_end"
		// line, so fewer than 3 lines or a different last line is rejected; split drops trailing
		// empty strings, so a newline after "file_end" still passes.
		if( strContent.length <3 || !strContent[strContent.length - 1].equals(FLAG_FILE_END))
		{
			throw new UpdateException("\u6587\u4ef6\u5185\u5bb9\u9519\u8bef!");
		}
		
		//逐行解析列表内容
		for (int i = 0; i < strContent.length; i++) {
			String strItem = strContent[i];
			// The header line is ignored here; in the server list it holds the download base URL.
			if (strItem == null || strItem.trim().length() == 0 //跳过空行
					|| i == 0) //跳过第一行
				continue;
			if ( i == strContent.length - 2)	//倒数第二行为md5验证值
			{
				ClientDatas.setMd5(strItem);
			}
			else if( i == strContent.length -1)	//跳过完毕标志位
			{
				continue;
			}
			else//普通文件项目
			{
				//拆成4部分
				String[] infoContent = strItem.split("\\|", 4);
				// The limit of 4 lets the path field keep any further '|'; a non-numeric size or
				// fewer than 4 fields throws and aborts the main flow.
				FileData data = new FileData();
				data.setFileName(infoContent[0]);
				data.setFileSize(Integer.valueOf(infoContent[1]));
				data.setFileMd5(infoContent[2]);
				data.setFilePath(infoContent[3]);
				//记录文件信息到buffer
				ClientDatas.getFileMap().put(data.getFileName(), data);
            }
		}
	}
	//读取临时文件列表
	private void loadClientTempPart() {
		// Any failure, including a missing temp list on a first attempt, is only logged, leaving
		// the map with main-list entries.
		try
		{
			//创建临时目录
	        File updateDir = new File(TEMP_DIR);
	        FileUtil.checkCreateDir(updateDir);
			
			String s;
			try
			{
				File file = new File(TEMP_DIR + TEMP_LIST_FILE);
	            //用临时目录的文件
				s = FileUtil.readStrFromFile(file);
			}
			catch (Exception e1) 
			{
				throw new UpdateException("\u8bfb\u53d6\u4e34\u65f6\u6587\u4ef6\u5f7b\u5e95\u5931\u8d25!");
			}
			
			//把内容拆分成文件一个列表，每个元素字符串就是|分割的文件内容
			String[] strContent = s.split("\n");
			//逐行读取临时列表
			for (int i = 0; i < strContent.length; i++) 
			{
				// Temp-list lines have no header, MD5 or end line, only records appended by
				// appendTempInfo.
				String strItem = strContent[i];
				//跳过空行
				if (strItem == null || strItem.trim().length() == 0 )
				{
					continue;
				}
				//拆成4部分
				String[] infoContent = strItem.split("\\|", 4);
				FileData data = new FileData();
				data.setFileName(infoContent[0]);
				data.setFileSize(Integer.valueOf(infoContent[1]));
				data.setFileMd5(infoContent[2]);
				data.setFilePath(infoContent[3]);
				ClientDatas.getFileMap().put(data.getFileName(), data);
			}
		}
		catch (Exception e) 
		{
			ShowLogE("\u8bfb\u53d6\u4e34\u65f6\u6587\u4ef6\u5931\u8d25:"+e.getMessage());
		}
	}
	
	//下载全部更新的文件
	private boolean downloadAllFile()
	{
		//从当前更新索引开始，挨个下载剩余的文件。
		for( int i = ServerDatas.getUpdateIndex(); i < ServerDatas.getFileList().size(); i ++ )
		{
			// A stop set during a download takes effect only here, before the next entry.
			if( bUpdateForceStop )
			{
				return false;
			}
			
			final FileData fd = ServerDatas.getFileList().get(i);
			FileData fdOld = ClientDatas.getFileMap().get(fd.getFileName());
			//如果本地有同名文件，而且md5也一致，就直接跳过更新。
			if( fdOld != null && fd.getFileMd5().equals(fdOld.getFileMd5()) )
			{
				// Matching entries advance only updateIndex, not needUpdateIndex, so the progress
				// numerator counts downloads just as genDownloadCount does.
				ServerDatas.addUpdateIndex();
			}
			else
			{
				try
				{
					// Each entry gets 3 attempts against ServerDatas.getUrl(), the first line of
					// the server list; a failure in downloadOneFile or appendTempInfo only moves
					// to the next attempt.
					boolean bSuc = false;
					//最多下载3次，不行就提示中断。
					for( int j = 0; j < 3; j ++ )
					{
						try
						{
							//单次超时时间
							int iTimeOut;
							
							//0 - 200k,6秒
							if( fd.getFileSize() < 200 )
							{
								// A size field below 200 gives 6000 ms, 200 to 1023 gives 120000
								// ms, and 1024 or more gives 300000 ms, applied to both connect
								// and read.
								iTimeOut = 60*100;
							}
							//200k - 1兆,2分钟
							else if( fd.getFileSize() >= 200 && fd.getFileSize() < 1024 )
							{
								iTimeOut = 60*2000;
							}
							//1兆以上,5分钟
							else
							{
								iTimeOut = 60*5000;
							}
							
							//开始下载单个文件
							downloadOneFile(fd, ServerDatas.getUrl(), iTimeOut);
							//保存到临时文件列表中
							appendTempInfo(fd.toSaveStr()+"\n");
							//标记本次动作成功
							bSuc = true;
							// Sent only after the MD5 check and the temp-list append, so the temp
							// list records only verified files.
							UpdateHelper.sendMsg(UpdateHander.CMD_FILE_DOWNLOAD_SUCCEED);
							//下载成功，中断重试。
							break;
						}
						catch (Exception e) 
						{
							ShowLogE("\u4e0b\u8f7d\u6587\u4ef6\u5931\u8d25:"+fd.getFileName());
							continue;
						}
					}
					
					//彻底失败,中断更新
					if( !bSuc )
					{
						// Caught just below, which sends CMD_FILE_DOWNLOAD_FAILED once and returns
						// false, so startDownload sends nothing further.
						throw new UpdateException("\u66f4\u65b0\u5355\u4e2a\u6587\u4ef6\u5931\u8d25");
					}
					
					//索引自增
					ServerDatas.addUpdateIndex();
					// updateIndex counts every list entry handled, and needUpdateIndex counts only
					// downloaded ones for updateProgress.
					ServerDatas.addNeedUpdateIndex();
				}
				catch( Exception e )
				{
					e.printStackTrace();
					ShowLogE("\u5f39\u6846\u8be2\u95ee\u662f\u5426\u8981\u4e2d\u65ad\u4e0b\u8f7d");
					UpdateHelper.sendMsg(UpdateHander.CMD_FILE_DOWNLOAD_FAILED);
					return false;
				}
			}
		}
		//全部文件处理完毕代表更新成功了。
		return true;
	}
	
	/**
	 * Entries are appended to ServerDatas.getFileList() without clearing it, so it runs once per
	 * launch after the reset in onCreate.
	 */
	private void loadServerFileList() {
		ShowLog("\u5f00\u59cb\u4e0b\u8f7d\u670d\u52a1\u5668\u6587\u4ef6\u5217\u8868");
		
		//创建临时目录
        File updateDir = new File(TEMP_DIR);
        FileUtil.checkCreateDir(updateDir);
		
        String strAll;
		try
		{
			DNSLookupThread dnsTh = new DNSLookupThread(DOWN_URL);
			dnsTh.start();
			// Joins up to DEF_LIST_TIMEOUT, which is also used below as the connect and read
			// timeout.
			dnsTh.join(DEF_LIST_TIMEOUT);
			if( dnsTh.getIP() == null )
			{
				throw new UpdateException("DNS\u8d85\u65f6:"+DOWN_URL);
			}
			
			URL url = new URL(DOWN_URL+DOWN_LIST_FILE);
            URLConnection con = url.openConnection();
            con.setConnectTimeout(DEF_LIST_TIMEOUT);
            con.setReadTimeout(DEF_LIST_TIMEOUT);
            InputStream is = con.getInputStream();
            
            strAll = FileUtil.streamReadHtml(is);
            if (strAll == null || strAll.equals(""))
            {
				throw new UpdateException("\u8bfb\u53d6\u670d\u52a1\u7aef\u6587\u4ef6\u5931\u8d25!");
            }
            is.close();
            ShowLog("\u670d\u52a1\u5668MD5\u503c\u83b7\u53d6\u6210\u529f!");
		}
		catch (Exception e) 
		{
			throw new UpdateException("\u8bfb\u53d6\u670d\u52a1\u7aef\u6587\u4ef6\u5f7b\u5e95\u5931\u8d25!");
		}
		
		//把内容拆分成文件一个列表，每个元素字符串就是|分割的文件内容
		String[] strContent = strAll.split("\n");
		// The same layout check as the local list applies; the full text is stored before parsing
		// because startDownload later writes it verbatim as the new local list.
		if( strContent.length <3 || !strContent[strContent.length - 1].equals(FLAG_FILE_END))
		{
			throw new UpdateException("\u6587\u4ef6\u5185\u5bb9\u9519\u8bef!");
		}
				
		//保存一份完全的文件内容，用于本地更新。
		ServerDatas.setFullText(strAll);
				
		//逐行解析列表内容
		for (int i = 0; i < strContent.length; i++) {
			String strItem = strContent[i];
			if (strItem == null || strItem.trim().length() == 0 ) //跳过空行
				continue;
			// This base URL is what downloadOneFile prefixes to each path and name.
			if( i == 0 )	//第一行为下载地址
			{
				ServerDatas.setUrl(strItem);
			}
			else if ( i == strContent.length - 2)	//倒数第二行为md5验证值
			{
				// Replaces the value set by loadServerMD5 with the list's own MD5 line.
				ServerDatas.setMd5(strItem);
			}
			else if( i == strContent.length -1)	//跳过完毕标志位
			{
				continue;
			}
			else//普通文件项目
			{
				//拆成4部分
				String[] infoContent = strItem.split("\\|", 4);
				FileData data = new FileData();
				data.setFileName(infoContent[0]);
				data.setFileSize(Integer.valueOf(infoContent[1]));
				data.setFileMd5(infoContent[2]);
				data.setFilePath(infoContent[3]);
				//记录文件信息到buffer
				ServerDatas.getFileList().add(data);
            }
		}
	}
		
	/**
	 * 追加记录到临时文件列表中
	 */
	private void appendTempInfo(String info) 
	{
		try 
		{
			// No delete, and append mode, so each verified file adds one line to the existing
			// list.
			FileOutputStream fos = getOutputStream(TEMP_DIR,
					TEMP_LIST_FILE,
					false,
					true);
			fos.write(info.getBytes());
			fos.flush();
			fos.close();
		} catch (IOException e) 
		{
			ShowLogE("\u8ffd\u52a0\u8bb0\u5f55\u5230\u4e34\u65f6\u6587\u4ef6\u5217\u8868 \u5931\u8d25:"+e.getMessage());
			throw new UpdateException("\u8ffd\u52a0\u8bb0\u5f55\u5230\u4e34\u65f6\u6587\u4ef6\u5217\u8868 \u5931\u8d25:"+e.getMessage());
		}
	}

	/**
	 * 重写客户端列表，用于正式完成更新后。
	 */
	private void overrideClientList(String info) 
	{
		try 
		{
			// Delete, then write without append, so the list is replaced whole.
			FileOutputStream fos = getOutputStream(MAIN_DIR,
					LIST_FILE,
					true,
					false);
			fos.write(info.getBytes());
			fos.flush();
			fos.close();
		} catch (IOException e) 
		{
			ShowLogE("\u91cd\u5199\u5ba2\u6237\u7aef\u5217\u8868 \u5931\u8d25:"+e.getMessage());
			throw new UpdateException("\u91cd\u5199\u5ba2\u6237\u7aef\u5217\u8868\u5931\u8d25:"+e.getMessage());
		}
	}

	//获取文件输出流
	private FileOutputStream getOutputStream(String path, String filename, boolean bExistsDel, boolean bAppend) 
	{
		try 
		{
			// mkdir creates only the last directory level, so the parent must already exist.
			File dir = new File(path);
			if (!dir.exists()) 
			{
				dir.mkdir();
			}
			
			String fileName = path + filename;
			
			File file = new File(fileName);
			
			if (file.exists()) 
			{
				if( bExistsDel )
				{
					file.delete();
				}
			} 
			else 
			{
				file.createNewFile();
			}

			// With delete and append both set, as inputStreamSave2file passes, the file is removed
			// and reopened empty, so each retry starts from zero bytes.
			return new FileOutputStream(fileName, bAppend);
		} 
		catch (Exception e) 
		{
			ShowLogE("\u6587\u4ef6\u6d41\u6253\u5f00\u5931\u8d25! file="+path + filename);
			e.printStackTrace();
			throw new UpdateException("\u6587\u4ef6\u6d41\u6253\u5f00\u5931\u8d25! file="+path + filename);
		}
	}

	/**
	 * 下载单个文件到临时目录
	 */
	private void downloadOneFile(FileData data, String baseUrl, int timeout) {
		if( data == null )
		{
			throw new UpdateException("\u4e0b\u8f7d\u6587\u4ef6\u4fe1\u606f\u4e3a\u7a7a");
		}
		
		// For base "<base>", path "res" and name "a.png", this gives "<base>/res/a.png".
		String fullUrl = baseUrl+"/"+data.getFilePath()+"/"+ data.getFileName();
		ShowLog("\u5f00\u59cb\u4e0b\u8f7d\u6587\u4ef6: "+fullUrl);
		
		String fileName = data.getFileName();
		try 
		{
			URL url = new URL(fullUrl);
            URLConnection con = url.openConnection();
            con.setConnectTimeout(timeout);
            con.setReadTimeout(timeout);
			MessageDigest md = MessageDigest.getInstance("MD5");
            // The digest is updated as bytes are read, so it covers exactly the bytes written to
            // the file without a second read.
            InputStream is = new DigestInputStream(con.getInputStream(), md);
			inputStreamSave2file(is, TEMP_DIR, fileName);
			// "%032x" zero-pads the positive BigInteger to 32 hex digits, so a digest starting
			// with byte 0x0a gives "0a…" instead of losing the leading zero; the comparison
			// ignores case.
			is.close();
			//核对下载内容与列表中的md5
			if (!String.format("%032x", new BigInteger(1, md.digest())).equalsIgnoreCase(data.getFileMd5()))
			{
				// A mismatched file is removed so the later directory copy cannot pick it up, and
				// the IOException fails this attempt.
				new File(TEMP_DIR + fileName).delete();
				throw new IOException("\u6587\u4ef6md5\u6821\u9a8c\u5931\u8d25:" + fileName);
			}
			ShowLog("\u6587\u4ef6\u4e0b\u8f7d\u5e76\u50a8\u5b58\u6210\u529f: name="+data.getFileName());
		} 
		catch (IOException | NoSuchAlgorithmException e) 
		{
			ShowLogE("\u6587\u4ef6\u4e0b\u8f7d\u5e76\u50a8\u5b58\u5931\u8d25! name="+data.getFileName());
			e.printStackTrace();
			throw new UpdateException("\u6587\u4ef6\u4e0b\u8f7d\u5e76\u50a8\u5b58\u5931\u8d25! name="+data.getFileName());
		}
	}

	private void inputStreamSave2file(InputStream is, String dirName, String fileName) throws IOException {
		FileOutputStream os = null;
		try {
			// Rejects names whose canonical path falls outside dirName, such as ones containing
			// "..", before anything is created.
			if (!isInsideDir(dirName, fileName))
			{
				throw new IOException("\u6587\u4ef6\u8def\u5f84\u9519\u8bef:" + fileName);
			}
			File file = new File(dirName + fileName);
			if (!file.exists())
				file.createNewFile();
			
			os = getOutputStream(dirName, fileName, true, true);
			byte[] bs = new byte[1024];
			int len;
			while ((len = is.read(bs)) != -1) {
				os.write(bs, 0, len);
			}
		} 
		catch (Exception e) 
		{
			// The RuntimeException passes through downloadOneFile's IOException catch and reaches
			// the retry loop, which counts it as a failed attempt.
			throw new RuntimeException("\u8f93\u5165\u6d41\u5b58\u5230\u6587\u4ef6\u5931\u8d25:"+e.getMessage());
		} 
		finally 
		{
			if (os != null) 
			{
				os.close();
			}
			is.close();
		}
	}

	//判断文件是否位于指定目录之内
	private static boolean isInsideDir(String dirName, String fileName) throws IOException {
		String base = new File(dirName).getCanonicalPath();
		String target = new File(dirName + fileName).getCanonicalPath();
		// The added separator keeps a sibling such as "/d/update_temp2/f" from matching the base
		// "/d/update_temp", and it rejects the base dir itself.
		return target.startsWith(base + File.separator);
	}


	/**
	 * 进入游戏
	 */
	static public void startGame() 
	{
		// The launch target comes from the "startactivity" meta-data on this activity's manifest
		// entry, read after a 1000 ms sleep.
		ShowLog("\u5df2\u5f00\u59cb\u8fdb\u5165\u6e38\u620f!");
		Thread thread = new Thread() 
		{
			@Override
			public void run() {
				try 
				{
					sleep(1000);
					//到manifest中读取启动类信息
					ActivityInfo actInfo = mContext.getPackageManager()
							.getActivityInfo(mContext.getComponentName(), PackageManager.GET_META_DATA);

					String classInfo = actInfo.metaData.getString("startactivity");
					// The package is the class name cut at its last dot, so "a.b.Main" gives
					// "a.b"; a missing entry throws, and the error is only logged, leaving this
					// activity open.
					String packagename = classInfo.substring(0, classInfo.lastIndexOf("."));
					//使用ComponentName类进行组件构造，包名从类名中截取
					ComponentName cn = new ComponentName(packagename, classInfo);
					Intent intent = new Intent();
					intent.setComponent(cn);
					mContext.startActivity(intent);
					mContext.finish();
				} catch (Exception e) {
					ShowLogE("\u8fdb\u5165\u6e38\u620f\u5931\u8d25,\u542f\u52a8Activity\u9519\u8bef!");
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
	
	//显示主界面
	public void showContent()
	{
		setContentView(R.layout.syg_update_layout);
		//百分比
		mtvPercent = findViewById(R.id.txpercent);
		// The progress views are looked up here, so updateProgress does nothing to them before
		// this runs.
		mtvPercent.setTextColor(Color.rgb(60, 74, 89));
		//进度显示
		mColorProgress = findViewById(R.id.color_progress);
		mColorProgress.setMaxCount(100.0f);
		updateProgress();
		//拿到默认屏幕
		Display display = getWindowManager().getDefaultDisplay();
		Point p = new Point();
		display.getSize(p);
		// Scales the text size from a 1280x720 reference by averaging the width and height ratios;
		// 40 px on 1920x1080 gives (60+60)/2 = 60 px, and unit 0 is pixels.
		float rateY = mtvPercent.getTextSize()/720;
		float trueSizeY = rateY * p.y;
		float rateX = mtvPercent.getTextSize()/1280;
		float trueSizeX = rateX * p.x;
		mtvPercent.setTextSize(0, (trueSizeX+trueSizeY)/2);
	}
	
	public void updateProgress()
	{
		// A zero count becomes 1 to avoid dividing by zero, which shows 0% when nothing has been
		// downloaded.
		int count = ServerDatas.getNeedUpdateCount();
		if( count == 0 )
		{
			count ++;
		}
		float fPercent = ServerDatas.getNeedUpdateIndex()*1.0f / count;
		// 3 of 7 downloaded gives 0.428…, floored to 42, and the value is then capped at 100.
		int progress = (int)Math.floor(fPercent * 100);
		
		//边界处理
		if( progress > 100 )
		{
			progress = 100;
		}
		if( mColorProgress!=null )
		{
			mColorProgress.setCurrentCount(progress);
		}
		
		//刷新百分比中数字
		if( mtvPercent != null )
		{
			mtvPercent.setText(progress + "%");
		}
	}
	
	public static void showRetry()
	{
		// Not cancelable, so the user must choose to retry or skip.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(false);
		builder.setMessage("\u8bf7\u4fdd\u6301\u7f51\u7edc\u7545\u901a\u540e\u91cd\u8bd5");
		builder.setTitle("\u66f4\u65b0\u5931\u8d25");
		builder.setPositiveButton("\u518d\u8bd5\u4e00\u6b21",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) 
				    {
						// The retry resumes from the current updateIndex; the file map and counts
						// are not rebuilt.
						dialog.dismiss();
						//继续下载工作。
						mContext.startDownload();
				    }
				});
		builder.setNegativeButton("\u4e0d\u66f4\u65b0",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) 
				    {
						dialog.dismiss();
						//收到放弃后，对话框就直接消失了，进入游戏
                        startGame();
				    }
				});
		builder.create().show();
	}
	
	//打印日志
 	public static void ShowLog(String msg)
 	{
 		// Both log helpers share one tag, so a single filter shows the whole update flow.
 		Log.d("Fish Update", msg);
 	}
 	
 	public static void ShowLogE(String msg)
 	{
 		Log.e("Fish Update", msg);
 	}
}

/*
 * Static file helpers for the update code: read a whole stream or file as UTF-8 text, create a
 * directory, delete a tree recursively, and copy files or directory trees. The helpers that do
 * more than one step turn failures into the unchecked UpdateException. Directory paths are joined
 * by plain string concatenation, so callers pass directory paths that end in "/". All logging goes
 * through ShowLog under a single tag.
 */
package com.welnotor.update.util;

import android.util.Log;

import com.welnotor.update.exception.UpdateException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件读写操作工具类
 * @ClassName: FileUtil
 */
public class FileUtil {

	/**
	 * The growth step for the buffer in streamReadHtml, in bytes.
	 */
	private static int READ_BODY_SIZE = 5 * 1024; 
	/** 从流中读取内容
	 * @Title: streamReadHtml
	 *  
	 * @param istream
	 * @return String
	 * @throws IOException
	 */
	public static String streamReadHtml(InputStream istream)
			throws IOException {
		byte[] responseBody = new byte[READ_BODY_SIZE];
		int npos = 0;
		try {
			// After every read the buffer is regrown to npos + 5120, so at least 5120 bytes are
			// always free; after 3000 bytes are read it becomes 8120 bytes long.
			while (true) {
				int nread;
				try {
					nread = istream
							.read(responseBody, npos, responseBody.length - npos);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					throw ioe;
				}
				// A negative count means end of stream; only the first npos bytes hold data.
				if (nread < 0) {
					break;
				}
				npos += nread;
				byte[] tmpBuf = new byte[npos + READ_BODY_SIZE];
				System.arraycopy(responseBody, 0, tmpBuf, 0, npos);
				responseBody = tmpBuf;
			}
		} finally {
			// The stream is closed even when a read throws; an error while closing is only
			// printed.
			if (istream != null) {
				try {
					istream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return new String(responseBody, 0, npos, "UTF-8");
	}
	
	/**
	 * 创建文件夹
	 * @param dir
	 * @throws UpdateException
	 */
	public static void checkCreateDir(File dir) {
		if (!dir.exists()) {
			try {
				// mkdir creates only the last path level, so the parent has to exist already. The
				// exception thrown here is caught by the outer catch and replaced with one that
				// has the same message.
				if (!dir.mkdir()) {
					throw new UpdateException("创建目录失败:" + dir.getPath());
				}
			} catch (Exception ex) {
				throw new UpdateException("创建目录失败:" + dir.getPath());
			}
		}
	}
	
	/**
	 * 读取文件内容为字符串
	 * @param file
	 * @return
	 */
	public static String readStrFromFile(File file){
		try {
			InputStream in = new FileInputStream(file);   
			String res = streamReadHtml(in);   
			in.close(); 
			return res;
		} catch (IOException e) {
			// An IOException becomes UpdateException naming the file; the stream is not closed
			// again on this path.
			throw new UpdateException("读取文件失败:" + file.getName());
		}
	}
	
	/**
	 * 删除文件
	 */
	public static void deleteFile(File file) {
		
		if (file != null) {
			//判断是否为文件
            if (file.isFile()) {
                file.delete();
                ShowLog("删除文件:" + file.getName());
            }
            else if (file.isDirectory()) {
                //获取文件夹下所有文件
            	 ShowLog("正在删除文件夹:" + file.getName());
                File childFile[] = file.listFiles();
                // listFiles returns null on an I/O error, and that is handled the same way as an
                // empty directory.
                if (childFile == null || childFile.length == 0) {
                    file.delete();
                    ShowLog("已删除空文件夹:" + file.getName());
                    return;
                }
                //递归调用删除文件方法
                for(int i = 0 ; i < childFile.length; i ++){
                	deleteFile(childFile[i]);
                }
                file.delete();
                ShowLog("已删除文件夹:" + file.getName());
            }
		}
	}
	
	/**
	 *  <p> 复制文件夹 </p>
	 * @param sourceDir 源目录
	 * @param targetDir 目标目录
	 */
	public static void copyDirectory(String sourceDir, String targetDir) {
		try {
			File srcDir = new File(sourceDir);
			// A source that is missing or is not a directory makes the call return without copying
			// anything.
			if(srcDir.exists() && srcDir.isDirectory()){
				// 新建目标目录
				File desDir = new File(targetDir);
				if (!desDir.exists()) {
					desDir.mkdir();
				}
				
				File[] file = srcDir.listFiles();
				for (int i = 0; i < file.length; i++) {
					if (file[i].isFile()) {
						// 源文件
						File sourceFile = file[i];
						// 目标文件
						String desFileName = targetDir + sourceFile.getName();
						File targetFile = new File(desFileName);
						
						// An existing target file is removed first, so every copy replaces its
						// target.
						if(targetFile.exists()) targetFile.delete();
						
						copyFile(sourceFile, targetFile);
					}
					if (file[i].isDirectory()) {
						// 准备复制的源文件夹
						String sourceSubDir = sourceDir + file[i].getName() + "/";
						// 准备复制的目标文件夹
						String targetSubDir = targetDir + "/" + file[i].getName() + "/";
						copyDirectory(sourceSubDir, targetSubDir);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace(); 
			throw new UpdateException("复制错误:"  +e.getMessage());
		}

	}
	
	/**
	 * <p> 复制文件 </p>
	 * @param sourcefile
	 * @param targetFile
	 * @throws IOException
	 */
    public static void copyFile(File sourcefile, File targetFile) throws IOException {
        // 新建文件输入流并对它进行缓冲
        FileInputStream input = new FileInputStream(sourcefile);  
        BufferedInputStream inbuff = new BufferedInputStream(input);

        // 新建文件输出流并对它进行缓冲
        FileOutputStream out = new FileOutputStream(targetFile);
        BufferedOutputStream outbuff = new BufferedOutputStream(out);

        try {
            // 缓冲数组
            byte[] buf = new byte[5120];
            int len;
            while ((len = inbuff.read(buf)) != -1) {
                outbuff.write(buf, 0, len);
            }

            // 刷新此缓冲的输出流
            outbuff.flush();
        } finally {
            // 关闭流
            inbuff.close();
            outbuff.close();
            out.close();
            input.close();
        }
    }
    
    
    /**
     * Debug-level logging under the tag "Fish Update".
     */
    public static void ShowLog(String msg){
    	Log.d("Fish Update", msg);
    }
}

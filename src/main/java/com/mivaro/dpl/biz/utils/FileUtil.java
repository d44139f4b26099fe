/*
 * Keeps small key/value text files in the app's private files directory, each named by the MD5 hex
 * of a caller-supplied key, after the key is stripped down to ASCII letters, digits and
 * U+4E00–U+9FA5 characters, with ".txt" appended. writeToFileDir appends "key//value" lines,
 * readDataFromFile parses them back into a map, and updateCookie chains read, clearFile and
 * per-entry appends to replace one value. createFile, delFile and readFileByDevice resolve the
 * same ".txt" name, while createFilesDir uses the hash without a suffix. Other helpers read a text
 * asset, hash strings and list the files directory.
 */
package com.mivaro.dpl.biz.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.mivaro.dpl.api.DuoPuleManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class FileUtil {
	/**
	 * 获取FileName
	 */
	public static String getFileName(String fileNameSource){
		// Characters outside the kept set are removed before hashing, so "a.b-c" and "abc" map to
		// the same file; a null key throws NullPointerException here.
		fileNameSource = fileNameSource.replaceAll("[^a-zA-Z0-9\\u4E00-\\u9FA5]", "");
		return encrypt32(fileNameSource);
	}
	
	/** 
     * 删除某个缓存文件 
     * @param context 
     * @param fileName 缓存key 
     */  
    public static boolean delFile(Context context,String fileName){  
    	boolean del = false;  
    	try {
			File filesDir = context.getFilesDir();
			// Hashes the key the same way as createFile and writeToFileDir, so the matching .txt
			// file is the one targeted.
			fileName = getFileName(fileName);
			File file = new File(filesDir,fileName+".txt");  
			if(file.exists()){  
				file.delete();  
			}  
			// Set to true once no exception was thrown, whether or not the file existed or
			// delete() returned true.
			del = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("sss", "del fileName fail");
		}
        return del;  
    }  
    
    /** 清空缓存内容 覆盖
     * @param context
     * @param fileName
     */
    public static void clearFile(Context context,String fileName){  
        FileOutputStream fos =null;  
        OutputStreamWriter writer = null;
        try {  
            File file = new File(context.getFilesDir(), getFileName(fileName)+".txt");  
            if(!file.exists()){  
                createFile(context,fileName);  //如果文件不存在，则先创建文件
            }  
            // MODE_PRIVATE opens the file for overwrite, so existing content is truncated and the
            // empty write leaves a zero-length file.
            fos = context.openFileOutput(getFileName(fileName)+".txt", Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(fos);
            writer.write("");
        } catch (Exception e) {  
            e.printStackTrace();
        }finally{
        	// Closing the writer also closes fos, and flush pushes any buffered bytes first.
        	if(writer != null){
        		try {
        			writer.flush();
        			writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
    }  
    
    /** 
     * 创建缓存文件 
     * @param context 
     * @param fileName 
     */  
    public static boolean createFile(Context context,String fileName){  
        // Stays true when the file already exists and becomes false only if an exception is
        // thrown.
        boolean result = true;  
        try {  
            File filesDir = context.getFilesDir();
            File file = new File(filesDir, getFileName(fileName)+".txt");  
            if(!file.exists()){  
                file.createNewFile();  
            }  
        } catch (Exception e) {  
            result = false;  
            e.printStackTrace();
        }  
        return result;  
    }  
    
    /** 
     * 创建缓存文件目录 
     * @param context 
     * @param fileName 
     */  
    public static String createFilesDir(Context context,String fileName){  
    	String path = null;  
    	try {  
    		File filesDir = context.getFilesDir();
    		fileName = getFileName(fileName);
    		// The hashed name has no .txt suffix here, so the directory does not share a name with
    		// the key's text file.
    		File file = new File(filesDir, fileName);  
    		// An existing entry with that name is deleted before mkdir; the absolute path is
    		// returned whether or not mkdir succeeded, and is null only if an exception was
    		// thrown.
    		if(file.exists()){  
    			file.delete();
    		}
    		file.mkdir();
    		path = file.getAbsolutePath();
    	} catch (Exception e) {  
    		e.printStackTrace();
    	}  
    	return path;  
    }  

    /** 
     * 读取文件 
     * @param context
     * @param fileName 文件KEY 
     */  
    public static File readFileByDevice(Context context, String fileName){  
    	File file =null;
    	try {
			 // Only builds the File handle, so callers must check exists() before reading it.
			 file = new File(context.getFilesDir(), getFileName(fileName)+".txt");  
		} catch (Exception e) {
			e.printStackTrace();
		}
        return file;  
    } 
    
    /**
     * 读取assets文件夹下的json数据
     * @param name
     * @return 返回json数据
     */
    public static String readAssert(String name) {
		// Lines are joined without separators, so a multi-line asset comes back as one line; on
		// IOException, such as a missing asset, the result is the empty string.
		StringBuilder sb = new StringBuilder();
		try {
			AssetManager am = DuoPuleManager.getAppContext().getAssets();
			BufferedReader br = new BufferedReader(new InputStreamReader(am.open(name)));
			String next = "";
			for (;;) {
				next = br.readLine();
				if (next == null) {
					break;
				}
				sb.append(next);
			}
		} catch (IOException e) {
			e.printStackTrace();
			SNLog.e(e.getMessage());
			return "";
		}
		return sb.toString();
	}

    public static String encrypt32(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++){
                // Masking with 0xff maps the signed byte into 0..255, so byte -1 becomes 255 and
                // prints as "ff"; values below 16 get a leading zero, so 10 prints as "0a", and
                // each of the 16 bytes yields exactly two hex digits.
                int p = messageDigest[i]&0xff;
                if (p < 16)
                    hexString.append("0");
                hexString.append(Integer.toHexString(p));
            }
            return hexString.toString();
        } catch (Exception e) {
            // Any exception, such as MD5 being unavailable or s being null, is wrapped unchecked,
            // so callers need no try block.
            throw new RuntimeException(e);
        }
    }
    
    /**
     * 获取数据
     * @param context
     * @param fileName 文件
     */  
    public static Map<String,String> readDataFromFile(Context context, String fileName){  
        // Always returns a map, never null; it holds only the lines read before any exception.
        Map<String,String> data = new HashMap<String, String>();  
        FileInputStream is = null;  
        InputStreamReader isr = null;  
        BufferedReader br = null;  
        StringBuilder sb = null;  
        try {  
            is = context.openFileInput(getFileName(fileName)+".txt");  
            if(is!=null){  
                isr = new InputStreamReader(is);  
                br = new BufferedReader(isr);  
                String st = "";  
                sb = new StringBuilder();  
                while((st=br.readLine())!=null){  
                    sb.append(st);  
                    // "token//abc" gives key "token" and value "abc", a line without "//" maps to
                    // an empty value, and text after a second "//" is dropped; a later line with
                    // the same key overwrites an earlier one.
                    String[] ss = st.split("//");  
                    if(ss.length > 1){
                        data.put(ss[0], ss[1]);  
                    }else{
                        data.put(ss[0], "");  
                    }
                }  
                is.close();  
                String string = sb.toString();  
            } 
        } catch (Exception e) {  
            e.printStackTrace();
        }  
        return data;  
    } 
    
    /**
     * 写pref
     * @param context
     * @param fileName 文件
     */  
    public static void writeToFileDir(Context context, String fileName, String key, String item){  
         FileOutputStream fos =null;  
         OutputStreamWriter writer = null; 
         try {
            File file = new File(context.getFilesDir(), getFileName(fileName)+".txt");
            // Keys must not contain "//", and neither part may contain a line break, or
            // readDataFromFile will split the entry differently.
            String value = key+"//"+item+"\r\n";
            if(!file.exists()){  
                createFile(context,fileName);  //如果文件不存在，则先创建文件
            }  
            // MODE_APPEND keeps existing lines, so repeated calls with one key add duplicate
            // lines, and the last one wins on read.
            fos = context.openFileOutput(getFileName(fileName)+".txt", Context.MODE_APPEND);  
            writer = new OutputStreamWriter(fos);
            writer.append(value);  
        } catch (Exception e) {  
        	e.printStackTrace();
        }finally{
        	if(writer != null){
        		try {
        			writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
     } 
    
    /**
     * 更新cookie
     * @param context
     * @param fileName 文件
     */  
    public static void updateCookie(Context context, String fileName, String key, String item){  
        try {
    		// Read-modify-rewrite: the whole map is loaded, the key is added or replaced, the file
    		// is truncated, then every entry is appended back.
    		Map<String,String> data = readDataFromFile(context, fileName);
    		data.put(key, item);
    		FileUtil.clearFile(context, fileName);
    		// HashMap iteration order is unspecified, so the line order in the file may change on
    		// each update.
    		for (String name : data.keySet()) {
    			FileUtil.writeToFileDir(context, fileName, name, data.get(name));
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
     } 
    
    /** 
     * 遍历该文件夹下所有文件的修改时间 
     * @param context 
     */  
    public static void listFiles1(Context context){  
        File filesDir = context.getFilesDir();  
        File[] listFiles = filesDir.listFiles();  
        for (int i = 0; i < listFiles.length; i++) {  
            long modified = listFiles[i].lastModified();  
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");  
            String format2 = format.format(modified);  
        }           
    }
    
    /**
     *遍历该文件夹下所有文件的修改时间 
     * @param context
     */
    public static void listFiles(Context context){  
        File filesDir = context.getFilesDir();  
        File[] listFiles = filesDir.listFiles();  
        for (int i = 0; i < listFiles.length; i++) {  
            long modified = listFiles[i].lastModified();  
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
            String format2 = format.format(modified);  
        }           
    }  
    
    /**
     *遍历该文件夹下的所有文件名 
     * @param context
     */
    public static  String[] getFileList(Context context){  
        // The names include the hashed .txt files and any directories from createFilesDir, in no
        // guaranteed order.
        File filesDir = context.getFilesDir(); 
        return filesDir.list();
    }  
}

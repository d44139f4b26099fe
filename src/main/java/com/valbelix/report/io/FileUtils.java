/*
 * Groups static file helpers for counting lines, naming and saving report files, copying,
 * deleting, creating files and directories, and reading and writing text or bytes. The path checks
 * pathExists, isRegularFilePath and isDirectoryPath underpin the rest. copyFile relies on
 * ensureFile, which finds the parent through getParentPath and canonicalPath and creates it with
 * ensureDirectory. writeText and writeBytes create missing parents through createFileWithParents.
 * Failures are mostly printed and turned into false, an empty result or null rather than thrown.
 */
package com.valbelix.report.io;

import android.content.Context;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valbelix.report.CommonUtils;
import com.valbelix.report.DeviceInfo2;
import com.valbelix.report.IdUtils;
import com.valbelix.report.Logger;
import com.valbelix.report.TextFiles;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;

public class FileUtils {


    /**
     * 计算文件行数
     */
    public static long countLines(File file) {
        // Each hasNextLine/nextLine pair counts one line, so both "a\nb" and "a\nb\n" give 2 and
        // an empty file gives 0; on an exception the count reached so far is returned, which is 0
        // for a missing file.
        long lineCount = 0;
        try {
            FileInputStream inputStream = new FileInputStream(file);
            Scanner scanner = new Scanner(inputStream);
            while (scanner.hasNextLine()) {
                lineCount++;
                scanner.nextLine();
            }
            // 释放资源
            inputStream.close();
            scanner.close();
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return lineCount;
    }


    /**
     * 保存Json到文件
     */
    public static String saveJsonToFile(Context c, String type, JSONObject json) {
        // Files land in the type's category directory under the name
        // type_<millis>_<CommonUtils.randomInt(100, 999)>.js, so two saves in the same millisecond
        // differ only by the random part.
        String path = getCategoryDir(c, type);
        String name = type + "_" + System.currentTimeMillis() + "_" + CommonUtils.randomInt(100, 999) + ".js";
        String filePath = path + "/" + name;

        // Append mode with the trailing newline writeText adds, so reusing a name would add a line
        // rather than replace the file.
        writeText(json.toString(), filePath, true);
        Logger.log("save " + type + " into file : " + filePath + "\n" + json.toString());

        // The caller receives what TextFiles.readText returns for the written path, not the path
        // itself.
        return TextFiles.readText(filePath, true);
    }


    /**
     * 获取某类型文件存储目录
     *
     * @return /sdcard/rootDir/type
     */
    public static String getCategoryDir(Context c, String type) {
        // Type "fd" is stored under "f4d", and every other type maps to its own name. getBaseDir
        // ends with a separator, so "ev" becomes <base>ev.
        if (type.equals("fd")) {
            type = "f4d";
        }
        return StoragePaths.getBaseDir(c) + type;
    }

    /**
     * 生成保存到SD卡的文件名称.
     */
    public static String buildArchiveName(Context c, String type) {
        // Only builds the name, type_<deviceId>_<generated id>_<random>.gz, and creates nothing on
        // disk.
        String deviceId = DeviceInfo2.getDeviceId(c);
        String uuid = IdUtils.generate();
        String name = type + "_" + deviceId + "_" + uuid + "_" + CommonUtils.randomInt(100, 999) + ".gz";
        return name;
    }


    /**
     * 删除文件/目录.
     */
    public static void deleteRecursively(File f) {
        // A directory is deleted only when listFiles returns an empty array. When it has entries,
        // this call deletes just those entries and leaves the emptied directory in place. Any
        // error is printed and swallowed.
        try {
            if (f != null)
                if (f.isDirectory()) {
                    File[] files = f.listFiles();
                    if (files != null) {
                        if (files.length > 0) {
                            for (File file : files) {
                                deleteRecursively(file);
                            }
                        } else
                            f.delete();
                    }
                } else {
                    f.delete();
                }
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    //删除文件/文件夹
    public static void deleteByPath(String path) {
        deleteRecursively(new File(path));
    }

    //批量删除文件
    public static void deleteFiles(List<File> files) {
        // A null or empty list does nothing, and directories or missing entries in the list are
        // skipped.
        if (files != null && files.size() > 0) {
            for (File file : files) {
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
            }
        }
    }


    //列出与filter匹配的文件夹中所有的文件
    public static File[] listFiles(String parentPath, FileFilter filter) {
        // An empty path or a path that is not an existing directory yields an empty array.
        // File.listFiles itself can return null if listing fails.
        File[] files = new File[0];
        if (!TextUtils.isEmpty(parentPath)) {
            File root = new File(parentPath);
            if (root.exists() && root.isDirectory()) {
                files = root.listFiles(filter);
            }
        }
        return files;
    }

    //列出文件夹下所有的文件
    public static File[] listFilesByPath(String path) {
        // A null filter makes listFiles accept every entry.
        return listFiles(path, (FileFilter) null);
    }

    //路径相应文件或目录是否存在
    public static boolean pathExists(String tarPath) {
        // A null or empty path counts as not existing.
        return TextUtils.isEmpty(tarPath) ? false : fileExists(new File(tarPath));
    }

    //给定文件相应文件或目录是否存在
    public static boolean fileExists(File file) {
        return file == null ? false : file.exists();
    }

    //复制文件
    public static boolean copyFile(String srcPath, String tarPath, boolean ifExistThenDel) {
        // Returns false for an empty path, a source that is missing or not a regular file, or an
        // existing target when ifExistThenDel is false. Identical source and target paths skip all
        // work and return true.
        boolean b = true;
        if (!TextUtils.isEmpty(srcPath) && !TextUtils.isEmpty(tarPath)) {
            if (!srcPath.equals(tarPath)) {
                if (pathExists(srcPath) && isRegularFilePath(srcPath)) {
                    boolean exists = pathExists(tarPath);
                    if (exists) {
                        if (ifExistThenDel) {
                            deleteByPath(tarPath);
                        } else {
                            return false;
                        }
                    }

                    // Creates the target's parent directories and an empty target file before the
                    // stream opens.
                    boolean ensured = ensureFile(tarPath);
                    if (!ensured) {
                        b = false;
                    } else {
                        FileInputStream is;
                        FileOutputStream os;
                        try {
                            is = new FileInputStream(srcPath);
                            os = new FileOutputStream(tarPath);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            return false;
                        }

                        try {
                            // Copies in 16384-byte chunks until read returns -1. A read or write
                            // error marks the result false but still closes both streams in the
                            // finally block.
                            byte[] buff = new byte[16384];
                            int len;
                            while ((len = is.read(buff)) != -1) {
                                os.write(buff, 0, len);
                            }

                            os.flush();
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            b = false;
                        } finally {
                            try {
                                is.close();
                                os.close();
                            } catch (Exception ex) {
                                ThrowableExtension.printStackTrace(ex);
                            }
                        }
                    }
                } else {
                    b = false;
                }
            }
        } else {
            b = false;
        }

        return b;
    }


    //保证文件存在, 如果没有就创建
    public static boolean ensureFile(String filepath) {
        return ensureFile(filepath, false);
    }

    //保证文件存在
    public static boolean ensureFile(String filePath, boolean ifExistFileThenDel) {
        // Any existing path counts as success, including a directory. Otherwise the result is
        // whatever createNewFile reports, and it is false when the parent could not be made and
        // createNewFile throws.
        boolean created = false;
        if (!TextUtils.isEmpty(filePath)) {
            if (pathExists(filePath)) {
                created = true;
            } else {
                String parentPath = getParentPath(filePath);
                // The flag applies to a plain file sitting where the parent directory should be,
                // not to the target file. The return value is ignored because createNewFile below
                // reports the outcome.
                ensureDirectory(parentPath, ifExistFileThenDel);

                try {
                    File f = new File(filePath);
                    created = f.createNewFile();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        return created;
    }

    public static final String getParentPath(File file) {
        return file == null ? null : file.getParent();
    }

    /**
     * Canonicalizes first so relative parts resolve, e.g. "/x/y/../z/f.txt" becomes "/x/z/f.txt"
     * with parent "/x/z"; null or empty input gives null.
     */
    public static final String getParentPath(String path) {
        String rst;

        if (TextUtils.isEmpty(path)) {
            rst = null;
        } else {
            String t = canonicalPath(path);
            rst = getParentPath(new File(t));
        }

        return rst;
    }

    /**
     * On any failure, and for null or empty input, the path comes back unchanged.
     */
    public static String canonicalPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            try {
                File f = new File(path);
                path = f.getCanonicalPath();
            } catch (Exception e) {
            }
        }

        return path;
    }

    //保证文件夹存在, 没有就创建
    public static boolean ensureDirectory(String dirPath, boolean ifExistFileThenDel) {
        // A missing path or an existing directory goes straight to mkdirs, which does nothing for
        // an existing directory. An existing non-directory is deleted first only when
        // ifExistFileThenDel is set; otherwise the method returns false.
        File d = new File(dirPath);
        if (!pathExists(dirPath) || isDirectoryPath(dirPath)) {
            try {
                d.mkdirs();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

        } else {
            if (ifExistFileThenDel) {
                deleteRecursively(d);
            } else {
                return false;
            }

            try {
                d.mkdirs();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        // Reports whether anything exists at the path afterwards, so for an existing directory it
        // is true even though mkdirs returned false.
        return fileExists(d);
    }

    /**
     * 读取文件内容
     *
     * @param path 文件路径
     * @return 内容字符串
     */
    public static String readTextByPath(String path) {
        return readText(new File(path));
    }

    /**
     * A missing file yields an empty string; lines are rejoined with "\n", so "a\r\nb" reads back
     * as "a\nb\n".
     */
    public static String readText(File file) {
        String r = "";
        if (file.exists()) {
            StringBuilder sb = new StringBuilder();
            BufferedReader br = null;

            try {
                br = new BufferedReader(new FileReader(file));

                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }

                r = sb.toString();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                CommonUtils.closeAll(br);
            }
        }
        return r;
    }

    /**
     * 写文本到文件路径
     */
    public static boolean writeText(String txt, String path, boolean b) {
        // Guarantees a trailing newline before writing, so "x" is stored as "x\n".
        if (!txt.endsWith("\n")) {
            txt = txt + "\n";
        }

        BufferedReader br = null;
        BufferedWriter bw = null;
        boolean r = true;

        try {
            File tf = new File(path);
            createFileWithParents(tf);
            br = new BufferedReader(new StringReader(txt));
            // The flag b is FileWriter's append switch: true adds to the end, false replaces the
            // contents. FileWriter also creates the file when its parent exists.
            bw = new BufferedWriter(new FileWriter(tf, b));
            // The text is copied through a 1024-character buffer. The result is true unless an
            // exception occurs.
            int sz = 1024;
            char[] ca = new char[sz];

            int l;
            while ((l = br.read(ca)) != -1) {
                bw.write(ca, 0, l);
            }

            bw.flush();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            r = false;
        } finally {
            CommonUtils.closeAll(bw, br);
        }

        return r;
    }

    /**
     * Creates the file only when its parent is missing and mkdirs succeeds. It returns false
     * whenever the parent already existed, even if the file is there.
     */
    public static boolean createFileWithParents(File file) {
        File parent = file.getParentFile();
        if (!parent.exists()) {
            boolean mkdirs = parent.mkdirs();
            if (mkdirs) {
                try {
                    return file.createNewFile();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        return false;
    }

    /**
     * @param encodedData 要写入的数据
     * @param path        写入路径,如果没有父路径,则自动建立
     * @return 写入的文件
     */
    public static File writeEncodedData(String path, String encodedData) {
        // The string is turned into bytes by CommonUtils.encodeToBytes and stored through
        // writeBytes.
        return writeBytes(path,
                CommonUtils.encodeToBytes(encodedData));

    }

    /**
     * @param bytes 需要写入的字节数据
     * @param path  写入路径,如果没有父路径,则自动建立
     * @return 写入的文件对象
     */
    public static File writeBytes(String path, byte[] bytes) {
        File tf = null;
        if (!CommonUtils.isBlank(path)) {
            if (bytes != null) {
                // A blank path, null bytes or AppUtils.getSdkLevel() below 1 skip writing and
                // return null.
                if (AppUtils.getSdkLevel() >= 1) {
                    tf = new File(path);
                    createFileWithParents(tf);
                    FileOutputStream fos = null;
                    try {
                        // The stream opens without append, so existing content is replaced. The
                        // File is returned even when the write fails, because errors are only
                        // printed.
                        fos = new FileOutputStream(path);
                        fos.write(bytes);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    } finally {
                        CommonUtils.closeAll(fos);
                    }
                }
            }
        }
        return tf;
    }

    /**
     * 获取文件大小
     */
    public static long getFileSize(File f) {
        // File.length gives 0 for a path that does not exist, so size alone cannot tell a missing
        // file from an empty one.
        return f.length();
    }

    public static long getFileSizeByPath(String path) {
        return getFileSize(new File(path));
    }

    public static final boolean isRegularFilePath(String filepath) {
        return !pathExists(filepath) ? false : isRegularFile(new File(filepath));
    }

    public static final boolean isRegularFile(File file) {
        return file == null ? false : file.isFile();
    }

    /**
     * @param path 指定的目录路径.
     * @return true 如果路径存在且是目录.
     */
    public static final boolean isDirectoryPath(String path) {
        return !pathExists(path) ? false : (new File(path)).isDirectory();
    }

}

/*
 * Compresses local files and directories into a zip archive and extracts archives into a target
 * directory. Compression walks each input recursively, and each entry path starts with the input's
 * own name. Extraction handles one entry at a time: it rejects any entry whose canonical path
 * leaves the target directory, and replaces existing paths of the wrong kind before writing. An
 * MD5-to-hex helper also lives here.
 */
package com.sellelor.uc.base.util;

import com.sellelor.uc.base.log.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * @functions this class is only for compress local files. do not support compress remote url image though httpclient methods
 */
public class ZipUtil {
    
    /**
     * Used both as the stream buffer size and as the copy buffer length, so each file compressed
     * or extracted allocates a 1 MiB array.
     */
    public static final int BUFF_SIZE = 1024 * 1024; // 1M Byte
    public static final String TAG = "ZipUtil";
    
    /**
     * 批量压缩文件 
     */
    public static void zipFiles(Collection<File> resFileList, File zipFile) throws IOException {  
        ZipOutputStream zipout = new ZipOutputStream(new BufferedOutputStream(  
                        new FileOutputStream(zipFile), BUFF_SIZE));  
        try {
            for (File resFile : resFileList) {  
                zipFile(resFile, zipout, "");  
            }  
        } finally {
            // Closing in finally writes the archive's central directory; without the close the zip
            // file would be incomplete.
            zipout.close();  
        }
    }
    
    /**
     * 批量压缩文件 
     * @param resFileList 要压缩的文件
     * @param zipFile 压缩后的文件
     * @param comment 压缩文件的注释
     */
    public static void zipFiles(Collection<File> resFileList, File zipFile,  
            String comment) throws IOException {  
        ZipOutputStream zipout = new ZipOutputStream(new BufferedOutputStream(  
                new FileOutputStream(zipFile), BUFF_SIZE));
        try {
            for (File resFile : resFileList) {
                zipFile(resFile, zipout, "");
            }
            // The comment is set before close so it is written into the archive's end record.
            zipout.setComment(comment);
        } finally {
            zipout.close();
        }
    }  
    
    /**
     * unzip specified zip file
     * @param zipFile
     * @param targetDir
     * @return
     * @throws ZipException
     * @throws IOException
     */
    public static String unZipFile(File zipFile, String targetDir) throws ZipException, IOException {
        File targetDirFile = new File(targetDir);
        if (!targetDirFile.exists()) {
            targetDirFile.mkdirs();
        }
        ZipFile zfile = new ZipFile(zipFile);
        Enumeration<? extends ZipEntry> zList = zfile.entries(); // 得到zip文件条目枚举对象
        ZipEntry ze = null; // zip条目
        int count = 0;
        
        try {
            while (zList.hasMoreElements()) { // 遍历所有zip文件里面的条目
                ze = (ZipEntry) zList.nextElement();
                try {
                    // Entries are extracted in the order the archive lists them.
                    unZipFile(zfile, ze, targetDir);
                } catch (Exception e) {
                    LogUtil.e(TAG, "unZipFile->exception: %s, try again...", e.getMessage());
                    // If the first entry fails, targetDir switches to targetDir/<uuid> and that
                    // entry is retried there; every later entry then goes to the same subfolder. A
                    // later entry that fails is retried once in the current directory. A second
                    // failure propagates, and the zip is still closed.
                    if (count == 0) {
                        // when the first entry fails, extract all files into a new sub folder
                        String uid = UniqueKeyUtil.generateRandomUUID();
                        targetDir += File.separatorChar + uid;
                    }

                    unZipFile(zfile, ze, targetDir);
                }
                count++;
            }
        } finally {
            zfile.close();
        }
        
        // Returns the directory actually used, for example "/data/x" or "/data/x/<uuid>" after the
        // first-entry retry.
        return targetDir;
    }
    
    /**
     * unzip specified file
     * @param zipFile
     * @param ze
     * @param targetDir
     * @throws ZipException
     * @throws IOException
     */
    private static void unZipFile(ZipFile zipFile, ZipEntry ze, String targetDir) throws ZipException, IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = zipFile.getInputStream(ze);
            // The entry name is appended to the target directory, so "a/b.txt" lands at
            // target/a/b.txt.
            String strEntry = targetDir + File.separator + ze.getName();

            boolean isDir = ze.isDirectory();
            File entryFile = new File(strEntry);
            // Canonical paths resolve ".." segments and symbolic links, so an entry such as "../x"
            // resolves outside the base and is rejected before anything is created.
            String basePath = new File(targetDir).getCanonicalPath();
            String entryPath = entryFile.getCanonicalPath();
            if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
                throw new ZipException("zip entry is outside of the target dir: " + ze.getName());
            }
            
            // A missing path is created along with its parents. An existing path of the other kind
            // is deleted and recreated. A read-only file is made writable, or replaced if that
            // fails.
            if (!entryFile.exists()) { // 如果文件不存在
                createNewFile(entryFile, isDir);
            } else {
                if (entryFile.isDirectory() != isDir) {
                    entryFile.delete();
                    createNewFile(entryFile, isDir);
                } else if (!entryFile.canWrite()) {
                    if (!entryFile.setWritable(true)) {
                        entryFile.delete();
                        createNewFile(entryFile, isDir);
                    }
                }
            }

            // A directory entry has no content, so it is finished once it exists.
            if (isDir) {
                return;
            }

            // decompress file...
            out = new FileOutputStream(entryFile);
            byte[] buf = new byte[BUFF_SIZE];
            int len;
            // read returns -1 at end of stream, which ends the copy.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            // Both streams are closed on every path, and close errors are ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex1) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex1) {
                }
            }
        }
    }
    
    /**
     * 逐级创建文件夹
     * 
     * @param file
     * @param isDir
     * @throws IOException
     */
    private static void createNewFile(File file, boolean isDir) throws IOException {
        // Works up the parent chain recursively so every ancestor exists as a directory before the
        // file itself is made. A parent that exists as a plain file is deleted and replaced with a
        // directory.
        File parentFolder = file.getParentFile();
        // 如果夫目录不存在则递归创建夫目录
        if (!parentFolder.exists()) {
            createNewFile(parentFolder, true);
        } else {
            // 如果是文件,则将其删除,避免后续创建文件目录的操作失败
            if (parentFolder.isFile()) {
                boolean result = parentFolder.delete();
                createNewFile(parentFolder, true);
                LogUtil.i(TAG, "createNewFile->delete [%s], result [%b]", parentFolder.getAbsolutePath(), result);
            }
        }

        // 递归创建文件
        if (isDir) { // 创建文件夹
            // mkdir creates only one level, which is enough because the parents were ensured
            // above.
            file.mkdir();
        } else {
            file.createNewFile();
        }
        LogUtil.i(TAG, "createNewFile->file: %s, isDir = %b", file.getAbsolutePath(), isDir);
    }
    
    /** 压缩一个文件 */  
    private static void zipFile(File resFile, ZipOutputStream zipout,  
            String rootpath) throws FileNotFoundException, IOException {
        System.out.println(rootpath.trim().length());
        System.out.println(resFile.getName());
        // Builds the entry path from the parent path: with rootpath "" and a directory "docs", the
        // path is "docs", and a child "a.txt" then becomes "docs/a.txt".
        rootpath = rootpath + (rootpath.trim().length() == 0 ? "" : File.separator) + resFile.getName();
        if (resFile.isDirectory()) {  
            // Only files produce entries, so an empty directory adds nothing to the archive.
            File[] fileList = resFile.listFiles();  
            for (File file : fileList) {
                zipFile(file, zipout, rootpath);  
            }  
        } else {// 如果是文件,进行压缩操作
            byte buffer[] = new byte[BUFF_SIZE];  
            BufferedInputStream in = new BufferedInputStream(  
                    new FileInputStream(resFile), BUFF_SIZE);  
            try {
                // Each file gets exactly one entry, opened before its bytes are copied and closed
                // after.
                zipout.putNextEntry(new ZipEntry(rootpath));  
                int realLength;
                while ((realLength = in.read(buffer)) != -1) {
                    zipout.write(buffer, 0, realLength);  
                }
            } finally {
                in.close();  
            }
            zipout.flush();
            zipout.closeEntry();
        }  
    }
    
    /**
     * 将指定字符串转换为MD5字符串
     * 
     * @param str
     * @return
     */
    public static String toMd5(String str) {
        try {
            // Hashes the string's bytes in the platform default charset and returns lowercase hex.
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(str.getBytes());
            StringBuffer hexString = new StringBuffer();

            byte[] messageDigest = algorithm.digest();
            for (int i = 0; i < messageDigest.length; i++) {
                // Maps a signed byte to 0..255, so -1 becomes 255, written "ff". Values below 16
                // get a leading zero, so 10 becomes "0a", and the result is always 32 characters.
                int v = messageDigest[i];
                if (v < 0) {
                    v = 256 + v;
                }
                if (v < 16)
                    hexString.append("0");
                hexString.append(Integer.toHexString(v));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this branch is not expected to
            // run.
            throw new RuntimeException(e);
        }
    }

}

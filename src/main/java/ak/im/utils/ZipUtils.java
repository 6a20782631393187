/*
 * Packs files into zip archives and unpacks zip and rar archives. zipFile walks a directory
 * through listAllFiles and stores each file under its path relative to that directory, while
 * writeByApacheZipOutputStream takes a list of files or folders and recurses through addToZip with
 * GBK entry names. Extraction uses zip4j in unZipFile, whose password variant runs a thread
 * posting FileProgressInfo events, Junrar in unRarFile, and java.util.zip with the target check in
 * newFile for the deprecated unzipArchive. unRarFile and both unZipFile methods turn any failure
 * into an IOException carrying only the original message.
 */
package ak.im.utils;

import android.text.TextUtils;

import app.event.FileProgressInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipInputStream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.progress.ProgressMonitor;
import com.github.junrar.Junrar;

public class ZipUtils {
    private static boolean stripRootDir;
    private static String logTag = "ZipControl";
    //遍历目录下的所有文件
    private static ArrayList<String> listAllFiles(File file) {
        File lists[] = file.listFiles();
        ArrayList<String> strings = new ArrayList<String>();
        for (File file2 : lists) {
            if (file2.isFile()) {
                strings.add(file2.getAbsolutePath());
            } else {//list添加返回的多层递归listAllfile
                strings.addAll(listAllFiles(file2));
            }
        }
        return strings;
    }

    /**
     * Writes file, or a folder's whole tree, into zip under names with dir removed, e.g. dir "/a/"
     * and "/a/b/c.txt" give "b/c.txt"; the folder equal to dir maps to an empty name and gets no
     * entry. Doubled slashes are collapsed first so the prefix matches.
     */
    private static void addToZip(ZipOutputStream zip, BufferedOutputStream origin, File file, String dir) throws IOException {
        String absPath = file.getAbsolutePath();
        absPath = absPath.replaceAll("////", "/");
        absPath = absPath.replaceAll("//", "/");
        String zipEntryName = file.isDirectory() ? absPath.replaceAll("/$", "") + "/" : absPath;
        zipEntryName = zipEntryName.replace(dir, "");
        zipEntryName = zipEntryName.replaceAll("/$", "");
        if (file.isDirectory()) {
            if(!"".equals(zipEntryName)){
                ZipEntry ze = new ZipEntry(zipEntryName + "/");
                zip.putNextEntry(ze);
            }
            File files[] = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                addToZip(zip, origin, files[i], dir);
            }
        } else {
            BufferedInputStream bi = new BufferedInputStream(new FileInputStream(file));
            try {
                ZipEntry zp = new ZipEntry(zipEntryName);
                zip.putNextEntry(zp);
                byte[] buffer = new byte[1024];
                int len = bi.read(buffer);
                while (len != -1) {
                    origin.write(buffer, 0, len);
                    len = bi.read(buffer);
                }
                // Bytes go through origin, the buffered stream wrapping zip, so flushing here
                // pushes them into this entry before the next putNextEntry; without it they would
                // spill into a later entry.
                origin.flush();
            } finally {
                bi.close();
            }
        }


    }

    /**
     * Entry names are relative to directory, e.g. "/x/d" and "/x/d/s/f" give "s/f". IO errors are
     * printed and give false.
     */
    private static boolean zipDirectory(File directory, String zipOutPutPath) {
        FileOutputStream fos = null;
        ZipOutputStream zos = null;
        FileInputStream in = null;
        try {

            ArrayList<String> listFiles = listAllFiles(directory);
            fos = new FileOutputStream(zipOutPutPath);
            zos = new ZipOutputStream(fos);
            for (String str : listFiles) {
                String delete = directory.getAbsolutePath();
                String substring = str.substring(delete.length() + 1, str.length());
                zos.putNextEntry(new ZipEntry(substring));
                in = new FileInputStream(str);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    zos.write(buffer, 0, len);
                }
                zos.closeEntry();
                in.close();
            }
            // Closing zos writes the archive's central directory, which a complete zip file needs.
            zos.close();
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            closeQuietly(in);
            closeQuietly(zos);
            closeQuietly(fos);
            return false;
        }
    }

    /**
     * Ignores null and prints a close failure instead of throwing it, so the error path in
     * zipDirectory can close each stream in turn.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the candidate global cache path plus name plus ".zip", e.g. "log" gives a path ending
     * in "log.zip", and returns what FileUtil.generateAFileWithoutRepeatName makes of it.
     */
    public static String getZipFileName(String name){
        return FileUtil.generateAFileWithoutRepeatName(FileUtil.getGlobalCachePath()+name+".zip");
    }

    /**
     * Directory entries are just created; for file entries both paths are made canonical and the
     * file must lie under destinationDir plus a separator, e.g. "../x" under "/out" resolves to
     * "/x" and throws, before FileUtil.createNewFile makes it.
     */
    public static File newFile(File destinationDir, java.util.zip.ZipEntry zipEntry) throws IOException {
        File destFile = new File(destinationDir, zipEntry.getName());

        if (zipEntry.isDirectory()) {
            destFile.mkdirs();
        }else{
            String destDirPath = destinationDir.getCanonicalPath();
            String destFilePath = destFile.getCanonicalPath();
            if (!destFilePath.startsWith(destDirPath + File.separator)) {
                throw new IOException("Entry is outside of the target dir: " + zipEntry.getName());
            }
            FileUtil.createNewFile(destFile);
        }



        return destFile;
    }

    /**
     * Creates the output folder when FileUtil.isFileExist reports it missing, then Junrar extracts
     * the whole archive into it.
     */
    public static void unRarFile(String inFilePath, String outFilePath) throws IOException {
        try {
            if(!FileUtil.isFileExist(outFilePath)){
                Log.i(logTag, "folder not exists, create it.");
                FileUtil.createDir(new File(outFilePath));
            }
            Junrar.extract(inFilePath,outFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

    public static void unZipFile(String zipPath, String toPath) throws IOException {
        try {
            File f = null;
            // A vault path is first copied to a temporary file and extraction reads that copy; the
            // finally below deletes the copy whether or not extraction succeeded.
            if(FileUtil.isVaultPath(zipPath)){
                f = FileUtil.copyVaultFileToTemp(zipPath);
            }
            if(null != f)
                zipPath = f.getAbsolutePath();
            try {
                ZipFile zFile = new ZipFile(zipPath);
                // Entry names are decoded as UTF-8 here, unlike the GBK used by the password
                // variant.
                zFile.setCharset(Charset.forName("utf-8"));
                //提取文件
                zFile.extractAll(toPath);
            } finally {
                if (null != f)
                    f.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

    @Deprecated
    public static void unzipArchive(String zipFileName, String unzipFoldName) throws IOException {
        byte[] buffer = new byte[1024];
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFileName));
        try {
            java.util.zip.ZipEntry zipEntry = zis.getNextEntry();
            while (zipEntry != null) {
                File newFile = newFile(new File(unzipFoldName), zipEntry);
                if(zipEntry.isDirectory()){
                    zipEntry = zis.getNextEntry();
                    continue;
                }
                FileOutputStream fos = new FileOutputStream(newFile);
                try {
                    int len;
                    while ((len = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                } finally {
                    fos.close();
                }
                zipEntry = zis.getNextEntry();
            }
            zis.closeEntry();
        } finally {
            zis.close();
        }
    }

    /**
     * Archives every path in srcFileList into toPath with the given comment, DEFLATED and
     * Deflater.BEST_COMPRESSION. A missing path throws FileNotFoundException after earlier paths
     * were written, and the finally closes bos, which closes the whole stream chain down to the
     * file.
     */
    public static void writeByApacheZipOutputStream(List<String> srcFileList, String toPath, String archiveComment) throws IOException
    {
        // 创建输出流对象
        org.apache.tools.zip.ZipOutputStream out;
        // 关联到文件输出流
        FileOutputStream foo = new FileOutputStream(toPath);
        // 校验和输出流
        CheckedOutputStream cos = new CheckedOutputStream(foo, new CRC32());
        // 关联到文件输出流
        out = new org.apache.tools.zip.ZipOutputStream(cos);
        // 文件名编码
        out.setEncoding("GBK");

        // 缓冲
        BufferedOutputStream bos = new BufferedOutputStream(out);

        // 注解信息
        out.setComment(archiveComment);

        // 压缩DEFLATED 存储为STORED
        out.setMethod(ZipOutputStream.DEFLATED);
        // 压缩级别 Deflater.BEST_COMPRESSION;
        out.setLevel(Deflater.BEST_COMPRESSION);




        try {
        for (String fileName : srcFileList)
        {
            File file = new File(fileName);
            if (file.exists() == false)
            {
                throw new FileNotFoundException("File must exist " + fileName);
            }
            // 真正用于在zip中创建文件的名称
            String tempFileName = fileName.replaceAll("////", "/");
            String relativePath;
            // For a file the base is its parent folder, so the entry is its bare name
            // ("/a/b/c.txt" gives "c.txt"); for a folder the base is the folder itself, so its
            // contents appear without the folder's name.
            if (file.isFile())
            {
                // 压缩单个文件
                relativePath = tempFileName.substring(0, tempFileName.lastIndexOf("/") + 1);
            }
            else
            {
                // 压缩目录
                relativePath = tempFileName.replaceAll("/$", "") + "/";
            }

            // 需要时去掉最后一级目录
            if (relativePath.indexOf("/") != relativePath.length() - 1 && stripRootDir)
            {
                // When stripRootDir is set and the base has more than one slash, its last segment
                // is dropped so the top folder's name is kept: base "/a/b/" becomes "/a/", giving
                // entries "b/" and "b/c.txt".
                relativePath = relativePath.replaceAll("[^/]+/$", "");
            }

            addToZip(out, bos, file, relativePath);
        }
        } finally {
        bos.close();
        }

    }


    /**
     * Returns zipDirectory's result: false after an IO error, true once the archive is written.
     */
    public static boolean zipFile(String filePath,String outPath){
        File f = new File(filePath);
        return zipDirectory(f,outPath);
    }

    /**
     * Opens the archive with GBK names; an encrypted archive with an empty pwd is rejected with
     * "need password" before anything is extracted.
     */
    public static void unZipFile(String zipPath, String toPath, final String pwd) throws IOException {
        //解出的文件的存放路径
        try {
            ZipFile zFile = new ZipFile(zipPath);
            zFile.setCharset(Charset.forName("GBK"));//GBK 为中文编码
            if(zFile.isEncrypted()){
                if(TextUtils.isEmpty(pwd)){
                    throw new IOException("need password");
                }else{
                    zFile.setPassword(pwd.toCharArray());
                }
            }
            final String fileName = "" + zFile.getFile().getName();
            final String fileSize = FileSizeUtils.generateFileSize(zFile.getFile().length());
            final ProgressMonitor progressMonitor =zFile.getProgressMonitor();
            // Polls the progress monitor every 50 ms and posts its percentage with the file name
            // and formatted size; it ends once 100 is reported, or after posting -1 when
            // interrupted.
            Thread progressThread = new Thread(new Runnable(){
                @Override
                public void run() {
                    try {
                        int percent = 0;
                        do {
                            Thread.sleep(50);
                            percent = progressMonitor.getPercentDone();
                            EventBusHelper.sendEvent(new FileProgressInfo(percent, fileName, fileSize));
                        } while (percent < 100);

                    }catch(InterruptedException ie){
                        EventBusHelper.sendEvent(new FileProgressInfo(-1,fileName,fileSize));
                        ie.printStackTrace();

                    }
                }
            });
            progressThread.start();
            //提取文件
            try {
                zFile.extractAll(toPath);
            } catch (Exception e) {
                // A failed extraction interrupts the poller so it posts -1 and stops, then the
                // error is rethrown and wrapped below.
                progressThread.interrupt();
                throw e;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }

    }
}

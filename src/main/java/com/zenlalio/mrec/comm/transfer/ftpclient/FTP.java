/*
 * Wraps an Apache Commons Net FTPClient to log in, list remote paths, download single files with
 * resume and progress callbacks, copy a remote file or directory tree to local disk, create remote
 * directory chains, and upload files whole or resumably. The constructor only configures the
 * client, so connect must succeed before any transfer. The instance keeps state that its methods
 * share: currentDir tracks the remote path during recursive downloads, totalBytes sums the sizes
 * reported in a TransferResult, and the downloading and uploadCancelled flags let cancelDownload
 * and cancelUpload stop the copy loops. Stream-based transfers end with completePendingCommand so
 * that the server's transfer reply is read before the next command.
 */
package com.zenlalio.mrec.comm.transfer.ftpclient;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FTP {
    /**
     * Results of downloadFile: the Break values cover appending to an existing partial local file,
     * and the New values cover a download from byte zero.
     */
    public enum DownloadStatus {
        Remote_File_Noexist,// 远程文件不存在
        Local_Bigger_Remote, // 本地文件大于远程文件
        Download_From_Break_Success, // 断点下载文件成功
        Download_From_Break_Failed, // 断点下载文件失败
        Download_New_Success, // 全新下载文件成功
        Download_New_Failed; // 全新下载文件失败
    }

    /**
     * Results of uploadResumable and the private uploadFile; File_Exits and Remote_Bigger_Local
     * are returned before any data is sent.
     */
    public enum UploadStatus {
        Create_Directory_Fail, // 远程服务器相应目录创建失败
        Create_Directory_Success, // 远程服务器闯将目录成功
        Upload_New_File_Success, // 上传新文件成功
        Upload_New_File_Failed, // 上传新文件失败
        File_Exits,  // 文件已经存在
        Remote_Bigger_Local,  // 远程文件大于本地文件
        Upload_From_Break_Success, // 断点续传成功
        Upload_From_Break_Failed, // 断点续传失败
        Delete_Remote_Faild, // 删除远程文件失败
        USER_CANCEL // 用户取消
    }
    
    private FTPClient client;
    private String host, username, password;
    /**
     * Remote path that downloadDirectory extends and restores while it recurses;
     * downloadRemoteFile and makeRemoteDirs overwrite it.
     */
    private String currentDir = "";

    private List<FTPFile> fileList;

    public FTP(String host, String username, String password, int port) {
        this.host = host;
        this.username = username;
        this.password = password;

        client = new FTPClient();
        // Only the port is stored here; no network traffic happens until connect.
        client.setDefaultPort(port);

        // file list in the directory
        fileList = new ArrayList<FTPFile>();
    }

    public void connect() throws IOException {

        // The encoding is set before connecting so that the control channel uses UTF-8 from the
        // first command onward.
        client.setControlEncoding("UTF-8");
        client.connect(host);

        int reply = client.getReplyCode();
        // Both the greeting reply and the login reply are checked; on a non-2xx code the socket is
        // closed before throwing, so no half-open connection is left behind.
        if (!FTPReply.isPositiveCompletion(reply)) {
            client.disconnect();
            throw new IOException("connect fail: " + reply);
        }

        // The boolean from login is ignored; the reply-code check below decides success.
        client.login(username, password);

        reply = client.getReplyCode();
        if (!FTPReply.isPositiveCompletion(reply)) {
            client.disconnect();
            throw new IOException("connect fail: " + reply);
        }

        // Check other client config
        FTPClientConfig conf = new FTPClientConfig(client.getSystemType().split(" ")[0]);
        // The parser config is keyed by the first word of the SYST reply, e.g. "UNIX Type: L8"
        // gives "UNIX"; the language code sets which month names listings are parsed with.
        conf.setServerLanguageCode("zh");
        client.configure(conf);

        // Passive mode and binary type set here apply to later transfers; downloadFile sets both
        // again before it lists the file.
        client.enterLocalPassiveMode();
        client.setFileType(FTPClient.BINARY_FILE_TYPE);

        client.setFileTransferMode(FTPClient.STREAM_TRANSFER_MODE);
        client.setBufferSize(1024000);

        System.out.println("login");
    }

    /**
     * logout sends QUIT before closing the socket, while disconnect only closes it.
     */
    public void logout()throws IOException {
        if(client != null){
            Log.e("FTP", "logout");
            client.logout();
            Log.e("FTP", "logout end");
            client.disconnect();
        }
    }

    public void disconnect()throws IOException {
        if (client != null) {
            client.disconnect();
            System.out.println("disconnect end");
        }
    }

    /**
     * Copies the server listing into a new mutable list, so callers can change it without touching
     * the client.
     */
    public List<FTPFile> listFiles(String directory) throws IOException{
        ArrayList<FTPFile> result = new ArrayList<>();
        FTPFile[] files = client.listFiles(directory);
        for(FTPFile f: files){
            result.add(f);
        }
        return  result;
    }

    public interface DownloadProgressListener{
        /**
         * @param path file name
         * @param downloaded downloaded size
         * @param total total size
         * @param percent 进度变化时才通知
         */
        void onProgress(String path, long downloaded, long total, long percent);
    }

    /**
     * Set true when downloadFile starts and cleared by cancelDownload. Each loop reads a chunk
     * before it tests the flag, so after a cancel the chunk just read is dropped without being
     * written.
     */
    private boolean downloading = false;
    /**
     * @param from filename to download
     * @param to save download file
     */
    public DownloadStatus downloadFile(String from, String to, DownloadProgressListener listener)throws IOException{
        downloading = true;
        client.enterLocalPassiveMode();
        client.setFileType(FTPClient.BINARY_FILE_TYPE);  // 设置传输文件的类型[二进制文件]

        FTPFile[] files = client.listFiles(from);
        // The listing must give exactly one entry. No entry, or several entries when from names a
        // directory, both return Remote_File_Noexist.
        if (files.length != 1) {
            System.out.println("远程文件不存在");
            downloading = false;
            return DownloadStatus.Remote_File_Noexist;
        }
        long totalSize = files[0].getSize();

        File downFile = new File(to);

        long remoteSize = totalSize;

        if(downFile.exists()) {
            long localSize = downFile.length();
            // Equal sizes also stop here, so a local file that is already complete returns
            // Local_Bigger_Remote instead of being fetched again.
            if(localSize >= remoteSize){
                System.out.println("本地文件大于远程文件，下载中止");
                downloading = false;
                return DownloadStatus.Local_Bigger_Remote;
            }

            // 进行断点续传，并记录状态
            FileOutputStream out = new FileOutputStream(downFile, true);
            // The offset must be set before retrieveFileStream so that REST reaches the server
            // ahead of RETR; only the missing tail is then sent and appended after the bytes
            // already on disk.
            client.setRestartOffset(localSize);
            InputStream in = client.retrieveFileStream(from);
            // A null stream means the server did not start the transfer; the local file is left as
            // it was.
            if (in == null) {
                out.close();
                return DownloadStatus.Download_From_Break_Failed;
            }
            byte[] bytes = new byte[1024];
            // Progress resumes from the bytes already on disk; e.g. 400 of a remote 1000 bytes
            // start percent at 40.
            long percent = localSize * 100 / remoteSize;
            int c;
            while((c = in.read(bytes))!= -1 && downloading){
                out.write(bytes,0,c);
                localSize+=c;
                // Integer percent, reported only when it rises; e.g. a remote file of 10000 bytes
                // reaches 10 after the first 1024-byte chunk, so one callback carries percent 10.
                long nowPercent = localSize * 100 / remoteSize;
                if(nowPercent > percent){
                    percent = nowPercent;
                    if(percent % 10 == 0)
                        System.out.println("下载进度："+percent);
                    // 更新文件下载进度,值存放在percent变量中
                    if(listener != null){
                        listener.onProgress(to, localSize, remoteSize, percent);
                    }
                }
            }
            in.close();
            out.close();
            // Called only after both streams are closed, to read the server's final reply; a
            // cancelled download leaves its partial bytes on disk, and the next call resumes from
            // them.
            boolean isDo = client.completePendingCommand();
            if(isDo) {
                return DownloadStatus.Download_From_Break_Success;
            }else {
                return DownloadStatus.Download_From_Break_Failed;
            }
        } else {

            // Reached only when no local file exists; FileOutputStream creates it.
            OutputStream out = new FileOutputStream(downFile);
            InputStream in = client.retrieveFileStream(from);
            if (in == null) {
                out.close();
                return DownloadStatus.Download_New_Failed;
            }
            byte[] bytes = new byte[1024];
            // Starting at 0 makes the first callback come at 1% or more.
            long percent=0;
            long currentSize=0;
            int c;
            while((c = in.read(bytes))!= -1 && downloading){
                out.write(bytes, 0, c);
                currentSize+=c;
                long nowPercent = currentSize * 100 / totalSize;
                if(nowPercent > percent){
                    percent = nowPercent;
                    if(percent % 10 == 0)
                        System.out.println("下载进度："+percent);
                    // 更新文件下载进度,值存放在percent变量中
                    if(listener != null){
                        listener.onProgress(to, currentSize, totalSize, percent);
                    }
                }
            }
            // A cancelled fresh download gets one extra callback with percent -100 as a stop
            // signal; the resume branch sends no such call.
            if(!downloading && listener != null){
                listener.onProgress(to, currentSize, totalSize, -100);
            }
            in.close();
            out.close();
            boolean upNewStatus = client.completePendingCommand();
            if(upNewStatus) {
                return DownloadStatus.Download_New_Success;
            } else {
                return DownloadStatus.Download_New_Failed;
            }
        }
    }

    /**
     * Bytes counted for the current operation: reset by downloadRemoteFile and uploadFile, added
     * to by retrieveFile and storeLocalFile, then passed through FormatUtils.formatSize.
     */
    private double totalBytes;

    // 下载FTP服务器上的文件夹以及整个文件夹内的内容（包括文件夹和文件）。
    public TransferResult downloadRemoteFile(String remote, String fileName, String local) throws IOException {

        boolean flag = false;

        // Seeds the path that downloadDirectory appends child names to.
        currentDir = remote;
        // 拿到当前目录
        totalBytes = 0;

        // The result of the directory change is ignored, so on failure the listing comes from
        // whatever directory was current.
        client.changeWorkingDirectory(remote);

        FTPFile[] listFile = client.listFiles();

		// Stays null when no entry is named fileName; if several match, the last one's result is
		// returned.
		TransferResult result = null;
		
        for (FTPFile file : listFile) {
            if (file.getName().equals(fileName)) {
                System.out.println("download...");
                String newPath = local + "/" + fileName;
				Date start = new Date();
				if (file.isDirectory()) {
					flag = downloadDirectory(new File(newPath));
				} else {
					flag = retrieveFile(new File(newPath), file);
				}
				Date end = new Date();
				// The duration covers only this entry, while the size is everything added to
				// totalBytes across the whole tree under it.
				result = new TransferResult(flag, FormatUtils.formatDuration(end.getTime() - start.getTime()), FormatUtils.formatSize(totalBytes));
            }
        }
        return result;
    }

    /**
     * Fetches the remote file by the local file's name, relative to the server's working
     * directory, so the caller must already be in the remote file's parent. The size is added
     * before the transfer, so a failed file still counts toward totalBytes.
     */
    private boolean retrieveFile(File local, FTPFile remoteFile) throws IOException {
        OutputStream out = new FileOutputStream(local);
		totalBytes += remoteFile.getSize();
        boolean flag = client.retrieveFile(local.getName(), out);
        out.close();
        return flag;
    }

    /**
     * Walks one level down and enters it on the server, then returns to the parent; an empty
     * remote directory returns true.
     */
    private boolean downloadDirectory(File local) throws IOException {

        // The parent path is saved so that the working directory can be restored after recursion;
        // e.g. "/data" or "/data/" plus a child "logs" both give "/data/logs".
        String parentDir = currentDir;
        if (!currentDir.endsWith("/")) {
            currentDir += "/" + local.getName();
        } else {
            currentDir += local.getName();
        }

        // The result of mkdir is ignored, so a directory that already exists is simply reused.
        local.mkdir();

        client.changeWorkingDirectory(currentDir);

        FTPFile[] listFile = client.listFiles();

        File subFile = null;
        boolean flag = true;
        for (FTPFile file : listFile) {
            subFile = new File(local.getPath() + "/" + file.getName());
            // Entries whose canonical local path falls outside local, such as a name holding "..",
            // are skipped rather than written.
            if (!isInsideDirectory(local, subFile)) {
                continue;
            }
            if (file.isDirectory()) {
                // The recursive call comes first in the AND, so every entry is still attempted
                // after an earlier failure.
                flag = downloadDirectory(subFile) && flag;
            } else {
                flag = retrieveFile(subFile, file) && flag;
            }
        }
        currentDir = parentDir;
        client.changeWorkingDirectory(currentDir);
        return flag;
    }

    /**
     * Canonical paths resolve ".." and links before the comparison. The appended separator stops
     * "/a/bc" from matching the directory "/a/b".
     */
    private static boolean isInsideDirectory(File dir, File child) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String childPath = child.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return childPath.startsWith(prefix);
    }

    /**
     * 创建远程目录,支持递归创建
     *
     * @param dir 要创建的目录
     * @throws IOException
     */
    public boolean makeRemoteDirs(String dir) throws IOException {
        currentDir = "\\" + dir;

        boolean isCreate = true;
        try {
        // Starting at index 1 expects dir to begin with "/": "/a/b" splits to ["", "a", "b"], and
        // each level is entered from the root, created first if missing. On success the working
        // directory is left at the deepest level.
        String[] split = dir.split("/");
            client.changeWorkingDirectory("/");
            int i = 1;
            while (split != null && i < split.length) {
                if (client.changeWorkingDirectory(split[i])) {
                    i++;
                } else {
                    isCreate = client.makeDirectory(split[i]);
                    // A failed create or enter returns false at once, leaving the working
                    // directory at the last level reached.
                    if (!isCreate || !client.changeWorkingDirectory(split[i])) {
                        return false;
                    }
                    i++;
                }
            }
        } catch (IOException e) {
            isCreate = false;
            e.printStackTrace();
        } catch (Throwable e) {
            isCreate = false;
        }
        return isCreate;

    }

    public boolean renameFile(String oldName, String newName) throws IOException {
        return client.rename(oldName, newName);
    }

    /**
     * Stores the file under its own name in the server's current working directory and reports
     * success, elapsed time and size.
     */
    public TransferResult uploadFile(File file) throws IOException {
        totalBytes = 0;
        Date start = new Date();
        boolean stored = storeLocalFile(file);
        Date end = new Date();
        TransferResult result = new TransferResult(stored, FormatUtils.formatDuration(end.getTime() - start.getTime()), FormatUtils.formatSize(totalBytes));
        return result;
    }
    
    

    /**
     * Reset at the start of uploadResumable and set by cancelUpload; the private uploadFile tests
     * it after each read.
     */
    private boolean uploadCancelled = false;
    public interface UploadProgressListener{
        void onProgress(int percent);
    }
    public  UploadStatus uploadResumable(File localFile, String remoteFilePath, UploadProgressListener listener) throws IOException{
        UploadStatus status;

        uploadCancelled = false;
        // Only the last path segment is kept, e.g. "/dir/a.mp4" becomes "a.mp4", so the upload
        // goes to the current working directory.
        String fileName = remoteFilePath;
        if(remoteFilePath.contains("/")){
            fileName = remoteFilePath.substring(remoteFilePath.lastIndexOf("/") + 1);
        }

        FTPFile[] files = client.listFiles(fileName);
        // One entry is treated as an earlier partial upload: equal sizes return File_Exits, a
        // larger remote file returns Remote_Bigger_Local, and a smaller one resumes from the
        // remote size.
        if(files.length == 1) {  //如果存在断点，则断点续传
            long remoteSize = files[0].getSize();
            long localSize = localFile.length();
            if (remoteSize == localSize) {
                return UploadStatus.File_Exits;
            }else if (remoteSize > localSize) {
                return UploadStatus.Remote_Bigger_Local;
            }else{
                status = uploadFile(fileName, localFile, remoteSize, listener);
                // If the resume fails, the remote partial file is deleted and the whole file is
                // sent again from offset 0; a failed delete stops with Delete_Remote_Faild.
                if(status == UploadStatus.Upload_From_Break_Failed) {  //已经存在的，但是报错，整个上传
                    boolean flag = client.deleteFile(fileName);//删除原来服务上上传失败的
                    if (!flag){
                        return UploadStatus.Delete_Remote_Faild;
                    }else{
                        status = uploadFile(fileName, localFile, 0, listener);
                    }
                }
            }
        }else {  //如果不存在，则开始整个文件上传
            status = uploadFile(fileName, localFile, 0, listener);
        }
        return status;
    }

    private UploadStatus uploadFile(String remoteFile, File localFile, long remoteSize, UploadProgressListener listener) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(localFile,"r");
        // The restart offset is set before the append stream opens, so it precedes the transfer
        // command.
        client.setRestartOffset(remoteSize);  //设置上传文件的开始位置
        OutputStream out = client.appendFileStream(remoteFile);
        if (out == null) {
            raf.close();
            // A null stream is reported as a resume or a new-file failure, depending on whether an
            // offset was given.
            return remoteSize > 0 ? UploadStatus.Upload_From_Break_Failed : UploadStatus.Upload_New_File_Failed;
        }
        int percent = 0;
        long localReadbytes = 0;
        if(remoteSize>0){  //如果存在断点，直接到断点位置开始传送
            Log.e("YL-FTP", "remote size :" + remoteSize);
            localReadbytes = remoteSize;
            raf.seek(remoteSize); //从这里开始继续传送数据
            // Progress starts at the share already on the server; e.g. 300 of a local 1000 bytes
            // gives 30.
            percent = (int)(remoteSize*100/localFile.length());
            // The listener is called here and in the loop without a null check, so callers must
            // pass one.
            listener.onProgress(percent);
        }
        byte[] bytes = new byte[2048];
        int c;
        long notifyStep = 5; // 5%

        while((c = raf.read(bytes)) != -1){
            if(uploadCancelled){
                break;
            }
            out.write(bytes,0,c);
            localReadbytes+=c;
                int p = (int) (localReadbytes * 100 / localFile.length());
                // A callback fires only once progress is at least 5 points past the last one
                // reported: from 30, the next callback comes at 35 or more, and a fresh upload
                // first reports at 5.
                if(p < percent + notifyStep){
                    continue;
                }else{
                    percent = p;
                    listener.onProgress(percent);
                }
        }
        // The data stream is closed before completePendingCommand, because closing it ends the
        // transfer and lets the server send its reply.
        out.flush();
        raf.close();
        out.close();
        // A cancelled upload still reads the transfer's reply, so the next command gets its own.
        if(uploadCancelled){
            Log.e("FTP", "cancel:" + localFile.getName());
            client.completePendingCommand();
            return UploadStatus.USER_CANCEL;
        }
        boolean result = client.completePendingCommand();
        if (remoteSize > 0) {
            return result ? UploadStatus.Upload_From_Break_Success : UploadStatus.Upload_From_Break_Failed;
        } else {
            return result ? UploadStatus.Upload_New_File_Success : UploadStatus.Upload_New_File_Failed;
        }
    }

    public void cancelUpload(){
        Log.e("FTP", "cancelUpload");
        uploadCancelled = true;
    }



    /**
     * Holds the stream of the latest storeLocalFile call; that stream is already closed once
     * storeFile returns.
     */
    private InputStream uploadStream;

    public InputStream getUploadStream(){
        return uploadStream;
    }

    private boolean storeLocalFile(File file) throws IOException {
        uploadStream = new FileInputStream(file);
		// available() on the fresh FileInputStream is taken as the file's size; dividing by 1.0
		// makes it a double before adding it to totalBytes.
		totalBytes += uploadStream.available() / 1.0;
        boolean stored = client.storeFile(file.getName(), uploadStream);
        uploadStream.close();
        return stored;
    }

    public boolean deleteRemoteFile(String remoteFileName) throws IOException {
        return client.deleteFile(remoteFileName);
    }

    /**
     * Only clears the flag; the running download notices it at its next loop test.
     */
    public void cancelDownload(){
        downloading = false;
    }
}

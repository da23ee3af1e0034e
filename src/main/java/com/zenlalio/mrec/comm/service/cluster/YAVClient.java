/*
 * Java side of a native media client: it opens remote media streams into TextureViews, dispatches
 * incoming frames, and runs two-way talk audio. openMedia and closeMedia add and remove views in
 * list under listLock; pushMediaData matches a frame's handle against view ids and routes video to
 * the matching ClusterTView and audio to AudioPlayer. openTalk starts AudioCapture, registers this
 * object as its listener and starts AudioPlayer; captured chunks are copied into audDataList and a
 * TalkThread sends them to every unmuted talk client. When the last talk entry goes, closeMedia or
 * closetalk stop playback and capture and clear the queue.
 */
package com.zenlalio.mrec.comm.service.cluster;

import android.util.Log;
import android.view.TextureView;

import com.zenlalio.mrec.comm.ylmp4.CaptureListener;
import com.zenlalio.mrec.ui.view.cluster.ClusterTView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class YAVClient implements CaptureListener {

    /**
     * Codec ids meant for YAudioInfo.format.
     */
    public static final int AUDCODEC_G711_ULAW       = 1;
    public static final int AUDCODEC_G711_ALAW       = 2;
    public static final int AUDCODEC_PCM             = 3;
    public static final int AUDCODEC_AAC             = 4;

    private static final String TAG = "YCLIENT";

    private static final int TYPE_FRAME_VIDEO_I = 1;
    private static final int TYPE_FRAME_VIDEO_P = 2;
    private static final int TYPE_FRAME_AUDIO   = 3;
    private static final int TYPE_FRAME_TALKAUDIO   = 4;

    /**
     * openMedia rejects a user name or password longer than 19 characters.
     */
    private static final int MAX_LEN = 19;

    private static volatile  YAVClient instance;

    /**
     * Non-null while a TalkThread runs; the thread clears it itself, under this object's lock,
     * when talkList empties.
     */
    private TalkThread dealData;

    private LinkedList<TextureView> list = new LinkedList<>();
    private List<TalkInfo> talkList = new ArrayList<>();

    /**
     * Holds up to 100 captured chunks waiting to be sent.
     */
    private LinkedBlockingQueue<byte[]> audDataList = new LinkedBlockingQueue<byte[]>(100);

    /**
     * Guards list, which pushMediaData reads while openMedia and closeMedia change it.
     */
    private Object listLock = new Object(); //打开关闭监控时的同步锁

    public class YAudioInfo{

        public  int format;/*音频格式,AUDCODEC_G711U(1), AUDCODEC_G711A(2), AUDCODEC_PCM(3)*/
        public  int bit;/*位深，16,8*/
        public  int channel;/*通道数,1或2*/
        public  int sampleRate;/*采样率，如8000*/

        public YAudioInfo(int format, int bit, int channel, int sampleRate) {
            this.format = format;
            this.bit = bit;
            this.channel = channel;
            this.sampleRate = sampleRate;
        }
    }

    /**
     * 客户端信息结构体
     */
    public class YClientInfo {

        public String ip = "192.168.100.113";/*IP字符串*/
        public int    port = 22101;/*端口*/
        public int  sId = 31;/*区域id*/
        public int  devId = 29;/*设备id*/
        public int  channel = 1;/*通道id*/
        public int  param = 100;
        public String  userName = "YOUR_USER_NAME";/*账号名*/
        public String  pwd = "YOUR_PASSWORD";/*密码或者令牌*/

        public YClientInfo(String ip, int port, int sId, int devId, int channel, int param, String userName, String pwd) {
            this.ip = ip;
            this.port = port;
            this.sId = sId;
            this.devId = devId;
            this.channel = channel;
            this.param = param;
            this.userName = "YOUR_USER_NAME";
            this.pwd = "YOUR_PASSWORD";
        }
    }

    /**
     * One entry per open talk session: the native client handle and whether its outgoing audio is
     * suppressed.
     */
    private class TalkInfo{
        long client;
        boolean mute;

        public TalkInfo(long client, boolean mute) {
            this.client = client;
            this.mute = mute;
        }
    }

    private YAVClient(){
    }

    public static YAVClient getInstance() {
        if (instance == null) {
            synchronized (YAVClient.class) {
                if (instance == null) {
                    instance = new YAVClient();
                }
            }
        }
        return instance;
    }

    public synchronized boolean setMute(long handle, boolean isMute){
        // Only the first entry with a matching handle is changed; false means no talk session uses
        // that handle.
        for (int i = 0 ; i < talkList.size(); i++){
            if (talkList.get(i).client == handle){
                talkList.get(i).mute = isMute;
                return true;
            }
        }
        return false;
    }

    @Override
    public void onVideoCapture(byte[] pData, int size) {

    }

    @Override
    public void onAudioCapture(byte[] pData, int size) {
        // Chunks are dropped when no talk session exists.
        if(talkList.size() < 1)
            return;
        // A copy is needed because AudioCapture reuses its read buffer for the next chunk.
        byte[] buf = new byte[size];
        System.arraycopy(pData, 0, buf, 0, size);
        // offer never blocks; when 100 chunks are waiting the new one is dropped.
        audDataList.offer(buf);

    }

    /**
     * RECEIVE ERROR callback
     * @param err : error code
     */
    public void onError(int err, String handle){

    }

    /**
     * open the video stream
     */
    public synchronized long openMedia(YClientInfo info,TextureView textureView){
        // Returns 0 for bad input, a view already in use, or a native failure; callers treat 0 as
        // no handle.
        if(info == null || info.userName.length() > MAX_LEN || info.pwd.length() > MAX_LEN){
            Log.e(TAG, "openMedia info err!");
            return 0;
        }
        if (list.contains(textureView)){
            Log.e(TAG, "user is already in list! ");
           return 0;
        }
        // The view is added only when the native side returns a non-zero handle.
        long handle = nativeOpenMedia(info);
        if (handle != 0) {
            synchronized (listLock){
                list.add(textureView);
            }
            Log.e(TAG, "openMedia param:"+ info.param+"    id:" + textureView.getId());
        }
        return handle;
    }

    /**
     * close the media stream
     */
    public synchronized void closeMedia(long clientHandle,TextureView textureView){
        Log.e(TAG, "closeMedia:" + textureView.getId());
        synchronized (listLock){
            list.remove(textureView);
        }

        // Removes this handle's talk entry, if any, so closing media also ends its talk.
        for (int i = 0; i < talkList.size(); i++){
            if (talkList.get(i).client == clientHandle){
                talkList.remove(i);
            }
        }
        // Teardown order: stop the player, remove the capture listener, then stopCapture, which
        // refuses to stop while any listener is registered.
        if (talkList.size() < 1) {
            AudioPlayer.getInstance().stopPlay();
            AudioCapture.getInstance().removeListener(this);
            AudioCapture.getInstance().stopCapture();
            audDataList.clear();
        }
        // The native client is closed last, after its talk entry is gone so TalkThread no longer
        // sends to it.
        nativeCloseMedia(clientHandle);
        Log.e(TAG, "closeMedia end");
    }

    /**
     * 打开对讲服务
     */
    public synchronized int openTalk(long clientHandle, YAudioInfo info){
        // Returns 5 when info is null or no media stream is open.
        if(info == null || list.size() < 1 ){
            Log.e(TAG, "openTalk info err!");
            return 5;
        }
        // A handle that is already talking returns 0 without calling native code again.
        for (int i = 0; i < talkList.size(); i++){
            if (talkList.get(i).client == clientHandle){
                Log.e(TAG, "warning this client is already in talk state");
                return 0;
            }
        }
        int ret = nativeOpenTalk(clientHandle,info);
        if (ret == 0) {
            // Capture starts before the listener is added and the talk entry after, so
            // onAudioCapture drops chunks until talkList is non-empty.
            AudioCapture.getInstance().startCapture();
            AudioCapture.getInstance().addListener(this);
            AudioPlayer.getInstance().startPlay();
            talkList.add(new TalkInfo(clientHandle,false));
            // Only one TalkThread runs; it exits by itself when talkList empties, so a later
            // openTalk creates a new one.
            if(dealData == null){
                dealData = new TalkThread();
                dealData.start();
            }
        }
        Log.e(TAG, "openTalk ret=" + ret);

        return ret;
    }

    /**
     * 关闭对讲服务
     */
    public synchronized void closetalk(long clientHandle){
        Log.e(TAG, "closeTalK:" + clientHandle);
        for (int i = 0; i < talkList.size(); i++){
            if (talkList.get(i).client == clientHandle){
                talkList.remove(i);
                break;
            }
        }

        // Same teardown as closeMedia when this was the last talk session.
        if (talkList.size() < 1) {
            AudioPlayer.getInstance().stopPlay();
            AudioCapture.getInstance().removeListener(this);
            AudioCapture.getInstance().stopCapture();
            audDataList.clear();
            audDataList.clear();
        }
        // The native close runs even if the handle was not found in talkList.
        nativeCloseTalk(clientHandle);
    }

    //数据回调方法
    private void pushMediaData(int type, byte[] data, int dataLen, int width, int handle,byte[] UserData){

        // A null data buffer signals a disconnect: the view whose id equals handle is released and
        // the method returns.
        if (data == null){
            Log.e(TAG, "disconnect,close it");
            synchronized (listLock){
                Iterator it = list.iterator();
                while (it.hasNext()){
                    TextureView temp = (TextureView) it.next();
                    if (temp.getId() == handle){
                        ((ClusterTView)temp).release();
                        return;
                    }
                }
                Log.e(TAG, "warning disconnect but can not find client! " + handle);
                return;
            }

        }
        if (type == TYPE_FRAME_VIDEO_I)
        Log.d(TAG, "recv data:len->" + dataLen + "param-->" + handle);
        switch(type){
            case TYPE_FRAME_VIDEO_I:
            case TYPE_FRAME_VIDEO_P:
                synchronized (listLock){
                    Iterator it = list.iterator();
                    while (it.hasNext()){
                        TextureView temp = (TextureView) it.next();
                        // A frame is shown only when a view's id equals the handle; frames with no
                        // matching view are dropped.
                        if (temp.getId() == handle){
                            ((ClusterTView)temp).pushFrame(data,(type ==TYPE_FRAME_VIDEO_I),dataLen);
                            break;
                        }
                    }
                }

                break;
            case TYPE_FRAME_AUDIO:
                // Both audio frame types go to AudioPlayer, which drops them unless playback is
                // running.
                AudioPlayer.getInstance().enqueue(data);
                break;
            case TYPE_FRAME_TALKAUDIO:
                AudioPlayer.getInstance().enqueue(data);
                break;
            default:
                Log.d(TAG, "err type:" + type);
                break;

        }
    }



    private class TalkThread extends Thread{

        @Override
        public void run() {
            super.run();
            // Each pass checks talkList under the YAVClient lock; when it is empty the thread
            // clears the queue and dealData and exits, so openTalk, which holds the same lock,
            // never sees a finished thread as running.
            while (true){
                synchronized (YAVClient.this){
                    if (talkList.size() < 1){
                        audDataList.clear();
                        dealData = null;
                        break;
                    }
                }
                byte[] buf = audDataList.poll();
                // Empty queue: sleep 10 ms and check again.
                if (buf == null){
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // Sending under the YAVClient lock keeps talkList stable during iteration; a
                // failed send is logged and the chunk still goes to the other clients.
                synchronized (YAVClient.this){
                    Iterator<TalkInfo> it = talkList.iterator();
                    while (it.hasNext()){
                        final TalkInfo temp = it.next();
                        if(!temp.mute){
                            if(!nativeSendADat(temp.client,buf,buf.length)){
                                Log.w(TAG, "send audio data failed client:" + temp.client);
                            }
                        }
                    }
                }
            }
            Log.d(TAG, "talk all stop..");
        }
    }

    /**
     * jni Method
     */
    private final native long nativeOpenMedia(YClientInfo clientInfo);

    private final native void nativeCloseMedia(long clientHandle);

    private final native int nativeOpenTalk(long clientHandle, YAudioInfo info);

    /**
     * Returns false when sending fails; TalkThread only logs it.
     */
    private final native boolean nativeSendADat(long clientHandle,byte[] data, int len);

    private final native void nativeCloseTalk(long clientHandle);

    static {
        // Loads the native library when the class is initialized, before any native method can
        // run.
        System.loadLibrary("yavclient");
    }
}

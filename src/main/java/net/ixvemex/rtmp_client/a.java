package net.ixvemex.rtmp_client;

import android.util.Log;

import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 发送线程
 */
public class a {

    static private a a_4;
    private RTMPMuxer b;
    private Thread o;
    private long c = 0;
    private boolean d = true;
    private boolean e = false;
    private byte[] f = new byte[0];
    private boolean g = false;
    private boolean h = false;
    private int i = 0;
    private boolean j = false;

    private byte[] k = new byte[]{0x12, (byte) 0x90};
    
    private long l = 0;
    private long m = 0;

    class a_2 {
        private byte[] b;
        private int d;
        private boolean c;
        private boolean f;
        private long e;

        public a_2(byte[] b, int d, boolean c, boolean f, long e) {
            this.b = b;
            this.c = c;
            this.d = d;
            this.e = e;
            this.f = f;
        }

    }

    /**
     * Holds at most 180 pending frames; offer() returns false instead of blocking when full.
     */
    private LinkedBlockingQueue<a_2> n = new LinkedBlockingQueue<>(180);

    private a() {
    }

    public synchronized static a a() {
        if (a_4 == null) {
            a_4 = new a();
        }
        return a_4;
    }

    private Runnable p = new Runnable() {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
            // Runs until c() clears g or a write returns 0 or less. That failure clears h, which
            // also makes the enqueue methods return 0.
            while (g) {
                a_2 frame = n.poll();
                if (frame == null) {
                    try {
                        // Polling lets a cleared g end the loop within about 30 ms.
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (b != null && g) {
                        long ts = System.currentTimeMillis();
                        if (frame.b.length != frame.d) {
                            LogHelper.logError("----------------------err----------------------------");
                        }
                        if (frame.c) {
                            if (frame.f) {
                            	i = b.writeVideo(frame.b, 0, frame.d, frame.e);
                            } else {
                            	i = b.writeVideo(frame.b, 0, frame.d, frame.e);
                            }
                            if (i > 20 * 1000) {
                                LogHelper.logDebug("send:" + i + "---->" + n.size());
                            }
                        } else {
                            i = b.writeAudio(frame.b, 0, frame.d, frame.e);
                        }
                        h = i > 0;
                        long use = System.currentTimeMillis() - ts;
                        if (h && use < 50L) {

                        } else {
                            LogHelper.logInfo("send:" + i + " use:" + use);
                        }
                        if (!h) {
                            break;
                        }
                    }
                }
            }
            LogHelper.logError("t exit");
        }
    };
    
    public boolean a(String host, int port, String app, int width, int height) {
        synchronized (f) {
            // Tear down any previous session before e is set, because c() returns early while e is
            // true.
            c();
            n.clear();
            // While open() runs with f held, the enqueue methods see e and return 0 instead of
            // waiting for the lock.
            e = true;
            String url = "rtmp://" + host + ":" + port + "/live/" + app;

            LogHelper.logError("connect: " + width + "x" + height + " " + url);

            b = new RTMPMuxer();

            int ret = b.open(url, width, height);
            e = false;
            LogHelper.logError("connect end:" + ret);

            if (ret < 0) {
                b = null;
                c();
                return false;
            }

            g = b.isConnected();
            h = g;
            LogHelper.logInfo("rtmp connect result:" + g);

            if (g) {
                o = new Thread(p);
                o.start();
            }


            return g;
        }
    }


    public int a(byte[] byteBuffer, int len, int num) {
        if (e) {
            return 0;
        }
        synchronized (f) {
            // Audio waits for the first video frame to set c; timestamps are relative to it, e.g.
            // c = 1000 and now = 1040 gives 40.
            if (!g || c == 0 || !h) {
                return 0;
            }
            // k is written straight to the muxer once per session, before any queued audio; c()
            // resets j.
            if (!j) {
                j = b.writeAudio(k, 0, k.length, System.currentTimeMillis() - c) > 0;
            }
            if (!j) {
                LogHelper.logError("wait for audio. ");
                return num;
            }
            a_2 frame = new a_2(byteBuffer, num, false, false,
                                System.currentTimeMillis() - c);
            if (!n.offer(frame)) {
                LogHelper.logError("full..");
            }
            return num;
        }
    }
    
    public boolean b() {
        return d;
    }

    // is key frame 
    public int a(boolean keyFrame, byte[] byteBuffer, int length, int size) {
        if (e) {
            return 0;
        }
        synchronized (f) {
            if (!g || !h) {
                LogHelper.logInfo(" -1 ");
                return 0;
            }

            // After start, reset or a drained queue, non-key video is refused until a key frame
            // arrives.
            if (d && !keyFrame) {
                LogHelper.logError("wait.");
                return 0;
            }

            d = false;

            if (c == 0) {
                c = System.currentTimeMillis();

                m = c;
            }

            a_2 frame = new a_2(byteBuffer, size, true, keyFrame,
                                System.currentTimeMillis() - c);
            // When full, remove the oldest entry. If it was video, also discard following non-key
            // entries until a key frame heads the queue. If the queue empties, d makes later
            // frames wait for a key frame.
            if (!n.offer(frame)) {
                LogHelper.logError("full.");
                a_2 old = n.poll();
                if (old.c) {
                    while (h) {
                        old = n.peek();
                        if (old != null && !old.f) {
                            Log.d("yl-rtmp", "drop one.");
                            n.poll();
                        } else {
                            if (old == null) {
                                d = true;
                            } else {
                                LogHelper.logError("get it.");
                            }
                            break;
                        }
                    }
                }
                LogHelper.logError("add v:" + size);
                n.offer(frame);
            }
        }
        return size;
    }


    public void c() {
        // A close requested while open() runs is ignored.
        if (e) {
            LogHelper.logError("procing");
            return;
        }
        LogHelper.logError("close...");
        synchronized (f) {
            // g is cleared before join() so the sender loop exits. That loop never takes f, so
            // join() while holding f does not wait on the lock.
            g = false;
            h = g;
            if (o != null) {
                try {
                    LogHelper.logInfo("join ...");
                    o.join();
                    LogHelper.logInfo("join end...");
                } catch (Exception e) {
                    LogHelper.logError("join err." + e.toString());
                }
                o = null;
            }
            if (b != null) {
                LogHelper.logError("close...3");
                b.close();
                b = null;
            }
            LogHelper.logError("close...4");
            c = 0;
            d = true;
            g = false;
            h = g;
        }

        LogHelper.logError("close end :" + n.size());
        j = false;
        n.clear();
        l = 0;
    }

    public boolean d() {
        return !e && g;
    }
}

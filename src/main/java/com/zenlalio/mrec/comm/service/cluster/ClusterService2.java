/*
 * Keeps a cluster session alive on one background HandlerThread: a login message makes a SOAP
 * login call, parses the returned user tree and opens a WebSocket to the address it names.
 * WebSocket callbacks flip the registered flag, post state toggles and queue a fresh login after a
 * normal close. Network changes reported from outside queue a login when connectivity returns and
 * the session is down. Filter requests run on the same thread, so a filter and a login never run
 * at the same time. start must be called before any message is accepted; stop ends the thread,
 * drops pending messages and closes the socket.
 */
package com.zenlalio.mrec.comm.service.cluster;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.UserStateEvent;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.bean.UserBean;
import com.zenlalio.mrec.ui.main.workench.clustermanager.events.ClusterEventBus;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.ysip.database.DatabaseManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

class ClusterService2 implements ClusterWebSocketClient.ClusterWebListener {

    /**
     * Worker thread and its handler; a non-null thread, checked under lock, is the test for
     * whether messages may still be queued.
     */
    private HandlerThread thread;
    private Handler handler;
    private ClusterWebSocketClient client;
    /**
     * Set by onOpened and cleared by onError and onClose; it gates login attempts, the retry and
     * the abort checks inside filter.
     */
    private boolean registered;
    /**
     * Starts false, so the 15 s login retry stays off until setNetAvailable(true) is called.
     */
    private boolean netAvailable = false;
    /**
     * Monitor guarding the check-then-send on thread and handler against stop, so a message is not
     * queued onto a quitting thread.
     */
    private byte[] lock = new byte[0];
    /**
     * When true every user event is forwarded; when false only SOS events are.
     */
    public boolean fullMode = false;

    /**
     * 开始，启动处理线程
     */
    public void start() {
        // Repeated calls are ignored while a thread exists; after stop, a new thread and handler
        // are created.
        if (thread != null) return;

        thread = new HandlerThread("YL-CLUSTER");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                LogHelper.logError("handle: " + msg.what + " " + registered);
                switch (msg.what) {
                    // 登录并注册
                    case 1: {
                        // A login queued while a session is open is dropped.
                        if (registered) return;
                        // The shared list is emptied first because parseUserTree appends to the
                        // same singleton list.
                        UserTree.getInstance().userBeans.clear();
                        String url = DatabaseManager.getInstance().getParam().mAppIP;
                        // The stored address may hold several '#'-separated entries and only the
                        // last is used, e.g. "a#b" gives "b"; with no '#' the whole value is kept.
                        String[] urls = url.split("#");
                        url = urls[(urls.length - 1)];
                        int port = DatabaseManager.getInstance().getParam().mAppPort;
                        String username = DatabaseManager.getInstance().getParam().mAppUser;
                        String pwd = DatabaseManager.getInstance().getParam().mAppPwd;
                        try {
                            Log.e("Cluster", "login :" + url + "--" + port + "--" + username);
                            String path = "http://" + url + ":" + port + "/service.php?wsdl";
                            String method = "GetResult";
                            String namespace = "http://" + url + "/soap/http";
                            SoapObject request = new SoapObject(namespace, method);
                            request.addProperty("nSvrType", "2");
                            // Credentials travel as a Login element with name and password
                            // attributes, serialized to a string and passed as the param property.
                            com.jamesmurty.utils.XMLBuilder2 paramXml = com.jamesmurty.utils.XMLBuilder2.create("Login");
                            paramXml.attribute("name", username)
                                    .attribute("password", pwd);

                            request.addProperty("param", paramXml.asString());
                            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                            envelope.bodyOut = request;
                            envelope.dotNet = false;
                            HttpTransportSE ht = new HttpTransportSE(path);
                            // Synchronous HTTP call on the worker thread; any network or SOAP
                            // failure lands in the catch below and falls through to the retry
                            // check.
                            ht.call(null, envelope);
                            //得到webservice方法返回的数据
                            String retXml = ((SoapObject) envelope.bodyIn).getProperty(0).toString();

                            //解析User tree
                            UserTree ut = UserTreeParser.parseUserTree(retXml, url);
                            // A tree is only usable when the stwebsvr tag supplied the WebSocket
                            // address; otherwise nothing connects and the retry check follows.
                            if (ut != null && ut.url != null) {
                                Log.e("Cluster", ut.userBeans.size() + "\n" + ut.toString());
                                client = new ClusterWebSocketClient(new URI(ut.url), new org.java_websocket.drafts.Draft_6455(), ut);
                                client.setListener(ClusterService2.this);
                                Log.e("Cluster", "blocking.");
                                // Blocks this thread until the connection attempt completes, so
                                // filter messages queued meanwhile wait behind it.
                                client.connectBlocking();
                                Log.e("Cluster", "reged.");
                            } else {
                                Log.e("Cluster", "usertree or websvrUrl is null-->" + retXml);
                            }

                        } catch (Exception e) {
                            Log.e("Cluster", "" + e.toString());
                        }
                        // Retries every 15 s while unregistered and the network is up; stop nulls
                        // thread and clears the queue, which ends the cycle.
                        if (!registered && netAvailable && handler != null && thread != null) {
                            sendEmptyMessageDelayed(1, 15000);
                        }
                        break;
                    }
                    // 按关键字搜索
                    case 512: {
                        // The search key arrives as msg.obj from sendMessage type 1.
                        String key = (String) msg.obj;
                        filter(1, key);
                        break;
                    }
                    // 筛选在线用户
                    case 256: {
                        filter(0, null);
                        break;
                    }
                }
            }
        };
    }

    /**
     * 停止，退出处理线程并关闭连接
     */
    public void stop() {
        // Held so onClose, setNetAvailable and sendMessage cannot queue a message between the
        // removal below and thread being nulled.
        synchronized (lock) {
            if (thread != null) {
                handler.removeCallbacksAndMessages(null);
                // quitSafely lets the message currently being handled run to its end before the
                // looper stops.
                thread.quitSafely();
                thread = null;
            }
            if (client != null) {
                // Closing may trigger onClose; since thread is already null by then, no new login
                // is queued.
                client.close();
            }
            UserTree.getInstance().userBeans.clear();
        }
    }

    /**
     * 接收ws回调
     */
    @Override
    public void onUserReceived(final UserStateEvent evt) {
        // Events without a bean are dropped.
        if (evt != null && evt.getBean() != null) {
            if (fullMode) {
                ClusterEventBus.postEvent(evt);
            } else {
                if (evt.getType() == UserTree.TYPE.BS_SOS) {
                    ClusterEventBus.postUser(evt.getBean());
                }
            }
        }
    }

    /**
     * 会话异常断开
     */
    @Override
    public void onError() {
        LogHelper.logError("---------------------onErr");
        // Only marks the session down and posts the toggle; unlike onClose it does not queue a new
        // login itself.
        if (registered) {
            registered = false;
            ClusterEventBus.postToggle(false);
        }
    }

    /**
     * 会话正常断开
     */
    @Override
    public void onClose() {
        LogHelper.logError("--------------------onClosed");
        // Only a transition from registered reports the drop, so repeated close callbacks post one
        // toggle and at most one relogin.
        if (registered) {
            registered = false;
            ClusterEventBus.postToggle(false);
            synchronized (lock) {
                // hasMessages(1) keeps a single login queued even if several triggers arrive
                // together.
                if (thread != null && !handler.hasMessages(1)) {
                    handler.sendEmptyMessage(1);
                }
            }
        }
    }

    /**
     * 会话建立
     */
    @Override
    public void onOpened() {
        // Marks the session up and tells listeners; the set flag is what stops the login retry in
        // case 1.
        registered = true;
        ClusterEventBus.postToggle(registered);
    }

    /**
     * 处理消息，筛选内容
     */
    private void filter(int type, String key) {
        // Builds the list for type 0 (online non-area entries) or type 1 (entries whose name
        // contains the key, ignoring case), then adds their ancestor areas and, for searches,
        // every descendant of matched areas, and posts it with the type. Type 1 needs a non-null
        // key.
        if (key != null) key = key.toLowerCase();
        // pool holds indices of the current level, temppool the next level, and ret the result
        // beans in discovery order.
        List<Integer> pool = new ArrayList<>();
        List<UserBean> ret = new ArrayList<>();
        List<Integer> temppool = new ArrayList<>();
        List<UserBean> pool2 = UserTree.getInstance().userBeans;

        //筛选匹配项
        for (int i = 0; i < pool2.size(); i++) {
            switch (type) {
                case 0:
                    if (!pool2.get(i).isArea && pool2.get(i).Online) {
                        pool.add(i);
                        // If the session drops mid-scan, null is posted in place of a list and the
                        // work is abandoned; the same check repeats in the later loops.
                        if (!registered) {
                            ClusterEventBus.postUserList(null, type);
                            return;
                        }
                    }
                    break;
                case 1:
                    // Searching matches areas as well as users, e.g. key "East" matches an area
                    // named "east zone".
                    if (pool2.get(i).name.toLowerCase().contains(key)) {
                        pool.add(i);
                        if (!registered) {
                            ClusterEventBus.postUserList(null, type);
                            return;
                        }

                    }
                    break;
            }
        }
        List<Integer> region = null;
        // region collects matched areas so their members can be added afterwards; it stays null
        // for type 0.
        if (type == 1) region = new ArrayList<>();
        for (int i = 0; i < pool.size(); i++) {
            ret.add(pool2.get(pool.get(i)));
            if (region != null && pool2.get(pool.get(i)).isArea) {
                region.add(pool.get(i));
            }
        }
        //向上补全所属区域
        while (pool.size() > 0) {
            for (int i = 0; i < pool.size(); i++) {
                for (int j = 0; j < pool2.size(); j++) {
                    UserBean tar = pool2.get(pool.get(i));
                    UserBean tar2 = pool2.get(j);
                    if (j != pool.get(i) && tar2.isArea) {
                        // pid is an int and id a String, so the comparison is made on the decimal
                        // text.
                        if (("" + tar.pid).equals(tar2.id) && !temppool.contains(j)) {
                            temppool.add(j);
                            if (!ret.contains(tar2))
                                ret.add(tar2);
                        }
                    }
                    if (!registered) {
                        ClusterEventBus.postUserList(null, type);
                        return;
                    }
                }
            }
            pool.clear();
            pool.addAll(temppool);
            temppool.clear();
        }
        temppool.clear();

        if (type == 0) {
            LogHelper.logError("final online size = " + ret.size());
        } else {
            //向下补全区域内成员
            while (region.size() > 0) {
                for (int i = 0; i < region.size(); i++) {
                    for (int j = 0; j < pool2.size(); j++) {
                        UserBean tar = pool2.get(region.get(i));
                        UserBean tar2 = pool2.get(j);
                        if (j != region.get(i)) {
                            if (("" + tar2.pid).equals(tar.id) && !temppool.contains(j)) {
                                temppool.add(j);
                                if (!ret.contains(tar2))
                                    ret.add(tar2);
                            }
                        }
                        if (!registered) {
                            ClusterEventBus.postUserList(null, type);
                            return;
                        }
                    }
                }
                region.clear();
                region.addAll(temppool);
                temppool.clear();
                LogHelper.logError("pos:" + region.size());
            }
            LogHelper.logError("final search size = " + ret.size());
        }


        // Listeners receive ret with the type so they can tell search results from the online
        // list.
        ClusterEventBus.postUserList(ret, type);

    }

    boolean isRegistered() {
        return registered;
    }

    /**
     * Acts only on a change; regaining the network while unregistered queues a login, while losing
     * it just stops further retries at the next check.
     */
    void setNetAvailable(boolean avai) {
        LogHelper.logError("-------------setNet :" + avai);
        if (netAvailable != avai) {
            netAvailable = avai;
            //恢复网络
            if (netAvailable && !registered) {
                LogHelper.logError("register :");
                synchronized (lock) {
                    if (thread != null && !handler.hasMessages(1)) {
                        handler.sendEmptyMessage(1);
                    }
                }

            }
        }
    }

    /**
     * Type 0 maps to the online filter and type 1 to a search with data as the key; other types,
     * and calls before start or after stop, are ignored.
     */
    void sendMessage(int type, String data) {
        synchronized (lock) {
            if (thread != null) {
                switch (type) {
                    case 0: {
                        handler.sendEmptyMessage(256);
                        break;
                    }
                    case 1: {
                        Message message = handler.obtainMessage();
                        message.what = 512;
                        message.obj = data;
                        handler.sendMessage(message);
                        break;
                    }
                }
            }
        }

    }

    public void setFullMode(boolean fullMode) {
        this.fullMode = fullMode;
    }
}

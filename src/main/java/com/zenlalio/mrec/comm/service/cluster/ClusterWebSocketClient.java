/*
 * WebSocket client that registers a UserTree's device entries with the server when the connection
 * opens and turns each text message into a UserStateEvent for the listener. onOpen notifies the
 * listener, then sends userBeans in chunks of up to 10 with a 10 ms pause after every chunk but
 * the first. Each chunk becomes one XML msg whose points element lists non-area beans as dev
 * entries. Close and error are forwarded to the listener, which is null until setListener.
 */
package com.zenlalio.mrec.comm.service.cluster;

import android.util.Log;

import com.jamesmurty.utils.XMLBuilder2;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.UserStateEvent;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.bean.UserBean;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

public class ClusterWebSocketClient extends WebSocketClient {

    private ClusterWebListener listener;
    private UserTree tree = null;

    public ClusterWebSocketClient( URI serverUri , Draft draft, UserTree tree) {
        super( serverUri, draft );
        this.tree = tree;
        Log.e("cluster-web","uri="+serverUri.toString());
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        if(listener != null)
            listener.onOpened();

        // send the points in batches of 10
        if(tree != null && tree.userBeans.size() > 0) {
            // Chunking example: 23 beans send [0,10), then [10,20), then [20,23), after which all
            // equals size; start only affects the first call, where it is 0.
            int start = 0;
            int size = tree.userBeans.size(), all = 0;
            int count = 10;
            if(size <= count)
                count = size;
            sendPoints(start*count, start*count+count);
            all += count;
            while(all < size) {
                start++;
                count = 10;
                if (size - all <= count)
                    count = size - all;
                sendPoints(all, all+count);
                all += count;
                // The pause blocks the thread that delivered onOpen for 10 ms per further chunk.
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.e("cluster-web", "--opened connection");
        }
    }

    @Override
    public void onMessage(String message) {
        Log.d("cluster-web", "--received: " + message);
        if(message != null) {
            // A message is parsed even without a listener; a null event is dropped.
            UserStateEvent event = UserTreeParser.parseEvent(message, tree);
            if (listener != null && event != null)
                listener.onUserReceived(event);
        }
    }

    public void onFragment(Framedata fragment) {
        // Decodes the payload with the platform default charset for logging only.
        Log.d( "cluster-web", "--received fragment: " + new String( fragment.getPayloadData().array() ) );
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
            Log.e("cluster-web",
                    "--Connection closed by " + (remote ? "remote peer" : "us") +"    :"+reason+"" );
        if(listener != null){
            listener.onClose();
        }
    }

    @Override
    public void onError(Exception ex) {
        Log.e("cluster-web", "--Error Exception:" + ex.toString());
        if(listener != null)
            listener.onError();
    }

    public void setListener(ClusterWebListener listener) {
        this.listener = listener;
    }

    /**
     * end is exclusive. Area beans are skipped, and a chunk made only of areas sends nothing.
     */
    private void sendPoints(int start, int end){
        XMLBuilder2 ele = XMLBuilder2.create("msg");
        ele.attribute("msgid", "59").attribute("index", "0");
        XMLBuilder2 points = ele.element("points").attribute("all","0");
        boolean has = false;
        for(int i = start; i < end; i++) {
            UserBean bean = tree.userBeans.get(i);
            if (bean.isArea)
                continue;
            points.element("dev").attribute("sid", bean.sid).attribute("devid", bean.devid).attribute("devtype", bean.devtype);
            has = true;
        }
        if(has) {
            points.up();
            send(ele.asString());
        }
    }

    /**
     * Callbacks run on the client's callback thread.
     */
    public interface ClusterWebListener {
        public void onError();

        public void onUserReceived(UserStateEvent gisInfo);

        public void onClose();

        public void onOpened();
    }
}

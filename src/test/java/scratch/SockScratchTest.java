package standin.server;

import static standin.server.StandInServerTest.awaitConfig;

import java.io.*;
import java.net.Socket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.garretra.kshare.requestobjs.Room;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.message.*;

@RunWith(RobolectricTestRunner.class)
public class SockScratchTest {
    @Test
    public void raw() throws Exception {
        awaitConfig();
        StandInServerTest.loginByPhone();
        Room room = new Room(); room.rid = "2004";
        String hp = RoomSocketStandIn.start();
        Socket s = new Socket("127.0.0.1", Integer.parseInt(hp.split(":")[1]));
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
        OutputStream out = s.getOutputStream();
        SimpleMessage login = new SimpleMessage(SimpleMessage.SimpleType.Message_Login, room, "sig", "x");
        SimpleMessage join = new SimpleMessage(SimpleMessage.SimpleType.Message_Join, room, "sig", "x");
        join.roomPass = "";
        ChatMessage talk = new ChatMessage(ChatMessage.ChatType.Chat_Public, room); talk.mMessage = "hi";
        for (BaseMessage m : new BaseMessage[]{login, join, talk}) {
            SocketMessage sm = ((LiveMessage) m).getSocketMessage();
            String line = sm.mCommend.toString();
            System.out.println("SEND cmd " + sm.mCommend + " | " + sm.mCommend.getClass());
            try { line = (String) sm.mCommend.getClass().getMethod("messageEncode").invoke(sm.mCommend); } catch (Exception e) { System.out.println("no getCommendValue " + java.util.Arrays.toString(sm.mCommend.getClass().getMethods())); }
            System.out.println("SEND " + line);
            out.write((line + "\n").getBytes("UTF-8")); out.flush();
            String r = in.readLine();
            System.out.println("RECV " + r);
            SocketMessage got = SocketMessage.createMessage(r, SocketRouter.MsgType.LIVE);
            LiveMessage lm = (LiveMessage) got.mResult.mParseResult;
            System.out.println("PARSED err=" + got.mError + " key=" + (lm == null ? null : lm.mKey) + " flag=" + (lm == null ? null : lm.mFlag) + " uid=" + (lm == null ? null : lm.mUid));
        }
    }
}

package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * One paid feature: type 1 随时保存, 2 触摸功能, 3 开通全部剧情. Holds the texts the purchase
 * boxes show and sends the messages one at a time. The number comes from the system property
 * "efgame.sms"; here the billing is the stand-in in stubs/, which refuses every message.
 */
final class Messenger {

    /** Messages the feature costs. */
    byte count;
    String name;
    /** The fee text shown before 是否继续？ */
    String suffix;
    /** The failure text, asking whether to retry. */
    String item;
    private int type;

    Messenger(int type, GameCanvas2 canvas) {
        this.type = type;
        // 1 for types 1 and 2: MainMenuScreen2 tells locked from bought by reserve(counter, 1).
        count = (byte) (type == 3 ? 3 : 1);
        name = type == 1 ? "【随时保存】" : type == 2 ? "【触摸功能】" : "【开通全部剧情】";
        suffix = "每条信息费2元（不含通信费）。";
        item = "信息发送失败，是否重试？";
    }

    /**
     * Sends one message; 0 when it went out, 1 on any failure.
     */
    final int nextItem() {
        MessageConnection connection = null;
        try {
            String number = System.getProperty("efgame.sms");
            connection = (MessageConnection) Connector.open("sms://" + (number == null ? "0" : number));
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText("EF" + type);
            connection.send(message);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

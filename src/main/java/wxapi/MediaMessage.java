/*
 * Holds a WeChat media message's fields, which MediaMessageParser.fromBundle fills from a Bundle
 * under fixed _wxobject_ keys.
 */
package wxapi;

import android.os.Bundle;

/**
 * A WeChat media message; mediaObjectIdentifier names the kind of media object it carries.
 */
public class MediaMessage {
    public int sdkVer;
    public String title;
    public String description;
    public byte[] thumbData;
    public String mediaObjectIdentifier;
    public String mediaTagName;
    public String messageAction;
    public String messageExt;

    public static class MediaMessageParser {
        /**
         * Keys absent from the Bundle leave sdkVer at 0 and every other field null. Each key must
         * match the sender's exactly, because a mistyped key also reads as absent.
         */
        public static MediaMessage fromBundle(Bundle data) {
            MediaMessage message = new MediaMessage();
            message.sdkVer = data.getInt("_wxobject_sdkVer");
            message.title = data.getString("_wxobject_title");
            message.description = data.getString("_wxobject_description");
            message.thumbData = data.getByteArray("_wxobject_thumbdata");
            message.mediaObjectIdentifier = data.getString("_wxobject_identifier_");
            message.mediaTagName = data.getString("_wxobject_mediatagname");
            message.messageAction = data.getString("_wxobject_message_action");
            message.messageExt = data.getString("_wxobject_message_ext");
            return message;
        }
    }
}

/*
 * Request parsed from one Bundle: base fields, then lang and country by key, and the message
 * rebuilt from the same Bundle by MediaMessage's parser.
 */
package wxapi;

import android.os.Bundle;

import wxmodel.BaseRequest;

public class ShowMessageReq extends BaseRequest {
    public MediaMessage message;
    public String lang;
    public String country;

    public ShowMessageReq(Bundle data) {
        fromBundle(data);
    }

    @Override
    public void fromBundle(Bundle data)
    {
        super.fromBundle(data);

        lang = data.getString("_wxapi_showmessage_req_lang");
        country = data.getString("_wxapi_showmessage_req_country");
        message = MediaMessage.MediaMessageParser.fromBundle(data);
    }
}

/*
 * Response whose constructor parses a Bundle: the superclass reads the common response fields,
 * then token, state, url, lang and country are copied from fixed string keys, each null if that
 * key is absent.
 */
package wxapi;

import android.os.Bundle;

import wxmodel.BaseResponse;

public class SendAuthResp extends BaseResponse {
    public String token;
    public String state;
    public String url;
    public String lang;
    public String country;

    public SendAuthResp(Bundle data) {
        fromBundle(data);
    }

    @Override
    public void fromBundle(Bundle data)
    {
        super.fromBundle(data);

        token = data.getString("_wxapi_sendauth_resp_token");
        state = data.getString("_wxapi_sendauth_resp_state");
        url = data.getString("_wxapi_sendauth_resp_url");
        lang = data.getString("_wxapi_sendauth_resp_lang");
        country = data.getString("_wxapi_sendauth_resp_country");
    }
}

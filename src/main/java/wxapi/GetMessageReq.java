/*
 * Request built from a Bundle: the base class reads its shared fields first, then lang and country
 * come from fixed keys, null when absent.
 */
package wxapi;

import android.os.Bundle;

import wxmodel.BaseRequest;

public class GetMessageReq extends BaseRequest {
    public String lang;
    public String country;

    public GetMessageReq(Bundle data) {
        fromBundle(data);
    }

    @Override
    public void fromBundle(Bundle data) {
        super.fromBundle(data);

        lang = data.getString("_wxapi_getmessage_req_lang");
        country = data.getString("_wxapi_getmessage_req_country");
    }
}

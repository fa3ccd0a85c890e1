/*
 * Launch request filled from a Bundle: base fields via the superclass, then action, ext, lang and
 * country from fixed keys; Bundle.getString leaves any missing key null.
 */
package wxapi;

import android.os.Bundle;

import wxmodel.BaseRequest;

public class LaunchReq extends BaseRequest {

    public String action;
    public String ext;
    public String lang;
    public String country;

    public LaunchReq(Bundle data) {
        fromBundle(data);
    }

    @Override
    public void fromBundle(Bundle data)
    {
        super.fromBundle(data);

        action = data.getString("_wxobject_message_action");
        ext = data.getString("_wxobject_message_ext");
        lang = data.getString("_wxapi_launch_req_lang");
        country = data.getString("_wxapi_launch_req_country");
    }
}

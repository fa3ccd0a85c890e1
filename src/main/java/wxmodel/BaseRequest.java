/*
 * Reads a request's transaction and openId out of a Bundle; an absent key leaves that field null.
 */
package wxmodel;

import android.os.Bundle;

/**
 * The fields every WeChat request carries.
 */
public class BaseRequest {
    public String transaction;
    public String openId;

    public void fromBundle(Bundle data) {
        transaction = data.getString("_wxapi_basereq_transaction");
        openId = data.getString("_wxapi_basereq_openid");
    }
}

/*
 * Reads a response's error code, error text, transaction and openId from a Bundle. A missing error
 * code reads as 0, and missing strings read as null.
 */
package wxmodel;

import android.os.Bundle;

/**
 * The fields every WeChat response carries.
 */
public class BaseResponse {
    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    public void fromBundle(Bundle data) {
        errCode = data.getInt("_wxapi_baseresp_errcode");
        errStr = data.getString("_wxapi_baseresp_errstr");
        transaction = data.getString("_wxapi_baseresp_transaction");
        openId = data.getString("_wxapi_baseresp_openId");
    }
}

/*
 * Response adding no fields; fromBundle only delegates, so all its data comes from the base class.
 */
package wxapi;

import android.os.Bundle;

import wxmodel.BaseResponse;

public class SendMessageResp extends BaseResponse {
    public SendMessageResp(Bundle data) {
        fromBundle(data);
    }

    @Override
    public void fromBundle(Bundle data) {
        super.fromBundle(data);
    }
}

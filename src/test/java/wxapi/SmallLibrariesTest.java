/*
 * Robolectric tests of small library classes. WeChat request and response classes must fill their
 * fields from Bundle keys, and ShowMessageReq must also build its MediaMessage from them.
 * AlphaLinearLayout must drop to half alpha when pressed or disabled, and Task must give its times
 * as text. The bundle helper builds the string entries; int and byte-array entries are put by hand
 * where a key needs them.
 */
package wxapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.ContextThemeWrapper;

import alpha.AlphaLinearLayout;

import com.obdavik.throwstore.R;
import com.obdavik.throwstore.mycommon.entity.Task;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmallLibrariesTest {
    /**
     * Reads the arguments as key, value pairs in turn; an odd count makes the last key read past
     * the array and throw ArrayIndexOutOfBoundsException.
     */
    private static Bundle bundle(String... keysAndValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }

    @Test
    public void wechatRequestsAndResponsesReadTheirBundles() {
        GetMessageReq get = new GetMessageReq(bundle("_wxapi_basereq_transaction", "t1", "_wxapi_basereq_openid", "o1",
                "_wxapi_getmessage_req_lang", "zh_CN", "_wxapi_getmessage_req_country", "CN"));
        // The fields are joined into one string, so one failed assertion shows every field at
        // once.
        assertEquals("t1 o1 zh_CN CN", get.transaction + " " + get.openId + " " + get.lang + " " + get.country);

        LaunchReq launch = new LaunchReq(bundle("_wxapi_basereq_transaction", "t2", "_wxobject_message_action", "act",
                "_wxobject_message_ext", "ext", "_wxapi_launch_req_lang", "en", "_wxapi_launch_req_country", "US"));
        assertEquals("t2 act ext en US", launch.transaction + " " + launch.action + " " + launch.ext + " " + launch.lang + " " + launch.country);

        Bundle auth = bundle("_wxapi_baseresp_errstr", "denied", "_wxapi_baseresp_transaction", "t3", "_wxapi_baseresp_openId", "o3",
                "_wxapi_sendauth_resp_token", "code", "_wxapi_sendauth_resp_state", "st", "_wxapi_sendauth_resp_url", "u",
                "_wxapi_sendauth_resp_lang", "zh", "_wxapi_sendauth_resp_country", "CN");
        // Put with putInt, since the bundle helper stores only strings.
        auth.putInt("_wxapi_baseresp_errcode", -4);
        SendAuthResp authResp = new SendAuthResp(auth);
        assertEquals("-4 denied t3 o3 code st u zh CN", authResp.errCode + " " + authResp.errStr + " " + authResp.transaction + " "
                + authResp.openId + " " + authResp.token + " " + authResp.state + " " + authResp.url + " " + authResp.lang + " " + authResp.country);

        Bundle sent = bundle("_wxapi_baseresp_transaction", "t4");
        sent.putInt("_wxapi_baseresp_errcode", 0);
        SendMessageResp sendResp = new SendMessageResp(sent);
        // No error string was put, so errStr stays null and joins as the text null.
        assertEquals("0 t4 null", sendResp.errCode + " " + sendResp.transaction + " " + sendResp.errStr);
    }

    @Test
    public void showMessageRequestCarriesItsMediaMessage() {
        Bundle data = bundle("_wxapi_basereq_openid", "o5", "_wxapi_showmessage_req_lang", "zh", "_wxapi_showmessage_req_country", "CN",
                "_wxobject_title", "Bale", "_wxobject_description", "label", "_wxobject_identifier_", "WXTextObject",
                "_wxobject_mediatagname", "tag", "_wxobject_message_action", "act", "_wxobject_message_ext", "ext");
        // The SDK version and the thumbnail are not strings, so they are put directly.
        data.putInt("_wxobject_sdkVer", 620);
        data.putByteArray("_wxobject_thumbdata", new byte[]{1, 2});
        ShowMessageReq req = new ShowMessageReq(data);
        assertEquals("o5 zh CN", req.openId + " " + req.lang + " " + req.country);
        MediaMessage message = req.message;
        assertEquals("620 Bale label WXTextObject tag act ext", message.sdkVer + " " + message.title + " " + message.description + " "
                + message.mediaObjectIdentifier + " " + message.mediaTagName + " " + message.messageAction + " " + message.messageExt);
        // Compares the two arrays element by element, not by reference.
        assertArrayEquals(new byte[]{1, 2}, message.thumbData);
    }

    @Test
    public void alphaLayoutHalvesItsAlphaWhenPressedOrDisabled() {
        AlphaLinearLayout layout = new AlphaLinearLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme), null);
        layout.setClickable(true);
        layout.setPressed(true);
        assertEquals(0.5f, layout.getAlpha(), 0.001f);
        layout.setPressed(false);
        assertEquals(1f, layout.getAlpha(), 0.001f);
        layout.setEnabled(false);
        // Disabled alone gives half alpha, with pressed already cleared.
        assertEquals(0.5f, layout.getAlpha(), 0.001f);
        layout.setPressed(true);
        // Pressed and disabled together still give 0.5, not 0.25, so the two conditions don't
        // multiply.
        assertEquals(0.5f, layout.getAlpha(), 0.001f);
        layout.setEnabled(true);
        // Enabling again brings alpha back to 1 even though setPressed(true) was the last press
        // call.
        assertEquals(1f, layout.getAlpha(), 0.001f);
    }

    @Test
    public void taskTimesReadAsTextWhenSet() {
        Task task = new Task();
        // A new Task's times must read as empty strings, not as a formatted instant.
        assertEquals("", task.getCreateTime());
        assertEquals("", task.getStartTime());
        assertEquals("", task.getEndTime());

        long millis = 1700000000000L;
        task.setCtime(millis);
        task.setStart(millis);
        task.setThe_end(millis);
        // Built with the same pattern and the JVM's default time zone, so the check holds in any
        // zone, provided Task formats the same way.
        String expected = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
        assertEquals(expected, task.getCreateTime());
        assertEquals(expected, task.getStartTime());
        assertEquals(expected, task.getEndTime());
    }
}

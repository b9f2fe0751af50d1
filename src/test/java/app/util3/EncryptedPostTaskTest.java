package app.util3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import localserver.LocalServers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncryptedPostTaskTest {

    @After
    public void stopServer() {
        LocalServers.stop();
    }

    @Test
    public void requestIsEncryptedAndTheAnswerDecryptedOnlyFromAFullReply() throws Exception {
        LocalServers.start();
        EncryptedPostTask task = new EncryptedPostTask(RuntimeEnvironment.getApplication(), null);
        // the form text is sent AES-encrypted under a fresh key, the key RSA-encrypted; the
        // reply's key opens to the AES key of its data
        String answer = (String) task.doInBackground(new Object[]{
                "https://calc-service.example/auth/api/handleExpr",
                "expression=" + java.net.URLEncoder.encode("(x+1)**2", "UTF-8") + "&method=expand&flag=0"});
        JSONObject json = new JSONObject(answer);
        assertEquals("0", json.getString("code"));
        assertEquals("1+2 \\cdot x + {x}^{2}", json.getString("data"));

        // a reply without "ret", "key" and "data" (here the server's 404 page) gives no result
        assertNull(task.doInBackground(new Object[]{"https://calc-service.example/auth/api/none", "a=1"}));
    }
}

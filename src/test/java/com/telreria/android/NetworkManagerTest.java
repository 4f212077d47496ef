/*
 * Checks the login call of the application's NetworkManager against the ApiServer started by
 * ServerTestBase. The helper sends the user, password and company Base64-encoded, runs the main
 * looper until the callback has stored an answer, and casts that answer to Login. The test then
 * logs in as the same user twice, once with the right password and once with a wrong one.
 */
package com.telreria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.telreria.android.models.Login;
import com.telreria.android.models.ResponseResult;
import com.telreria.android.network.NetworkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest extends ServerTestBase {

    /**
     * Returns the server's Login answer. A transport failure reaches onFailure, which turns it
     * into an AssertionError rather than leaving the result empty.
     */
    private Login login(String user, String password) throws InterruptedException {
        // This is a one-element array because the anonymous listener can only assign through a
        // final reference.
        final ResponseResult[] result = new ResponseResult[1];
        NetworkManager networkManager = ((CipApplication) RuntimeEnvironment.getApplication()).getNetworkManager();
        networkManager.login(AppConstants.encodeBase64(user), AppConstants.encodeBase64(password),
                AppConstants.encodeBase64("acme"), new NetworkManager.OnCallbackListener() {
                    public void onSuccess(ResponseResult response) {
                        result[0] = response;
                    }

                    public void onFailure(Throwable t) {
                        throw new AssertionError(t);
                    }
                });
        // The callback is posted to the main looper, so waitFor must idle it; result stays null
        // until onSuccess runs.
        waitFor(() -> result[0] != null);
        return (Login) result[0];
    }

    @Test
    public void loginGivesAHashForGoodCredentialsAndAMessageForAWrongPassword() throws Exception {
        Login good = login("1001", "dana123");
        assertEquals("1", good.getStatus());
        assertNotNull(good.getHashId());

        // A wrong password still reaches onSuccess, as status "0" with no hash and a message,
        // rather than as a failure.
        Login wrong = login("1001", "nope");
        assertEquals("0", wrong.getStatus());
        assertNull(wrong.getHashId());
        assertNotNull(wrong.getMessage());
    }
}

/*
 * Confirms the feedback mail went out with a short toast on the application context. The tests
 * wait for this toast.
 */
package listeners;

import android.widget.Toast;

import com.creativityapps.gmailbackgroundlibrary.BackgroundMail;
import com.dalvodex.themes.App;
import com.dalvodex.themes.R;

public class MailSuccessCallback implements BackgroundMail.OnSuccessCallback {
    @Override
    public void onSuccess() {
        Toast.makeText(App.appContext, R.string.feedback_sent, Toast.LENGTH_SHORT).show();
    }
}

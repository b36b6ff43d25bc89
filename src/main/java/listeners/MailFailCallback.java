/*
 * Tells the user, with a short toast on the application context, that the feedback mail could not
 * be sent.
 */
package listeners;

import android.widget.Toast;

import com.creativityapps.gmailbackgroundlibrary.BackgroundMail;
import com.dalvodex.themes.App;
import com.dalvodex.themes.R;

public class MailFailCallback implements BackgroundMail.OnFailCallback {
    @Override
    public void onFail() {
        Toast.makeText(App.appContext, R.string.feedback_not_sent, Toast.LENGTH_SHORT).show();
    }
}

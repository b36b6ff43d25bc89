// Replacement for gmailbackgroundlibrary's BackgroundMail (not served): builds the mail and sends it
// with JavaMail over SMTP to the system properties mail.smtp.host and mail.smtp.port (default
// localhost:25), off the main thread, then calls the success or fail callback on the main thread.
package com.creativityapps.gmailbackgroundlibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class BackgroundMail {
    public interface OnSuccessCallback {
        void onSuccess();
    }

    public interface OnFailCallback {
        void onFail();
    }

    private String username, password, mailto, type, subject, body;
    private OnSuccessCallback onSuccess;
    private OnFailCallback onFail;

    /**
     * The context is unused here; the library uses it for its sending progress dialog.
     */
    public static BackgroundMail newBuilder(Context context) {
        return new BackgroundMail();
    }

    public BackgroundMail withUsername(String username) {
        this.username = username;
        return this;
    }

    public BackgroundMail withPassword(String password) {
        this.password = password;
        return this;
    }

    public BackgroundMail withMailto(String mailto) {
        this.mailto = mailto;
        return this;
    }

    public BackgroundMail withType(String type) {
        this.type = type;
        return this;
    }

    public BackgroundMail withSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public BackgroundMail withBody(String body) {
        this.body = body;
        return this;
    }

    public BackgroundMail withOnSuccessCallback(OnSuccessCallback onSuccess) {
        this.onSuccess = onSuccess;
        return this;
    }

    public BackgroundMail withOnFailCallback(OnFailCallback onFail) {
        this.onFail = onFail;
        return this;
    }

    public void send() {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                Properties props = new Properties();
                // Host and port come from system properties, without TLS, whereas the library
                // sends through Gmail's SMTP server.
                props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "localhost"));
                props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "25"));
                MimeMessage message = new MimeMessage(Session.getInstance(props));
                message.setFrom(new InternetAddress(username));
                message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mailto));
                message.setSubject(subject);
                message.setContent(body, type);
                Transport.send(message, username, password);
                main.post(() -> onSuccess.onSuccess());
            } catch (MessagingException e) {
                main.post(() -> onFail.onFail());
            }
        }).start();
    }
}

/*
 * Reports whether an operation went ahead or was declined.
 */
package callbacks;

/**
 * onDecline's negativeAction tells why: 0 a failed download, 1 the user cancelled.
 */
public interface ConfirmCallback {
    void onConfirm(Object data);

    void onDecline(int negativeAction);
}

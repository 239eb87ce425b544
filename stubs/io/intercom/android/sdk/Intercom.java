// Stand-in for the Intercom messenger SDK, which no registry here serves. There is no Intercom
// workspace to sign in to or chat with, so the client only keeps its state (the registered user,
// the bottom padding, how often the messenger was shown), which a run or test can read.
package io.intercom.android.sdk;

/**
 * The app's Intercom client.
 */
public final class Intercom {

    private static final Intercom sClient = new Intercom();

    private int mBottomPadding;
    private boolean mUserRegistered;
    private int mMessengerDisplayCount;

    private Intercom() {
    }

    public static Intercom client() {
        return sClient;
    }

    /**
     * @param bottomPadding the space in pixels kept between Intercom's launcher and the screen's
     *                      bottom edge
     */
    public void setBottomPadding(int bottomPadding) {
        mBottomPadding = bottomPadding;
    }

    /**
     * Signs in a user that has no identity of the app.
     */
    public void registerUnidentifiedUser() {
        mUserRegistered = true;
    }

    /**
     * Signs the user out.
     */
    public void logout() {
        mUserRegistered = false;
    }

    /**
     * Opens the messenger; as with Intercom, only a registered user can open it.
     */
    public void displayMessenger() {
        if (mUserRegistered) {
            mMessengerDisplayCount++;
        }
    }

    public int getBottomPadding() {
        return mBottomPadding;
    }

    public boolean isUserRegistered() {
        return mUserRegistered;
    }

    /**
     * @return how many times the messenger was opened
     */
    public int getMessengerDisplayCount() {
        return mMessengerDisplayCount;
    }
}

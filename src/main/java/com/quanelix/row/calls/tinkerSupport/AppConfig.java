/*
 * Holds only static fields and no methods, so every screen reads and writes the same values. Any
 * view stored here, such as searchText, is whichever one was assigned last.
 */
package com.quanelix.row.calls.tinkerSupport;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * App-wide settings and the state that screens share through static fields.
 */
public final class AppConfig {

    /** Root of the operator's API; tests and the start runner point it at this machine. */
    public static String BASE_URL = "http://localhost:8080/";
    public static String API_KEY = "API_KEY_PLACEHOLDER";
    public static String TOKEN_SECRET = "TOKEN_SECRET_PLACEHOLDER";

    public static String networkType = "3G";
    public static int countryCode;
    public static String savedPhoneNumber = "";
    public static String portingCode;
    public static String previousSession;

    public static TextView balanceText;
    public static double balance;
    public static double rate;
    public static String message = "";

    public static EditText numberInput;
    public static boolean dialerVisible;
    public static LinearLayout backSpaceLayout;
    public static int cursorOffset;
    public static boolean keyboardShown;
    public static View inputView;
    public static EditText searchText;

    public static boolean isCalling;
    /**
     * Set by CoreProvider for an incoming call and for a call placed with the dialer's typed
     * number, and cleared when a call is released.
     */
    public static boolean incomingCall;
    public static boolean lookupCallerInContacts;
    public static int resumeCount;
}

/*
 * Runs the dialer screen: a keypad whose keys play DTMF tones and insert characters into a number
 * field, a backspace key, a paste popup and a call button. The insertion point is tracked in two
 * places, AppConfig.cursorOffset and the "pos" string in the default shared preferences.
 * appendDigit, the backspace handlers, the paste handler and the field's touch listener all read
 * and update both. The call button answers a pending incoming call, runs an update check for one
 * special code, places a call through CoreProvider, or refills the field from the most recent call
 * log entry. The ToneGenerator lives from onCreateView until onDestroyView.
 */
package com.quanelix.row.calls.dialer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quanelix.row.calls.R;
import com.quanelix.row.calls.auth.UpdateChecker;
import com.quanelix.row.calls.model2.CallLogEntry;
import com.quanelix.row.calls.tinkerLibs.AccountManager;
import com.quanelix.row.calls.tinkerLibs.CoreProvider;
import com.quanelix.row.calls.tinkerSupport.AppConfig;
import com.quanelix.row.calls.tinkerSupport.SessionStore;
import com.quanelix.row.calls.ui.launcher.LauncherActivity;
import com.quanelix.row.calls.utils.popup.ActionItem;
import com.quanelix.row.calls.utils.popup.ActionPopup;

import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.mediastream.Log;

public final class DialerFragment extends Fragment {
    /**
     * Static reference set in onCreateView to the fragment that most recently built its view.
     */
    private static DialerFragment instance;
    /**
     * Raw text of the last number handed to makeCall, kept as typed, spaces and symbols included.
     * It is static, so it outlives the fragment.
     */
    public static String lastNumber = "";
    /**
     * Key cells of the keypad. Each one gets its listener in onCreateView.
     */
    LinearLayout digitOneLayout, digitTwoLayout, digitThreeLayout, digitFourLayout, digitFiveLayout, digitSixLayout, digitSevenLayout, digitEightLayout, digitNineLayout;
    LinearLayout starLayout, zeroLayout, hashLayout;
    ImageButton callButton;
    SessionStore session;
    AccountManager accountManager;
    /**
     * Created for each view in onCreateView and released in onDestroyView. The key handlers use it
     * only between those two calls.
     */
    ToneGenerator toneGenerator;
    /**
     * Only onResume touches this flag, and it sets it back to true.
     */
    private boolean needsRefresh = true;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        final View view = inflater.inflate(R.layout.fragment_dialer, container, false);
        session = new SessionStore(getActivity());
        accountManager = AccountManager.getInstance();
        AppConfig.dialerVisible = true;
        // The window mode keeps the soft keyboard hidden on this screen. If
        // AppConfig.keyboardShown says a keyboard is still open, it is closed using the window
        // token of the view stored in AppConfig.inputView.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (AppConfig.keyboardShown) {
            IBinder windowToken = AppConfig.inputView.getWindowToken();
            Log.e("TAG ", "KeyBoard hiding");
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(windowToken, 0);
        }

        digitOneLayout = (LinearLayout) view.findViewById(R.id.layout_digitOne);
        digitTwoLayout = (LinearLayout) view.findViewById(R.id.layout_digitTwo);
        digitThreeLayout = (LinearLayout) view.findViewById(R.id.layout_digitThree);
        digitFourLayout = (LinearLayout) view.findViewById(R.id.layout_digitFour);
        digitFiveLayout = (LinearLayout) view.findViewById(R.id.layout_digitFive);
        digitSixLayout = (LinearLayout) view.findViewById(R.id.layout_digitSix);
        digitSevenLayout = (LinearLayout) view.findViewById(R.id.layout_digitSeven);
        digitEightLayout = (LinearLayout) view.findViewById(R.id.layout_digitEight);
        digitNineLayout = (LinearLayout) view.findViewById(R.id.layout_digitNine);
        starLayout = (LinearLayout) view.findViewById(R.id.layout_digitStar);
        zeroLayout = (LinearLayout) view.findViewById(R.id.layout_digitZero);
        hashLayout = (LinearLayout) view.findViewById(R.id.layout_digitHash);
        // The backspace cell and the number field go into static AppConfig fields, so every
        // listener below reads the same views. Each newly created view replaces them.
        AppConfig.backSpaceLayout = (LinearLayout) view.findViewById(R.id.img_dailerBackSpace);
        callButton = (ImageButton) view.findViewById(R.id.img_call_button);
        AppConfig.numberInput = (EditText) view.findViewById(R.id.edt_dailNumber);
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        // ToneGenerator volume runs from 0 to 100, so the ring volume is scaled by 14. For
        // example, a ring volume of 5 gives 70, and a ring volume of 0 gives a silent keypad.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 14 * volume);

        // Each digit key first stops any tone still playing, so quick presses do not overlap. It
        // then plays its DTMF tone for 100 ms and inserts the digit. A NullPointerException from
        // the tone calls is swallowed, so the digit is still typed.
        digitOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    toneGenerator.stopTone();
                    toneGenerator.startTone(ToneGenerator.TONE_DTMF_1, 100);
                } catch (NullPointerException nullex) {
                    //nothing
                }
                appendDigit("1");
            }
        });
        digitTwoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    toneGenerator.stopTone();
                    toneGenerator.startTone(ToneGenerator.TONE_DTMF_2, 100);
                } catch (NullPointerException nullex) {
                    //nothing
                }
                appendDigit("2");
            }
        });
        digitThreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    toneGenerator.stopTone();
                    toneGenerator.startTone(ToneGenerator.TONE_DTMF_3, 100);
                } catch (NullPointerException nullex) {
                    //nothing
                }
                appendDigit("3");
            }
        });
        digitFourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    toneGenerator.stopTone();
                    toneGenerator.startTone(ToneGenerator.TONE_DTMF_4, 100);
                } catch (NullPointerException nullex) {
                    //nothing
                }
                appendDigit("4");
            }
        });
        digitFiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    toneGenerator.stopTone();
                    toneGenerator.startTone(ToneGenerator.TONE_DTMF_5, 100);
                } catch (NullPointerException nullex) {
                    //nothing
                }
                appendDigit("5");
            }
        });
        digitSixLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    toneGenerator.stopTone();
                    toneGenerator.startTone(ToneGenerator.TONE_DTMF_6, 100);
                } catch (NullPointerException nullex) {
                    //nothing
                }
                appendDigit("6");
            }
        });
        digitSevenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    toneGenerator.stopTone();
                    toneGenerator.startTone(ToneGenerator.TONE_DTMF_7, 100);
                } catch (NullPointerException nullex) {
                    //nothing
                }
                appendDigit("7");
            }
        });
        digitEightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    toneGenerator.stopTone();
                    toneGenerator.startTone(ToneGenerator.TONE_DTMF_8, 100);
                } catch (NullPointerException nullex) {
                    //nothing
                }
                appendDigit("8");
            }
        });
        digitNineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    toneGenerator.stopTone();
                    toneGenerator.startTone(ToneGenerator.TONE_DTMF_9, 100);
                } catch (NullPointerException nullex) {
                    //nothing
                }
                appendDigit("9");

            }
        });
        zeroLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    toneGenerator.stopTone();
                    toneGenerator.startTone(ToneGenerator.TONE_DTMF_0, 100);
                } catch (NullPointerException nullex) {
                    //nothing
                }
                appendDigit("0");
            }
        });
        // A long press on 0 types "+" instead, with no tone. Returning true consumes the press, so
        // the click for "0" is not delivered as well.
        zeroLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                appendDigit("+");
                return true;
            }
        });
        // The * and # keys type their character without playing a tone.
        starLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                appendDigit("*");
            }
        });
        hashLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                appendDigit("#");
            }
        });
        // The cursor stays hidden until the field is first touched.
        AppConfig.numberInput.setCursorVisible(false);
        View.OnTouchListener cursorListener = new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                AppConfig.numberInput.setCursorVisible(true);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        EditText editText = (EditText) v;
                        Layout layout = editText.getLayout();
                        int line = 0;    // first line
                        // Adding the scroll offset turns the touch x into layout coordinates, so a
                        // field scrolled to show its end still maps the touch to the right
                        // character.
                        float x = event.getX() + AppConfig.numberInput.getScrollX();
                        int offset = layout.getOffsetForHorizontal(line, x);
                        AppConfig.cursorOffset = offset;
                        Log.e("Tag ", "offset " + (AppConfig.cursorOffset));
                        // A touch at offset 0, the very start of the text, does not request focus.
                        if (offset > 0) {
                            AppConfig.numberInput.requestFocus();
                        }

                        // A touch past the end of the text puts the cursor after the last
                        // character. Otherwise it goes one before the offset the layout reports,
                        // but not before the start.
                        // The offset is also kept in AppConfig.cursorOffset, which appendDigit
                        // uses to place the next digit.
                        if (x > layout.getLineMax(0)) {
                            AppConfig.numberInput.setSelection(offset);     // touch was at end of text
                        } else {
                            AppConfig.numberInput.setSelection(Math.max(offset - 1, 0));
                        }
                        break;
                }
                // Returning false lets the EditText handle the touch itself as well, including the
                // long press that opens the paste popup.
                return false;
            }
        };
        AppConfig.numberInput.setOnTouchListener(cursorListener);
        // A one-item popup offers paste. The field's long-press listener below shows it.
        final ActionItem pasteItem = new ActionItem("PASTE");
        final ActionPopup pastePopup = new ActionPopup(this.getActivity());
        pastePopup.addActionItem(pasteItem);

        final ActionPopup.ActionListener listener;

        listener = new ActionPopup.ActionListener() {
            @Override
            public final void onActionSelected(int actionId) {
                switch (actionId) {
                    // Only action id 1 pastes. Any other id is ignored.
                    case 1:
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        try {
                            // Only the first clip item is used. With nothing on the clipboard,
                            // getPrimaryClip returns null and this line throws; the outer catch
                            // prints the exception and the field stays unchanged.
                            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                            if (item.getText() != null) {

                                try {
                                    AppConfig.numberInput.getText().insert(AppConfig.numberInput.getSelectionStart(), item.getText());
                                    // The next digit goes after the pasted text.
                                    AppConfig.cursorOffset = AppConfig.numberInput.getSelectionStart();
                                    // "pos" is set to the full text length even when the paste
                                    // landed mid-text. cursorOffset, which appendDigit checks
                                    // first when it is positive, holds the real insertion point.
                                    savePreference("pos", "" + AppConfig.numberInput.getText().length(), getActivity());
                                    if (AppConfig.numberInput.getText().length() > 0 && AppConfig.backSpaceLayout.getVisibility() == View.GONE) {
                                        AppConfig.backSpaceLayout.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    default:
                        break;
                }
            }
        };

        pastePopup.setOnActionListener(listener);
        AppConfig.numberInput.setLongClickable(true);
        // Returning true consumes the long press, so the field's own text-selection handling does
        // not start.
        AppConfig.numberInput.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                pastePopup.show(view);
                return true;
            }
        });
        // A long press clears the whole field. Returning false leaves the press unconsumed, so
        // Android can also deliver the click on release. With the field already empty, that click
        // only resets "pos" and cursorOffset to 0.
        AppConfig.backSpaceLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                savePreference("pos", "0", DialerFragment.this.getActivity());
                AppConfig.numberInput.setText("");
                AppConfig.backSpaceLayout.setVisibility(View.GONE);
                return false;
            }
        });
        AppConfig.backSpaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Deletes the character before the selection. With no selection it falls back to
                // the stored "pos", where -1 means the end of the text. After a delete, "pos" holds
                // the new text length.
                int pos;
                if (AppConfig.numberInput.getText().length() > 0) {
                    // cursorOffset moves back one step on every press while text remains. This
                    // keeps appendDigit's insertion point behind the deleted character.
                    AppConfig.cursorOffset--;
                    // getSelectionStart returns -1 when the field has no cursor, and only then is
                    // the stored "pos" used.
                    if (AppConfig.numberInput.getSelectionStart() >= 0) {
                        pos = AppConfig.numberInput.getSelectionStart();

                    } else {
                        pos = Integer.parseInt(loadPreference("pos"));
                    }
                    if (pos == -1) {
                        pos = AppConfig.numberInput.getEditableText().length();
                    }
                    if (pos > 0) {
                        // Example: the text "123" with the cursor at 3 deletes the range 2 to 3,
                        // leaving "12", and "pos" becomes "2". A pos of 0 deletes nothing.
                        AppConfig.numberInput.getEditableText().delete(pos - 1, pos);

                        savePreference("pos", AppConfig.numberInput.getText().toString().length() + "", getActivity());
                    }
                }
                // Once the text is empty, every piece of position state returns to 0 and backspace
                // is hidden.
                if (AppConfig.numberInput.getText().length() <= 0) {
                    savePreference("pos", "0", getActivity());
                    AppConfig.numberInput.setText("");
                    AppConfig.backSpaceLayout.setVisibility(View.GONE);
                    AppConfig.cursorOffset = 0;
                }
            }
        });
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AppConfig.isCalling = true;
                try {
                    CoreProvider coreHelper = CoreProvider.getInstance();
                    boolean isIncomingCallAccepted = false;
                    // A pending incoming call takes precedence. The button answers it, and nothing
                    // typed is dialed.
                    if (coreHelper.linphoneCore.isInComingInvitePending()) {
                        coreHelper.linphoneCore.acceptCall(coreHelper.linphoneCore.getCurrentCall());
                        isIncomingCallAccepted = true;
                    }
                    if (!isIncomingCallAccepted) {
                        // The exact text *999# starts an update check instead of a call.
                        if (AppConfig.numberInput.getText().toString().equalsIgnoreCase("*999#") || AppConfig.numberInput.getText().toString().equals("*999#")) {
                            UpdateChecker updateChecker = new UpdateChecker(getActivity(), session);
                            updateChecker.checkAdaptorVersion();
                        } else if (!(AppConfig.numberInput.getText().length() <= 0 || AppConfig.numberInput.getText().toString().contains("*")) && !AppConfig.numberInput.getText().toString().contains("#")) {
                            lastNumber = AppConfig.numberInput.getText().toString();
                            CoreProvider.getInstance().makeCall(AppConfig.numberInput.getText().toString().trim().replaceAll("[^0-9+]", ""), AppConfig.numberInput.getText().toString());
                        } else if (LauncherActivity.recentCalls.size() == 0) {
                            AppConfig.numberInput.setText("");
                        } else {
                            CallLogEntry callLog = LauncherActivity.recentCalls.get(0);
                            AppConfig.numberInput.setText(callLog.phoneNumber);
                            AppConfig.backSpaceLayout.setVisibility(View.VISIBLE);
                            AppConfig.cursorOffset = AppConfig.numberInput.getText().length();
                            AppConfig.numberInput.setSelection(AppConfig.cursorOffset);
                            savePreference("pos", "" + AppConfig.cursorOffset, getActivity());
                        }
                    }
                } catch (LinphoneCoreException exception) {
                    // A failed call is ended and the typed text is shown in the warning.
                    CoreProvider.getInstance().terminateCall();
                    Toast.makeText(DialerFragment.this.getActivity(), String.format(getResources().getString(R.string.warning_wrong_destination_address), AppConfig.numberInput.getText().toString()), Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Backspace visibility is set again to match whatever the shared field holds when the
        // fragment returns.
        if (AppConfig.numberInput.getText().length() <= 0) {
            AppConfig.backSpaceLayout.setVisibility(View.GONE);
        } else {
            AppConfig.backSpaceLayout.setVisibility(View.VISIBLE);
        }
        if (!this.needsRefresh) {
            this.needsRefresh = true;
        }
        try {
            // A null core is skipped. Any exception while querying the core is printed and does
            // not stop the resume.
            LinphoneCore lc = CoreProvider.getCore();
            if (lc != null) {
                lc.getCallsNb();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public final void onDestroyView() {
        // Frees the tone generator's native resources before the view goes away. The next
        // onCreateView makes a new one.
        toneGenerator.release();
        super.onDestroyView();
    }

    public static void doNothing() {
        //nothing
    }

    /**
     * Static, so it can be called with any Context. It writes one string to the default shared
     * preferences, and commit blocks until the value is stored.
     */
    public static void savePreference(String key, String value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns "" when the key was never written. Callers that pass the result to Integer.parseInt
     * therefore need "pos" to have been saved first, because "" would throw a
     * NumberFormatException.
     */
    public final String loadPreference(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return prefs.getString(key, "");
    }

    // Inserts the typed character at the tracked cursor position ("pos" preference / cursorOffset).
    void appendDigit(String dtmf) {
        try {
            String first, second;

            // Set when the digit goes at the very front. In that case the selection is placed at
            // cursorOffset, which is 1, instead of at curPos.
            Boolean readFirst = false;
            // An empty field starts from position 0, however it was emptied.
            if (AppConfig.numberInput.getText().length() == 0) {
                AppConfig.cursorOffset = 0;
                savePreference("pos", "0", getActivity());
            }
            // A stored "pos" of 0 is replaced with the current selection start. This way a cursor
            // that sits elsewhere is not treated as position 0.
            if ((loadPreference("pos")).equalsIgnoreCase("0")) {
                savePreference("pos", String.valueOf(AppConfig.numberInput.getSelectionStart()), getActivity());
            }
            // Typing always leaves the text non-empty, so backspace is shown before any splitting.
            AppConfig.backSpaceLayout.setVisibility(View.VISIBLE);
            String str = AppConfig.numberInput.getText().toString();

            // A touched cursor position takes priority over "pos". In the last two branches, "pos"
            // is set to the text length before the split, so the second part runs to the end. For
            // example, "1234" with cursorOffset 2 takes the last branch and splits at index 2 into
            // "12" and "34".
            if (AppConfig.cursorOffset > 0) {
                if (AppConfig.numberInput.getText().toString().length() == AppConfig.cursorOffset) {
                    first = str.substring(0, AppConfig.cursorOffset);
                    second = str.substring(AppConfig.cursorOffset, Integer.parseInt(loadPreference("pos")));
                    savePreference("pos", "" + AppConfig.numberInput.getText().toString().length(), getActivity());

                } else if (AppConfig.numberInput.getText().toString().length() == Integer.parseInt(loadPreference("pos"))) {
                    savePreference("pos", "" + AppConfig.numberInput.getText().toString().length(), getActivity());
                    first = str.substring(0, AppConfig.cursorOffset);
                    second = str.substring(AppConfig.cursorOffset, Integer.parseInt(loadPreference("pos")));
                } else {
                    savePreference("pos", "" + AppConfig.numberInput.getText().toString().length(), getActivity());
                    first = str.substring(0, AppConfig.cursorOffset);
                    second = str.substring(AppConfig.cursorOffset, Integer.parseInt(loadPreference("pos")));
                }

            } else {
                // With no positive cursorOffset and the selection at 0, the digit goes first.
                // second takes the text up to "pos", and cursorOffset becomes 1 so the next digit
                // follows this one.
                if (AppConfig.numberInput.getSelectionStart() == 0) {

                    first = "";
                    second = str.substring(0, Integer.parseInt(loadPreference("pos")));
                    readFirst = true;
                    AppConfig.cursorOffset = 1;
                } else {
                    // Otherwise the text is split at "pos".
                    first = str.substring(0, Integer.parseInt(loadPreference("pos")));
                    second = str.substring(Integer.parseInt(loadPreference("pos")));
                }
            }
            // "pos" moves one past the inserted digit. Example: typing 5 into an empty field with
            // the selection at 0 takes the front branch, gives "5" and curPos 1, and puts the
            // selection at 1. Typing 6 next finds cursorOffset 1 equal to the length, so it splits
            // "5" into "5" and "". The result is "56" with the selection and cursorOffset at 2.
            int curPos = Integer.parseInt(loadPreference("pos")) + 1;
            savePreference("pos", String.valueOf(curPos), getActivity());
            // The whole text is replaced, not edited in place. That is why the selection is set
            // again right after.
            AppConfig.numberInput.setText(first + dtmf + second);
            if (readFirst) {
                AppConfig.numberInput.setSelection(AppConfig.cursorOffset);
            } else {
                if (AppConfig.cursorOffset > 0) {
                    // The selection lands just after the new digit, and cursorOffset follows it so
                    // repeated presses keep typing in sequence.
                    AppConfig.numberInput.setSelection(AppConfig.cursorOffset + 1);
                    AppConfig.cursorOffset++;
                } else {
                    AppConfig.numberInput.setSelection(curPos);
                }

            }

        } catch (Exception e) {
            // A failed split, such as a "pos" outside the text, is printed here. The field keeps
            // its old text, but any "pos" values already saved in this call stay.
            e.printStackTrace();
        }
    }


}

/*
 * Shows the app's modal popups: a one-button message, a one-button message with a follow-up
 * action, a text-input dialog, a dialog with one to three choices, and a plain item list. Each
 * public method first returns silently when the given context is an Activity that is finishing or,
 * on API 17 and later, destroyed. Otherwise it hands a Runnable to
 * WATERMARKManagerApplication.runOnMainThread, and that Runnable inflates the layout, fills in the
 * texts, wires the buttons and shows the dialog. The choice dialog is built by
 * OptionsPopupRunnable, whose inner listener classes read its fields to pick which
 * ParameterizedRunnable to run and what to put in its parameter. All but the list dialog are
 * non-cancelable, so only their own buttons close them.
 */
package com.briderio.addremovewatermark.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.WATERMARKManagerApplication;
import com.briderio.addremovewatermark.model.ParameterizedRunnable;

import java.util.ArrayList;

/**
 * Static helpers only, with no fields; each dialog keeps its own views and callbacks in the
 * closures created for it.
 */
public class AlertDialogs
{
    /**
     * Shows title and message in layout_popup_alert with a single positive button whose only
     * effect is to dismiss the dialog; use showMessageWithCallback when the press must trigger
     * work.
     */
    public static void showMessage(Context context, String title, String message, String positiveMsg)
    {
        // Contexts that are not an Activity, such as the application, skip the lifecycle check and
        // always reach the dialog code.
        if (context instanceof Activity)
        {
            // Don't show a dialog on an activity that is going away
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices test
                // isFinishing alone; returning here drops the dialog quietly instead of adding a
                // window to an activity that is going away.
                if (((Activity) context).isDestroyed() || ((Activity) context).isFinishing()) return;
            }
            else if (((Activity) context).isFinishing()) return;
        }

        // All view creation happens inside this Runnable, not on the caller's thread.
        WATERMARKManagerApplication.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The Builder's own title and buttons stay unused; the custom layout is attached
                // through setView below.
                final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                final View popupView = View.inflate(context, R.layout.layout_popup_alert, null);

                ((TextView)popupView.findViewById(R.id.txt_title)).setText(title);
                ((TextView)popupView.findViewById(R.id.txt_message)).setText(message);
                ((TextView)popupView.findViewById(R.id.btn_positive)).setText(positiveMsg);

                // The click target is the rl_btn_positive container, not the btn_positive text, so
                // the whole button area reacts.
                popupView.findViewById(R.id.rl_btn_positive).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        alertDialog.dismiss();
                    }
                });

                alertDialog.setView(popupView);
                // With cancelable off, the back key and touches outside the dialog do not close
                // it; the positive button is the only way out.
                alertDialog.setCancelable(false);

                alertDialog.show();
            }
        });
    }

    /**
     * Same popup as showMessage, but pressing the button first runs callback and then dismisses; a
     * null callback makes it behave exactly like showMessage.
     */
    public static void showMessageWithCallback(Context context, String title, String message, String positiveMsg, final Runnable callback)
    {
        if (context instanceof Activity)
        {
            // Don't show a dialog on an activity that is going away
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                if (((Activity) context).isDestroyed() || ((Activity) context).isFinishing()) return;
            }
            else if (((Activity) context).isFinishing()) return;
        }

        WATERMARKManagerApplication.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                final View popupView = View.inflate(context, R.layout.layout_popup_alert, null);

                ((TextView)popupView.findViewById(R.id.txt_title)).setText(title);
                ((TextView)popupView.findViewById(R.id.txt_message)).setText(message);
                ((TextView)popupView.findViewById(R.id.btn_positive)).setText(positiveMsg);

                popupView.findViewById(R.id.rl_btn_positive).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (callback != null)
                        {
                            // The callback runs before dismiss, while the dialog is still showing.
                            callback.run();
                        }

                        alertDialog.dismiss();
                    }
                });

                alertDialog.setView(popupView);
                alertDialog.setCancelable(false);

                alertDialog.show();
            }
        });
    }

    /**
     * Shows layout_popup_input with a text field; a button gets its text and listener only when
     * its message is non-null and non-empty. The positive button does not dismiss: ok receives the
     * EditText in parameter and the AlertDialog in parameter2, so it can check the input and
     * dismiss the dialog itself. The negative button runs cancel, hides the keyboard and then
     * dismisses.
     */
    public static void showInputDialog(Context context, String title, String desc, String negativeMsg, String positiveMsg, final Runnable cancel, final ParameterizedRunnable ok)
    {
        if (context instanceof Activity)
        {
            // Don't show a dialog on an activity that is going away
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                if (((Activity) context).isDestroyed() || ((Activity) context).isFinishing()) return;
            }
            else if (((Activity) context).isFinishing()) return;
        }

        WATERMARKManagerApplication.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                final View popupView = View.inflate(context, R.layout.layout_popup_input, null);

                ((TextView)popupView.findViewById(R.id.txt_title)).setText(title);
                ((TextView)popupView.findViewById(R.id.txt_message)).setText(desc);

                final EditText input = popupView.findViewById(R.id.et_input);

                // Before show, any listener on each labelled button is cleared; the working
                // listeners are attached after show, further down.
                if (negativeMsg != null && negativeMsg.length() > 0)
                {
                    ((TextView)popupView.findViewById(R.id.btn_negative)).setText(negativeMsg);
                    popupView.findViewById(R.id.btn_negative).setOnClickListener(null);
                }
                if (positiveMsg != null && positiveMsg.length() > 0)
                {
                    ((TextView)popupView.findViewById(R.id.btn_positive)).setText(positiveMsg);
                    popupView.findViewById(R.id.btn_positive).setOnClickListener(null);
                }

                alertDialog.setView(popupView);
                alertDialog.setCancelable(false);

                // The buttons are wired after show(); they are still the same views inside
                // popupView, so attaching listeners now takes effect.
                alertDialog.show();

                if (positiveMsg != null && positiveMsg.length() > 0)
                {
                    ((TextView)popupView.findViewById(R.id.btn_positive)).setText(positiveMsg);
                    popupView.findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            if (ok != null)
                            {
                                // parameter and parameter2 are overwritten on every press, so one
                                // ParameterizedRunnable instance should not serve two dialogs that
                                // are open at once.
                                ok.parameter = input;
                                ok.parameter2 = alertDialog;
                                ok.run();
                            }

                            // The keyboard is hidden after ok.run(), and the dialog stays up
                            // unless ok dismissed it through parameter2.
                            AppUtilities.hideKeyboard(context, input);
                        }
                    });
                }
                if (negativeMsg != null && negativeMsg.length() > 0)
                {
                    ((TextView)popupView.findViewById(R.id.btn_negative)).setText(negativeMsg);
                    // Clearing and then setting leaves exactly one listener, the one below.
                    popupView.findViewById(R.id.btn_negative).setOnClickListener(null);
                    popupView.findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            if (cancel != null)
                            {
                                cancel.run();
                            }

                            AppUtilities.hideKeyboard(context, input);

                            // The order is cancel, then hiding the keyboard, then dismiss, so
                            // cancel runs while the dialog is still on screen.
                            alertDialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows up to three labelled choices, with ok1, ok2 and ok3 paired to choice1, choice2 and
     * choice3. Null or empty choice texts are left out, and the layout adapts to how many remain.
     * When showRememberChoice is true, a remember checkbox appears and its state is passed to the
     * chosen callback as a Boolean in parameter.
     */
    public static void showChoiceDialog(Context context, String title, String desc,
                                        String choice1, String choice2, String choice3,
                                        ParameterizedRunnable ok1,
                                        ParameterizedRunnable ok2,
                                        ParameterizedRunnable ok3,
                                        boolean showRememberChoice)
    {
        if (context instanceof Activity)
        {
            // Don't show a dialog on an activity that is going away
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                if (((Activity) context).isDestroyed() || ((Activity) context).isFinishing()) return;
            }
            else if (((Activity) context).isFinishing()) return;
        }

        // The constructor takes firstCallback before showRememberChoice, so ok1 goes in ahead of
        // the flag and ok2, ok3 after it; keep this order if either signature changes.
        WATERMARKManagerApplication.runOnMainThread(new OptionsPopupRunnable(context, title, desc, choice1, choice2, choice3, ok1, showRememberChoice, ok2, ok3));
    }

    /**
     * Shows a standard list dialog where tapping item i runs actions.get(i). title must not be
     * null, and actions needs an entry for each item index; a null entry means that item only
     * closes the list.
     */
    public static void showListDialog(Context context, String title, boolean cancelable, CharSequence[] items, ArrayList<Runnable> actions)
    {
        if (context instanceof Activity)
        {
            // Don't show a dialog on an activity that is going away
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                if (((Activity) context).isDestroyed() || ((Activity) context).isFinishing()) return;
            }
            else if (((Activity) context).isFinishing()) return;
        }

        WATERMARKManagerApplication.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                // An empty title shows neither a title nor the info icon.
                if (title.length() > 0)
                {
                    builder.setTitle(title);
                    builder.setIcon(R.drawable.ic_info_small);
                }

                // Unlike the other dialogs here, cancelability is up to the caller; when true,
                // back or an outside touch closes the list without running any action.
                builder.setCancelable(cancelable);

                builder.setItems(items, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // perform action
                        if (actions.get(which) != null)
                        {
                            // For example, with items {"Edit", "Delete"}, tapping the second gives
                            // which = 1 and runs actions.get(1).
                            actions.get(which).run();
                        }
                    }
                });

                builder.create().show();
            }
        });
    }

    /**
     * Builds the choice dialog when run, from the values captured at construction. Its listener
     * classes are non-static inner classes, so they read these fields directly instead of
     * receiving them.
     */
    static final class OptionsPopupRunnable implements Runnable
    {
        final Context context;
        final String title;
        final String message;
        /**
         * A label counts as present only when it is non-null and non-empty, both when buttons are
         * counted and when a listener picks a callback.
         */
        final String firstText;
        final String secondText;
        final String thirdText;

        final ParameterizedRunnable firstCallback;
        /**
         * When false, the checkbox stays hidden and every callback gets false in parameter,
         * without the checkbox being looked up.
         */
        final boolean showRememberChoice;
        final ParameterizedRunnable secondCallback;
        final ParameterizedRunnable thirdCallback;

        OptionsPopupRunnable(Context context, String title, String message, String firstText, String secondText, String thirdText, ParameterizedRunnable firstCallback, boolean showRememberChoice, ParameterizedRunnable secondCallback, ParameterizedRunnable thirdCallback)
        {
            this.context = context;
            this.title = title;
            this.message = message;
            this.firstText = firstText;
            this.secondText = secondText;
            this.thirdText = thirdText;
            this.firstCallback = firstCallback;
            this.showRememberChoice = showRememberChoice;
            this.secondCallback = secondCallback;
            this.thirdCallback = thirdCallback;
        }

        @Override
        public void run()
        {
            // count is the number of present labels, 0 to 3, and chooses which button row is
            // shown.
            int count = 0;

            final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            final View popupView = View.inflate(context, R.layout.layout_popup_alert, null);

            ((TextView) popupView.findViewById(R.id.txt_title)).setText(title);
            ((TextView) popupView.findViewById(R.id.txt_message)).setText(message);

            if ((firstText != null && firstText.length() > 0)) count++;
            if ((secondText != null && secondText.length() > 0)) count++;
            if ((thirdText != null && thirdText.length() > 0)) count++;

            // If only one option
            if (count == 1)
            {
                // Picks the single present label: with only thirdText = "Later" set, the first two
                // tests fail and choiceText becomes "Later".
                String choiceText = firstText != null && firstText.length() > 0 ? firstText : secondText != null && secondText.length() > 0 ? secondText : thirdText != null ? thirdText : "";

                ((TextView) popupView.findViewById(R.id.btn_positive)).setText(choiceText);
                // PrimaryChoiceListener repeats the same first-present test, so the callback it
                // runs matches the label shown.
                popupView.findViewById(R.id.rl_btn_positive).setOnClickListener(new PrimaryChoiceListener(alertDialog));
            }
            // If two options
            else if (count == 2)
            {
                // The single positive row is hidden and the two-button row rl_two_options is shown
                // instead.
                popupView.findViewById(R.id.rl_btn_positive).setVisibility(View.GONE);
                popupView.findViewById(R.id.rl_two_options).setVisibility(View.VISIBLE);

                // Slot A takes the earlier present label and slot B the later one. First and
                // second give A = first, B = second; first and third give A = first, B = third;
                // second and third give A = second, B = third. Each pairing has its own listener
                // class, so the matching callback fires.
                if (firstText != null && firstText.length() > 0)
                {
                    ((TextView) popupView.findViewById(R.id.btn_options_a)).setText(firstText);
                    popupView.findViewById(R.id.btn_options_a).setOnClickListener(new OptionAListener(alertDialog));
                }
                if (secondText != null && secondText.length() > 0)
                {
                    // Without a first label, the second moves into slot A, and AltOptionAListener
                    // still runs secondCallback.
                    if (firstText == null || firstText.length() == 0)
                    {
                        ((TextView) popupView.findViewById(R.id.btn_options_a)).setText(secondText);
                        popupView.findViewById(R.id.btn_options_a).setOnClickListener(new AltOptionAListener(alertDialog));
                    }
                    else
                    {
                        ((TextView) popupView.findViewById(R.id.btn_options_b)).setText(secondText);
                        popupView.findViewById(R.id.btn_options_b).setOnClickListener(new OptionBListener(alertDialog));
                    }
                }
                // With count 2 and a third label present, first and second cannot both be present,
                // so slot B is free for it.
                if (thirdText != null && thirdText.length() > 0)
                {
                    ((TextView) popupView.findViewById(R.id.btn_options_b)).setText(thirdText);
                    popupView.findViewById(R.id.btn_options_b).setOnClickListener(new OptionCListener(alertDialog));
                }
            }
            // If three options
            else if (count == 3)
            {
                // If all options are included
                popupView.findViewById(R.id.rl_btn_positive).setVisibility(View.GONE);
                // Three labels use a separate row with its own button ids (a2, b2, c), mapped one
                // to one to the three callbacks.
                popupView.findViewById(R.id.rl_three_options).setVisibility(View.VISIBLE);

                ((TextView) popupView.findViewById(R.id.btn_options_a2)).setText(firstText);
                popupView.findViewById(R.id.btn_options_a2).setOnClickListener(new ThreeOptionAListener(alertDialog));

                ((TextView) popupView.findViewById(R.id.btn_options_b2)).setText(secondText);
                popupView.findViewById(R.id.btn_options_b2).setOnClickListener(new ThreeOptionBListener(alertDialog));

                ((TextView) popupView.findViewById(R.id.btn_options_c)).setText(thirdText);
                popupView.findViewById(R.id.btn_options_c).setOnClickListener(new ThreeOptionCListener(alertDialog));
            }

            if (showRememberChoice)
            {
                // The checkbox lives inside popupView, so the listeners find it from the clicked
                // view's root.
                popupView.findViewById(R.id.chk_remember_choice).setVisibility(View.VISIBLE);
            }

            alertDialog.setView(popupView);
            // Non-cancelable: the dialog closes only through one of the choice buttons.
            alertDialog.setCancelable(false);

            alertDialog.show();
        }

        /**
         * Handles the one-button case by running the callback of the first present label, tested
         * in the order first, second, third; a null callback is skipped, but the dialog still
         * closes.
         */
        class PrimaryChoiceListener implements View.OnClickListener
        {
            final AlertDialog alertDialog;

            PrimaryChoiceListener(AlertDialog alertDialog)
            {
                this.alertDialog = alertDialog;
            }

            @Override
            public void onClick(View view)
            {
                if (firstText != null && firstText.length() > 0)
                {
                    if (firstCallback != null)
                    {
                        // getRootView from the button reaches the view tree that holds
                        // chk_remember_choice; with showRememberChoice false, the && stops before
                        // the lookup and parameter becomes false.
                        firstCallback.parameter = showRememberChoice && ((CheckBox)view.getRootView().findViewById(R.id.chk_remember_choice)).isChecked();
                        firstCallback.run();
                    }
                }
                else if (secondText != null && secondText.length() > 0)
                {
                    if (secondCallback != null)
                    {
                        secondCallback.parameter = showRememberChoice && ((CheckBox)view.getRootView().findViewById(R.id.chk_remember_choice)).isChecked();
                        secondCallback.run();
                    }
                }
                else if (thirdText != null && thirdText.length() > 0)
                {
                    if (thirdCallback != null)
                    {
                        thirdCallback.parameter = showRememberChoice && ((CheckBox)view.getRootView().findViewById(R.id.chk_remember_choice)).isChecked();
                        thirdCallback.run();
                    }
                }

                // Dismiss follows the callback, so the callback runs while the dialog is still
                // showing.
                alertDialog.dismiss();
            }
        }

        /**
         * Slot A of the two-button row when firstText is present; runs firstCallback.
         */
        class OptionAListener implements View.OnClickListener
        {
            final AlertDialog alertDialog;

            OptionAListener(AlertDialog alertDialog)
            {
                this.alertDialog = alertDialog;
            }

            @Override
            public void onClick(View view)
            {
                if (firstCallback != null)
                {
                    firstCallback.parameter = showRememberChoice && ((CheckBox)view.getRootView().findViewById(R.id.chk_remember_choice)).isChecked();
                    firstCallback.run();
                }

                alertDialog.dismiss();
            }
        }

        /**
         * Slot A of the two-button row when firstText is absent, so the slot shows secondText and
         * runs secondCallback.
         */
        class AltOptionAListener implements View.OnClickListener
        {
            final AlertDialog alertDialog;

            AltOptionAListener(AlertDialog alertDialog)
            {
                this.alertDialog = alertDialog;
            }

            @Override
            public void onClick(View view)
            {
                if (secondCallback != null)
                {
                    secondCallback.parameter = showRememberChoice && ((CheckBox)view.getRootView().findViewById(R.id.chk_remember_choice)).isChecked();
                    secondCallback.run();
                }

                alertDialog.dismiss();
            }
        }

        /**
         * Slot B of the two-button row when both firstText and secondText are present; runs
         * secondCallback.
         */
        class OptionBListener implements View.OnClickListener
        {
            final AlertDialog alertDialog;

            OptionBListener(AlertDialog alertDialog)
            {
                this.alertDialog = alertDialog;
            }

            @Override
            public void onClick(View view)
            {
                if (secondCallback != null)
                {
                    secondCallback.parameter = showRememberChoice && ((CheckBox)view.getRootView().findViewById(R.id.chk_remember_choice)).isChecked();
                    secondCallback.run();
                }

                alertDialog.dismiss();
            }
        }

        /**
         * Slot B of the two-button row when thirdText is present; runs thirdCallback.
         */
        class OptionCListener implements View.OnClickListener
        {
            final AlertDialog alertDialog;

            OptionCListener(AlertDialog alertDialog)
            {
                this.alertDialog = alertDialog;
            }

            @Override
            public void onClick(View view)
            {
                if (thirdCallback != null)
                {
                    thirdCallback.parameter = showRememberChoice && ((CheckBox)view.getRootView().findViewById(R.id.chk_remember_choice)).isChecked();
                    thirdCallback.run();
                }

                alertDialog.dismiss();
            }
        }

        /**
         * Button a2 of the three-button row; runs firstCallback.
         */
        class ThreeOptionAListener implements View.OnClickListener
        {
            final AlertDialog alertDialog;

            ThreeOptionAListener(AlertDialog alertDialog)
            {
                this.alertDialog = alertDialog;
            }

            @Override
            public void onClick(View view)
            {
                if (firstCallback != null)
                {
                    firstCallback.parameter = showRememberChoice && ((CheckBox)view.getRootView().findViewById(R.id.chk_remember_choice)).isChecked();
                    firstCallback.run();
                }

                alertDialog.dismiss();
            }
        }

        /**
         * Button b2 of the three-button row; runs secondCallback.
         */
        class ThreeOptionBListener implements View.OnClickListener
        {
            final AlertDialog alertDialog;

            ThreeOptionBListener(AlertDialog alertDialog)
            {
                this.alertDialog = alertDialog;
            }

            @Override
            public void onClick(View view)
            {
                if (secondCallback != null)
                {
                    secondCallback.parameter = showRememberChoice && ((CheckBox)view.getRootView().findViewById(R.id.chk_remember_choice)).isChecked();
                    secondCallback.run();
                }

                alertDialog.dismiss();
            }
        }

        /**
         * Button c of the three-button row; runs thirdCallback.
         */
        class ThreeOptionCListener implements View.OnClickListener
        {
            final AlertDialog alertDialog;

            ThreeOptionCListener(AlertDialog alertDialog)
            {
                this.alertDialog = alertDialog;
            }

            @Override
            public void onClick(View view)
            {
                if (thirdCallback != null)
                {
                    thirdCallback.parameter = showRememberChoice && ((CheckBox)view.getRootView().findViewById(R.id.chk_remember_choice)).isChecked();
                    thirdCallback.run();
                }

                alertDialog.dismiss();
            }
        }
    }
}

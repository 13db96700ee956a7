/*
 * Runs the app for interactive use rather than asserting anything. It seeds accounts, wallets and
 * group members on the harness's server from system properties, optionally logs in, opens the
 * requested screen, then replays a list of steps and prints the visible texts after each one.
 * Screens are kept in a list of ActivityController objects that acts as a back stack: open pauses
 * and stops the top and pushes a new one, while settle picks up activities the app started and
 * pops those that finished, resuming the one below. perform finds views by resource id name,
 * preferring a showing dialog, and print writes those same id names, so each output tells which
 * targets the next step may use.
 */
package com.sk.weichat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sk.weichat.bean.RoomMember;
import com.sk.weichat.db.dao.RoomMemberDao;
import com.sk.weichat.stub.Accounts;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start (the host's part, see README): the stand-in server, then the app under Robolectric,
 * then the given steps, printing the screen after each. Its name is no test's, so only
 * {@code -Dtest=StartApp} runs it. Settings (all optional):
 * <ul>
 * <li>start.accounts: stand-in accounts, "AREACODE:PHONE:PASSWORD:NICKNAME,..."</li>
 * <li>start.login: "PHONE:PASSWORD" of one of them, logged in first through the app's code</li>
 * <li>start.wallet: "PHONE:BALANCE:PAYPASSWORD:BANKNAME:CARDNO,...": a real-name verified
 * wallet with that balance, pay password and one bound card</li>
 * <li>start.rooms: group members on the stand-in and the device, "ROOMID:PHONE:ROLE,..."</li>
 * <li>start.activity: the screen's class name (default: the launcher); start.extras: "k=v;k=int:4"</li>
 * <li>start.order: "PAYEE_PHONE:DESC:MONEY", a QuickPay order whose link is the intent's data</li>
 * <li>start.steps: "tap:ID;type:ID=TEXT;wait:SECONDS;back", ID a view id name, TEXT $sms for the
 * SMS code the stand-in sent last</li>
 * <li>start.port: the stand-in's port (default: a free one)</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Integer.getInteger returns 0 when start.port is absent or not a number.
     */
    @Rule
    public final AppHarness app = new AppHarness(Integer.getInteger("start.port", 0));
    /**
     * Open screens, bottom first; steps act on the last entry and print reads it.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * Counts the toasts already reported, so each step prints a new toast once; only the latest
     * text is read, so of several toasts raised in one step only the last is printed.
     */
    private int toastsSeen;

    @Test
    public void start() throws Exception {
        // Keyed by phone so that later settings can name accounts by phone alone; a phone missing
        // from start.accounts gives null and fails at its first use.
        Map<String, Accounts.Account> accounts = new HashMap<>();
        for (String spec : split(System.getProperty("start.accounts", ""), ",")) {
            Accounts.Account account = app.server.accounts.add(spec);
            accounts.put(account.phone, account);
        }
        for (String spec : split(System.getProperty("start.wallet", ""), ",")) {
            // The limit of 5 keeps any colons after the fourth inside the card number. For example
            // "P:50:123456:Bank:C" sets a balance of 50.0 and pay password 123456, and passes Bank
            // twice and C to addCard.
            String[] part = spec.split(":", 5);
            Accounts.Account account = accounts.get(part[0]);
            account.balance = Double.parseDouble(part[1]);
            account.setPayPassword(part[2]);
            account.realNameCertified = 1;
            app.server.wallet.addCard(account, part[3], part[3], part[4]);
        }
        for (String spec : split(System.getProperty("start.rooms", ""), ",")) {
            // Split on every colon with no limit, so room ids must not contain ':'.
            String[] part = spec.split(":");
            addRoomMember(part[0], accounts.get(part[1]), Integer.parseInt(part[2]));
        }
        System.out.println("stand-in server at " + app.server.baseUrl());
        String login = System.getProperty("start.login", "");
        if (!login.isEmpty()) {
            // The limit of 2 lets the password itself contain colons.
            String[] phoneAndPassword = login.split(":", 2);
            app.login(accounts.get(phoneAndPassword[0]), phoneAndPassword[1]);
        }

        String name = System.getProperty("start.activity", "");
        // With no start.activity the package's launcher intent is used, which is how the home
        // screen would open the app.
        Intent intent = name.isEmpty()
                ? app.context.getPackageManager().getLaunchIntentForPackage(app.context.getPackageName())
                : new Intent().setClassName(app.context, name);
        String order = System.getProperty("start.order", "");
        if (!order.isEmpty()) {
            String[] part = order.split(":", 3);
            // Creates the order on the server for the payee and sets its link as the intent's data
            // URI, so the opened screen reads it as if a link had been tapped.
            intent.setData(Uri.parse(app.server.account.addOrder(accounts.get(part[0]), part[1], Double.parseDouble(part[2])).url()));
        }
        for (String extra : split(System.getProperty("start.extras", ""), ";")) {
            String[] kv = extra.split("=", 2);
            // A value prefixed 'int:' becomes an int extra, so 'count=int:4' puts 4; any other
            // value stays a string, and an '=' after the first one belongs to the value.
            if (kv[1].startsWith("int:")) {
                intent.putExtra(kv[0], Integer.parseInt(kv[1].substring(4)));
            } else {
                intent.putExtra(kv[0], kv[1]);
            }
        }
        // The first screen is opened before settle, so settle's loop picks up any activities it
        // starts during setup.
        open(intent);
        settle();
        print("start");
        // Every step is followed by settle and print, so the output alternates a '== step' header
        // with the screen that results.
        for (String step : split(System.getProperty("start.steps", ""), ";")) {
            perform(step);
            settle();
            print(step);
        }
    }

    /**
     * Writes the membership both to the server's group and to the device database, so the app sees
     * the member without fetching the room first; the card name is set to the nickname.
     */
    private void addRoomMember(String roomId, Accounts.Account account, int role) {
        app.server.group.addMember(roomId, account, role);
        RoomMember member = new RoomMember();
        member.setRoomId(roomId);
        member.setUserId(account.userId);
        member.setUserName(account.nickName);
        member.setCardName(account.nickName);
        member.setRole(role);
        RoomMemberDao.getInstance().saveMember(member);
    }

    private void perform(String step) {
        // Both are looked up before acting, because a showing dialog takes back presses and, when
        // it holds the id, taps and typing too.
        Activity top = top();
        Dialog dialog = shownDialog();
        if (step.equals("back")) {
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                top.onBackPressed();
            }
            return;
        }
        // The limit of 2 keeps colons inside the argument; wait advances the main looper's clock
        // by whole seconds without sleeping in real time.
        String[] kindAndArg = step.split(":", 2);
        if (kindAndArg[0].equals("wait")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(kindAndArg[1])));
            return;
        }
        // For 'type' the text follows '='. For 'tap' there is no '=', so idAndText has one element
        // and only index 0 is read.
        String[] idAndText = kindAndArg[1].split("=", 2);
        // Resolves the id name against the app's resources; a name that leads to no view on screen
        // ends in the exception below.
        int id = top.getResources().getIdentifier(idAndText[0], "id", top.getPackageName());
        // The dialog is used only when it contains the view; otherwise the activity's own layout
        // is searched, so fields behind a dialog stay reachable.
        View view = dialog != null && dialog.findViewById(id) != null ? dialog.findViewById(id) : top.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idAndText[0] + " on the screen");
        }
        // The text '$sms' types the code the server sent last, so verification flows can run
        // without knowing that code in advance; any kind other than type is treated as a tap.
        if (kindAndArg[0].equals("type")) {
            ((TextView) view).setText("$sms".equals(idAndText[1]) ? app.server.account.lastCode() : idAndText[1]);
        } else {
            view.performClick();
        }
    }

    /** Lets about a second pass, following the screens the app opens and closes meanwhile. */
    private void settle() throws Exception {
        // Runs 30 rounds of a 30 ms real sleep plus 30 ms of looper time, about 0.9 s in total, so
        // background threads get wall time while scheduled main-thread work also runs.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            Intent started;
            // Drains every start the application recorded since the last round, opening each in
            // order as the new top screen.
            while ((started = shadowOf((android.app.Application) app.context).getNextStartedActivity()) != null) {
                open(started);
            }
            // Walks from the top down, so removing an entry does not skip the one below it.
            for (int s = screens.size() - 1; s >= 0; s--) {
                if (screens.get(s).get().isFinishing()) {
                    // The screen beneath comes back through restart and resume only when the
                    // finished one was on top; a finished screen lower in the stack is simply
                    // removed.
                    boolean wasTop = s == screens.size() - 1;
                    screens.remove(s).pause().stop().destroy();
                    if (wasTop && !screens.isEmpty()) {
                        screens.get(screens.size() - 1).restart().resume();
                    }
                }
            }
            // With every screen gone the app has closed and further waiting shows nothing, so
            // settle returns early.
            if (screens.isEmpty()) {
                return;
            }
        }
    }

    private void open(Intent intent) throws ClassNotFoundException {
        // An intent without a component, such as an implicit one aimed at another app, cannot be
        // built as an activity here, so it is only reported.
        if (intent.getComponent() == null) {
            System.out.println("(opens another app: " + intent.getAction() + ")");
            return;
        }
        String name = intent.getComponent().getClassName();
        if (!screens.isEmpty()) {
            // The current top is paused and stopped before the new screen goes through setup,
            // following the lifecycle order of an activity switch.
            screens.get(screens.size() - 1).pause().stop();
        }
        // Class.forName throws for an unknown name, and asSubclass throws for a class that is not
        // an Activity; either one ends the run.
        screens.add(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup());
    }

    private Activity top() {
        // Throws on an empty stack; print checks for that first, and perform assumes a screen is
        // open.
        return screens.get(screens.size() - 1).get();
    }

    /** The latest dialog still showing (one may have closed over it). */
    private static Dialog shownDialog() {
        // The list can hold dialogs that are no longer showing, so each one is checked with
        // isShowing, starting from the newest.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private void print(String step) {
        StringBuilder out = new StringBuilder("== " + step + "\n");
        if (screens.isEmpty()) {
            out.append("(the app has closed)\n");
        } else {
            Activity top = top();
            // Prefers the text of the app's centred title bar and falls back to the activity title
            // when that view is absent or empty.
            TextView title = top.findViewById(R.id.tv_title_center);
            out.append("screen: ").append(top.getClass().getSimpleName()).append(" | title: ")
                    .append(title != null && title.getText().length() > 0 ? title.getText() : top.getTitle()).append('\n');
            texts(top.getWindow().getDecorView(), out);
            Dialog dialog = shownDialog();
            if (dialog != null) {
                out.append("dialog:\n");
                texts(dialog.getWindow().getDecorView(), out);
            }
        }
        // Compares the total count with the last one seen, so a toast is printed after the step
        // that raised it and never again.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        System.out.print(out);
    }

    /** Each shown text, with its view's id name to tap or type into. */
    private static void texts(View view, StringBuilder out) {
        // Hidden views are skipped together with everything under them.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText();
            // An empty input shows its hint in brackets, so a field that needs typing can still be
            // found in the output.
            if (shown.length() == 0 && view instanceof EditText) {
                shown = "[" + text.getHint() + "]";
            } else if (text.getTransformationMethod() != null) {
                shown = text.getTransformationMethod().getTransformation(shown, text);  // a password's dots
            }
            // Texts that are still empty at this point are left out; a view with no id prints
            // without the '#' part.
            if (shown.length() > 0) {
                out.append("  ").append(shown);
                if (view.getId() != View.NO_ID) {
                    out.append("  #").append(view.getResources().getResourceEntryName(view.getId()));
                }
                out.append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            // Recurses depth-first in child order, so texts come out in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Trims each part and drops blank ones, so an empty property gives an empty list and stray
     * separators do no harm; String.split takes a regex, and ',' and ';' match themselves
     * literally.
     */
    private static List<String> split(String list, String separator) {
        List<String> parts = new ArrayList<>();
        for (String part : list.split(separator)) {
            if (!part.trim().isEmpty()) {
                parts.add(part.trim());
            }
        }
        return parts;
    }
}

/*
 * Drives the wallet top-up, finance and bank-account screens under Robolectric against the backend
 * that AppTestBase provides. Each test signs in first, then moves between activities by clicking
 * views and taking the activity that was launched next, checking toasts, list rows and the intents
 * started along the way. The bank-account test reuses one BankSetting instance through several
 * additions and deletions, so each later assertion depends on the steps before it. Its last step
 * stops the backend, so that step must stay at the end.
 */
package com.mimefen.kara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimefen.kara.activities.AddBankInfo;
import com.mimefen.kara.activities.AddCredit;
import com.mimefen.kara.activities.BankSetting;
import com.mimefen.kara.activities.Finance;
import com.mimefen.kara.activities.Login;
import com.mimefen.kara.activities.Main;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class FinanceTest extends AppTestBase {

    @Test
    public void chargeOpensTheBankPageWithItsReference() {
        Main main = signIn(PHONE);
        click(main, R.id.credit_lay);
        AddCredit credit = follow(AddCredit.class);
        // The greeting shows the wallet balance from the sign-in with thousands separators,
        // followed by a space and the currency symbol.
        assertEquals("250,000 " + string(R.string.currency_symbol), text(credit, R.id.welcome_textView1));

        type(credit, R.id.editTextNumber, "150000");
        // The field reformats digits as they are typed, so 150000 reads back as 150,000.
        assertEquals("150,000", text(credit, R.id.editTextNumber));
        click(credit, R.id.radioButton_saman);
        click(credit, R.id.add_credit_btn);
        // Confirming with a bank chosen opens the payment page through an ACTION_VIEW intent
        // instead of an in-app activity.
        Intent bank = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, bank.getAction());
        // \Q…\E makes the base URL match literally, so only the reference is a pattern: exactly 32
        // lowercase hex digits. The message argument prints the actual URL if the match fails.
        assertTrue(bank.getDataString(), bank.getDataString().matches("\\Q" + backend.url() + "bank/?RefId=\\E[0-9a-f]{32}"));
    }

    @Test
    public void amountChecksAndAnExpiredSession() {
        signIn(PHONE);
        AddCredit credit = start(AddCredit.class);
        click(credit, R.id.add_credit_btn);
        // Each click gives one toast, and the checks run in a fixed order: first an empty field,
        // then an amount below Constant.minAmount, then an eleven-digit amount that is rejected as
        // too large.
        assertEquals(string(R.string.add_credit_text), toast());
        type(credit, R.id.editTextNumber, String.valueOf(Constant.minAmount - 1));
        click(credit, R.id.add_credit_btn);
        assertEquals(string(R.string.add_credit_less), toast());
        type(credit, R.id.editTextNumber, "12345678901");
        click(credit, R.id.add_credit_btn);
        assertEquals(string(R.string.amount_too_large), toast());

        // No bank chosen: the stand-in refuses the charge.
        type(credit, R.id.editTextNumber, String.valueOf(Constant.minAmount));
        click(credit, R.id.add_credit_btn);
        assertEquals(string(R.string.server_error), toast());

        // The backend does not recognise this token, so the next request answers 401. The screen
        // then shows e401, finishes, and hands over to Login.
        Constant.token = "expired";
        click(credit, R.id.radioButton_mellat);
        click(credit, R.id.add_credit_btn);
        assertEquals(string(R.string.e401), toast());
        assertTrue(credit.isFinishing());
        follow(Login.class);
    }

    @Test
    public void financeOpensAddCreditAndBankSetting() {
        signIn(PHONE);
        Finance finance = start(Finance.class);
        click(finance, R.id.add_credit_btn);
        follow(AddCredit.class);
        click(finance, R.id.bank_setting_btn);
        follow(BankSetting.class);
    }

    /**
     * Adds one account through AddBankInfo. The spinner's listener is called directly with the
     * adapter's own row view, and bank serves as both position and id. The method ends by
     * asserting the success toast and that the form finishes, so the caller can read the refreshed
     * list right after it returns.
     */
    private static void addAccount(BankSetting banks, int bank, String first, String last, String sheba) {
        click(banks, R.id.add_ac_btn);
        AddBankInfo add = follow(AddBankInfo.class);
        Spinner spinner = add.findViewById(R.id.spinner);
        // The row the user picks, as the spinner reports it.
        View chosen = spinner.getAdapter().getView(bank, null, spinner);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, chosen, bank, bank);
        type(add, R.id.editTextName1, first);
        type(add, R.id.editTextName2, last);
        type(add, R.id.editTextName3, sheba);
        click(add, R.id.add_btn);
        assertEquals(string(R.string.add_bank_ok), toast());
        assertTrue(add.isFinishing());
    }

    @Test
    public void addedAccountsAreListedMadeDefaultAndDeleted() {
        signIn(PHONE);
        BankSetting banks = start(BankSetting.class);
        // With no accounts stored, the screen reports no content through a toast.
        assertEquals(string(R.string.no_content_msg), toast());

        // The bank spinner offers Constant's banks with their logos.
        click(banks, R.id.add_ac_btn);
        AddBankInfo add = follow(AddBankInfo.class);
        Spinner spinner = add.findViewById(R.id.spinner);
        // The spinner has one row for each entry of Constant.getBankArray(). Row 0 carries the
        // bank label prefix and a logo drawable.
        assertEquals(Constant.getBankArray().size(), spinner.getAdapter().getCount());
        View first = spinner.getAdapter().getView(0, null, spinner);
        assertEquals(string(R.string.bank_label) + " Mellat", ((TextView) first.findViewById(R.id.bank_title)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.bank_icon)).getDrawable());
        // This form was opened only to inspect it. It is closed so that the next addAccount starts
        // again from BankSetting.
        add.finish();

        addAccount(banks, 1, "Reza", "Karimi", "120000000000000000000001");
        RecyclerView list = banks.findViewById(R.id.ac_list);
        assertEquals(1, list.getAdapter().getItemCount());
        // The list shows the entered sheba with an IR prefix, and the bank name for spinner index
        // 1.
        assertEquals("IR120000000000000000000001", rowText(list, 0, R.id.sheba));
        assertEquals("Reza Karimi", rowText(list, 0, R.id.f_l));
        assertEquals("Saman", rowText(list, 0, R.id.bank));

        addAccount(banks, 0, "Reza", "Karimi", "120000000000000000000002");
        assertEquals(2, list.getAdapter().getItemCount());

        // The second becomes the default: the list reloads from the stand-in.
        ImageView defaultButton = row(list, 1).findViewById(R.id.default_btn);
        defaultButton.performClick();
        // idle() lets the reload started by the click finish before the adapter is read.
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        ImageView nowDefault = row(list, 1).findViewById(R.id.default_btn);
        // After the reload, the default row's button has an SRC_IN filter, and the assertion
        // requires both the exact colour and the mode.
        assertEquals(new PorterDuffColorFilter(0xffff9700, android.graphics.PorterDuff.Mode.SRC_IN), nowDefault.getColorFilter());

        // Delete asks first.
        row(list, 0).findViewById(R.id.delete_btn).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.delete_bank_q_q), shadowOf(ask).getMessage().toString());
        // Only the positive button sends the delete. Row 0 goes, and the account made default in
        // the earlier step is left.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(string(R.string.delete_bank_ok), toast());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("IR120000000000000000000002", rowText(list, 0, R.id.sheba));

        // Calling the static loader again must keep the single row and must not leave
        // Constant.responseCode at the no-content value.
        BankSetting.getBankData(banks);
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(Constant.responseCode == Constant.noContent);

        // Another account, then the default deleted: the row that moves up shows no default tint.
        addAccount(banks, 0, "Reza", "Karimi", "120000000000000000000003");
        row(list, 0).findViewById(R.id.delete_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("IR120000000000000000000003", rowText(list, 0, R.id.sheba));
        assertNull(((ImageView) row(list, 0).findViewById(R.id.default_btn)).getColorFilter());

        // The server is gone: the last request's status does not stand for the failed one.
        backend.stop();
        row(list, 0).findViewById(R.id.default_btn).performClick();
        idle();
        assertEquals(string(R.string.server_error), toast());
    }
}

/*
 * Shows the services screen and starts a payment request through PaymentHandler the first time the
 * screen is created, with every activity result handed back to PaymentHandler. Tapping the billing
 * row opens a dialog where an amount and a description are entered. getErrorDescription maps a
 * payment reason code to a fixed message. Pressing back also opens the home activity.
 */
package ir.dorrora.android.Service;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class service extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);

        // The whole service_row2 layout is the tap target, so a tap anywhere in that row opens the
        // bill dialog.
        LinearLayout BillingLayout = findViewById(R.id.service_row2);
        BillingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPayBillDialog();
            }
        });

        LinearLayout BalanceLayout = findViewById(R.id.service_row1_v1);
        BalanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        LinearLayout ChargeLayout = findViewById(R.id.service_row1_v2);
        ChargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Sent when the screen is first created, not again when it is recreated after a
        // configuration change.
        if (savedInstanceState == null) {
            PaymentHandler.sendPaymentRequest(this, 2000L, 1001);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed on with its request code and no check, so a result from any
        // activity this screen starts reaches PaymentHandler.
        super.onActivityResult(requestCode, resultCode, data);

        // Process the result
        PaymentHandler.processActivityResult(this, requestCode, resultCode, data);
    }
    /**
     * Builds the dialog from the dialog_pay_bill layout. Its fields are looked up on the inflated
     * dialogView rather than on the activity, because they belong to the dialog layout and not to
     * activity_service.
     */
    private void showPayBillDialog() {
        // Inflate the custom layout
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_pay_bill, null);

        // Create AlertDialog.Builder
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(dialogView);

        // Get references to views in custom layout
        EditText amountEditText = dialogView.findViewById(R.id.editTextAmount);
        EditText descriptionEditText = dialogView.findViewById(R.id.editTextDescription);
        Button applyButton = dialogView.findViewById(R.id.buttonApply);

        // Create AlertDialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // The listener is attached after show() and keeps a reference to alertDialog, so the click
        // closes this same dialog. The texts are read when Apply is tapped, so they hold what the
        // user typed after the dialog opened.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle Apply button click
                String amount = amountEditText.getText().toString();
                String description = descriptionEditText.getText().toString();

                // Close the dialog
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Only the codes 181, 1029, 1036, 2000 and 2001 have their own message. Any other value, such
     * as 0, a negative number or 500, falls to the default case and returns the default message.
     */
    public String getErrorDescription(int reasonCode)
    {
        String errorMessage;
        switch (reasonCode) {
            case 181:
                errorMessage = "لغو توسط کاربر";
                break;
            case 1029:
                errorMessage = "ارسال ناموفق";
                break;
            case 1036:
                errorMessage = "اتصال ناموفق";
                break;
            case 2000:
                errorMessage = "خطای فرمت داده ورودی";
                break;
            case 2001:
                errorMessage = "زمان شما برای پرداخت تمام شده";
                break;
            default:
                errorMessage = "پرداخت موفق بوده است";
                break;
        }
        return errorMessage;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after super.onBackPressed(), so back both leaves this screen and starts a new
        // home activity.
        Intent intent = new Intent(this, home.class);
        startActivity(intent);
    }
}

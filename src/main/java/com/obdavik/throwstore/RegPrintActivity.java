/*
 * Shows a machine code and a registration code passed in through the starting Intent, lets the
 * user edit the registration code, and hands it back to the caller as an int result.
 */
package com.obdavik.throwstore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

// 注册打印机
public class RegPrintActivity extends AppCompatActivity {

    public EditText machineCodeView;
    public EditText regCodeView;

    public Integer regCode;

    /**
     * Returns errorVal for null, non-numeric or out-of-int-range text; e.g. parseIntOr("42", 0) is
     * 42, while "4x2" or "9999999999" throw NumberFormatException and yield 0.
     */
    static public int parseIntOr(String number, int errorVal) {
        if(number == null)
            return errorVal;

        int num = errorVal;

        try {
            num = Integer.parseInt(number);
        }
        catch(NumberFormatException e) {
            num = errorVal;
        }

        return num;
    }

    public final void initViews() {
        machineCodeView = findViewById(R.id.machine_code);
        regCodeView = findViewById(R.id.regist_code);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regprint);

        setTitle("打印机注册");

        initViews();

        String machineCode = getIntent().getStringExtra("MachineCode");
        // A missing regCode extra defaults to 0, so the field shows "0"; this local shadows the
        // regCode field, which stays null until onRegMachine runs.
        Integer regCode = getIntent().getIntExtra("regCode", 0);

        machineCodeView.setText(machineCode);
        regCodeView.setText(String.valueOf(regCode));

    }

    public void onClose(View view) {
        finish();
    }

    public void onRegMachine(View view) {
        String regCodeStr = regCodeView.getText().toString();
        regCode = parseIntOr(regCodeStr, 0);

        Intent intent = new Intent();
        // Result code 1 is not RESULT_OK (-1), so the caller must test for 1; text that cannot be
        // parsed is sent back as 0.
        intent.putExtra("regCode", regCode);
        this.setResult(1, intent);

        finish();
    }
}

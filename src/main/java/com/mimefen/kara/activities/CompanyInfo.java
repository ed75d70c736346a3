/*
 * Shows the company_info layout as a screen of its own, with no header, menu or other logic.
 */
package com.mimefen.kara.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mimefen.kara.R;

public class CompanyInfo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_info);
    }
}

package com.app.client.ui.activity;

import android.os.Bundle;

import com.brasaNex.core.uiBase.activity.BaseActivity;

import app.ui.login.LoginPage;

/**
 * The login screen: hosts LoginPage, which gets the sign-in results through SuperActivity's
 * forwarding of onActivityResult.
 */
public class UiRegisiterGroup extends BaseActivity {
    public LoginPage loginPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page is built after super.onCreate. Its container becomes the content view before
        // applyParams fills it from the launching Intent.
        loginPage = new LoginPage(this);
        setContentView(loginPage.getContainer());
        loginPage.applyParams(getIntent());
    }
}
